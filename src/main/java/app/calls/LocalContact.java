/*
 * Reads the device address book into a shared, sorted list of contacts and lets callers find one
 * by phone number. loadContacts clears the static contacts list and queries every contact that has
 * a phone number. For each one it queries the phone rows and the email rows, builds a
 * LocalContact, and finally sorts the list with compareTo. findContact searches that same list, so
 * it finds nothing until loadContacts has filled it.
 */
package app.calls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import app.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocalContact extends Contact {
  /**
   * Shared by all callers and refilled by loadContacts; every entry added in this file is a
   * LocalContact, which findContact relies on when it casts.
   */
  public static ArrayList<Contact> contacts = new ArrayList<>();

  public List<String> webAddresses = new ArrayList<>();
  private String nickname2;
  private String address;
  private String website;
  private String organization;

  /**
   * Creates a contact record from a phone contact.
   */
  public LocalContact(String firstName, String lastName, String workPhone, String cellPhone, String homePhone, String favoriteFlag, String emails, String webAddresses, String nickname2, String address, String organization, String website) {
    super();

    this.setFirstName(firstName);
    this.setLastName(lastName);
    // The work number goes into the mobile-phone slot, the cell number into the extension slot and
    // the home number into the work-phone slot; ServerContact and its update task use the same
    // slot mapping.
    this.setMobilePhone(workPhone);
    this.setExtension(cellPhone);
    this.setWorkPhone(homePhone);
    this.setTags(emails);
    this.setWebAddresses(webAddresses);
    this.setNickname2(nickname2);
    this.setAddress(address);
    this.setOrganization(organization);
    this.setWebsite(website);

    // Only the exact string 1 marks a favorite; in loadContacts the device's starred column
    // supplies it.
    this.favorite = favoriteFlag.equals("1");
  }

  /**
   * Populates the list of local (phone) contacts.
   */
  public static void loadContacts(Context context) {
    if (context == null) {
      return;
    }
    LogHelper.debug("PhoneContact", "Retrieving phone contacts.");
    clearContacts();
    ContentResolver cr = context.getContentResolver();
    Cursor cur = null;

    // Without contacts permission the query throws SecurityException, which is swallowed; cur
    // stays null and the list stays empty.
    try {
      cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
          null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'", null, null);
    } catch (SecurityException se) {
    }

    if ((cur != null ? cur.getCount() : 0) > 0) {
      // Retrieve contacts with at least one phone number.
      while (cur != null && cur.moveToNext()) {
        String id = cur.getString(
            cur.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cur.getString(cur.getColumnIndex(
            ContactsContract.Contacts.DISPLAY_NAME));
        String favorite = cur.getString(cur.getColumnIndex(
            ContactsContract.Contacts.STARRED));
        String cellNumber = "";
        String workNumber = "";
        String homeNumber = "";

        Cursor pCur = cr.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
            new String[]{id}, null);

        while (pCur != null && pCur.moveToNext()) {
          String phone = pCur.getString(pCur.getColumnIndex(
              ContactsContract.CommonDataKinds.Phone.NUMBER));

          // A later home, mobile or work row overwrites an earlier one of that type. A TYPE_OTHER
          // number fills the cell slot only while it is still empty, and a later TYPE_MOBILE row
          // still replaces it; other types are ignored.
          switch (pCur.getInt(pCur.getColumnIndex(
              ContactsContract.CommonDataKinds.Phone.TYPE))) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
              homeNumber = phone;
              break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
              cellNumber = phone;
              break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
              if (cellNumber.equals("")) {
                cellNumber = phone;
              }
              break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
              workNumber = phone;
              break;
            default:
              break;
          }
        }

        if (pCur != null) {
          pCur.close();
        }

        ArrayList<String> emails = new ArrayList<String>();
        // Retrieve all email addresses
        String emailSelect = ContactsContract.CommonDataKinds.Email.CONTACT_ID
            + "=? AND "
            + ContactsContract.Data.MIMETYPE
            + "='"
            + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            + "'";

        String[] emailSelectArgs = new String[]{String.valueOf(id)};
        pCur = null;

        try {
          pCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
              emailSelect, emailSelectArgs, null);

          while (pCur != null && pCur.moveToNext()) {
            emails.add(pCur.getString(pCur.getColumnIndex(
                ContactsContract.CommonDataKinds.Email.DATA)));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (pCur != null) {
          pCur.close();
        }

        // Emails are joined with a trailing separator, so a@x and b@y become a@x;b@y; and a
        // contact with no emails gets an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < emails.size(); i++) {
          sb.append(emails.get(i));
          sb.append(';');
        }

        String tags = sb.toString();

        // The display name is passed as the first name and the last name is left empty, so
        // compareTo orders local contacts by display name.
        contacts.add(new LocalContact(name, "", workNumber, cellNumber,
            homeNumber, favorite, tags, "", "", "", "", ""));
      }
    }

    if (cur != null) {
      cur.close();
    }

    try {
      // Any exception from sorting is logged and not rethrown.
      Collections.sort(contacts);
    } catch (Exception e) {
      LogHelper.warn("PhoneContact", "Unknown exception:");
      e.printStackTrace();
    }
  }

  /**
   * Looks up a contact in the local contacts list.
   */
  public static LocalContact findContact(String phoneNumber) {
    // Null or empty input returns null without searching; otherwise the first contact whose
    // hasNumber accepts the number is returned.
    if (phoneNumber != null && phoneNumber.length() > 0) {
      try {
        for (Contact phoneContact : contacts) {
          if (phoneContact.hasNumber(phoneNumber)) {
            return (LocalContact) phoneContact;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  public static void clearContacts() {
    contacts.clear();
  }

  protected void setWebAddresses(String webAddresses) {
    // An empty string keeps the default empty list; otherwise the value is split on single spaces,
    // so a.com b.com gives two entries.
    if (! webAddresses.isEmpty()) {
      this.webAddresses = new ArrayList<String>(Arrays.asList(webAddresses.split(" ")));
    }
  }

  public void setNickname2(String nickname) {
    // Empty strings are ignored so the field stays null, and the matching getter turns null into
    // an empty string.
    if (! "".equals(nickname)) {
      this.nickname2 = nickname;
    }
  }

  public void setAddress(String address) {
    if (! "".equals(address)) {
      this.address = address;
    }
  }

  public void setWebsite(String website) {
    if (! "".equals(website)) {
      this.website = website;
    }
  }

  public void setOrganization(String organization) {
    if (! "".equals(organization)) {
      this.organization = organization;
    }
  }

  public String getNickname2() {
    if (this.nickname2 == null) {
      return "";
    }
    return this.nickname2;
  }

  public String getAddress() {
    if (this.address == null) {
      return "";
    }
    return this.address;
  }

  public String getWebsite() {
    if (this.website == null) {
      return "";
    }
    return this.website;
  }

  public String getOrganization() {
    if (this.organization == null) {
      return "";
    }
    return this.organization;
  }

  /**
   * @return sort order.
   */
  @Override
  public int compareTo(Contact contact) {
    // Favorites sort before non-favorites. For contacts with the same favorite status, when
    // neither sortOrder is -2, one with sortOrder -1 sorts after one without.
    if (this.favorite && ! contact.favorite) {
      return - 1;
    } else {
      if (! this.favorite && contact.favorite) {
        return 1;
      } else {
        if (this.sortOrder != - 2 && contact.sortOrder != - 2) {
          if (this.sortOrder == - 1 && contact.sortOrder != - 1) {
            return 1;
          } else if (this.sortOrder != - 1 && contact.sortOrder == - 1) {
            return - 1;
          }
        }
      }
    }

    // All remaining ties fall back to first name, ignoring case; Bob and alice compare as bob and
    // alice, so alice comes first.
    return this.getFirstName().toLowerCase().compareTo(contact.getFirstName().toLowerCase());
  }
}
