/*
 * Shows one voicemail and offers callback, save, forward, open-contact and delete actions for it.
 * onCreate takes the voicemail at the "pos" argument from the new list or the saved list,
 * depending on which one VoicemailFragment is showing. It then looks for a matching server contact
 * and builds the five listeners, each with this fragment. onCreateView fills in the name,
 * initials, number, date, duration and transcript, and wires the listeners to their rows. The save
 * row is hidden for saved voicemails, and the contact row shows only when a contact matched.
 */
package app.chat.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.calls.history.VoicemailFragment;
import app.calls.Contact;
import app.calls.ServerContact;
import app.calls.VoiceMail;
import app.shared.PhoneFormatter;


import com.onecloud.onecloudmobile.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoicemailDetailsFragment extends Fragment {
    private View.OnClickListener callbackClickListener;
    private View.OnClickListener saveClickListener;
    private View.OnClickListener forwardClickListener;
    private View.OnClickListener contactClickListener;
    private View.OnClickListener deleteClickListener;
    private RelativeLayout saveLayout;
    private RelativeLayout forwardLayout;
    boolean contactSelected;
    /**
     * Stays null when no server contact matches; onCreateView then removes the contact row, the
     * presence circle and its border.
     */
    private Contact contact = null;
    VoiceMail voicemail;
    /**
     * Index in ServerContact.serverContacts of the matched contact. It remains 0 when nothing
     * matches, so check contact before relying on it.
     */
    int contactIndex;
    /**
     * Index within whichever list onCreate read the voicemail from.
     */
    int position;
    LayoutInflater inflater;
    AppCompatActivity activity;
    String forwardTarget;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the window of the currently focused view of the activity.
     */
    public final void hideKeyboard() {
        // With no focused view in the activity (e.g. while the forward dialog has the focus) there
        // is no keyboard of the activity to hide.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // Cached here; hideKeyboard reads it, so it needs onCreate to have run first.
        activity = (AppCompatActivity) getActivity();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Bundle.getInt gives 0 when "pos" is missing, which selects the first voicemail.
        position = getArguments().getInt("pos");

        // The list is chosen once here. onCreateView calls isShowingNew again to hide save, so the
        // two agree only while its answer is unchanged. get throws if pos is out of range for the
        // chosen list.
        if (VoicemailFragment.isShowingNew()) {
            voicemail = VoicemailFragment.newAdapter.getItems().get(position);
        } else {
            voicemail = VoicemailFragment.savedAdapter.getItems().get(position);
        }

        // Find the server contact matching the voicemail's caller
        for (int i = 0; i < ServerContact.serverContacts.size(); i++) {
            Contact tempContact = ServerContact.serverContacts.get(i);
            // Names are matched against the voicemail name and numbers against its number. The first
            // contact in list order that matches wins, and contactIndex records its place.
            if (tempContact.getFullName().contentEquals(voicemail.name) ||
                    tempContact.getExtension().contentEquals(voicemail.number) ||
                    tempContact.getWorkPhone().contentEquals(voicemail.number) ||
                    tempContact.getMobilePhone().contentEquals(voicemail.number) ||
                    tempContact.getNickname().contentEquals(voicemail.name)) {
                contact = tempContact;
                contactIndex = i;
                break;
            }
        }

        // Each listener is built once here with this fragment and then set on its row in
        // onCreateView.
        callbackClickListener = new CallContactListener(this);

        saveClickListener = new SaveVoicemailListener(this);

        forwardClickListener = new ForwardVoicemailClickListener(this);

        contactClickListener = new OpenContactClickListener(this);

        deleteClickListener = new DeleteClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_voicemail_details, container, false);
        TextView initialsText = view.findViewById(R.id.voicemail_details_image_initials);
        TextView nameText = view.findViewById(R.id.voicemail_details_name);
        TextView numberTextView = view.findViewById(R.id.voicemail_details_number);
        TextView callbackTextView = view.findViewById(R.id.voicemail_details_callback_title);

        // An empty name skips the name, initials and callback title, leaving them as inflated.
        if (!"".equals(voicemail.name)) {
            String initials;
            // Initials and the callback title are only set for names longer than one character.
            // "Front Desk" gives initials "FD" and a callback title of the call string plus
            // "Front". A space at the very end counts as no space.
            if (voicemail.name.length() > 1) {
                initials = "" + voicemail.name.charAt(0);
                if (voicemail.name.contains(" ") && voicemail.name.length() > voicemail.name.indexOf(" ") + 1) {
                    initials += voicemail.name.charAt(voicemail.name.indexOf(" ") + 1);
                    callbackTextView.setText(getString(R.string.call) + " " + voicemail.name.substring(0,voicemail.name.indexOf(" ")));
                }
                else {
                    callbackTextView.setText(getString(R.string.call) + " " + voicemail.name);
                }
                initialsText.setText(initials);
            }
            nameText.setText(voicemail.name);
        }

        numberTextView.setText(PhoneFormatter.format(voicemail.number));
        TextView dateTextView = view.findViewById(R.id.voicemail_details_date);
        TextView durationTextView = view.findViewById(R.id.voicemail_details_duration);
        TextView transcriptTextView = view.findViewById(R.id.voicemail_details_transcription);

        transcriptTextView.setText(voicemail.getText());

        dateTextView.setText(voicemail.formatDate());

        // Integer.parseInt throws NumberFormatException for a duration that is not a whole number.
        // Minutes are neither padded nor wrapped into hours: "125" gives 2:05, "59" gives 0:59 and
        // "3700" gives 61:40.
        int duration = Integer.parseInt(voicemail.duration); // duration is in seconds
        int seconds = duration % 60;
        String secondsStr = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
        String durationStr = duration / 60 + ":" + secondsStr;
        durationTextView.setText(durationStr);

        // This leaves the save row's space in place, but saveLayout is the same row and is set to
        // GONE just below. That later call wins, so a saved voicemail's screen leaves no gap for
        // the row.
        if(!VoicemailFragment.isShowingNew()){
            view.findViewById(R.id.voicemail_details_save_layout).setVisibility(View.INVISIBLE);
        }

        RelativeLayout callbackLayout = view.findViewById(R.id.voicemail_details_callback_layout);
        callbackLayout.setOnClickListener(callbackClickListener);

        saveLayout = view.findViewById(R.id.voicemail_details_save_layout);
        saveLayout.setOnClickListener(saveClickListener);
        if (!VoicemailFragment.isShowingNew())
            saveLayout.setVisibility(View.GONE);

        forwardLayout = view.findViewById(R.id.voicemail_details_forward_layout);
        forwardLayout.setOnClickListener(forwardClickListener);

        RelativeLayout contactLayout = view.findViewById(R.id.voicemail_details_contact_layout);
        CircleImageView presence = view.findViewById(R.id.voicemail_details_availability_circle);

        // The presence circle shows the contact's placeholder color resource, not a presence
        // state.
        if (contact != null) {
            contactLayout.setOnClickListener(contactClickListener);
            contactLayout.setVisibility(View.VISIBLE);
            presence.setImageResource(contact.getPlaceholderColor());
        } else {
            contactLayout.setVisibility(View.GONE);
            presence.setVisibility(View.GONE);
            view.findViewById(R.id.border_circle).setVisibility(View.GONE);
        }

        RelativeLayout deleteLayout = view.findViewById(R.id.voicemail_details_delete_layout);
        // Delete is wired for every voicemail, new or saved.
        deleteLayout.setOnClickListener(deleteClickListener);

        return view;
    }
}
