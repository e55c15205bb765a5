/*
 * Models contacts fetched from the server and keeps the shared, paged list of them.
 * ServerContactLoadTask posts a read request starting at pageOffset and turns the JSON array into
 * entries in serverContacts. It then advances the page and tells ContactsFragment the load
 * finished. ContactUpdateTask posts a create or delete for one contact; an update is a delete
 * followed, on success, by a create through ContactUpdateRunnable. resetServerContacts cancels
 * loading and resets the list and the paging state.
 */
package app.calls;

import android.os.AsyncTask;

import app.api.ApiManager;
import app.shared.IntHolder;
import app.helpers.LogHelper;
import app.calls.history.ContactsFragment;

import com.onecloud.onecloudmobile.R;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact stored on the server.
 */
public class ServerContact extends Contact {
  public static int pageCount = 0;
  public static boolean loading;
  /**
   * Start index sent with the next read request; advancePage moves it in steps of 100 while
   * pageCount counts loaded pages, and resetPaging or resetServerContacts set both back to 0.
   */
  private static int pageOffset = 0;
  public static ArrayList<Contact> serverContacts = new ArrayList<Contact>();
  /**
   * Keyed by extension; the constructor marks a contact callable only if its extension is a key
   * here.
   */
  public static Map<String, Boolean> favoriteIds;
  public String subtitle = "";
  private String id;

  /**
   * Creates a contact record from a server/api contact.
   */
  public ServerContact(String firstName, String lastName, String workPhone, String cellPhone,
                       String homePhone, String presence, String ext, String email,
                       String favoriteFlag, String groupIds, boolean hasMessage, String id,
                       String subtitle) {
    super();

    this.setFirstName(firstName);
    this.setLastName(lastName);
    this.setMobilePhone(workPhone);
    this.setExtension(cellPhone);
    this.setWorkPhone(homePhone);
    this.setTags(email);
    this.setId(id);
    this.setNickname(ext);
    this.favorite = favoriteFlag.equals("1");
    this.groupIds = groupIds;
    this.subtitle = subtitle;

    if (ServerContact.favoriteIds != null && ServerContact.favoriteIds.containsKey(ext)) {
      this.setCallable(true);
    } else {
      this.setCallable(false);
    }

    this.setPresence(presence);
  }

  /**
   * Looks up a contact in the server contacts list.
   */
  public static ServerContact findById(String id) {
    // Matching uses hasNumber on each contact rather than the id field, and the first hit is
    // returned; null or empty input returns null.
    if (id != null && id.length() > 0) {
      try {
        for (Contact srvContact : serverContacts) {
          if (srvContact.hasNumber(id)) {
            return (ServerContact) srvContact;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static void advancePage() {
    // For example, two pages give pageOffset 200 and pageCount 2.
    pageOffset += 100;
    pageCount++;
  }

  public static void resetPaging() {
    pageOffset = 0;
    pageCount = 0;
  }

  public static void resetServerContacts() {
    // A cancelled AsyncTask skips onPostExecute, so a late page is not added after the list is
    // cleared.
    if (ContactsFragment.loadTask != null) {
      ContactsFragment.loadTask.cancel(true);
    }

    if (ContactsFragment.serverAdapter != null) {
      Collections.sort(ServerContact.serverContacts);
      ContactsFragment.serverAdapter.notifyDataSetChanged();
    }

    ServerContact.serverContacts.clear();
    ServerContact.pageOffset = 0;
    ServerContact.pageCount = 0;
    ServerContact.loading = false;
  }

  public String getId() {
    return this.id;
  }

  /**
   * The name shown for this contact, the same as getFullName.
   */
  public String getName() {
    return getFullName();
  }

  /**
   * The contact's extension ("user" on the server), stored as the nickname.
   */
  public String getUser() {
    return getNickname();
  }

  /**
   * Presence is stored in sortOrder: -1 for none, 0 for open, 1 for inactive and 2 for any other
   * value, as set by setPresence.
   */
  public int getPresence() {
    return this.sortOrder;
  }

  public String getSubtitle() {
    // For example, a subtitle of Away yields " - Away", and an empty subtitle yields an empty
    // string.
    if (! "".equals(subtitle)) {
      return " - " + subtitle;
    } else {
      return "";
    }
  }

  public ServerContact(Contact contact) {
    this.setFirstName(contact.getFirstName());
    this.setLastName(contact.getLastName());
    this.setMobilePhone(contact.getMobilePhone());
    this.setExtension(contact.getExtension());
    this.setWorkPhone(contact.getWorkPhone());
    // The tags list is assigned by reference, so changes made through either contact are seen by
    // both.
    this.tags = contact.tags;

    // Nickname, presence, id and subtitle are taken only from a server contact; any other source
    // leaves them at their defaults.
    if (contact instanceof ServerContact) {
      this.setNickname(contact.getNickname());
      this.sortOrder = ((ServerContact) contact).getPresence();
      this.setId(((ServerContact) contact).getId());
      this.subtitle = ((ServerContact) contact).subtitle;
    }

    this.favorite = contact.favorite;
    this.groupIds = contact.groupIds;
    this.setCallable(contact.canCall());
  }

  @Override
  public int getPlaceholderColor() {
    // Inactive (1) and no presence (-1) both fall through to black.
    switch (sortOrder) {
      case 0:
        return R.color.presence_green;
      case 2:
        return R.color.presence_red;
      default:
        return R.color.presence_black;
    }
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setPresence(String presence) {
    // Any presence other than empty, open or inactive maps to 2 and shows red.
    if (presence.contentEquals("")) {
      this.sortOrder = - 1;
    } else if (presence.contentEquals("open")) {
      this.sortOrder = 0;
    } else if (presence.contentEquals("inactive")) {
      this.sortOrder = 1;
    } else {
      this.sortOrder = 2;
    }
  }

  /**
   * The params are the action, the ServerContact and the mode, plus, for an isUpdating delete, the
   * contact to create afterwards.
   */
  public static class ContactUpdateTask extends AsyncTask<Object, Void, Void> {
    String action; // e.g. 'create', 'delete'
    ServerContact mContact;
    String mode; // 'isUpdating', 'notUpdating'

    /**
     * Sends the contact action to the server. After a successful delete in 'isUpdating' mode,
     * the contact given as fourth parameter is created again.
     */
    @Override
    protected Void doInBackground(Object... params) throws InvalidParameterException {
      action = (String) params[0];
      mContact = (ServerContact) params[1];
      mode = (String) params[2];

      String actionParam = "object=contact&action=" + action;

      actionParam += "&domain=" + AccountSession.getDomain();
      actionParam += "&user=" + AccountSession.getExtension();
      // Each contact value is URL-encoded; a null value goes through String.valueOf and is sent as
      // the text null.
      actionParam += "&first_name=" + encodeParam(mContact.getFirstName());
      actionParam += "&last_name=" + encodeParam(mContact.getLastName());
      // Phone slots go out under names that follow the constructor's mapping: mobile slot as
      // work_phone, extension slot as cell_phone, work slot as home_phone.
      actionParam += "&work_phone=" + encodeParam(mContact.getMobilePhone());
      LogHelper.debug("Server contact cell number", mContact.getExtension());
      actionParam += "&cell_phone=" + encodeParam(mContact.getExtension());
      actionParam += "&home_phone=" + encodeParam(mContact.getWorkPhone());

      if (mContact.getId() != null && ! "".equals(mContact.getId())) {
        actionParam += "&contact_id=" + encodeParam(mContact.getId());
      }

      // The first tag is sent as email if it is non-empty, otherwise the second; for example, tags
      // of an empty string and b@x send b@x.
      if (mContact.tags.size() >= 1 && ! "".equals(mContact.tags.get(0))) {
        actionParam += "&email=" + encodeParam(mContact.tags.get(0));
      } else if (mContact.tags.size() >= 2 && ! "".equals(mContact.tags.get(1))) {
        actionParam += "&email=" + encodeParam(mContact.tags.get(1));
      }

      if (mContact.getGroupIds() != null && ! "".equals(mContact.getGroupIds())) {
        String tags = mContact.getGroupIds();

        // A leading comma is dropped, so ,fav,work is sent as fav,work.
        if (tags.charAt(0) == ',') {
          tags = tags.substring(1);
        }

        actionParam += "&tags=" + encodeParam(tags);
      }

      LogHelper.debug("ServerContact", "Action: " + action + " Tags: " + mContact.getGroupIds());

      LogHelper.debug("AddUpdateContactAddl", actionParam);

      // Stays -1 if postRequest throws, which rules out the follow-up create.
      IntHolder responseCode = new IntHolder(- 1);

      try {
        ApiManager.postRequest(AccountSession.instance.getApiBaseUrl(), actionParam, responseCode);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Only a 200 or 202 reply to a delete in isUpdating mode starts the create of params[3] on a
      // new thread, which completes the update.
      if ((responseCode.value == 200 || responseCode.value == 202)
          && action.contentEquals("delete") && mode.contentEquals("isUpdating")) {
        Object mContactCache = params[3];
        new Thread(new ContactUpdateRunnable(this, mContactCache)).start();
      }

      return null;
    }

    private static String encodeParam(String value) {
      try {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // Every Java platform supports UTF-8, so this is not expected to be reached.
        throw new IllegalStateException(e);
      }
    }
  }

  public static class ServerContactLoadTask extends AsyncTask<Object, Void, JSONArray> {
    @Override
    protected void onPostExecute(JSONArray result) {
      // Only the first page replaces the list; later pages add to it.
      if (result != null && result.length() > 0 && ServerContact.pageOffset == 0) {
        ServerContact.serverContacts.clear();
      }

      try {
        // Entries are appended in server order; an entry missing first_name or last_name throws,
        // which stops the loop but keeps the entries already added.
        for (int i = 0; i < result.length(); i++) {
          JSONObject contact = result.getJSONObject(i);

          // A tags value containing fav, for example work,fav, marks the contact as a favorite;
          // the message field becomes the subtitle, and a missing contact_id leaves the id null.
          ServerContact entry = new ServerContact(
              contact.getString("first_name"),
              contact.getString("last_name"),
              (contact.has("work_phone") ? contact.getString("work_phone") : ""),
              (contact.has("cell_phone") ? contact.getString("cell_phone") : ""),
              (contact.has("home_phone") ? contact.getString("home_phone") : ""),
              (contact.has("presence") ? contact.getString("presence") : ""),
              (contact.has("user") ? contact.getString("user") : ""),
              (contact.has("email") ? contact.getString("email") : ""),
              (contact.has("tags") && contact.getString("tags").contains("fav") ? "1" : ""),
              (contact.has("tags") ? contact.getString("tags") : ""),
              contact.has("message"),
              (contact.has("contact_id") ? contact.getString("contact_id") : null),
              (contact.has("message") ? contact.getString("message") : "")
          );

          ServerContact.serverContacts.add(entry);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The page advances even when nothing was parsed, and then ContactsFragment is told the load
      // finished.
      ServerContact.advancePage();

      ContactsFragment.finishLoading(false);
    }

    @Override
    protected JSONArray doInBackground(Object... params) throws InvalidParameterException {
      // Set in the background; in this file only resetServerContacts clears it.
      ServerContact.loading = true;

      boolean includeFavorites = false;

      // params[1], when present and non-null, is a Boolean; when it is false or missing,
      // includeDomain=yes is added to the request.
      if (params.length >= 2 && params[1] != null) {
        includeFavorites = (Boolean) params[1];
      }

      String actionParam = "object=contact&action=read&domain="
          + AccountSession.getDomain() + "&user="
          + AccountSession.getExtension();

      if (! includeFavorites) {
        actionParam += "&includeDomain=" + "yes";
      }

      actionParam += "&format=json" + "&start=" + Integer.toString(ServerContact.pageOffset);

      JSONArray result = null;

      try {
        IntHolder responseCode = new IntHolder(- 1);
        String response = ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(),
            actionParam, responseCode, 12000, 40000, true);

        // A reply that is not a JSON array, or any failure of the request, leaves result null.
        result = new JSONArray(response);
      } catch (JSONException e) {
        System.err.println("No data read in getServerContact");
      } catch (Exception e) {
        e.printStackTrace();
        System.err.println("General exception in getServerContact");
      }
      return result;
    }
  }
}
