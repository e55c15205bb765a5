/*
 * Records microphone audio as 8 kHz, 16-bit mono PCM into a WAV file at the path
 * Greeting.greetingPath gives, so every instance writes and finds the same file. startRecording
 * must come first: it replaces the file, reserves room for the header and starts a writer thread
 * that appends samples and counts their bytes in dataSize. stopRecording ends that thread,
 * releases the microphone and goes back to the start of the file to write the real header. The
 * header can only be built at the end because it holds the data length.
 */
package app.helpers;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.calls.Greeting;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records a new greeting from the microphone into a WAV file (PCM 16-bit mono) at one fixed path,
 * so any instance (the uploader's too) finds the last recording.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER_SIZE = 44;

    private AudioRecord audioRecord;
    private Thread writerThread;
    /**
     * Volatile because the writer thread polls it while the caller's thread clears it; the writer
     * also clears it itself when a write fails.
     */
    private volatile boolean recording;
    private RandomAccessFile output;
    /**
     * Bytes of sample data written after the header; written only by the writer thread and read in
     * stopRecording after the join.
     */
    private long dataSize;

    public AudioRecorder(Context context) {
    }

    public String getGreetingPath() {
        return Greeting.greetingPath;
    }

    /**
     * Replaces the file with an empty WAV and starts writing the microphone's samples into it
     * until stopRecording().
     */
    public void startRecording() throws IllegalStateException, IOException {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when it cannot give a size; the fallback
        // of 8000 * 2 = 16000 bytes holds one second of 16-bit mono audio.
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("Microphone not available");
        }

        File file = new File(getGreetingPath());
        // RandomAccessFile in "rw" mode does not truncate an existing file, so without the delete
        // a shorter new recording would keep the tail of an older one.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        output = new RandomAccessFile(file, "rw");
        // 44 zero bytes hold the place of the header, so the first samples land at offset 44.
        output.write(new byte[HEADER_SIZE]);
        dataSize = 0;

        audioRecord.startRecording();
        recording = true;
        final byte[] buffer = new byte[bufferSize];
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        try {
                            output.write(buffer, 0, read);
                            dataSize += read;
                        } catch (IOException e) {
                            LogHelper.error(TAG, "Writing the recording failed: " + e.getMessage());
                            recording = false;
                        }
                    }
                }
            }
        });
        writerThread.start();
    }

    /**
     * Stops the microphone and completes the file with its RIFF/WAVE header.
     */
    public void stopRecording() {
        // Makes a second call, or a call without a successful start, do nothing.
        if (audioRecord == null) {
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            LogHelper.error(TAG, "Stopping the recording failed: " + e.getMessage());
        }
        try {
            // Waiting for the writer before release keeps read() off a released recorder, and
            // after the join dataSize is final.
            writerThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        try {
            output.seek(0);
            output.write(wavHeader(dataSize));
            output.close();
        } catch (IOException e) {
            LogHelper.error(TAG, "Completing the recording failed: " + e.getMessage());
        }
        output = null;
    }

    private static byte[] wavHeader(long dataSize) {
        int channels = 1;
        int bitsPerSample = 16;
        // 8000 * 1 * 16 / 8 = 16000 bytes per second. A 10-second recording gives dataSize 160000,
        // so the RIFF size at offset 4 is 160036.
        int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, (int) (36 + dataSize));
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // The fmt chunk is 16 bytes long, and format code 1 at offset 20 marks uncompressed PCM.
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, byteRate);
        putShort(header, 32, channels * bitsPerSample / 8);
        putShort(header, 34, bitsPerSample);
        putAscii(header, 36, "data");
        putInt(header, 40, (int) dataSize);
        return header;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, as WAV needs: 16000 (0x3E80) is stored as 0x80, 0x3E, 0x00, 0x00.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
