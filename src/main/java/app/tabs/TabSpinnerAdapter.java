/*
 * Spinner adapter that treats the string array's last entry as a title. getCount hides that entry
 * from the list, and the view for position 0 shows it in place of the first item.
 */
package app.tabs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class TabSpinnerAdapter extends ArrayAdapter<String> {
    final TabsFragment tabsFragment;
    TabSpinnerAdapter(TabsFragment tabsFragment, Context context, int layoutResId, String[] stringArray) {
        super(context, layoutResId, stringArray);
        this.tabsFragment = tabsFragment;
    }

    //Use the last item as a spinner title
    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: a 4-entry array gives a count of 3. An empty array stays at 0 instead of
        // becoming -1.
        return count == 0 ? count : count - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // getItem(getCount()) is the hidden last entry, index 3 for a 4-entry array.
        if (position == 0){
            ((TextView)view.findViewById(android.R.id.text1))
                    .setText(getItem(getCount()));
        }
        return view;
    }
}
