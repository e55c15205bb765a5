/*
 * A list adapter that shows contact rows with name, initials, formatted number and a favorite
 * mark. Server contacts that carry presence also show call and chat availability and a status
 * line. As a SectionIndexer, sectionIndex maps each capital letter to the first row holding it,
 * and sections holds those letters sorted so a fast scroll can jump by letter. ContactFilter
 * narrows the list by name, nickname or phone digits and then replaces contacts. A non-empty
 * result then goes through notifyDataSetChanged, which rebuilds the index for the new list.
 */
package app.greeting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;
import com.onecloud.onecloudmobile.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.calls.Contact;
import app.calls.ServerContact;
import app.shared.PhoneFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SectionedContactAdapter extends ArrayAdapter<Contact> implements SectionIndexer {
	/**
	 * contacts is the list shown now and allContacts the full one. Both start as the same list
	 * object, and filtering only ever reassigns contacts.
	 */
	private List<Contact> contacts, allContacts;
    /**
     * Created on the first getFilter call and then reused, so its lastQuery carries over between
     * queries.
     */
    private Filter filter;
	/**
	 * Maps an uppercase letter to the position of the first contact with that letter. Insertion
	 * order follows list order, not the alphabet.
	 */
	private HashMap<String, Integer> sectionIndex = new LinkedHashMap<String, Integer>();
	/**
	 * The letters of sectionIndex in sorted order; a section number passed to
	 * getPositionForSection indexes this array.
	 */
	private String[] sections;
    private LayoutInflater inflater;

	public SectionedContactAdapter(AppCompatActivity context, ArrayList<Contact> contacts) {
		super(context, R.layout.fragment_contact, contacts);
        this.contacts = contacts;
        this.allContacts = contacts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionIndex = new LinkedHashMap<>();
        // The constructor groups by the first letter of the last name and keeps favorites.
        // notifyDataSetChanged groups by getInitial and skips favorites, and it replaces this
        // index whenever it runs.
        if (contacts != null && contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i) != null) {
                    final String lastName = contacts.get(i).getLastName();
                    if (lastName != null && lastName.length() > 0) {
                        // Only the first row for each letter is recorded, so last names Adams,
                        // Baker and Brown at rows 0 to 2 give A to 0 and B to 1.
                        final String initial = lastName.substring(0, 1).toUpperCase(Locale.US);
                        if (!sectionIndex.containsKey(initial)) {
                            sectionIndex.put(initial, i);
                        }
                    }
                }
            }
        }
        Set<String> sectionLetters = sectionIndex.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        // The map follows list order, so the letters are sorted here before they become sections.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
	}

    @Override
    public int getCount() {
        // Counts the current, possibly filtered list held in contacts, not the list handed to the
        // superclass.
        return contacts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * section must be a valid index into sections. Its letter is always a key in sectionIndex,
     * because both are built in the same pass, so the unboxing never sees null.
     */
    @Override
    public int getPositionForSection(int section) {
        return sectionIndex.get(sections[section]);
    }

	/**
	 * Every position reports section 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

    /**
     * Inflates a row only when no recycled view is given, and keeps its child views in a
     * ViewHolder stored as the tag. Visibilities are then set on every call, so a recycled row
     * shows none of its previous contact's markers.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);

            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.contact_item_name);
            holder.avatarImage = convertView.findViewById(R.id.contact_item_circle_image);
            holder.initialsText = convertView.findViewById(R.id.contact_item_image_initials);
            holder.numberText = convertView.findViewById(R.id.contact_item_number);
            holder.chatAvailability = convertView.findViewById(R.id.contact_chat_availability);

            holder.leftBorderCircle = convertView.findViewById(R.id.left_border_circle);
            holder.callAvailability = convertView.findViewById(R.id.contact_call_availability);
            holder.borderCircle = convertView.findViewById(R.id.border_circle);

            holder.favoriteIcon = convertView.findViewById(R.id.favorite);

            holder.sortingStar = convertView.findViewById(R.id.contact_item_sorting_star);
            holder.sortingLetter = convertView.findViewById(R.id.contact_item_sorting_letter);

            holder.statusMessage = convertView.findViewById(R.id.contact_item_status_message);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        final String fullName = contacts.get(position).getFullName();
        holder.nameText.setText(fullName);
        holder.avatarImage.setImageResource(R.color.profile_grey);
        holder.initialsText.setText(contacts.get(position).getInitials());
        holder.numberText.setVisibility(View.VISIBLE);
        holder.numberText.setText(PhoneFormatter.format(contacts.get(position).getDisplayName()));

        if (contact.favorite) {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.favoriteIcon.setVisibility(View.INVISIBLE);
        }

        // These two start hidden; bindPresenceItem or hideExtraViews then decides their final
        // state for this row.
        holder.chatAvailability.setVisibility(View.INVISIBLE);
        holder.leftBorderCircle.setVisibility(View.INVISIBLE);

        // A server contact with presence -1 is shown like a plain contact, with its presence views
        // hidden.
        if (contact instanceof ServerContact && ((ServerContact) contact).getPresence() != -1) {
            bindPresenceItem(position, holder);
        }
        else {
            hideExtraViews(position, holder);
            holder.statusMessage.setVisibility(View.INVISIBLE);
        }

        // The letter shows only on the first row of its section, and not on favorites or rows with
        // sortOrder -1. A letter missing from sectionIndex gives null, which throws on unboxing;
        // the catch then hides the letter a recycled row may still show.
        try {
            contact.getFullName();
            contact.getInitial();
            String sectionLetter = contact.getInitial();
            int sectionIndexPos = sectionIndex.get(sectionLetter);
            if (sectionIndexPos == position && !contact.favorite && contact.sortOrder != -1) {
                holder.sortingLetter.setVisibility(View.VISIBLE);
                holder.sortingLetter.setText(contact.getInitial());
            }
            else {
                holder.sortingLetter.setVisibility(View.GONE);
            }
        }
        catch (Exception exc) {
            holder.sortingLetter.setVisibility(View.GONE);
        }

        // A favorite at row 0 shows the star header in place of any letter.
        if  (position == 0 && contact.favorite) {
            holder.sortingStar.setVisibility(View.VISIBLE);
            holder.sortingLetter.setVisibility(View.GONE);
        }
        else {
            holder.sortingStar.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Rebuilds the section index after every data change. This pass uses getInitial and skips
     * favorites, so sections start after the favorites block. Null entries are skipped.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        sectionIndex = new LinkedHashMap<String, Integer>();
        if (contacts == null) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i) == null) { continue; }
            final String initial = contacts.get(i).getInitial();
            // getInitial must not return null, and only non-empty initials of non-favorites count.
            // With a favorite at row 0 and initials B and C at rows 1 and 2, the map is B to 1 and
            // C to 2.
            if (initial.length() > 0 && !contacts.get(i).favorite) {
                final String letter = initial.substring(0, 1).toUpperCase(Locale.US);
                if (!sectionIndex.containsKey(letter)) {
                    sectionIndex.put(letter, i);
                }
            }
        }
        // The HashSet loses the key order, which the sort below puts back.
        Set<String> sectionLetters = new HashSet<String>();
        sectionLetters.addAll(sectionIndex.keySet());
        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
    }

    /**
     * Shows the presence views for a server contact. The cast needs the row to hold a
     * ServerContact, which getView checks before calling.
     */
    public void bindPresenceItem(final int position, ViewHolder holder) {
        ServerContact contact = (ServerContact) contacts.get(position);

        holder.callAvailability.setVisibility(View.VISIBLE);
        holder.borderCircle.setVisibility(View.VISIBLE);

        // The chat icon and its left circle show only when canCall is true; otherwise they are
        // removed from layout.
        if (contact.canCall()) {
            holder.chatAvailability.setVisibility(View.VISIBLE);
            holder.leftBorderCircle.setVisibility(View.VISIBLE);
        } else {
            holder.chatAvailability.setVisibility(View.GONE);
            holder.leftBorderCircle.setVisibility(View.GONE);
        }
        holder.statusMessage.setText(contact.getSubtitle());
        holder.statusMessage.setVisibility(View.VISIBLE);

        // Presence values 0, 1 and 2 each give the border a fixed color. Any other value leaves
        // the current drawable in place.
        switch (contact.getPresence()) {
            case 1:
                holder.borderCircle.setImageDrawable(new ColorDrawable(-6710887));
                break;
            case 0:
                holder.borderCircle.setImageDrawable(new ColorDrawable(-16733696));
                break;
            case 2:
                holder.borderCircle.setImageDrawable(new ColorDrawable(-5636096));
                break;
        }
    }

	/**
	 * A position at or past getCount gives null.
	 */
	@Override
    public Contact getItem(int position) {
		if (position < getCount()) {
			return contacts.get(position);
		}
		return null;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	/**
	 * The list currently shown, the same as getContacts.
	 */
	public List<Contact> getItems() {
		return contacts;
	}

    /**
     * Gives null for a position past the end or a null entry. Any other entry is cast, so it must
     * be a ServerContact.
     */
    public ServerContact getServerContactAt(int pos) {
        if (pos < getCount() && contacts.get(pos) != null) {
            return (ServerContact) contacts.get(pos);
        }
        return null;
    }

    /**
     * Hides all five presence views, for rows that carry no presence data.
     */
    public void hideExtraViews(int position, ViewHolder holder) {
        holder.callAvailability.setVisibility(View.GONE);
        holder.borderCircle.setVisibility(View.GONE);

        holder.chatAvailability.setVisibility(View.GONE);
        holder.leftBorderCircle.setVisibility(View.GONE);

        holder.statusMessage.setVisibility(View.GONE);
    }

    /**
     * The child views of one row, found once when it is inflated and reached again through the
     * row's tag.
     */
    private static class ViewHolder {
        TextView nameText;
        CircleImageView avatarImage;
        ImageView chatAvailability;
        ImageView callAvailability;
        CircleImageView leftBorderCircle;
        CircleImageView borderCircle;
        TextView numberText;
        TextView initialsText;
        ImageView favoriteIcon;
        ImageView sortingStar;
        TextView sortingLetter;
        TextView statusMessage;
    }

    /**
     * Following the Filter contract, performFiltering runs on a worker thread and publishResults
     * on the main thread. lastQuery keeps the previous non-empty query, so a query that extends it
     * can search just the current results.
     */
    @SuppressWarnings("unchecked")
	private class ContactFilter extends Filter {
        private String lastQuery = "";
        /**
         * Each pass fills a new FilterResults, so a pass never changes the ones being published.
         */
        private FilterResults results = new FilterResults();
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) { 
			results = new FilterResults();
			// A null or empty query brings back the full list and clears lastQuery, so the next
			// query searches everything.
			if (constraint == null || constraint.length() == 0) {
                results.values = allContacts;
                results.count = allContacts.size();
                lastQuery = "";
			} else {
				// A query that does not extend the last one can match contacts already filtered
				// out, so it searches allContacts. For example, "SM" or "JO" after "SMI" searches
				// everything, while "SMIT" after "SMI" searches only the current results.
				if ( !constraint.toString().startsWith(lastQuery) ) {
					filterContacts(allContacts, constraint);
				} else {
					filterContacts(contacts, constraint);
				}
				lastQuery = constraint.toString();
			}
			
			return results;
		}

		/**
		 * Keeps contacts whose first, last or full name, normalized nickname or normalized mobile,
		 * work or extension number contains the query. The else-if chain adds each contact at most
		 * once, even when several fields match. The results go into the filter's results field,
		 * and the name getters must return non-null strings.
		 */
		public void filterContacts(List<Contact> list, CharSequence queryObj) {
			List<Contact> filteredList = new ArrayList<Contact>();
			boolean atLeastOneSearchMatch = false;
			for (Contact contact : list) {
				String firstName = contact.getFirstName().toUpperCase(Locale.ENGLISH);
				String lastName = contact.getLastName().toUpperCase(Locale.ENGLISH);
				String fullName = contact.getFullName().toUpperCase(Locale.ENGLISH);
				String nickname = PhoneFormatter.normalize(contact.getNickname());
				String mobile = PhoneFormatter.normalize(contact.getMobilePhone());
				String work = PhoneFormatter.normalize(contact.getWorkPhone());
				String extension = PhoneFormatter.normalize(contact.getExtension());

				// Both sides are uppercased with the same locale, so the match ignores case: "smi"
				// finds "Smith".
				String query = queryObj.toString().toUpperCase(Locale.ENGLISH);

				if (firstName.contains(query) || lastName.contains(query)) {
					filteredList.add(contact);
					atLeastOneSearchMatch = true;
				}
				else if (fullName.contains(query)) {
					filteredList.add(contact);
					atLeastOneSearchMatch = true;
				}
				else if (nickname.contains(query) || mobile.contains(query) || work.contains(query) || extension.contains(query)) {
					filteredList.add(contact);
					atLeastOneSearchMatch = true;
				}
			}
			if ( !atLeastOneSearchMatch ) {
				filteredList.clear();
			}
			results.values = filteredList;
			results.count = filteredList.size();
		}

		/**
		 * Both branches install the results as contacts. An empty result invalidates the data,
		 * while a non-empty one goes through notifyDataSetChanged, which also rebuilds the section
		 * index.
		 */
		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
			if(results.count == 0) {
				contacts = (List<Contact>) results.values;
				notifyDataSetInvalidated();
	        } else {
		        contacts = (List<Contact>) results.values;
		        notifyDataSetChanged();
	        } 
	    }
	}
}
