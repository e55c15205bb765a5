/*
 * Lists contacts with a text filter, and adds availability indicators for server contacts whose
 * presence is known. getCount, getItem and getView read items, while allItems keeps the
 * constructor's list. ContactFilter builds a fresh result on each pass, and publishResults points
 * items at it. getView fills a recycled holder with the name, initials, formatted display name and
 * favorite mark. It then hands off to bindPlainItem or bindStatusItem, which overwrite some of
 * those fields and set the presence views.
 */
package app.greeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;
import com.onecloud.onecloudmobile.R;

import app.calls.Contact;
import app.calls.ServerContact;
import app.shared.PhoneFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> {
    private LayoutInflater inflater;
    /**
     * What the list shows. It starts as the constructor's list and is replaced by each published
     * filter result.
     */
    private List<Contact> items;
    private Filter filter;
    /**
     * The constructor's full list. It is searched again when a query does not extend the last one,
     * and shown again for an empty query.
     */
    private List<Contact> allItems;

    public ContactAdapter(AppCompatActivity context, ArrayList<Contact> contacts) {
        super(context, R.layout.fragment_contact, contacts);
        this.items = contacts;
        this.allItems = contacts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever a filter result is published.
        return position;
    }

    @Override
    public Filter getFilter() {
        // One filter is kept for the adapter's life, so lastQuery carries over from one query to
        // the next.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    private class ContactFilter extends Filter {
        private Filter.FilterResults lastResults = new Filter.FilterResults();
        private String lastQuery = "";

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Each pass fills its own results, so a pass never changes the ones being published.
            lastResults = new Filter.FilterResults();
            if (constraint != null && constraint.length() != 0) {
                // Only a query that extends the last one narrows the shown list; any other searches
                // the full list again
                if (!constraint.toString().startsWith(lastQuery)) {
                    // After "jo", a query of "john" starts with it and searches items, the current
                    // result. "ja" does not, so it searches allItems.
                    filterContacts(allItems, constraint);
                } else {
                    filterContacts(items, constraint);
                }
            } else {
                // An empty query restores the full list.
                lastResults.values = allItems;
                lastResults.count = allItems.size();
                lastQuery = "";
            }

            // Recorded for the next pass's startsWith test, replacing the reset just above.
            lastQuery = constraint.toString();
            return lastResults;
        }

        /**
         * Keeps contacts whose full name contains the query, ignoring case. It also keeps contacts
         * whose extension, work phone, mobile phone or nickname contains the query exactly as
         * typed, after each field goes through PhoneFormatter.normalizeNumber. For example, "smi"
         * matches "Pat Smith" because both sides are lower-cased for the name test.
         */
        public void filterContacts(List<Contact> contacts, CharSequence constraint) {
            boolean add = false;
            List<Contact> list = new ArrayList<Contact>();

            for (Contact contact: contacts) {

                String ext = contact.getExtension();
                ext = PhoneFormatter.normalizeNumber(ext);

                String workPhone = contact.getWorkPhone();
                workPhone = PhoneFormatter.normalizeNumber(workPhone);

                String mobilePhone = contact.getMobilePhone();
                mobilePhone = PhoneFormatter.normalizeNumber(mobilePhone);

                String nickname = contact.getNickname();
                nickname = PhoneFormatter.normalizeNumber(nickname);

                String text = constraint.toString();

                if (contact.getFullName().toLowerCase().contains(text.toLowerCase()) || ext.contains(text)
                        || mobilePhone.contains(text) || workPhone.contains(text) || nickname.contains(text)) {
                    add = true;
                    list.add(contact);
                }
            }

            if (!add) {
                list.clear();
            }

            // Written into the results object this pass created.
            lastResults.values = list;
            lastResults.count = list.size();
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Both branches adopt the new list. An empty result invalidates the data set, and any
            // other result reports a change.
            if (results.count == 0) {
                items = (List<Contact>) results.values;
                notifyDataSetInvalidated();
            } else {
                items = (List<Contact>) results.values;
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;

        // Only a freshly inflated row looks up its child views. A recycled row reads them from the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);

            holder = new ContactViewHolder();
            holder.nameView = convertView.findViewById(R.id.contact_item_name);
            holder.avatarView = convertView.findViewById(R.id.contact_item_circle_image);
            holder.initialsView = convertView.findViewById(R.id.contact_item_image_initials);
            holder.numberView = convertView.findViewById(R.id.contact_item_number);
            holder.chatAvailabilityView = convertView.findViewById(R.id.contact_chat_availability);
            holder.leftBorderView = convertView.findViewById(R.id.left_border_circle);
            holder.callAvailabilityView = convertView.findViewById(R.id.contact_call_availability);
            holder.borderView = convertView.findViewById(R.id.border_circle);
            holder.favoriteView = convertView.findViewById(R.id.favorite);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        Contact contact = items.get(position);

        holder.nameView.setText(items.get(position).getFullName());

        // Every row gets the grey avatar and initials; no picture is loaded here.
        holder.avatarView.setImageResource(R.color.profile_grey);
        holder.initialsView.setText(items.get(position).getInitials());
        holder.numberView.setVisibility(View.VISIBLE);
        // Formatted display name; both bind methods below overwrite this text.
        holder.numberView.setText(PhoneFormatter.formatNumber(items.get(position).getDisplayName()));

        // Set on both branches, so a recycled row does not keep a stale favorite mark.
        if (contact.favorite) {
            holder.favoriteView.setVisibility(View.VISIBLE);
        } else {
            holder.favoriteView.setVisibility(View.INVISIBLE);
        }

        // Reset before binding; both bind methods then set these two views again.
        holder.chatAvailabilityView.setVisibility(View.INVISIBLE);
        holder.leftBorderView.setVisibility(View.INVISIBLE);

        // Only a ServerContact with presence other than -1 gets status views. Plain contacts and
        // unknown presence use the plain binding.
        if (!(contact instanceof ServerContact) || ((ServerContact) contact).getPresence() == -1) {
            bindPlainItem(position, holder);
        } else {
            bindStatusItem(position, holder);
        }

        return convertView;
    }

    /**
     * Shows the nickname in the number line and always shows the call availability icon and
     * presence border. The chat availability icon and its border appear only when canCall is true
     * and are otherwise GONE.
     */
    public void bindStatusItem(final int position, ContactViewHolder holder) {
        ServerContact contact = (ServerContact) items.get(position);

        holder.nameView.setText(items.get(position).getFullName());
        holder.avatarView.setImageResource(R.color.profile_grey);
        holder.initialsView.setText(items.get(position).getInitials());
        holder.numberView.setVisibility(View.VISIBLE);
        holder.numberView.setText(items.get(position).getNickname());

        holder.callAvailabilityView.setVisibility(View.VISIBLE);
        holder.borderView.setVisibility(View.VISIBLE);

        if (contact.canCall()) {
            holder.chatAvailabilityView.setVisibility(View.VISIBLE);
            holder.leftBorderView.setVisibility(View.VISIBLE);
        } else {
            holder.chatAvailabilityView.setVisibility(View.GONE);
            holder.leftBorderView.setVisibility(View.GONE);
        }


        // Presence 0, 1 and 2 color the border green, grey and red. Any other value leaves
        // whatever drawable the recycled row already had.
        switch (contact.getPresence()) {
            case 0:
                holder.borderView.setImageDrawable(new ColorDrawable(Color.rgb(0x00, 0xAA, 0x00)));
                break;
            case 1:
                holder.borderView.setImageDrawable(new ColorDrawable(Color.rgb(0x99, 0x99, 0x99)));
                break;
            case 2:
                holder.borderView.setImageDrawable(new ColorDrawable(Color.rgb(0xAA, 0x00, 0x00)));
                break;
            default:

        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public Contact getItem(int position) {
        // A position at or past the count gives null instead of an index error.
        if (position < getCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Hides all four availability and border views, so a recycled status row shows none of them.
     * The display name is shown unformatted, replacing the text getView set.
     */
    public void bindPlainItem(final int position, ContactViewHolder holder) {
        Contact contact = items.get(position);

        holder.nameView.setText(items.get(position).getFullName());
        holder.avatarView.setImageResource(R.color.profile_grey);
        holder.initialsView.setText(items.get(position).getInitials());
        holder.numberView.setVisibility(View.VISIBLE);
        holder.numberView.setText(items.get(position).getDisplayName());

        holder.callAvailabilityView.setVisibility(View.GONE);
        holder.borderView.setVisibility(View.GONE);

        holder.chatAvailabilityView.setVisibility(View.GONE);
        holder.leftBorderView.setVisibility(View.GONE);
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ContactViewHolder {
        TextView nameView;
        TextView initialsView;
        TextView numberView;
        CircleImageView avatarView;
        ImageView chatAvailabilityView;
        CircleImageView leftBorderView;
        ImageView callAvailabilityView;
        CircleImageView borderView;
        ImageView favoriteView;
    }
}
