/*
 * Shows the details of one call history entry and the actions that can be taken on it. onCreate
 * uses the "viewing" and "position" arguments to pick the entry from one of four static adapters
 * of CallHistoryFragment. It also settles whether the entry's sequence points into the server
 * contacts or the phone contacts. onCreateView relies on that having run, because every part of
 * the view reads callHistoryEntry. The view has a header (the name, the number, and for linked
 * entries the initials and presence), then the call's duration, date and type, then a column of
 * action rows whose listeners hold this fragment and read callHistoryEntry and isServerContact
 * from it.
 */
package app.chat.detail;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;
import app.calls.history.CallHistoryFragment;
import app.calls.history.ContactsFragment;
import app.calls.AccountSession;
import app.calls.CallHistoryEntry;
import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.ServerContact;
import app.shared.PhoneFormatter;


import com.onecloud.onecloudmobile.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneActivity;

public class CallHistoryDetailsFragment extends Fragment {
    public final String tag = "CHDetailsFragment";
    /**
     * Package-private so the row listeners can read it. It stays null if "viewing" is not 0 to 3.
     */
    CallHistoryEntry callHistoryEntry;
    /**
     * True by default. A "serverContact" argument, when present, decides the value. Without one,
     * onCreate infers it for linked entries, and ViewContactClickListener passes it on as
     * "viewserver".
     */
    boolean isServerContact = true;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Bundle.getInt returns 0 for a missing key, so without "viewing" the all-calls list is
        // used, and without "position" its first item. getArguments() must not be null here.
        Integer viewing = getArguments().getInt("viewing");
        Integer position = getArguments().getInt("position");
        isServerContact = getArguments().getBoolean("serverContact", true);

        // 0 is all, 1 missed, 2 incoming and 3 outgoing. position indexes the chosen adapter, so
        // the caller must pass the position from the list that was on screen.
        switch (viewing) {
            case 0:
                callHistoryEntry = CallHistoryFragment.allAdapter.getItem(position);
                break;
            case 1:
                callHistoryEntry = CallHistoryFragment.missedAdapter.getItem(position);
                break;
            case 2:
                callHistoryEntry = CallHistoryFragment.incomingAdapter.getItem(position);
                break;
            case 3:
                callHistoryEntry = CallHistoryFragment.outgoingAdapter.getItem(position);
                break;
        }
        // The sequence indexes the list whose contact matched the entry: the server contacts when
        // the server contact at that index matches, otherwise the phone contacts.
        if (callHistoryEntry != null && callHistoryEntry.sequence > -1 && !getArguments().containsKey("serverContact")) {
            // The size check keeps get in range. With 3 server contacts and sequence 5 the test is
            // false at once, and the phone contacts are used. With sequence 1 the server contact
            // at index 1 must also match the entry.
            isServerContact = callHistoryEntry.sequence < ServerContact.serverContacts.size()
                    && ServerContact.serverContacts.get(callHistoryEntry.sequence).matchesPhoneNumber(callHistoryEntry);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history_details, container, false);
        // Stays null for unlinked entries. Only the linked branch below sets it, and only that
        // branch reads getFullName from it.
        Contact contact = null;

        // A sequence of -1 means the entry is not linked to a contact
        if (callHistoryEntry.sequence == -1) {
            view.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.GONE);

            // A name and a number that are both present and differ give the name as the title and
            // the formatted number below it, e.g. "Alice" over the formatted "5551234". When
            // either is null, or the name is just the number, the name formatted as a phone number
            // becomes the title and the unknown string replaces the number.
            if (callHistoryEntry.name != null && callHistoryEntry.number != null && !callHistoryEntry.number.equals(callHistoryEntry.name)) {
                TextView title = view.findViewById(R.id.call_history_details_name);
                title.setText(callHistoryEntry.name);
                TextView number = view.findViewById(R.id.call_history_details_number);
                number.setText(PhoneFormatter.format(callHistoryEntry.number));
            } else {
                TextView title = view.findViewById(R.id.call_history_details_name);
                title.setText(PhoneFormatter.format(callHistoryEntry.name));
                TextView number = view.findViewById(R.id.call_history_details_number);
                number.setText(getString(R.string.unknown));
            }
        } else {
            // The sequence indexes the server contact list or the phone contact list, depending on
            // the serverContact flag.
            if (isServerContact)
                contact = ServerContact.serverContacts.get(callHistoryEntry.sequence);
            else
                contact = LocalContact.contacts.get(callHistoryEntry.sequence);
            view.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.VISIBLE);
            // Any exception from the initials, including a call on a null contact, is logged and
            // leaves the initials text as inflated, so the rest of the screen still builds.
            try {
                TextView initials = view.findViewById(R.id.call_history_details_image_initials);
                initials.setText(contact.getInitials());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Presence comes from the server contact at the same sequence. Unknown codes and any
            // exception remove the avatar layout rather than show a wrong status.
            if (isServerContact)
                try {

                    // Read by the same sequence as the contact above, so when isServerContact is
                    // true this is that same entry.
                    ServerContact serverContact = (ServerContact) ServerContact.serverContacts.get(callHistoryEntry.sequence);

                    CircleImageView presenceStatus = view.findViewById(R.id.call_history_details_availability_circle);
                    // Only 0, 1 and 2 give a presence image; the order of the cases does not
                    // change the mapping.
                    switch (serverContact.getPresence()) {
                        case 0:  //Online
                            presenceStatus.setImageResource(R.drawable.online);
                            break;
                        case 2: //BUSY
                            presenceStatus.setImageResource(R.drawable.busy);
                            break;
                        case 1: //OFFLINE
                            presenceStatus.setImageResource(R.drawable.offline);
                            break;
                        case -1:
                        default: // invalid status, i.e. -1
                            view.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.findViewById(R.id.call_history_details_circle_image_layout).setVisibility(View.GONE);
                }

            // The title is the entry's own name, not the contact's full name.
            TextView title = view.findViewById(R.id.call_history_details_name);
            title.setText(callHistoryEntry.name);
            TextView number = view.findViewById(R.id.call_history_details_number);
            number.setText(PhoneFormatter.format(callHistoryEntry.number));
        }

        // Duration, date and type come from the entry for linked and unlinked entries alike.
        TextView duration = view.findViewById(R.id.call_history_details_call_duration);
        duration.setText(callHistoryEntry.formatDuration());
        TextView time = view.findViewById(R.id.call_history_details_call_date);
        time.setText(callHistoryEntry.formatTimestamp());
        TextView callType = view.findViewById(R.id.call_history_details_call_type_text);
        callType.setText(callHistoryEntry.getDirectionLabel());
        ImageView callTypeImage = view.findViewById(R.id.call_history_details_call_type_image);
        // Icon and tint by call type
        switch (callHistoryEntry.getType()) {
            // 1 is made (green), 0 received (blue), 2 missed and 3 missed outgoing, as in the list.
            // Any other type leaves the icon and tint untouched.
            case 1:
                callTypeImage.setImageResource(R.drawable.ic_call_made_black_24dp);
                callTypeImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.green), PorterDuff.Mode.SRC_ATOP);
                break;
            case 0:
                callTypeImage.setImageResource(R.drawable.ic_call_received_black_24dp);
                callTypeImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.SRC_ATOP);
                break;
            case 2:
                callTypeImage.setImageResource(R.drawable.ic_call_missed_black_24dp);
                callTypeImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                callTypeImage.setImageResource(R.drawable.ic_call_missed_outgoing_black_24dp);
                callTypeImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP);
        }

        // Each row is inflated with attachToRoot false and then added by hand, so the rows appear
        // top to bottom in the order of the addView calls.
        LinearLayout linearLayout = view.findViewById(R.id.OptionsLayout);
        if (callHistoryEntry.sequence == -1) {
            // Unlinked entries get two rows: one to call this number and one to add it as a new
            // contact.
            View convertView = inflater.inflate(R.layout.item_call_history_details, container, false);
            TextView itemTitle = convertView.findViewById(R.id.call_history_details_item_title);
            ImageView itemIcon = convertView.findViewById(R.id.call_history_details_item_image);
            RelativeLayout relativeLayout = convertView.findViewById(R.id.call_history_details_item_layout);
            itemTitle.setText(getString(R.string.call)
                    + " "
                    + PhoneFormatter.format(callHistoryEntry.getNumber())
            );
            itemIcon.setImageResource(R.drawable.ic_call_black_24dp);
            itemIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
            // Dials callHistoryEntry.number and passes its name along.
            relativeLayout.setOnClickListener(new DialClickListener(this));
            linearLayout.addView(convertView);

            convertView = inflater.inflate(R.layout.item_call_history_details, container, false);
            itemTitle = convertView.findViewById(R.id.call_history_details_item_title);
            itemIcon = convertView.findViewById(R.id.call_history_details_item_image);
            relativeLayout = convertView.findViewById(R.id.call_history_details_item_layout);
            itemTitle.setText(getString(R.string.add_as_new_contact));
            itemIcon.setImageResource(R.drawable.ic_person_add_black_24dp);
            itemIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);

            LinphoneActivity linphoneActivity = (LinphoneActivity) getActivity();
            // Leaves this screen and opens the add-contact screen with the entry's number.
            relativeLayout.setOnClickListener(new AddContactClickListener(this));
            linearLayout.addView(convertView);
        } else {
            // A linked entry gets call, chat when chat is enabled, and view contact. The call and
            // chat titles use the full name of the contact found above.
            View convertView = inflater.inflate(R.layout.item_call_history_details, container, false);
            TextView itemTitle = convertView.findViewById(R.id.call_history_details_item_title);
            ImageView itemIcon = convertView.findViewById(R.id.call_history_details_item_image);
            RelativeLayout relativeLayout = convertView.findViewById(R.id.call_history_details_item_layout);

            // contact was looked up in the header branch from the list that isServerContact chose,
            // so this full name belongs to the same contact as the initials above.
            itemTitle.setText(getString(R.string.call)
                    + " "
                    + contact.getFullName()
            );
            itemIcon.setImageResource(R.drawable.ic_call_black_24dp);
            itemIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
            // Dials the entry's number, not a number taken from the contact.
            relativeLayout.setOnClickListener(new ContactDialClickListener(this));
            linearLayout.addView(convertView);
            // The chat row is added only when chat is enabled for the session, so a linked entry
            // shows two or three rows.
            if (AccountSession.isChatEnabled()) {
                convertView = inflater.inflate(R.layout.item_call_history_details, container, false);
                itemTitle = convertView.findViewById(R.id.call_history_details_item_title);
                itemIcon = convertView.findViewById(R.id.call_history_details_item_image);
                relativeLayout = convertView.findViewById(R.id.call_history_details_item_layout);
                itemTitle.setText(getString(R.string.action_chat_with)
                        + " "
                        + contact.getFullName()
                );
                itemIcon.setImageResource(R.drawable.baseline_chat_black_48);
                itemIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
                // Opens a chat on the entry's number.
                relativeLayout.setOnClickListener(new ChatClickListener(this));
                linearLayout.addView(convertView);
            }
            convertView = inflater.inflate(R.layout.item_call_history_details, container, false);
            itemTitle = convertView.findViewById(R.id.call_history_details_item_title);
            itemIcon = convertView.findViewById(R.id.call_history_details_item_image);
            relativeLayout = convertView.findViewById(R.id.call_history_details_item_layout);
            itemTitle.setText(getString(R.string.view_contact_information));
            itemIcon.setImageResource(R.drawable.ic_person_black_24dp);
            itemIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
            LinphoneActivity linphoneActivity = (LinphoneActivity) getActivity();
            // The click hands the activity the entry's sequence and isServerContact, the same pair
            // this method used to look up contact.
            relativeLayout.setOnClickListener(new ViewContactClickListener(this, linphoneActivity));

            linearLayout.addView(convertView);
        }
        return view;
    }
}
