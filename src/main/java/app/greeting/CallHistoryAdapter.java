/*
 * Shows call history entries in a list that a text query can narrow. The constructor points
 * allCalls and displayedCalls at the same list. CallHistoryFilter builds a result list in
 * performFiltering, which Filter runs off the main thread, and publishResults swaps displayedCalls
 * to that list, so getCount, getItem and getView all read the filtered list. Each row reuses a
 * view holder and shows a name and number chosen by the entry's sequence, a relative time, the
 * duration and an icon picked by call type. Its info button is wired to the fragment, with the row
 * position as its tag.
 */
package app.greeting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;
import com.onecloud.onecloudmobile.R;

import app.calls.CallHistoryEntry;
import app.calls.history.CallHistoryFragment;
import app.helpers.TimeFormatter;
import app.shared.PhoneFormatter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter extends ArrayAdapter<CallHistoryEntry> implements Filterable {

    private Filter filter;
    private CallHistoryFragment infoListener;
    private LayoutInflater inflater;
    /**
     * The list given to the constructor. A search that cannot narrow the current result starts
     * over from it, and an empty query restores it.
     */
    private List<CallHistoryEntry> allCalls;
    /**
     * What the list shows. It starts as the same list as allCalls and is replaced by each
     * published filter result.
     */
    private ArrayList<CallHistoryEntry> displayedCalls;

    public CallHistoryAdapter(AppCompatActivity context, ArrayList<CallHistoryEntry> items, CallHistoryFragment listener) {
        super(context, R.layout.fragment_call_history, items);
        this.displayedCalls = items;
        this.allCalls = items;
        this.infoListener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return displayedCalls.size();
    }

    private class CallHistoryFilter extends Filter {
        /**
         * Reused by every pass: filterCalls and the empty-query branch write into it, and
         * performFiltering returns it.
         */
        private Filter.FilterResults lastResults = new Filter.FilterResults();
        /**
         * Query of the previous pass, kept across passes because getFilter hands out one filter
         * for the adapter's life.
         */
        private String lastQuery = "";

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null && constraint.length() != 0) {
                // A query that does not contain the last one searches the full list again, otherwise the shown list is narrowed
                if (!constraint.toString().contains(lastQuery)) {
                    // For example, after "AN" a query of "BOB" does not contain "AN" and searches
                    // allCalls, while "ANN" or "XAN" does contain it and searches displayedCalls.
                    filterCalls(allCalls, constraint);
                } else {
                    filterCalls(displayedCalls, constraint);
                }
            } else {
                // An empty or null query shows every call again.
                lastResults.values = allCalls;
                lastResults.count = allCalls.size();
                lastQuery = "";
            }

            // Recorded for the next pass's contains test. This replaces the reset above, and null
            // becomes the empty string, which every query contains.
            lastQuery = constraint == null ? "" : constraint.toString();
            return lastResults;
        }

        /**
         * Keeps calls whose first name word, remaining name words or number contain the query. The
         * name and the query are upper-cased, so name matching ignores case, while the number is
         * compared as stored.
         */
        public void filterCalls(List<CallHistoryEntry> calls, CharSequence constraint) {
            boolean add = false;
            List<CallHistoryEntry> list = new ArrayList<CallHistoryEntry>();

            for (CallHistoryEntry call: calls) {
                String name = call.name == null ? "" : call.name.toUpperCase();
                String restOfName = "";

                // Splits at the first space only: "ANN MARIE LEE" gives "ANN" and "MARIE LEE", so
                // "LEE" matches the rest. A query spanning the split, such as "N M", matches
                // neither part.
                int index = name.indexOf(' ');
                if (index != -1) {
                    restOfName = name.substring(index + 1);
                    name = name.substring(0, index);
                }

                String number = call.getNumber();
                String constraintValue = constraint.toString().toUpperCase();

                if (name.contains(constraintValue) || restOfName.contains(constraintValue) || number.contains(constraintValue)) {
                    add = true;
                    list.add(call);
                }
            }

            if (!add) {
                list.clear();
            }

            // The new list goes into the shared results for performFiltering to return.
            lastResults.values = list;
            lastResults.count = list.size();
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Both branches adopt the new list. An empty result invalidates the data set, and any
            // other result reports a change.
            if (results.count == 0) {
                displayedCalls = (ArrayList<CallHistoryEntry>) results.values;
                notifyDataSetInvalidated();
            } else {
                displayedCalls = (ArrayList<CallHistoryEntry>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created once, so lastQuery carries over between queries.
        if (filter == null) {
            filter = new CallHistoryFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CallHistoryViewHolder holder;

        // Only a freshly inflated row looks up its child views. A recycled row reads them from the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_history, parent, false);

            holder = new CallHistoryViewHolder();
            holder.nameView = convertView.findViewById(R.id.NameTextView);
            holder.dateView = convertView.findViewById(R.id.DateTextView);
            holder.callTypeIcon = convertView.findViewById(R.id.CallTypeImageView);
            holder.infoButton = convertView.findViewById(R.id.InfoImageButton);
            holder.numberView = convertView.findViewById(R.id.call_history_item_number);
            holder.durationView = convertView.findViewById(R.id.call_history_item_duration);

            convertView.setTag(holder);
        } else {
            holder = (CallHistoryViewHolder) convertView.getTag();
        }

        String name = displayedCalls.get(position).getName();
        String number = displayedCalls.get(position).getNumber();

        String time = displayedCalls.get(position).getTime();
        String duration = displayedCalls.get(position).formatDuration();

        holder.infoButton.setOnClickListener(infoListener);
        // The tag is the position in displayedCalls, not in allCalls, so the fragment's click
        // handler gets an index into the filtered list.
        holder.infoButton.setTag(Integer.valueOf(position));
        holder.infoButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary), PorterDuff.Mode.SRC_ATOP);

        // Entries with sequence -1 fall back to the number when there is no distinct name. With
        // name "1001" and number "1001", the formatted number is shown as the name and the unknown
        // string below it. Other entries show the name and the formatted number.
        if (displayedCalls.get(position).sequence == -1) {
            if ((name == null || number == null) || (number.equals(name))) {
                holder.nameView.setText(PhoneFormatter.formatNumber(number));
                holder.numberView.setText(R.string.unknown);
            } else {
                holder.nameView.setText(name);
                holder.numberView.setText(PhoneFormatter.formatNumber(number));
            }
        } else {
            holder.nameView.setText(name);
            holder.numberView.setText(PhoneFormatter.formatNumber(number));
        }

        holder.dateView.setText(TimeFormatter.timeAgo(time));
        holder.durationView.setText(duration);
        setCallTypeIcon(position, holder.callTypeIcon);

        return convertView;
    }

    @Override
    public CallHistoryEntry getItem(int position) {
        // A position at or past the count gives null instead of an index error.
        if (position < getCount()) {
            return displayedCalls.get(position);
        } else {
            return null;
        }
    }

    /**
     * Types 0, 1, 2 and 3 each set their own drawable and tint, the last two both red. Any other
     * type changes nothing, so a recycled row keeps its old icon. Colors are resolved with the
     * fragment's context.
     */
    private void setCallTypeIcon(int position, ImageView callTypeIcon) {
        Context context = infoListener.getContext();

        switch (displayedCalls.get(position).getType()) {
            case 0:
                callTypeIcon.setImageResource(R.drawable.ic_call_received_black_24dp);
                callTypeIcon.setColorFilter(ContextCompat.getColor(context, R.color.blue), PorterDuff.Mode.SRC_ATOP);
                break;
            case 1:
                callTypeIcon.setImageResource(R.drawable.ic_call_made_black_24dp);
                callTypeIcon.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_ATOP);
                break;
            case 2:
                callTypeIcon.setImageResource(R.drawable.ic_call_missed_black_24dp);
                callTypeIcon.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                callTypeIcon.setImageResource(R.drawable.ic_call_missed_outgoing_black_24dp);
                callTypeIcon.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }
    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the filtered list and changes whenever a filter
        // result is published.
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class CallHistoryViewHolder {
        TextView nameView;
        TextView dateView;
        TextView numberView;
        TextView durationView;
        ImageView callTypeIcon;
        ImageView infoButton;
    }
}
