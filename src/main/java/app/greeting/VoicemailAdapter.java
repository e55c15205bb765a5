/*
 * Binds voicemails to list rows showing the caller, the recording's age, the transcription, the
 * duration and five action buttons, and filters rows by name or number. allItems is the list given
 * to the constructor. visibleItems is what getCount, getItem and getView read, and the filter
 * replaces it with its result. One listener per action is created in the constructor and shared by
 * all rows, each finding its row through the position tag set in getView. contactSelected and
 * forwardTarget are package-visible state read and written by the forward dialog listeners.
 */
package app.greeting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.calls.VoiceMail;
import app.shared.PhoneFormatter;
import app.helpers.TimeFormatter;
import app.calls.history.VoicemailFragment;

import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.List;

public class VoicemailAdapter extends ArrayAdapter<VoiceMail> {
    private AppCompatActivity activity;
    private Filter filter;
    LayoutInflater inflater;
    /**
     * Holds the rows shown; the delete listener removes entries from it by index.
     */
    ArrayList<VoiceMail> visibleItems;
    private List<VoiceMail> allItems;
    private View.OnClickListener callBackListener;
    private View.OnClickListener saveListener;
    private View.OnClickListener forwardListener;
    private View.OnClickListener infoListener;
    private View.OnClickListener deleteListener;
    boolean contactSelected;
    String forwardTarget;

    public VoicemailAdapter(AppCompatActivity context, ArrayList<VoiceMail> voicemails) {
        // getCount, getItem and getView are overridden to use visibleItems, so the superclass's
        // list does not decide what is shown.
        super(context, R.layout.fragment_voicemail, voicemails);
        activity = context;
        visibleItems = voicemails;
        // Both fields refer to one list until a non-empty query publishes a new result, so changes
        // through either show in both until then.
        allItems = visibleItems;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        callBackListener = new CallEntryClickListener(this, activity);

        saveListener = new VoicemailSaveListener(this, activity);

        forwardListener = new ForwardClickListener(this, activity);

        infoListener = new InfoClickListener(this, activity);

        deleteListener = new DeleteClickListener(this, activity);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and kept, so lastQuery survives between filter calls.
        if (filter == null) {
            filter = new VoicemailFilter();
        }

        return filter;
    }

    @Override
    public VoiceMail getItem(int position) {
        return visibleItems.get(position);
    }

    public ArrayList<VoiceMail> getVisibleItems() {
        return visibleItems;
    }

    /**
     * The rows shown, the same list as getVisibleItems.
     */
    public ArrayList<VoiceMail> getItems() {
        return visibleItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when filtering or a removal shifts the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoicemailViewHolder holder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_voicemail, null);
            holder = new VoicemailViewHolder();

            holder.expandedLayout = view.findViewById(R.id.voicemailExpandedLayout);
            holder.expandedLayout.setOnClickListener(new ExpandClickListener(this));

            holder.fromNameView = view.findViewById(R.id.voicemailFromNameView);

            holder.recordTimeView = view.findViewById(R.id.voicemailRecordTimeTextView);
            holder.transcriptionView = view.findViewById(R.id.voicemailTranscriptionTextView);
            holder.fullTranscriptionView = view.findViewById(R.id.voicemailTranscriptionFullTextView);

            holder.durationView = view.findViewById(R.id.voicemailDurationTextView);

            holder.playButton = view.findViewById(R.id.voicemailInitialPlayButton);

            holder.callBackButton = view.findViewById(R.id.voicemailCallBack);
            holder.saveButton = view.findViewById(R.id.voicemailSave);
            holder.forwardButton = view.findViewById(R.id.voicemailForward);
            holder.infoButton = view.findViewById(R.id.voicemailInfo);
            holder.deleteButton = view.findViewById(R.id.voicemailDelete);

            view.setTag(holder);
        } else {
            holder = (VoicemailViewHolder) view.getTag();
        }

        // Every bind starts collapsed, so a reused row does not keep another row's expanded state.
        holder.expandedLayout.setVisibility(View.GONE);

        // The name is shown if it is non-empty, otherwise the formatted number, otherwise
        // "unknown".
        if (visibleItems.get(position).name != null && !visibleItems.get(position).name.contentEquals("")) {
            holder.fromNameView.setText(visibleItems.get(position).name);
        } else if (visibleItems.get(position).number == null || visibleItems.get(position).number.contentEquals("")) {
            holder.fromNameView.setText(getContext().getString(R.string.unknown));
        } else {
            holder.fromNameView.setText(PhoneFormatter.format(visibleItems.get(position).number));
        }

        holder.recordTimeView.setText(TimeFormatter.timeAgo(visibleItems.get(position).timestamp));
        holder.transcriptionView.setMaxLines(1);

        String text = visibleItems.get(position).getText();
        holder.transcriptionView.setText(text);
        holder.fullTranscriptionView.setText(text);

        // An empty transcription hides the one-line preview, while the full text view still
        // receives it.
        if ("".equals(text)) {
            holder.transcriptionView.setVisibility(View.GONE);
        } else {
            holder.transcriptionView.setVisibility(View.VISIBLE);
        }

        holder.playButton.setVisibility(View.VISIBLE);
        holder.playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
        holder.playButton.setColorFilter(ContextCompat.getColor(activity, R.color.material_fade), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // duration is parsed as seconds; parseInt throws if it is not an integer. For
        // example, 125 shows as 2:05 and 600 as 10:00.
        int duration = Integer.parseInt(visibleItems.get(position).duration);
        int seconds = (duration % 60);
        String durationText = "0";

        if (seconds < 10) {
            durationText = durationText + seconds;
        } else {
            durationText = Integer.toString(seconds);
        }
        // Minutes are not split into hours: 3725 seconds gives 62 minutes and 5 seconds, shown as
        // 62:05.
        durationText = ( (duration / 60)) + ":" + durationText;

        holder.durationView.setText(durationText);
        holder.durationView.setVisibility(View.VISIBLE);

        // Tags are set again on each bind because rows are reused, and the shared listeners use
        // them to find the voicemail.
        holder.callBackButton.setTag(position);
        holder.callBackButton.setColorFilter(ContextCompat.getColor(activity, R.color.material_fade), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.saveButton.setTag(position);
        holder.saveButton.setColorFilter(ContextCompat.getColor(activity, R.color.material_fade), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.forwardButton.setTag(position);
        holder.forwardButton.setColorFilter(ContextCompat.getColor(activity, R.color.material_fade), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.infoButton.setTag(position);
        holder.infoButton.setColorFilter(ContextCompat.getColor(activity, R.color.material_fade), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.deleteButton.setTag(position);
        holder.deleteButton.setColorFilter(ContextCompat.getColor(activity, R.color.material_fade), android.graphics.PorterDuff.Mode.SRC_ATOP);


        holder.callBackButton.setOnClickListener(callBackListener);
        holder.saveButton.setOnClickListener(saveListener);
        holder.forwardButton.setOnClickListener(forwardListener);
        holder.infoButton.setOnClickListener(infoListener);
        holder.deleteButton.setOnClickListener(deleteListener);

        // The save button is shown only while the new-voicemail tab is showing.
        if (VoicemailFragment.isShowingNew()) {
            holder.saveButton.setVisibility(View.VISIBLE);
        } else {
            holder.saveButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Hides the soft keyboard for the focused view. Any exception, such as when no view has focus,
     * is printed and ignored.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class VoicemailViewHolder {
        TextView fromNameView;
        TextView recordTimeView;
        TextView transcriptionView;
        TextView durationView;
        TextView fullTranscriptionView;
        LinearLayout expandedLayout;
        ImageView callBackButton;
        ImageView saveButton;
        ImageView forwardButton;
        ImageView infoButton;
        ImageView deleteButton;
        ImageView playButton;
    }

    /**
     * Keeps voicemails whose name or number contains the query, ignoring case.
     */
    private class VoicemailFilter extends Filter {
        /**
         * The previous query, compared against the next one to decide whether the search can start
         * from the current visible list.
         */
        private String lastQuery = "";
        /**
         * One FilterResults object is reused by every run and returned each time.
         */
        private FilterResults filterResults = new FilterResults();

        /**
         * Keeps entries whose upper-cased name or number contains the upper-cased query, treating
         * a null name or number as empty. The result is written into the shared filterResults
         * rather than returned.
         */
        public void filterList(List<VoiceMail> initial, CharSequence constraint) {
            List<VoiceMail> result = new ArrayList<>();
            boolean added = false;
            for (VoiceMail vmail : initial) {
                String name = vmail.name == null ? "" : vmail.name.toUpperCase();
                String number = vmail.number == null ? "" : vmail.number.toUpperCase();
                String query = constraint.toString().toUpperCase();
                if (name.contains(query) || number.contains(query)) {
                    result.add(vmail);
                    added = true;
                }
            }
            if (!added) {
                result.clear();
            }
            filterResults.values = result;
            filterResults.count = result.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null or empty query returns allItems, which publishResults assigns to
            // visibleItems, so both fields share one list again.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = allItems;
                filterResults.count = allItems.size();
                lastQuery = "";
            } else {
                // A query that extends the last one searches only the current visible list, whose
                // items already matched the last query. Any other query starts again from
                // allItems. For example, "AB" after "A" searches the visible items, while "A"
                // after "AB" or "B" after "A" searches all items.
                if (!constraint.toString().startsWith(lastQuery)) {
                    filterList(allItems, constraint);
                } else {
                    filterList(visibleItems, constraint);
                }
            }
            // Recorded after every run, so the next query is compared with this one.
            lastQuery = constraint == null ? "" : constraint.toString();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Either way visibleItems is replaced; an empty result sets getCount to 0 and
            // invalidates the list, while any other result sends a change notice.
            if (results.count == 0) {
                visibleItems = (ArrayList<VoiceMail>) results.values;
                notifyDataSetInvalidated();
            } else {
                visibleItems = (ArrayList<VoiceMail>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
