/*
 * Represents one greeting audio entry and also drives recording and playback of a new one.
 * LoadGreetingsTask reads the user's greetings from the audio API, adds them to the static
 * greetings list, records the largest index in highestIndex and marks the entry matching
 * ApiManager.activeGreetingIndex as the default. It then sorts by index and updates
 * GreetingsFragment. initRecorder must run before startRecording, stopRecording or startPlayback,
 * since all three use the AudioRecorder it creates. release frees the player and recorder so that
 * later playback starts fresh.
 */
package app.calls;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;

import app.obderex.GreetingsFragment;
import app.api.ApiManager;
import app.helpers.AudioRecorder;
import com.onecloud.onecloudmobile.R;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

public class Greeting implements Comparable<Greeting>{
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer player = null;
    String name;
    String description;
    String url;
    String elapsedTime;
    boolean isDefault;
    long startTime;
    int index;

    public static final String greetingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snap_new_greeting.wav";

    AudioRecorder voiceRecorder = null;

    public static ArrayList<Greeting> greetings = new ArrayList<Greeting>();
    /**
     * Set from the loaded entries; it is 0 when nothing was loaded or parsing failed.
     */
    public static int highestIndex = 0;

    public Greeting(String name, int index){
        this.name = name;
        this.index = index;
        this.isDefault = false;
    }

    public int getIndex(){ return this.index; }
    public String getElapsedTime(){return elapsedTime; }
    public String getName(){
        return name;
    }
    public String getUrl(){
        return url;
    }
    public boolean isDefaultGreeting(){ return isDefault; }

    public void pausePlayback(){
        if(player != null){
            player.pause();
        }
    }

    /**
     * The first call creates a player from the recorder's file and starts it, so initRecorder must
     * run first or this throws. Later calls resume playback when paused. If prepare fails, the
     * player is released and null is returned, so the next call tries the file again.
     */
    public MediaPlayer startPlayback(){
        if(player == null){
            player = new MediaPlayer();
            try {
                player.setDataSource(voiceRecorder.getGreetingPath());
                player.prepare();
                player.start();
            } catch (IOException e) {
                System.err.println("prepare() failed in playback recording");
                player.release();
                player = null;
            }
        }
        else
            if(!player.isPlaying())
                player.start();
        return player;
    }

    /**
     * Both handles are nulled so that a later startPlayback builds a new player instead of reusing
     * a released one.
     */
    public void release(){
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if(player != null){
            player.release();
            player = null;
        }
    }

    public void startRecording() throws IllegalStateException, IOException {
        // This start time feeds the elapsed text computed in stopRecording.
        startTime = System.currentTimeMillis();
        voiceRecorder.startRecording();
    }

    public void stopRecording(){
        long stopTime = System.currentTimeMillis();
        long elapsed = stopTime - startTime;
        // Formats the elapsed time as mm:ss, with minutes taken modulo 60: 75000 ms gives "01:15",
        // and so does 3675000 ms (61 minutes 15 seconds).
        elapsedTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(elapsed) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(elapsed) % TimeUnit.MINUTES.toSeconds(1));
        voiceRecorder.stopRecording();
    }

    public static class LoadGreetingsTask extends AsyncTask<Object, Void, JSONObject> {
        GreetingsFragment greetingsListener;
        Context context;

        @Override
        protected JSONObject doInBackground(Object... objects) throws InvalidParameterException {

            // objects[0] must be the GreetingsFragment and objects[1] a Context; both are kept for
            // onPostExecute.
            greetingsListener = (GreetingsFragment)objects[0];
            context = (Context)objects[1];
            String params = "user=" + AccountSession.getExtension() + "&domain=" + AccountSession.getDomain() + "&type=greeting&format=json";
            return ApiManager.callApi("audio", "read", params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            JSONObject value;
            // Reset first so that a failed or empty load reports 0.
            highestIndex = 0;

            if(result != null){
                try {
                    // The response is an object keyed per entry, and each value holds one
                    // greeting's fields.
                    Iterator it = result.keys();
                    int highest = 0;
                    while(it.hasNext()) {
                        value = result.getJSONObject((String)it.next());

                        String answerScript = value.getString("moh_script");
                        String filename = value.getString("filename");
                        String index = value.getString("index");
                        String length = value.getString("length");
                        String filedate = value.getString("filedate");
                        String remotepath = value.getString("remotepath");
                        int idx = Integer.parseInt(index);
                        if(idx > highest)
                            highest = idx;

                        // A blank moh_script falls back to the file name as the greeting's name.
                        if(answerScript == null || answerScript.length() == 0)
                            answerScript = filename;
                        Greeting greeting = new Greeting(answerScript, idx);
                        greeting.setDescription(filedate);
                        greeting.setElapsedTime(length);
                        greeting.setUrl(remotepath);
                        if(idx == ApiManager.activeGreetingIndex)
                            greeting.setDefault(true);
                        // Appended to the shared list, which is not cleared in this method.
                        greetings.add(greeting);
                    }
                    // Assigned only after every entry has parsed, so a JSONException partway
                    // through leaves highestIndex at 0 while the entries read so far stay in
                    // greetings.
                    highestIndex = highest;
                } catch (JSONException pe) {
                    System.err.println(context.getString(R.string.general_exception_pe_get_answering_rules));
                }
            }
            // Sorting and notifying the fragment happen even when the result was null.
            Collections.sort(greetings);
            greetingsListener.updateGreetingsView();
        }
    }

    public void setDefault(boolean defaultGreeting) {
            isDefault = defaultGreeting;
        }

    public void setElapsedTime(String length) {
        elapsedTime = length;
    }

    public void setUrl(String remotepath) {
        // Removes every "amp;", so "a?x=1&amp;y=2" becomes "a?x=1&y=2". A null path throws.
        url = remotepath.replace("amp;", "");
    }
    public void setDescription(String desc){
        description = desc;
    }
    /**
     * Orders by ascending index; equal indexes compare as 0.
     */
    public int compareTo(Greeting other){
        if(this.index > other.index)
            return 1;
        else if(this.index == other.index)
            return 0;
        else
            return -1;
    }

    public void initRecorder(Context context)
    {
        voiceRecorder = new AudioRecorder(context);
    }
}
