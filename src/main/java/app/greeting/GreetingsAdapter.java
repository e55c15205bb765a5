/*
 * Backs an expandable list in which each greeting is a group row with exactly one child row, which
 * holds playback controls plus select and delete actions. A single static MediaPlayer serves all
 * rows. Binding a child row points the adapter's widget fields at that row, resets the playback
 * flags and calls prepare, which loads that greeting's URL into the player asynchronously.
 * Playback, seeking and progress are handled by listener and runnable objects that receive this
 * adapter. Deleting a greeting or making it active each goes through a confirmation dialog and
 * then an AsyncTask, while the fragment callback shows loading or redraws the list.
 */
package app.greeting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.utilities.uicomponents.AnimatedListViews;
import com.onecloud.onecloudmobile.R;

import app.api.ApiManager;
import app.calls.Greeting;
import app.obderex.GreetingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneService;

/**
 * Expandable list adapter for greetings. Each greeting row has one child row with
 * playback controls and actions to make it the active greeting or delete it.
 */
public class GreetingsAdapter extends AnimatedListViews.AnimatedListAdapter {
    /**
     * Used to build the confirmation dialogs and to resolve the tint color for the default
     * greeting's icon.
     */
    private final Context context;
    /**
     * player, duration, progressPercent, handler, seekBar and currentTime are static, so every adapter
     * instance shares them. Each new adapter replaces the player, and the static stopPlayback acts
     * on whichever player was created last.
     */
    static MediaPlayer player;
    /**
     * Set on each child bind from the bound greeting's elapsed time, read as whole seconds.
     */
    static int duration;
    /**
     * started, playing, playerPrepared, pausedByUser, ready and stopped describe playback in the
     * bound child row; getRealChildView puts each one back to these starting values on every bind.
     */
    boolean started = false;
    boolean playing = false;
    boolean playerPrepared = false;
    boolean pausedByUser = false;
    boolean ready = true;
    static int progressPercent = 0;
    public boolean stopped = false;
    /**
     * Held by reference, not copied; getGreetings returns this same list, and group positions
     * index into it.
     */
    private final ArrayList<Greeting> greetings;
    private LayoutInflater inflater;
    static Handler handler = new ProgressHandler();
    /**
     * seekBar, currentTime, totalTime, progressBar, playLayout and playButton are reassigned on
     * every child bind, so they refer to the views of the most recently bound child row.
     */
    static SeekBar seekBar;
    static TextView currentTime;
    private TextView totalTime;
    ProgressBar progressBar;
    RelativeLayout playLayout;
    ImageView playButton;
    /**
     * This stays null while no progress thread runs. startPlaybackThread only starts one when it
     * is null, and deleteGreeting interrupts and clears it.
     */
    public Thread playbackThread;

    /**
     * Fragment told to show loading before a delete and to redraw the list after a greeting is
     * made active.
     */
    GreetingsFragment callback;

    /**
     * @param context   the context used by the inflater
     * @param callback  fragment that shows loading and refreshes the greetings view
     * @param greetings list of greetings to show
     */
    public GreetingsAdapter(Context context, GreetingsFragment callback, ArrayList<Greeting> greetings) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        this.greetings = greetings;
        this.context = context;
        // The player of an earlier adapter is freed before this one replaces it.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
    }

    /**
     * MediaPlayer.stop throws IllegalStateException when the player is in a state that cannot be
     * stopped; any such exception is printed and ignored here.
     */
    public static void stopPlayback() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class GroupViewHolder {
        TextView title;
        ImageView selectedIcon;
    }

    private static class ChildViewHolder {
        TextView deleteText;
        TextView selectText;
    }

    /**
     * Returns the current child row's controls to their starting state: play icon, seek position 0
     * and a new play/pause listener. This relies on getRealChildView having already assigned
     * playButton and seekBar.
     */
    private void resetPlayButton() {
        playButton.setImageResource(R.drawable.play);
        seekBar.setProgress(0);
        playButton.setOnClickListener(new PlayPauseClickListener(this));
    }

    final void startPlaybackThread() {
        // The null check keeps at most one progress thread per adapter; the LinphoneService flag
        // is raised before the thread starts.
        if (playbackThread == null) {
            playbackThread = new Thread(new ProgressRunnable(this));
            LinphoneService.instance().playingGreeting = true;
            playbackThread.start();
        }
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group has exactly one child, the controls row.
        return 1;
    }

    @Override
    public int getGroupCount() {
        return greetings.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Holder pattern: a fresh row is inflated and its holder stored in the tag, and a recycled
        // row reuses its holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_greeting, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.title = (TextView)convertView.findViewById(R.id.greeting_title);
            groupViewHolder.selectedIcon = (ImageView)convertView.findViewById(R.id.greeting_selected);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }
        Greeting greeting = greetings.get(groupPosition);
        groupViewHolder.title.setText(greeting.getName());
        // Only the default greeting shows the icon, tinted with the fade color; other rows keep
        // the icon's space but hide it.
        if (!greeting.isDefaultGreeting()) {
            groupViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        } else {
            groupViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            groupViewHolder.selectedIcon.setColorFilter(ContextCompat.getColor(context, R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
        }
        // The row position is kept on the icon's tag.
        groupViewHolder.selectedIcon.setTag(groupPosition);
        return convertView;
    }

    public List<Greeting> getGreetings() {
        return greetings;
    }

    /**
     * Yes hands the position to ConfirmDeleteGreetingListener; No goes to
     * BlankDialogClickListener.
     */
    final void confirmDelete(int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.delete_greeting);
        alertDialog.setMessage(R.string.delete_greeting_confirmation);
        alertDialog.setPositiveButton(R.string.yes, new ConfirmDeleteGreetingListener(this, position));
        alertDialog.setNegativeButton(R.string.no, new BlankDialogClickListener(this));
        alertDialog.create().show();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_greeting_sub, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.selectText = (TextView)convertView.findViewById(R.id.item_greeting_sub_select_text);
            childViewHolder.deleteText = (TextView)convertView.findViewById(R.id.item_greeting_sub_delete_text);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder)convertView.getTag();
        }
        Greeting greeting = greetings.get(groupPosition);
        // Integer.parseInt requires the elapsed time to be a plain whole number of seconds; any
        // other text throws NumberFormatException out of this method.
        duration = Integer.parseInt(greeting.getElapsedTime());
        childViewHolder.selectText.setTag(groupPosition);
        childViewHolder.deleteText.setTag(groupPosition);
        // These views are not cached in the holder, so each bind looks them up again and
        // overwrites the shared fields.
        currentTime = (TextView)convertView.findViewById(R.id.greeting_current_time);
        totalTime = (TextView)convertView.findViewById(R.id.greeting_total_time);
        progressBar = (ProgressBar)convertView.findViewById(R.id.seekbarProgressBar);
        playLayout = (RelativeLayout)convertView.findViewById(R.id.item_greeting_sub_play_layout);
        seekBar = (SeekBar)convertView.findViewById(R.id.greeting_seek_bar);
        playButton = (ImageView)convertView.findViewById(R.id.greeting_play);
        // Binding a child starts a fresh playback session: the flags and the progress go back to
        // their initial values.
        started = false;
        playing = false;
        playerPrepared = false;
        pausedByUser = false;
        ready = true;
        stopped = false;
        progressPercent = 0;
        // The spinner shows and the play controls hide while the player loads; this method does
        // not make them visible again.
        progressBar.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.INVISIBLE);
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
        int secs = Integer.parseInt(greeting.getElapsedTime());
        // For 125 seconds, mod is 5 and is padded to "05", so the total shows "2:05"; 600 seconds
        // gives "10:00".
        int mod = secs % 60;
        String displaySecs = mod < 10 ? "0" + mod : Integer.toString(mod);
        currentTime.setText("0:00");
        totalTime.setText((secs / 60) + ":" + displaySecs);
        resetPlayButton();
        // Because the player is shared, preparing this greeting replaces whatever another row had
        // loaded.
        prepare(greeting);
        childViewHolder.selectText.setOnClickListener(new SetActiveClickListener(this));
        childViewHolder.deleteText.setOnClickListener(new DeleteGreetingClickListener(this));
        return convertView;
    }

    final void deleteGreeting(int groupPosition) {
        Greeting greeting = greetings.get(groupPosition);
        // Playback is stopped and the progress thread interrupted and cleared before the delete
        // task runs, so startPlaybackThread can start a new thread later.
        callback.showLoading();
        if (player.isPlaying()) {
            player.stop();
        }
        if (playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }
        new DeleteGreetingTask(this, greeting).execute();
    }

    final void confirmSetActive(int groupPosition) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.set_active_greeting);
        alertDialog.setMessage(R.string.set_active_greeting_confirmation);
        alertDialog.setPositiveButton(R.string.yes, new ConfirmSetActiveListener(this, groupPosition));
        alertDialog.setNegativeButton(R.string.no, new IgnoreDialogClickListener(this));
        alertDialog.create().show();
    }

    /**
     * Marks the chosen greeting as default in the static Greeting.greetings list, matching by
     * index rather than by position, and stores that index in ApiManager.activeGreetingIndex. With
     * indices 3, 5 and 7 and index 5 chosen, only 5 becomes default and activeGreetingIndex
     * becomes 5. Any entries that share the chosen index would all be marked. The list is redrawn
     * before the background task executes.
     */
    final void setActive(int groupPosition) {
        Greeting current = greetings.get(groupPosition);
        AsyncTask<Void, Void, Void> setActiveTask = new SetActiveGreetingTask(this, current);
        for (int i = 0; i < Greeting.greetings.size(); i++) {
            Greeting greeting = Greeting.greetings.get(i);
            if (greeting.getIndex() == current.getIndex()) {
                greeting.setDefault(true);
                ApiManager.activeGreetingIndex = current.getIndex();
            } else {
                greeting.setDefault(false);
            }
        }
        callback.updateGreetingsView();
        setActiveTask.execute();
    }

    private void prepare(Greeting greeting) {
        // reset returns the player to idle so a new data source can be set. If setDataSource
        // fails, the error is only printed and the player is not prepared.
        player.reset();
        try {
            player.setDataSource(greeting.getUrl());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listeners are installed after each reset, so prepare and completion callbacks go to
        // this adapter.
        player.setOnPreparedListener(new PlaybackPreparedListener(this));
        player.setOnCompletionListener(new PlaybackCompletionListener(this));
    }

    /**
     * Returns null; greeting data is read from the list by position inside this adapter.
     */
    @Override
    public Greeting getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The greeting's index: ids stay with their greeting, as hasStableIds promises.
        return greetings.get(groupPosition).getIndex();
    }

    @Override
    public Greeting getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The single child always has id 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
