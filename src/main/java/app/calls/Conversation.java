/*
 * Models one chat or SMS session from the server and keeps the app-wide list of sessions in the
 * static conversations field. LoadConversationsTask fetches the session list in the background,
 * rebuilds conversations on the UI thread and then tells the ChatAndSmsFragment to refresh. At
 * construction each Conversation links itself to a ServerContact, or failing that a LocalContact,
 * found by the part of remote before '@'. Title, initials, presence and call ability come from
 * that contact. moveToFront and resolveSessionId read and change the same shared list, so they see
 * whatever the last load left there.
 */
package app.calls;

import android.os.AsyncTask;

import app.api.ApiManager;
import app.calls.history.ChatAndSmsFragment;
import app.helpers.LogHelper;
import app.shared.IntHolder;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class Conversation {
  /**
   * Shared by all callers and rebuilt on the UI thread by LoadConversationsTask.onPostExecute;
   * entries keep server order unless moveToFront lifts one to index 0.
   */
  public static ArrayList<Conversation> conversations = new ArrayList<Conversation>();
  private String sessionId;
  private ServerContact serverContact = null;
  private LocalContact localContact = null;
  private String user;
  private String domain;
  private String remote;
  private String smsAni;
  private String lastTimestamp;
  private String startTimestamp;
  private String lastMessage;
  private String lastSender;
  private String lastStatus;
  private String muted;
  private String lastEmail;
  private String rxHostname;

  public Conversation(String sessionId, String user, String domain, String remote, String smsAni, String lastTimestamp, String startTimestamp, String lastMessage, String lastSender, String lastStatus, String muted, String lastEmail, String rxHostname){
    this.sessionId = sessionId;
    this.user = user;
    this.domain = domain;
    this.remote = remote;
    this.smsAni = smsAni;
    this.lastTimestamp = lastTimestamp;
    this.startTimestamp = startTimestamp;
    this.lastMessage = lastMessage;
    this.lastSender = lastSender;
    this.lastStatus = lastStatus;
    this.muted = muted;
    this.lastEmail = lastEmail;
    this.rxHostname = rxHostname;
        // The lookup key is remote up to '@', or the whole string when there is no '@', so
        // "201@example" looks up "201"; remote must be non-null.
        int atIndex = remote.indexOf('@');
        if(atIndex == -1)
            atIndex = remote.length();
    this.serverContact = ServerContact.findById(remote.substring(0, atIndex));
    // The local address book is searched only when no server contact matches, so at most one of
    // the two contacts is set.
    if(this.serverContact == null)
        this.localContact = LocalContact.findContact(remote.substring(0, atIndex));
  }


    /**
     * Removes the first entry with the same session id, if there is one, then inserts the given
     * object at index 0.
     */
    public static void moveToFront(Conversation session)
    {
        //remove existing entry then insert at beginning of conversations
        for(int i = 0; i < conversations.size(); i++)
        {
            if(conversations.get(i).sessionId.equals(session.sessionId))
            {
                conversations.remove(i);
                break;
            }
        }
        conversations.add(0, session);
    }
    public static class LoadConversationsTask extends AsyncTask<Object, Void, JSONArray> {

        ChatAndSmsFragment listener;
        @Override
        protected JSONArray doInBackground(Object... objects) throws InvalidParameterException {
            // objects[0] must be the ChatAndSmsFragment to notify; it is kept for onPostExecute.
            listener = (ChatAndSmsFragment)(objects[0]);
            String params = "object=messagesession&action=read&format=json&domain=" + AccountSession.getDomain()
                    + "&user=" + AccountSession.getExtension();

            String response;
            JSONArray messageList = null;
            try {
                IntHolder status = new IntHolder(-1);
                // Any failure, including a response that is not a JSON array, is caught and leaves
                // messageList null.
                response = ApiManager.postRequestWithTimeouts(AccountSession.instance.getApiBaseUrl(), params, status, 12000, 40000, true);
                messageList = new JSONArray(response);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return messageList;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // The list is cleared only when the server returned at least one session, so an empty
            // or failed load keeps the previous conversations.
            if(result != null && result.length() > 0)
              conversations.clear();
            LogHelper.debug("ChatAndSMS", "cleared recentMessages.");
            try {
                // With a null result, result.length() throws here and the catch absorbs it. A
                // missing key in any entry also stops the loop, keeping the sessions added so far.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject msg = result.getJSONObject(i);

                    String sessionId = msg.getString("session_id");
                    String user = msg.getString("user");
                    String domain = msg.getString("domain");
                    String remote = msg.getString("remote");
                    String smsAni = msg.getString("smsani");
                    String lastTimestamp = msg.getString("last_timestamp");
                    String startTimestamp = msg.getString("start_timestamp");
                    String lastMessage = msg.getString("last_mesg");
                    String lastSender = msg.getString("last_sender");
                    String lastStatus = msg.getString("last_status");
                    String muted = msg.getString("muted");
                    String lastEmail = msg.getString("last_email");
                    String rxHostname = msg.getString("rx_hostname");

                    Conversation session = new Conversation(sessionId, user, domain, remote, smsAni, lastTimestamp, startTimestamp, lastMessage, lastSender, lastStatus, muted, lastEmail, rxHostname);
                    conversations.add(session);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LogHelper.debug("ChatAndSMSFragment","UCInbox calling onUpdate.");
            LogHelper.debug("ChatAndSMS", "recentMessages has item count: " + conversations.size());
            // Runs after every load, whether it succeeded or failed.
            listener.onDataUpdated();
        }
    }

    public void setLastStatus(String status)
    {
        this.lastStatus = status;
    }
    public String getContactInitials()
    {
        if(serverContact != null)
            return serverContact.getInitials();
        else if(localContact != null)
            return localContact.getInitials();

        return "";
    }
    /**
     * Prefers the server contact's full name, then the local contact's, then remote before '@', so
     * "201@example" gives "201"; otherwise remote is returned as is.
     */
    public String getTitle(){
        if(serverContact != null)
            return serverContact.getFullName();
        else if(localContact != null)
            return localContact.getFullName();
        else if(remote.contains("@"))
            return remote.substring(0, remote.indexOf("@"));
        return remote;
    }
    public String getSessionId() {
        return sessionId;
    }
    public String getLastMessage()
    {
        return lastMessage;
    }
    public String getLastStatus()
    {
        return lastStatus;
    }

    public String getLastTimestamp()
    {
        return lastTimestamp;
    }
    public String getMuted() { return muted; }

    public ServerContact getServerContact() {
        return serverContact;
    }

    public String getRemote()
    {
        return remote;
    }
    public String getSmsAni()
    {
        return smsAni;
    }

    /**
     * True when the last sender equals this account's extension@domain, for example "100@example"
     * for extension 100 on domain example; lastSender must be non-null.
     */
    public boolean isFromSelf()
    {
        String extension = AccountSession.getExtension() + "@" + AccountSession.getDomain();
        return lastSender.equals(extension);
    }

    /**
     * Changes only the local status; no request is sent.
     */
    public void markRead(){
        this.lastStatus = "read";
    }

    public boolean canCall()
    {
        if(serverContact != null)
            return serverContact.canCall();
        else
            return false;
    }
    /**
     * Finds the first conversation whose remote equals target, either whole or up to '@', marks it
     * read locally and returns its session id, or "" when none matches. For example, target "201"
     * matches remote "201@example".
     */
    public static String resolveSessionId(String target)
    {
        for(int i = 0; i  < conversations.size(); i++)
        {
            String buddyname = conversations.get(i).getRemote();
            int atPos = buddyname.indexOf('@');
            if(atPos == -1)
                atPos = buddyname.length();
            String buddyAni = buddyname.substring(0, atPos);
            if(buddyname.equals(target) || buddyAni.equals(target))
            {
                conversations.get(i).markRead();
                return conversations.get(i).getSessionId();
            }
                
        }
        return "";
    }
    /**
     * Returns -1 when there is no server contact, which includes conversations linked only to a
     * local contact.
     */
    public int getPresence() {
      return serverContact != null ? serverContact.getPresence() : -1;
    }
}
