package app.shared;

/**
 * Voicemail playback state shared by the voicemail screen and its listeners.
 */
public class AppState {
    /** Voicemail audio is playing. */
    public static boolean isPlaying;
    /** The speakerphone is on. */
    public static boolean speakerOn;
}
