/*
 * Builds the dialer screen and wires each control to a small listener class that calls back into
 * this fragment. A static instance lets the static onAddressChanged, run as the address text
 * changes, reach the live fragment and rebuild the list of matching contacts. The address field is
 * handed to DialpadButton as the target of dialpad keys, again on every resume. Matches are kept
 * in the same order as the names in listAdapter, so a list position leads straight to its contact,
 * whose numbers are then offered in a dialog. Calls go through CallOutgoingActivity.placeCall
 * without a name.
 */
package org.linphone.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;
import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.List;

import app.calls.Contact;
import app.calls.DrawableItem;
import app.calls.LocalContact;
import app.calls.ServerContact;
import app.greeting.CallAutocompleteAdapter;

import org.linphone.call.CallOutgoingActivity;
import org.linphone.views.AddressText;

/**
 * The dialer: the address field typed by the dialpad buttons, the contacts whose numbers or names
 * match what is typed, the calling method (app, phone or ask) and the call button.
 */
public class DialerFragment extends Fragment {
    /**
     * Set in onCreateView and onResume, cleared in onDestroyView only while it still points here,
     * so an older fragment's teardown doesn't clear a newer dialer.
     */
    private static DialerFragment instance;
    /** When set, a number picked from a contact's numbers is put in the field instead of called. */
    public static boolean editAddressOnSelect = false;

    View callTypeAnchor;
    AddressText addressField;
    private TextView callTypeText;
    private ImageView callTypeIcon;
    private View dialpad, toggleButton;
    /**
     * Runs in parallel with listAdapter: row i of the list shows the name of matches.get(i);
     * updateList clears and fills both together, which selectListItem relies on.
     */
    private final List<Contact> matches = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialer, container, false);

        addressField = view.findViewById(R.id.address);
        DialpadButton.setAddressWidget(addressField);
        dialpad = view.findViewById(R.id.dialpad);

        callTypeAnchor = view.findViewById(R.id.dialer_call_type);
        callTypeText = view.findViewById(R.id.dialer_call_type_text);
        callTypeIcon = view.findViewById(R.id.dialer_call_type_icon);
        callTypeAnchor.setOnClickListener(new CallTypeClickListener(this));

        view.findViewById(R.id.dialer_back).setOnClickListener(new BackClickListener(this));
        view.findViewById(R.id.dialer_erase).setOnClickListener(new EraseClickListener(this));
        view.findViewById(R.id.dialer_edit_option).setOnClickListener(new OptionClickListener(this));
        toggleButton = view.findViewById(R.id.dialer_toggle);
        toggleButton.setOnClickListener(new ToggleClickListener(this));
        view.findViewById(R.id.dialer_call).setOnClickListener(new DialClickListener(this));

        listAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = view.findViewById(R.id.dialer_list);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new ListItemClickListener(this));

        // Set here as well as in onResume so typing works as soon as the view exists.
        instance = this;
        // Called on create and on every resume, so a calling method changed elsewhere shows when
        // the dialer comes back.
        refreshCallType();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // The call screen's dialpad may have taken the shared address widget meanwhile.
        DialpadButton.setAddressWidget(addressField);
        refreshCallType();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance == this) {
            instance = null;
        }
    }

    /** The text of the address field changed (a dialpad key): the list shows the matching contacts. */
    public static void onAddressChanged(String address) {
        if (instance != null) {
            instance.updateList(address);
        }
    }

    private void updateList(String address) {
        matches.clear();
        listAdapter.clear();
        // Trimmed and lowercased before matching; for example " Ann" becomes "ann" and matches
        // "Anna Lee" by name, and "12" matches any contact whose extension, mobile or work number
        // contains 12. Text that is empty after trimming leaves the list empty.
        String typed = address.trim().toLowerCase();
        if (typed.isEmpty()) {
            return;
        }
        // Server contacts come first, then local ones, both copied into a new list; a person
        // present in both lists is shown twice.
        List<Contact> all = new ArrayList<>(ServerContact.serverContacts);
        all.addAll(LocalContact.contacts);
        for (Contact contact : all) {
            // Numbers are compared as stored, without lowercasing; only the full name is
            // lowercased.
            if (contact.getExtension().contains(typed) || contact.getMobilePhone().contains(typed)
                    || contact.getWorkPhone().contains(typed) || contact.getFullName().toLowerCase().contains(typed)) {
                matches.add(contact);
                listAdapter.add(contact.getFullName());
            }
        }
    }

    /** Shows the stored calling method on the anchor of the call type menu. */
    void refreshCallType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int callType = prefs.getInt("calltype.enable", 0);
        if (callType == 1) {
            callTypeText.setText(getString(R.string.call_type_phone));
            callTypeIcon.setImageResource(android.R.drawable.sym_action_call);
        } else if (callType == 2) {
            callTypeText.setText(getString(R.string.call_type_ask));
            callTypeIcon.setImageResource(android.R.drawable.ic_menu_help);
        } else {
            callTypeText.setText(getActivity().getString(R.string.call_with_app, getString(R.string.app_name)));
            callTypeIcon.setImageResource(android.R.drawable.ic_menu_call);
        }
    }

    /** Shows or hides the dialpad, which leaves the list more room. */
    void toggleDialpad() {
        // Only VISIBLE counts as shown, so a dialpad that is INVISIBLE or GONE becomes VISIBLE on
        // the next toggle.
        boolean shown = dialpad.getVisibility() == View.VISIBLE;
        dialpad.setVisibility(shown ? View.GONE : View.VISIBLE);
        // The toggle button is selected while the dialpad is hidden.
        toggleButton.setSelected(shown);
    }

    void startCall(String address) {
        CallOutgoingActivity.placeCall(getActivity(), address, null);
    }

    /** A contact of the list: its numbers are offered in a dialog (DialogItemClickListener). */
    void selectListItem(int position) {
        // The position indexes matches, which lines up with the adapter rows as updateList keeps
        // them.
        Contact contact = matches.get(position);
        List<DrawableItem> numbers = new ArrayList<>();
        // Only non-empty numbers are offered, in the order extension, mobile, work, each with its
        // own icon; a contact with all three empty gets a dialog with an empty list.
        if (!contact.getExtension().isEmpty()) {
            numbers.add(new DrawableItem(contact.getExtension(), getActivity().getDrawable(android.R.drawable.sym_action_call)));
        }
        if (!contact.getMobilePhone().isEmpty()) {
            numbers.add(new DrawableItem(contact.getMobilePhone(), getActivity().getDrawable(android.R.drawable.stat_sys_phone_call)));
        }
        if (!contact.getWorkPhone().isEmpty()) {
            numbers.add(new DrawableItem(contact.getWorkPhone(), getActivity().getDrawable(android.R.drawable.ic_menu_call)));
        }
        ListView numberList = new ListView(getActivity());
        numberList.setAdapter(new CallAutocompleteAdapter((AppCompatActivity) getActivity(), numbers));
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(contact.getFullName())
                .setView(numberList)
                .create();
        // Set after create() because the listener needs the dialog to dismiss it.
        numberList.setOnItemClickListener(new DialogItemClickListener(this, dialog));
        dialog.show();
    }

    /** The erase key: removes the character before the cursor (or the last one). */
    void onEraseClicked(View v) {
        if (v.getId() == R.id.dialer_erase) {
            // A selection start of -1 or past the end is clamped to the text length; for example,
            // with "1234" and the cursor after "2" the "2" is deleted, giving "134", and with no
            // cursor the "4" goes.
            int end = addressField.getSelectionStart();
            if (end == -1 || end > addressField.length()) {
                end = addressField.length();
            }
            // At position 0 nothing is deleted, but the list is still refreshed below.
            if (end > 0) {
                addressField.getEditableText().delete(end - 1, end);
            }
            // The list is refreshed by hand after the deletion, through the same static path the
            // dialpad keys use.
            onAddressChanged(addressField.getText().toString());
        }
    }

    /** The "edit before calling" option decides what a number picked from a contact does. */
    void onOptionClicked(View v) {
        if (v.getId() == R.id.dialer_edit_option) {
            // Kept in a static field, so it is still set when a new dialer fragment is created in
            // the same process.
            editAddressOnSelect = ((CheckBox) v).isChecked();
        }
    }
}
