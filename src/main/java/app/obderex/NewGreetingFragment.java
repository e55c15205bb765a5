/*
 * Records a greeting, lets the user play it back and uploads it under a typed name. One button
 * steps through four states held in recordingActive, hasRecording and playingPreview: start
 * recording, stop recording, play the preview and stop the preview. RedoClickListener clears these
 * flags and releases the recording. SaveGreetingListener opens uploadDialog and starts the upload.
 * The Greeting object created in onCreate does the recording and the playback.
 */
package app.obderex;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

import app.calls.Greeting;
import app.helpers.LogHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneActivity;

/**
 * Fragment that records, previews and uploads a new greeting.
 */
public class NewGreetingFragment extends Fragment {
    private CircleImageView fabButton;
    ImageView recordIcon;
    TextView recordText;
    TextView durationText;
    LinearLayout bottomBar;
    EditText nameInput;
    Greeting greeting;
    boolean recordingActive = false;
    boolean hasRecording = false;
    boolean playingPreview = false;
    /**
     * Static, so every instance shares it. It is set when recording starts and cleared by
     * RedoClickListener and SaveGreetingListener, but not when recording stops.
     */
    public static boolean recording = false;
    /**
     * Created and shown by SaveGreetingListener and dismissed by GreetingUploadTask when the
     * upload ends.
     */
    ProgressDialog uploadDialog;

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is forced open only if the name field actually took focus.
        if (nameInput.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Wires the redo and save buttons in the bottom bar, which becomes visible once a recording is
     * stopped.
     */
    private void initButtons(View view) {
        bottomBar = (LinearLayout)view.findViewById(R.id.greeting_new_bottom_bar);
        Button redo = (Button)view.findViewById(R.id.new_greeting_redo_button);
        Button save = (Button)view.findViewById(R.id.new_greeting_save_button);
        redo.setOnClickListener(new RedoClickListener(this));
        save.setOnClickListener(new SaveGreetingListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with index -1, with its recorder set up before any view exists, so onRecordClick
        // can start recording right away.
        greeting = new Greeting("New Greeting", -1);
        greeting.initRecorder(getContext());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((LinphoneActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.title_new_greeting));
        View view = inflater.inflate(R.layout.fragment_new_greeting, container, false);
        recordIcon = (ImageView)view.findViewById(R.id.greetings_recording_icon);
        recordText = (TextView)view.findViewById(R.id.greeting_record_text);
        durationText = (TextView)view.findViewById(R.id.greeting_recording_duration);
        nameInput = (EditText)view.findViewById(R.id.greeting_name);
        initButtons(view);
        fabButton = (CircleImageView)view.findViewById(R.id.greetings_fab);
        fabButton.setOnClickListener(new RecordClickListener(this));
        return view;
    }

    // Cycles through start recording, stop recording, play preview and stop preview
    void onRecordClick(View v) {
        // The name check runs before every branch, so an empty name blocks stopping a recording or
        // a preview as well as starting one.
        if ("".equals(nameInput.getText().toString())) {
            Toast.makeText(getContext(), getContext().getString(R.string.must_name_new_greeting), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasRecording) {
            if (!recordingActive) {
                try {
                    greeting.startRecording();
                    recordText.setText(R.string.recording);
                    recordIcon.setImageResource(R.drawable.ic_stop_white_48dp);
                    recording = true;
                    recordingActive = true;
                    hasRecording = false;
                } catch (Exception e) {
                    LogHelper.error("AddGreetingFragment", e.getMessage());
                    e.printStackTrace();
                }
            } else {
                greeting.stopRecording();
                recordingActive = false;
                // From here on, taps control the preview; the duration and the redo/save bar
                // become visible.
                hasRecording = true;
                recordIcon.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                recordText.setText(R.string.greeting_sound_good);
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(greeting.getElapsedTime());
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if (!playingPreview) {
            recordIcon.setImageResource(R.drawable.ic_stop_white_48dp);
            MediaPlayer player = greeting.startPlayback();
            // This listener resets the icon and the flag when the preview finishes on its own.
            // No player comes back when the recording can't be read.
            if (player != null) {
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
            }
            playingPreview = true;
        } else {
            recordIcon.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            // Pausing clears playingPreview, so the next tap calls startPlayback again.
            greeting.pausePlayback();
            playingPreview = false;
        }
    }
}
