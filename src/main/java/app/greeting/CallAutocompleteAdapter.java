/*
 * Shows DrawableItem entries as autocomplete rows, each a label beside an icon. A row view is
 * inflated only when none is offered for reuse, and its two child views are cached in a holder
 * stored as the view's tag, so later binds only set the text and the drawable.
 */
package app.greeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calls.DrawableItem;

import com.onecloud.onecloudmobile.R;

import java.util.List;

public class CallAutocompleteAdapter extends ArrayAdapter<DrawableItem> {

    private final AppCompatActivity activity;
    private final List<DrawableItem> items;

    public CallAutocompleteAdapter(AppCompatActivity activity, List<DrawableItem> items) {
        super(activity, R.layout.dialog_call_autocomplete_row, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_call_autocomplete_row, null);

            CallAutocompleteViewHolder viewHolder = new CallAutocompleteViewHolder();
            viewHolder.numberView = view.findViewById(R.id.number);
            viewHolder.imageView = view.findViewById(R.id.image);
            // The cast to the holder below relies on every row having been built here with this
            // tag, including rows that are reused.
            view.setTag(viewHolder);
        }

        CallAutocompleteViewHolder holder = (CallAutocompleteViewHolder) view.getTag();

        // Rows are read through getItem, so a filtered adapter shows the filtered entries.
        holder.numberView.setText(getItem(position).getLabel());
        holder.imageView.setImageDrawable(getItem(position).getIcon());

        return view;
    }

    /**
     * Caches the row's label and icon views so that rebinding a reused row skips the findViewById
     * lookups.
     */
    static class CallAutocompleteViewHolder {
        protected TextView numberView;
        protected ImageView imageView;
    }
}
