/*
 * Runs the voicemail network work for the two folders, new and saved, as background tasks that
 * post form-encoded requests to the account's API and turn the JSON replies into VoiceMail
 * objects. The page task reads a folder in chunks and keeps the next offset in newStart or
 * savedStart. The full load task reads a whole folder and skips entries already in the fragment's
 * lists. Both read tasks reset and may set the fragment's emptyButtonVisible flag, sort the
 * fragment's static newItems and savedItems lists and then call onLoadFinished. The action and
 * forward tasks only post changes for one item, and the clear methods cancel the fragment's
 * pending tasks before emptying the lists and counts.
 */
package app.calls;

import android.os.AsyncTask;

import app.api.ApiManager;
import app.calls.history.VoicemailFragment;
import app.helpers.LogHelper;
import app.shared.IntHolder;
import app.shared.PhoneFormatter;
import lib.json.JsonDeviceEntry;
import lib.json.JsonException;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Iterator;

/**
 * Every field here is static, so callers and tasks share one set of counts, offsets and the
 * loading flag across the process.
 */
public class VoicemailHelper
{
    /**
     * Set to true when a page task starts its background work and set back to false at the end of
     * its onPostExecute.
     */
    public static boolean loading;
    /**
     * Within this class these counts are only ever zeroed, by the clear methods.
     */
    public static int newCount, savedCount;
    /**
     * Next start offsets for paged reads of each folder: a non-paged load resets one to 0, and
     * onPostExecute of the page task advances it.
     */
    static int newStart, savedStart;

    /**
     * The new folder's load and refresh tasks are cancelled before its count and list are cleared,
     * and the fragment is then told the load has finished.
     */
    public static void clearNewVoicemails()
    {
        if (VoicemailFragment.newLoadTask != null)
            VoicemailFragment.newLoadTask.cancel(true);

        if (VoicemailFragment.newRefreshTask != null)
            VoicemailFragment.newRefreshTask.cancel(true);

        newCount = 0;

        VoicemailFragment.newItems.clear();

        VoicemailFragment.onLoadFinished(true);
    }

    public static void clearSavedVoicemails()
    {
        if (VoicemailFragment.savedLoadTask != null)
            VoicemailFragment.savedLoadTask.cancel(true);

        if (VoicemailFragment.savedRefreshTask != null)
            VoicemailFragment.savedRefreshTask.cancel(true);

        savedCount = 0;

        VoicemailFragment.savedItems.clear();

        VoicemailFragment.onLoadFinished(true);
    }

    /**
     * Clears both folders in one pass but ends with resetState instead of onLoadFinished.
     */
    public static void clearAll()
    {
        if (VoicemailFragment.newLoadTask != null)
            VoicemailFragment.newLoadTask.cancel(true);

        if (VoicemailFragment.savedLoadTask != null)
            VoicemailFragment.savedLoadTask.cancel(true);

        if (VoicemailFragment.newRefreshTask != null)
            VoicemailFragment.newRefreshTask.cancel(true);

        if (VoicemailFragment.savedRefreshTask != null)
            VoicemailFragment.savedRefreshTask.cancel(true);

        VoicemailFragment.newItems.clear();

        VoicemailFragment.savedItems.clear();

        savedCount = 0;
        newCount = 0;
        VoicemailFragment.resetState();
    }

    /**
     * Expects params[0] to be a VoiceMail, params[1] the action and params[2] the folder type;
     * fewer items or other types throw before the request is built.
     */
    public static class VoicemailActionTask extends AsyncTask<Object, Void, Void>
    {
        VoiceMail item;
        String action, type;

        @Override
        protected Void doInBackground(Object... params) throws InvalidParameterException
        {
            item = (VoiceMail) params[0];
            action = (String) params[1];
            type = (String) params[2];

            //POST data

            String parameters = "object=audio&action=" + action + "&type=" + type;
            // The owner is named by the session's domain and extension, not by fields of the item.
            parameters += "&owner_domain=" + AccountSession.getDomain();
            parameters += "&owner=" + AccountSession.getExtension();
            // The item's server index is sent as the index.
            parameters += "&index=" + item.index;

            try
            {
                IntHolder status = new IntHolder(-1);
                // Any exception from the request is printed and dropped; there is no
                // onPostExecute, so the caller learns nothing about success.
                ApiManager.postRequest(AccountSession.instance.getApiBaseUrl(), parameters, status);

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts an update that forwards one voicemail, taking the VoiceMail, the forward target and
     * its current folder from params[0] to params[2].
     */
    public static class ForwardVoicemailTask extends AsyncTask<Object, Void, Void>
    {
        VoiceMail item;
        /**
         * The defaults of forward and folder are always replaced in doInBackground, and
         * folderPrefix is only used to build the type value.
         */
        String forward = "", folderPrefix = "vmail/", folder = "";

        @Override
        protected Void doInBackground(Object... params) throws InvalidParameterException
        {
            item = (VoiceMail) params[0];
            forward = (String) params[1];
            folder = (String) params[2];

            //POST data

            String parameters = "format=json&object=audio&action=update";
            parameters += "&owner_domain=" + AccountSession.getDomain();
            parameters += "&index=" + item.index;
            parameters += "&owner=" + AccountSession.getExtension();

            // Only "new" or "vmail/new" map to vmail/new; anything else, for example "vmail/save"
            // or an empty string, is sent as vmail/save. A null folder throws here, outside the
            // try.
            if (folder.equals("new") || folder.equals(folderPrefix + "new"))
                parameters += "&type=" + folderPrefix + "new";
            else
                parameters += "&type=" + folderPrefix + "save";

            // The forward target is appended last and as given, after the type has been chosen.
            parameters += "&forward=" + forward;

            try
            {
                IntHolder status = new IntHolder(-1);
                ApiManager.postRequest(AccountSession.instance.getApiBaseUrl(), parameters, status);

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Reads one whole folder with no start or limit and adds only entries not yet in the matching
     * fragment list.
     */
    public static class LoadVoicemailsTask extends AsyncTask<Object, Void, JsonDeviceEntry>
    {
        String folder;
        boolean isNewFolder;

        @Override
        protected JsonDeviceEntry doInBackground(Object... params) throws InvalidParameterException
        {
            // Cleared before every request, so the empty button only shows if this request returns
            // status 400 (see below).
            VoicemailFragment.emptyButtonVisible = false;

            // params[1] must be the folder string; params[0] is not read. Only "vmail/new" selects
            // the new list, every other folder uses the saved list.
            folder = (String) params[1];
            isNewFolder = folder.equals("vmail/new");

            String parameters = "object=audio&action=read&format=json&type=" + folder;

            parameters += "&domain=" + AccountSession.getDomain();

            parameters += "&user=" + AccountSession.getExtension();

            JsonDeviceEntry json = null;

            try
            {
                IntHolder statusCode = new IntHolder(-1);

                String response = ApiManager.postRequest(AccountSession.instance.getApiBaseUrl(), parameters, statusCode);

                // A 400 status still goes on to parse the response; if parsing throws, json stays
                // null and onPostExecute takes its early return.
                if (statusCode.value == 400)
                    VoicemailFragment.emptyButtonVisible = true;

                json = new JsonDeviceEntry(
                        response);

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JsonDeviceEntry result)
        {
            // With no result nothing is sorted, but the fragment is still told the load finished
            // so its state can move on.
            if (result == null)
            {
                VoicemailFragment.onLoadFinished(folder.contentEquals("vmail/new"));
                return;
            }

            try
            {
                // Each key is used both as the lookup for its entry and as the index passed to
                // VoiceMail.
                Iterator<String> iterator = result.keys();
                while (iterator.hasNext())
                {
                    try
                    {
                        String index = iterator.next();

                        JsonDeviceEntry entry = result.getEntry(index);

                        // Optional fields default to an empty string, so an entry without
                        // RecordTime only matches an item whose timestamp is also empty.
                        String name = "";
                        if (entry.has("FromName"))
                            name = entry.getString("FromName");

                        String from = "";
                        if (entry.has("FromUser"))
                            from = entry.getString("FromUser");

                        String time = "";
                        if (entry.has("RecordTime"))
                            time = entry.getString("RecordTime");

                        String transcription = "";
                        if (entry.has("transcription"))
                            transcription = entry.getString("transcription");

                        //Check if the voicemail is already added into a list

                        boolean added = false;

                        // The same folder test picks which list is searched, so the saved list is
                        // checked for any folder other than "vmail/new".
                        if (folder.contentEquals("vmail/new"))
                        {
                            for (VoiceMail vm : VoicemailFragment.newItems)
                            {
                                // A voicemail counts as present when its RecordTime and its FromName
                                // or caller number match an existing item (the page task may have
                                // named it after a server contact), so it is not created twice.
                                if (time.equals(vm.timestamp) && (name.equals(vm.name) || from.equals(vm.number)))
                                {
                                    added = true;
                                    break;
                                }
                            }
                        } else
                        {
                            for (VoiceMail vm : VoicemailFragment.savedItems)
                            {
                                if (time.equals(vm.timestamp) && (name.equals(vm.name) || from.equals(vm.number)))
                                {
                                    added = true;
                                    break;
                                }
                            }
                        }

                        //Create the VoiceMail if not already added

                        if (!added)
                        {
                            // length and remotepath are read without a has check; if either read
                            // throws, the catches below skip only this entry and the loop goes on.
                            new VoiceMail(name, time, entry.getString("length"), entry.getString("remotepath"), from, transcription, folder, index, true);
                        }
                    } catch (JsonException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                // The outer catch covers failures of the key iteration itself; sorting and
                // reporting below still run.
                e.printStackTrace();
            }

            //Sort the list and display it

            if (isNewFolder)
            {
                // Only the list of the loaded folder is sorted, using the natural order of
                // VoiceMail.
                Collections.sort(VoicemailFragment.newItems);

                VoicemailFragment.onLoadFinished(folder.contentEquals("vmail/new"));
            } else
            {
                Collections.sort(VoicemailFragment.savedItems);

                VoicemailFragment.onLoadFinished(isNewFolder);
            }
        }
    }

    /**
     * Reads one folder either fully from offset 0 with a limit of 30, or as a 20-entry page from
     * the stored offset, and advances that offset.
     */
    public static class LoadVoicemailPageTask extends AsyncTask<Object, Void, JsonDeviceEntry>
    {
        String folder;
        boolean paged;
        boolean isNewFolder;

        @Override
        protected JsonDeviceEntry doInBackground(Object... params)
                throws InvalidParameterException
        {
            VoicemailFragment.emptyButtonVisible = false;
            // Set on the background thread; cleared at the end of onPostExecute.
            loading = true;

            folder = (String) params[1];
            isNewFolder = folder.equals("vmail/new");
            // params[2] is compared as text, so only the exact string "true" turns paging on; a
            // null there throws.
            paged = ((String) params[2]).contentEquals("true");

            String parameters = "object=audio&action=read&format=json&type=" + folder;

            parameters += "&domain=" + AccountSession.getDomain();

            parameters += "&user=" + AccountSession.getExtension();

            // A paged read starts at the current offset of its folder, for example newStart 30
            // gives start=30&limit=20.
            if (paged)
            {
                if (isNewFolder)
                    parameters += "&start=" + Integer.toString(newStart);
                else
                    parameters += "&start=" + Integer.toString(savedStart);
                parameters += "&limit=20";
            } else
            {
                // A full read restarts its folder from 0, and onPostExecute then moves the offset
                // to 30.
                if (isNewFolder)
                    newStart = 0;
                else
                    savedStart = 0;

                parameters += "&limit=30";
            }

            JsonDeviceEntry json = null;

            try
            {
                IntHolder statusCode = new IntHolder(-1);

                String response = ApiManager.postRequest(AccountSession.instance.getApiBaseUrl(), parameters, statusCode);

                if (statusCode.value == 400)
                    VoicemailFragment.emptyButtonVisible = true;

                json = new JsonDeviceEntry(
                        response);
            } catch (JsonException ie)
            {
                // A parse failure leaves emptyButtonVisible as the status check set it, while any
                // other failure forces it to true.
                LogHelper.error("VoicemailHelper", "No data read in getVoicemail task.");
            } catch (Exception e)
            {
                LogHelper.error("VoicemailHelper", "No data read in getVoicemail task.");

                e.printStackTrace();
                VoicemailFragment.emptyButtonVisible = true;
            }

            return json;
        }

        @Override
        protected void onPostExecute(JsonDeviceEntry result)
        {
            try
            {
                // A null result throws NullPointerException here, which the outer catch turns into
                // blocking the folder's refresh.
                Iterator<String> iterator = result.keys();
                boolean lastEntryAdded = false;

                while (iterator.hasNext())
                {
                    try
                    {
                        String index = iterator.next();
                        JsonDeviceEntry entry = result.getEntry(index);
                        String lastIndex = "";

                        // The tail index is read again for each entry; if the list is empty this
                        // get throws, the inner catch marks the entry as not added and the loop
                        // moves on.
                        if (paged)
                        {
                            if (folder.contentEquals("vmail/new"))
                                lastIndex = VoicemailFragment.newItems.get(VoicemailFragment.newItems.size() - 1).index;
                            else
                                lastIndex = VoicemailFragment.savedItems.get(VoicemailFragment.savedItems.size() - 1).index;
                        }

                        // Stop once the last voicemail already in the list is reached
                        if (paged && index.contentEquals(lastIndex))
                        {
                            // Breaking here leaves lastEntryAdded false, so the offset is not
                            // advanced even if earlier entries were created.
                            lastEntryAdded = false;
                            break;
                        }

                        String name = "";

                        if (entry.has("FromName"))
                            name = entry.getString("FromName");

                        String from = "";
                        if (entry.has("FromUser"))
                            from = entry.getString("FromUser");

                        String time = "";

                        if (entry.has("RecordTime"))
                            time = entry.getString("RecordTime");

                        String transcription = "";

                        if (entry.has("transcription"))
                            transcription = entry.getString("transcription");

                        //searching server contacts for a match

                        if (ServerContact.serverContacts != null)
                        {
                            // The caller number is normalised once, then the first server contact
                            // holding it supplies the name, overriding any FromName.
                            String number = PhoneFormatter.normalize(from);
                            for (Contact c : ServerContact.serverContacts)
                            {
                                if (c.hasNumber(number))
                                {
                                    name = c.getFullName();
                                    break;
                                }
                            }
                        }

                        // The paged flag is passed through as the last argument; the created
                        // object is not kept by this method.
                        new VoiceMail(name, time, entry.getString("length"), entry.getString("remotepath"), from, transcription, folder, index, paged);
                        lastEntryAdded = true;
                    } catch (JsonException e)
                    {
                        e.printStackTrace();
                        // A failed entry clears the flag, so the offset only advances when the
                        // final entry of the loop was created.
                        lastEntryAdded = false;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        lastEntryAdded = false;
                    }
                }

                // Advance the paging offset
                if (paged && lastEntryAdded)
                {
                    // Reached only when the last entry processed was created; reaching the known
                    // tail or failing on the last entry leaves the offset unchanged. The step is
                    // the limit: a full load of 30 moves the offset from 0 to 30, and each page
                    // of 20 then adds 20, giving 50 next.
                    if (isNewFolder)
                        newStart += 20;
                    else
                        savedStart += 20;
                } else if (!paged)
                {
                    if (isNewFolder)
                        newStart += 30;
                    else
                        savedStart += 30;
                }
            } catch (NullPointerException e)
            {
                // Reached when result is null, since the per-entry catches take everything thrown
                // inside the loop.
                LogHelper.info("VoicemailHelper", "The object is null, do whatever to display 'no voicemails'");
                if (isNewFolder)
                    VoicemailFragment.blockNewRefresh();
                else
                    VoicemailFragment.blockSavedRefresh();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            //Sort the list and display it

            Collections.sort(VoicemailFragment.newItems);
            // Both lists are sorted whichever folder was loaded.
            Collections.sort(VoicemailFragment.savedItems);

            // Cleared before onLoadFinished, so the fragment is notified after loading is already
            // false.
            loading = false;

            // Only the loaded folder is reported: marking the other list loaded while its own load
            // still runs would leave it showing its empty view after its rows arrive.
            VoicemailFragment.onLoadFinished(isNewFolder);
        }
    }
}
