/*
 * Shows one contact's details as a stack of inflated rows, with actions for calling, chatting,
 * email, maps, web pages, editing and deleting. onCreate reads a list position and a source flag
 * from the arguments, picks the contact from the server or local static list, and passes it to the
 * ViewModel. onCreateView then adds one row per non-empty field to the section layouts, and gives
 * each row's listener this fragment. Those listeners have package-level methods to call back into,
 * and most of these hide the activity's floating button before passing the work to the hosting
 * activity or an intent. The three icon flags make only the first row of each section show an
 * icon, and onResume clears them.
 */
package app.chat.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onecloud.onecloudmobile.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneActivity;

import app.calls.Contact;
import app.calls.ContactViewModel;
import app.calls.LocalContact;
import app.calls.ServerContact;
import app.calls.AccountSession;
import app.shared.PhoneFormatter;
import app.helpers.LogHelper;
import app.calls.history.ContactsFragment;

public class ContactDetailsFragment extends Fragment
{
    /**
     * Receives the chosen contact in onCreate. Nothing else in this class reads it back.
     */
    private ContactViewModel viewModel;
    /**
     * Chooses between ServerContact.serverContacts and LocalContact.contacts. It also decides
     * whether the favorite button, the edit row and the delete row appear, and whether the
     * LocalContact-only rows are built.
     */
    private boolean fromServer;
    /**
     * Each flag is set by the first row built in its section, so only that row shows the round
     * icon. onResume clears all three.
     */
    private boolean phoneCircleShown = false;
    private boolean emailCircleShown = false;
    private boolean addressCircleShown = false;
    /**
     * Package-private, so other classes in this package can read it. It stays null when the
     * position argument is below zero.
     */
    Contact contact;
    /**
     * Index into whichever full list fromServer picks. editContact hands it to the activity.
     */
    private int contactPosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);

        // Scoped to this fragment as its lifecycle owner, not to the activity.
        viewModel = new ViewModelProvider(this).get(ContactViewModel.class);
        // This position indexes the full contact list, whatever filter the adapter shows.
        contactPosition = getArguments().getInt("Contact Position");
        // A missing key counts as a server contact.
        fromServer = getArguments().getBoolean("viewserver", true);
        // A negative position skips the lookup, so contact keeps its null default.
        if (contactPosition > -1)
        {
            if (fromServer)
            {
                // editContact needs the index in the full server list. indexOf gives -1 when the
                // contact is absent.
                contact = ServerContact.serverContacts.get(contactPosition);
                contactPosition = ServerContact.serverContacts.indexOf(contact);
            }
            else
            {
                // Same lookup as for server contacts, in the full local contacts list.
                contact = LocalContact.contacts.get(contactPosition);
                contactPosition = LocalContact.contacts.indexOf(contact);
            }
        }

        // Runs on every path, including the one that left contact unset.
        viewModel.setContact(contact);
    }

    /**
     * Assigned in onCreateView. onDestroy and the action methods use it, so they rely on the view
     * having been created first.
     */
    FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, because the Fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_contact_details, container, false);
        // Section divider lines. Each is made visible only when a row is added to its section. The
        // address line appears only when the first address row sets addressCircleShown.
        final View EmailLine = view.findViewById(R.id.ObdeRexLine);
        final View WebLine       = view.findViewById(R.id.contact_details_web_line);
        final View AddrLine      = view.findViewById(R.id.contact_details_address_line);
        final View DeleteLine    = view.findViewById(R.id.contact_details_delete_line);
        final View ExtrasLine    = view.findViewById(R.id.contact_details_extras_line);

        // One container per section. Rows are appended in the order the code below builds them.
        LinearLayout numberLayout = view.findViewById(R.id.contact_details_number_layout);
        LinearLayout emailLayout = view.findViewById(R.id.contact_details_email_layout);
        LinearLayout addressLayout = view.findViewById(R.id.contact_details_address_layout);
        LinearLayout webLayout = view.findViewById(R.id.contact_details_web_layout);
        LinearLayout extrasLayout = view.findViewById(R.id.contact_details_extras_layout);
        LinearLayout deleteLayout = view.findViewById(R.id.contact_details_delete_layout);

        ImageView image;
        TextView title;
        TextView subtitle;
        ImageView availability;
        ImageView callIcon;
        ImageView chatIcon;
        CircleImageView presence;

        // The button is looked up through getActivity(), not in the layout inflated here. onDestroy and every
        // action hide it again for that reason.
        fab = getActivity().findViewById(R.id.contact_details_fab);

        // The favorite button is shown only for server contacts.
        if (fromServer)
        {
            fab.setVisibility(View.VISIBLE);
            fab.bringToFront();
        }
        else
            fab.setVisibility(View.GONE);

        // Filled star for a favorite, outline star otherwise, as the flag stands when the view is
        // built.
        if (contact.favorite)
            fab.setImageResource(R.drawable.ic_star_white_24dp);
        else
            fab.setImageResource(R.drawable.ic_star_border_white_24dp);

        // The listener holds this fragment, so it can reach the package-private contact and fab.
        fab.setOnClickListener(new FavoriteToggleListener(this));

        View row;

        // Row pattern repeated for each phone field: inflate an unattached item row, show the call
        // icon, show the chat icon only when chat is enabled for the session, give the icon circle
        // to the first phone row only, then set the formatted number and append to numberLayout.
        // Because the test calls equals on the empty literal, a null value also passes and gets a
        // row.
        if (!"".equals(contact.getNickname()))
        {
            row = inflater.inflate(R.layout.item_contact_details, container, false);
            image = row.findViewById(R.id.contact_details_main_image);
            title = row.findViewById(R.id.contact_details_item_title);
            subtitle = row.findViewById(R.id.contact_details_item_subtitle);
            callIcon = row.findViewById(R.id.contact_details_item_call);
            callIcon.setVisibility(View.VISIBLE);
            callIcon.setOnClickListener(new NicknameCallClickListener(this));

            if (AccountSession.isChatEnabled())
            {
                chatIcon = row.findViewById(R.id.contact_details_item_chat);
                chatIcon.setVisibility(View.VISIBLE);
                chatIcon.setOnClickListener(new NicknameChatClickListener(this));
            }

            // Only the first non-empty phone field gets the call icon. For example, with an empty
            // nickname and a mobile number present, the mobile row gets it.
            if (!phoneCircleShown)
            {
                phoneCircleShown = true;
                row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_call_white_36dp);
            }

            title.setText(PhoneFormatter.format(contact.getNickname()));
            subtitle.setText(R.string.extension);

            availability = row.findViewById(R.id.contact_details_call_availability);
            presence = row.findViewById(R.id.contact_details_item_presence);
            // The presence dot and call availability appear only when sortOrder is zero or more.
            // The delete row further down needs sortOrder to be exactly -1.
            if (contact.sortOrder >= 0)
            {
                presence.setImageResource(contact.getPlaceholderColor());
                availability.setVisibility(View.VISIBLE);
                presence.setVisibility(View.VISIBLE);
            }
            // Reuses availability and presence for the chat-side indicators. These are shown
            // whenever canCall() is true, whatever the sortOrder check decided.
            if (contact.canCall())
            {
                availability = row.findViewById(R.id.contact_details_chat_availability);
                presence = row.findViewById(R.id.contact_details_item_chat_presence);
                availability.setVisibility(View.VISIBLE);
                presence.setVisibility(View.VISIBLE);
            }
            numberLayout.addView(row);
        }

        // Same row pattern for the mobile field, with its own call and chat listeners.
        if (!"".equals(contact.getMobilePhone()))
        {
            row = inflater.inflate(R.layout.item_contact_details, container, false);
            image = row.findViewById(R.id.contact_details_main_image);
            title = row.findViewById(R.id.contact_details_item_title);
            subtitle = row.findViewById(R.id.contact_details_item_subtitle);
            callIcon = row.findViewById(R.id.contact_details_item_call);
            callIcon.setVisibility(View.VISIBLE);
            callIcon.setOnClickListener(new MobileCallClickListener(this));

            if (AccountSession.isChatEnabled())
            {
                chatIcon = row.findViewById(R.id.contact_details_item_chat);
                chatIcon.setVisibility(View.VISIBLE);
                chatIcon.setOnClickListener(new MobileChatClickListener(this));
            }

            if (!phoneCircleShown)
            {
                phoneCircleShown = true;
                row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_call_white_36dp);
            }

            title.setText(PhoneFormatter.format(contact.getMobilePhone()));
            subtitle.setText(R.string.work_number);
            numberLayout.addView(row);
        }

        // Same row pattern for the extension field.
        if (!"".equals(contact.getExtension()))
        {
            row = inflater.inflate(R.layout.item_contact_details, container, false);
            image = row.findViewById(R.id.contact_details_main_image);
            title = row.findViewById(R.id.contact_details_item_title);
            subtitle = row.findViewById(R.id.contact_details_item_subtitle);
            callIcon = row.findViewById(R.id.contact_details_item_call);
            callIcon.setVisibility(View.VISIBLE);
            callIcon.setOnClickListener(new ExtensionCallClickListener(this));

            if (AccountSession.isChatEnabled())
            {
                chatIcon = row.findViewById(R.id.contact_details_item_chat);
                chatIcon.setVisibility(View.VISIBLE);
                chatIcon.setOnClickListener(new ExtensionChatClickListener(this));
            }

            if (!phoneCircleShown)
            {
                phoneCircleShown = true;
                row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_call_white_36dp);
            }

            title.setText(PhoneFormatter.format(contact.getExtension()));
            subtitle.setText(R.string.cell_number);
            numberLayout.addView(row);
        }

        // Same row pattern for the work phone field, which is the last in numberLayout.
        if (!"".equals(contact.getWorkPhone()))
        {
            row = inflater.inflate(R.layout.item_contact_details, container, false);
            image = row.findViewById(R.id.contact_details_main_image);
            title = row.findViewById(R.id.contact_details_item_title);
            subtitle = row.findViewById(R.id.contact_details_item_subtitle);
            callIcon = row.findViewById(R.id.contact_details_item_call);
            callIcon.setVisibility(View.VISIBLE);
            callIcon.setOnClickListener(new WorkPhoneCallClickListener(this));

            if (AccountSession.isChatEnabled())
            {
                chatIcon = row.findViewById(R.id.contact_details_item_chat);
                chatIcon.setVisibility(View.VISIBLE);
                chatIcon.setOnClickListener(new WorkPhoneChatClickListener(this));
            }

            if (!phoneCircleShown)
            {
                phoneCircleShown = true;
                row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_call_white_36dp);
            }

            title.setText(PhoneFormatter.format(contact.getWorkPhone()));
            subtitle.setText(R.string.home_number);
            numberLayout.addView(row);
        }

        AccountSession.isChatEnabled();

        // One row per tag. Each gets the email subtitle and a listener holding its index i into
        // contact.tags, and only the first gets the email icon.
        if (contact.tags.size() > 0)
        {
            for (int i=0;i<contact.tags.size();i++)
            {
                row = inflater.inflate(R.layout.item_contact_details, container, false);
                // Repeated on every pass; a single tag is enough to make the line visible.
                EmailLine.setVisibility(View.VISIBLE);
                image = row.findViewById(R.id.contact_details_main_image);
                title = row.findViewById(R.id.contact_details_item_title);
                subtitle = row.findViewById(R.id.contact_details_item_subtitle);
                final RelativeLayout lineLayout = row.findViewById(R.id.contact_details_item_layout);

                lineLayout.setOnClickListener(new EmailClickListener(this, i));

                if (!emailCircleShown)
                {
                    emailCircleShown = true;
                    row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.baseline_email_white_36);
                }

                title.setText(contact.tags.get(i));
                subtitle.setText(R.string.email);
                emailLayout.addView(row);
            }
        }

        // Organization, website, webAddresses, nickname2 and address exist only on LocalContact. The
        // casts hold because fromServer also chose the local list when the contact was loaded.
        if (!fromServer)
        {
            // The organization and website rows both go into addressLayout. Whichever is built
            // first takes the place icon and also turns on the address divider.
            if (!"".equals(((LocalContact)contact).getOrganization()))
            {
                row = inflater.inflate(R.layout.item_contact_details, container, false);
                image = row.findViewById(R.id.contact_details_main_image);
                title = row.findViewById(R.id.contact_details_item_title);
                subtitle = row.findViewById(R.id.contact_details_item_subtitle);
                final RelativeLayout lineLayout = row.findViewById(R.id.contact_details_item_layout);

                lineLayout.setOnClickListener(new OrganizationClickListener(this));

                if (!addressCircleShown)
                {
                    addressCircleShown = true;
                    AddrLine.setVisibility(View.VISIBLE);
                    row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.baseline_place_white_36);
                }

                title.setText(((LocalContact)contact).getOrganization());
                subtitle.setText(R.string.work_address);

                addressLayout.addView(row);
            }


            if (!"".equals(((LocalContact)contact).getWebsite()))
            {
                row = inflater.inflate(R.layout.item_contact_details, container, false);
                image = row.findViewById(R.id.contact_details_main_image);
                title = row.findViewById(R.id.contact_details_item_title);
                subtitle = row.findViewById(R.id.contact_details_item_subtitle);
                final RelativeLayout lineLayout = row.findViewById(R.id.contact_details_item_layout);

                lineLayout.setOnClickListener(new WebsiteClickListener(this));

                if (!addressCircleShown)
                {
                    addressCircleShown = true;
                    AddrLine.setVisibility(View.VISIBLE);
                    row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.baseline_place_white_36);
                }

                title.setText(((LocalContact)contact).getWebsite());
                subtitle.setText(R.string.home_address);

                addressLayout.addView(row);
            }

            // Web rows carry no icon. Each listener gets its index into webAddresses.
            if (((LocalContact)contact).webAddresses.size() > 0)
            {
                for (int i=0;i<((LocalContact)contact).webAddresses.size();i++)
                {
                    row = inflater.inflate(R.layout.item_contact_details, container, false);
                    WebLine.setVisibility(View.VISIBLE);
                    title = row.findViewById(R.id.contact_details_item_title);
                    subtitle = row.findViewById(R.id.contact_details_item_subtitle);
                    final RelativeLayout lineLayout = row.findViewById(R.id.contact_details_item_layout);
                    lineLayout.setOnClickListener(new WebAddressClickListener(this, i));
                    title.setText(((LocalContact)contact).webAddresses.get(i));
                    subtitle.setText(R.string.any_website);

                    webLayout.addView(row);
                }
            }

            // Extras row for nickname2. Its subtitle is the address when that is non-empty,
            // otherwise the company_name string. This row has no listener and no icon.
            if (!"".equals(((LocalContact)contact).getNickname2()))
            {
                row = inflater.inflate(R.layout.item_contact_details, container, false);
                ExtrasLine.setVisibility(View.VISIBLE);
                title = row.findViewById(R.id.contact_details_item_title);
                subtitle = row.findViewById(R.id.contact_details_item_subtitle);
                title.setText(((LocalContact)contact).getNickname2());
                if (!"".equals(((LocalContact)contact).getAddress()))
                    subtitle.setText(((LocalContact)contact).getAddress());
                else
                    subtitle.setText(R.string.company_name);

                extrasLayout.addView(row);
            }
        }

        // Every server contact gets an edit row in the extras section. Its icon is shown directly
        // rather than through a first-row flag.
        if (fromServer)
        {
            row = inflater.inflate(R.layout.item_contact_details, container, false);
            ExtrasLine.setVisibility(View.VISIBLE);
            image = row.findViewById(R.id.contact_details_main_image);
            title = row.findViewById(R.id.contact_details_item_title);
            subtitle = row.findViewById(R.id.contact_details_item_subtitle);
            final RelativeLayout lineLayout = row.findViewById(R.id.contact_details_item_layout);
            lineLayout.setOnClickListener(new EditContactClickListener(this));


                row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.baseline_edit_white_36);

            title.setText(R.string.edit_contact);
            subtitle.setText(contact.getFullName());

            extrasLayout.addView(row);
        }

        // Delete row only for server contacts whose sortOrder is exactly -1. That is also a value
        // that keeps the presence indicators above hidden.
        if (fromServer && contact.sortOrder == -1)
        {
            row = inflater.inflate(R.layout.item_contact_details, container, false);
            DeleteLine.setVisibility(View.VISIBLE);
            image = row.findViewById(R.id.contact_details_main_image);
            title = row.findViewById(R.id.contact_details_item_title);
            subtitle = row.findViewById(R.id.contact_details_item_subtitle);
            final RelativeLayout lineLayout = row.findViewById(R.id.contact_details_item_layout);
            lineLayout.setOnClickListener(new DeleteContactClickListener(this));

            row.findViewById(R.id.contact_details_main_image_circle).setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.baseline_delete_white_36);

            title.setText(R.string.delete_contact);
            subtitle.setText(contact.getFullName());

            deleteLayout.addView(row);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        // Any exception here is caught and printed, so the spinner and flag resets below still
        // run. Examples are a host that is not a LinphoneActivity, or a null action bar.
        try
        {
            ((LinphoneActivity) getActivity()).getSupportActionBar().show();
            ((LinphoneActivity) getActivity()).getSupportActionBar().setTitle(contact.getFullName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The navigation spinner belongs to the activity. It is null-checked because findViewById
        // returns null when the view is not present.
        Spinner spinner = getActivity().findViewById(R.id.nav_spinner);

        if (spinner != null)
            spinner.setVisibility(View.GONE);

        // These are reset so the first phone, email and address rows get their icons again when the
        // view is rebuilt.
        phoneCircleShown = false;
        emailCircleShown = false;
        addressCircleShown = false;

        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // fab is an activity view, so it outlives this fragment and has to be hidden here
        // explicitly.
        fab.setVisibility(View.GONE);
    }

    /**
     * The cast assumes the host is a LinphoneActivity; any other host throws ClassCastException.
     */
    private void startChat(String destination)
    {
        fab.setVisibility(View.GONE);
        ((LinphoneActivity) getActivity()).openChatWith(destination);
    }

    /**
     * Passes the contact's full name along with the number.
     */
    private void callNumber(String destination)
    {
        fab.setVisibility(View.GONE);
        ((LinphoneActivity) getActivity()).call(destination, contact.getFullName());
    }

    private void sendEmail(String destination)
    {
        fab.setVisibility(View.GONE);
        // Uri.fromParts encodes the address as the scheme-specific part of a mailto URI.
        // startActivity throws ActivityNotFoundException if no app handles SENDTO.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", destination, null));
        startActivity(mail);
    }

    private void openMap(String destination)
    {
        fab.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // geo:0,0?q= asks for a search on the encoded address text; for example, "1 Main St"
        // becomes geo:0,0?q=1%20Main%20St. setPackage limits the intent to the Google Maps
        // package, so startActivity throws if that app is absent.
        intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(destination)));
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    private void openWebsite(String destination)
    {
        fab.setVisibility(View.GONE);

        if (!destination.startsWith("http://") && !destination.startsWith("https://"))
        {
            if (destination.startsWith("http://") || destination.startsWith("https://"))
                destination = "http://www." + destination;
            else
                destination = "http://" + destination;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destination)));
    }

    /**
     * Static package-level entry points that forward to the private callNumber and startChat, so
     * other classes in this package can reach them.
     */
    static void performCall(ContactDetailsFragment fragment, String destination)
    {
        fragment.callNumber(destination);
    }

    static void performChat(ContactDetailsFragment fragment, String destination)
    {
        fragment.startChat(destination);
    }

    /**
     * Package-level wrappers over the private intent helpers. Each helper hides the favorite
     * button before starting its activity.
     */
    void onEmailClicked(String email)
    {
        sendEmail(email);
    }

    void onAddressClicked(String address)
    {
        openMap(address);
    }

    void onWebAddressClicked(String webAddress)
    {
        openWebsite(webAddress);
    }


    /**
     * Hides the button, then asks the activity to open the editor at contactPosition, the
     * full-list index that onCreate resolved.
     */
    final void editContact()
    {
        fab.setVisibility(View.GONE);
        LogHelper.error("x", "Editing Contact");
        ((LinphoneActivity) getActivity()).displayContactEdit(contactPosition);
    }

    /**
     * Only builds and shows a confirmation dialog; nothing in this method removes the contact.
     * Unlike the other actions, it leaves the favorite button visible.
     */
    final void confirmDelete()
    {
        LogHelper.error("x", "Prompting to Delete Contact");
        // Built on the activity, which supplies the window context that a dialog needs.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.delete_contact));
        dialog.setMessage(getString(R.string.delete_contact_message));
        dialog.setPositiveButton(R.string.okay, new DeleteConfirmListener(this));
        dialog.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        dialog.create().show();
    }
}
