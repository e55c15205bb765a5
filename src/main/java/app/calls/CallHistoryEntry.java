/*
 * Keeps the call history in four static lists (all calls, plus the missed, incoming and outgoing
 * subsets) and fills them from the server. CallHistoryTask fetches records on a background thread.
 * An ascending load fetches a recent two-hour slice; a descending load fetches a three-day window
 * that steps one window further back per load. On the UI thread each record becomes an entry whose
 * constructor files itself into the lists, skipping duplicates. The window bounds are shared
 * static Dates moved by doInBackground, resetDates and resetDateWindow. clearAll cancels the
 * running load, empties the lists and restarts the window at the current time.
 */
package app.calls;

import android.os.AsyncTask;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.api.ApiManager;
import app.calls.history.CallHistoryFragment;
import app.helpers.LogHelper;
import app.shared.IntHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryEntry {
    public String name;

    /**
     * Call length in seconds, as formatDuration splits it.
     */
    private int duration;

    public String number;

    /**
     * Start time as yyyy-MM-dd HH:mm:ss text; the constructor compares it to order entries and
     * formatTimestamp parses it.
     */
    private String time;

    /**
     * 0 incoming, 1 answered outgoing, 2 missed, 3 unanswered outgoing, as onPostExecute assigns
     * them and getDirectionLabel reads them.
     */
    private int type;

    /**
     * now and windowStart bound the next descending query, three days apart, and resetDates
     * mutates these Date objects in place.
     */
    private static Date now, windowStart, anchor;

    /**
     * Taken from the constructor; every load in this class passes -1.
     */
    public int sequence = -1;

    /**
     * Holds entries of every type; the three lists below hold the same objects split by type (2
     * missed, 0 incoming, 1 or 3 outgoing).
     */
    public static ArrayList<CallHistoryEntry> calls = new ArrayList<CallHistoryEntry>();
    public static ArrayList<CallHistoryEntry> missedCalls = new ArrayList<CallHistoryEntry>();
    public static ArrayList<CallHistoryEntry> incomingCalls = new ArrayList<CallHistoryEntry>();
    public static ArrayList<CallHistoryEntry> outgoingCalls = new ArrayList<CallHistoryEntry>();

    static {
        now = new Date(System.currentTimeMillis());
        // Three days is 259,200,000 ms, which still fits in an int, so the product does not
        // overflow.
        windowStart = new Date(now.getTime() - (3 * 24 * 60 * 60 * 1000));
        anchor = now;
    }

    /**
     * Creating an entry is how it gets stored: the constructor adds itself to the static lists
     * unless an equal entry is already held, so callers discard the new object.
     */
    public CallHistoryEntry(int dur, String time, int callType, String number, String name, boolean ascending, int seq) {
        boolean add = true;

        this.duration = dur;
        this.time = time;
        this.type = callType;
        this.number = number;
        this.name = name;
        this.sequence = seq;

        // Every load is checked for duplicates: the first descending window overlaps the
        // ascending one, and ascending loads overlap records already held. A match needs equal
        // duration, time and number.
        {
            // The scan covers only calls, which holds every type, so one check stands for all four
            // lists.
            for(int i = 0; i < calls.size(); i++) {
                CallHistoryEntry check = calls.get(i);
                if (check.duration == dur && check.time.equals(time) && number.equals(check.number)) {
                    add = false;
                }
            }
        }

        if(!add)
            return;

        // If the parse or the head lookup fails, the catch puts the entry at the front of calls
        // for an ascending load and at the end otherwise, while the type lists are appended either
        // way.
        try
        {
            // No zone is set, so both strings are read in the device default zone; only their
            // order matters here.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Example: a head at 10:00:00 and this entry at 11:00:00 puts this entry first in
            // every list, while an equal or older time appends it. calls.get(0) throws on an empty
            // list, so the first entry after clearing takes the catch path.
            if(df.parse(time).after(df.parse(calls.get(0).getTime())))
            {
                calls.add(0, this);
                if(callType == 2)
                    missedCalls.add(0, this);
                if(callType == 0)
                    incomingCalls.add(0, this);
                if(callType == 3 || callType == 1)
                    outgoingCalls.add(0, this);
            }
            else
            {
                calls.add(this);
                if(callType == 2)
                    missedCalls.add(this);
                if(callType == 0)
                    incomingCalls.add(this);
                if(callType == 3 || callType == 1)
                    outgoingCalls.add(this);
            }
        }
        catch(Exception e)
        {
            // The times could not be compared; add it to the appropriate lists anyway ...
            calls.add(ascending ? 0 : calls.size(), this);
            if(callType == 2)
                missedCalls.add(this);
            if(callType == 0)
                incomingCalls.add(this);
            if(callType == 3 || callType == 1)
                outgoingCalls.add(this);
        }
    }

    /**
     * Steps both bounds back three days in place, so a window ending now moves to end three days
     * ago and start six days ago, and the next descending load reads that older slice.
     */
    public static void resetDates() {
        now.setTime(now.getTime() - (3 * 24 * 60 * 60 * 1000));
        windowStart.setTime(windowStart.getTime() - (3 * 24 * 60 * 60 * 1000));
    }

    /**
     * params[0] is the CallHistoryFragment and params[1] is "1" for an ascending load, anything
     * else for descending. retryCount is static, so the chained retry tasks started in
     * onPostExecute share it.
     */
    public static class CallHistoryTask extends AsyncTask<Object, Void, JSONArray> {

        CallHistoryFragment fragment;

        boolean ascending;
        public static int retryCount = 0;

        @Override
        protected JSONArray doInBackground(Object... params) throws InvalidParameterException {
            JSONArray callRecords = null;

            fragment = (CallHistoryFragment)params[0];
            ascending = ((String)params[1]).contentEquals("1");

            // VALIDATE THE USER SESSION
            if("".equals(AccountSession.getDomain()) || "".equals(AccountSession.getExtension()))
            {
                // Returning here gives onPostExecute an empty load: a descending one is retried,
                // and the fragment is told as for any other load.
                LogHelper.error("CallHistory", "Null user or domain during CDR Retrieval!");
                return callRecords;
            }

            // Query bounds are written as UTC text, whatever the device zone.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date startTime =(ascending ? new Date(System.currentTimeMillis()) : now);
            // This local now shadows the static field; the static one is reached below as
            // CallHistoryEntry.now.
            Date now =new Date(System.currentTimeMillis());

            // Ascending loads ask only for the last 2 hours (7,200,000 ms) up to the current time.
            Date twoHoursAgo = new Date(now.getTime() - 2 * 60 * 60 * 1000);

            if(ascending) {
                startTime = twoHoursAgo;
            }

            String query;
            // Below API major version 36 the cdr object is read per domain and extension with an
            // explicit field list; from 36 on the cdr2 object is read by uid. onPostExecute
            // handles both record shapes.
            if(AccountSession.instance.getApiMajorVersion() < 36) {
                query = "format=json&object=cdr&action=read&domain=" + AccountSession.getDomain() + "&user=" + AccountSession.getExtension() + "&format=json";
                query +="&showPromptRetrieve=no";
                query +="&fields=orig_to_user,orig_from_name,orig_to_uri,orig_from_uri,term_to_uri,duration,time_answer,orig_sub,time_start";
            } else {
                query = "format=json&object=cdr2&action=read&uid=" + AccountSession.getUid();
            }
            // Descending loads use the shared window from windowStart to the static now; ascending
            // loads use the two-hour slice.
            query += "&start_date="+ utcFormat.format(ascending ? startTime : windowStart);
            query += "&end_date="+ utcFormat.format(ascending ? now : CallHistoryEntry.now);

            if(ascending) {
                query += "&is_asc=true";
            }

            String result;
            // Any failure leaves callRecords null, which onPostExecute treats as an empty load.
            try {
                IntHolder responseCode = new IntHolder(-1);
                result = ApiManager.postRequest(AccountSession.instance.getApiBaseUrl(), query, responseCode);

                callRecords = new JSONArray(result);
            }
            catch (JSONException jEx) {
                LogHelper.warn("CallHistory", "No data read in getCallHistoryTask");
            }
            catch (java.io.IOException ioEx) {
                LogHelper.warn("CallHistory", "IO Exception encountered!");
                LogHelper.error("CallHistory", "Message: " + ioEx.getMessage());
                ioEx.printStackTrace();
            }
            catch (Exception ex) {
                try{
                    LogHelper.error("CallHistory", "Exception: " + ex.getClass().getName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            }

            // Move the anchor time for an ascending request, otherwise step the date window back,
            // unless clearAll or cancelLoad cancelled this load ...
            if(ascending)
                CallHistoryEntry.anchor = now;
            else if(!isCancelled())
                CallHistoryEntry.resetDates();

            return callRecords;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Stays 0 when result is null or the first record fails, and that is what triggers a
            // retry below.
            int resultCount = 0;
            try{
                Calendar today = Calendar.getInstance(); //get the current date
                Calendar windowEnd = Calendar.getInstance();
                // The lists are cleared only when the static now still falls on today's date. A
                // descending load has already stepped it back in doInBackground.
                windowEnd.setTime(now);

                if( windowEnd.get(Calendar.YEAR)  == today.get(Calendar.YEAR)
                        && windowEnd.get(Calendar.WEEK_OF_YEAR)  == today.get(Calendar.WEEK_OF_YEAR)
                        && windowEnd.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) )
                {
                    CallHistoryEntry.calls.clear();
                    CallHistoryEntry.missedCalls.clear();
                    CallHistoryEntry.incomingCalls.clear();
                    CallHistoryEntry.outgoingCalls.clear();
                }

                if(result != null)
                {
                    // resultCount ends as the number of records processed before any failure
                    for (resultCount = 0; resultCount < result.length(); resultCount++)
                    {
                        // Records with orig_to_user have the cdr field names; the others use the
                        // cdr2 names handled in the else branch.
                        JSONObject call = result.getJSONObject(resultCount);

                        if(call.has("orig_to_user"))
                        {
                            // Records addressed to this fixed user value are never shown.
                            if (!call.getString("orig_to_user").equals("MoveMyCall"))
                            {
                                int type = 0;
                                String number = "";
                                String name = "";

                                // When the originator is the own extension, the call is outgoing:
                                // type 1 if it was answered (time_answer not empty, "0" or all
                                // zeros) and not sent to VMail, otherwise 3.
                                // Other calls are incoming: type 2 (missed) for VMail or a
                                // time_answer that is empty, "0" or all zeros, otherwise 0.
                                if (call.getString("orig_sub").contentEquals(AccountSession.getExtension()))
                                {
                                    if (!call.getString("term_to_uri").contentEquals("VMail") && !call.getString("time_answer").contentEquals("") && !call.getString("time_answer").contentEquals("0000-00-00 00:00:00") && !call.getString("time_answer").contentEquals("0"))
                                        type = 1;
                                    else
                                        type = 3;

                                    // For outgoing calls the dialled user serves as both number
                                    // and name.
                                    number = call.getString("orig_to_user");
                                    name = number;
                                }
                                else
                                {
                                    if (call.getString("term_to_uri").contentEquals("VMail") || call.getString("time_answer").contentEquals("") || call.getString("time_answer").contentEquals("0000-00-00 00:00:00") || call.getString("time_answer").contentEquals("0"))
                                        type = 2;
                                    else
                                        type = 0;

                                    number = call.getString("orig_from_uri");
                                    name = call.getString("orig_from_name");
                                }

                                // The constructor stores the entry itself, so the result is not
                                // kept.
                                new CallHistoryEntry(call.getInt("duration"), call.getString("time_start"), type, extractNumber(number), name, ascending, -1);
                            }
                        }
                        else
                        {
                            String name = call.getString("name");
                            // The cdr2 type codes 0 and 1 are swapped to match this class's 1
                            // outgoing and 0 incoming.
                            int type = Integer.parseInt(call.getString("type"));
                            if (type == 0)
                                type = 1;
                            else if (type == 1)
                                type = 0;
                            // time_start is Unix seconds, parsed as an int and then widened, so
                            // stamp * 1000 runs in long; 1,700,000,000 s times 1000 would overflow
                            // an int.
                            long stamp = Integer.parseInt(call.getString("time_start"));

                            Date startDate = new Date(stamp * 1000);
                            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Formatting in GMT gives the same text shape as cdr records; a stamp
                            // of 90 yields the time part 00:01:30.
                            ft.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String time = ft.format(startDate);

                            // The literal text null becomes a real null name.
                            if (("null").equals(name))
                            {
                                name = null;
                            }

                            new CallHistoryEntry(call.getInt("duration"), time, type, extractNumber(call.getString("number")), name, ascending, -1);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // A descending load that got nothing starts another one for the window doInBackground
            // just stepped back, up to three times in a row. One request can therefore scan back
            // across up to four three-day windows.
            if(resultCount == 0 && retryCount < 3 && !ascending)
            {
                // Storing the task in loadTask lets clearAll cancel the retry as well.
                CallHistoryFragment.loadTask = new CallHistoryTask().execute(this.fragment, "0");
                retryCount++;
            }
            else
            {
                // Once the chain ends, the fragment refreshes and the count resets for the next
                // load.
                if (fragment != null)
                    fragment.onDataUpdated();

                retryCount = 0;
            }
        }
    }

    /**
     * Cancels first, since a cancelled AsyncTask skips onPostExecute and the isCancelled check
     * keeps it from stepping the window that is reset below.
     */
    public static void clearAll() {
        AsyncTask<Object, Void, JSONArray> call = CallHistoryFragment.loadTask;
        if(call != null) {
            call.cancel(true);
        }

        calls.clear();
        missedCalls.clear();
        incomingCalls.clear();
        outgoingCalls.clear();

        CallHistoryFragment.reloadList();

        CallHistoryEntry.resetDateWindow();
        CallHistoryTask.retryCount = 0;
    }

    /**
     * New Date objects at the current time, three days apart, for the next descending load.
     */
    private static void resetDateWindow(){
        now = new Date(System.currentTimeMillis());
        windowStart  = new Date(now.getTime() - (3 * 24 * 60 * 60 * 1000));
    }
    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Example: 3725 s gives h 1, m 2, s 5 and returns 1:02:05, while 65 s returns 1:05, since
     * minutes are padded only when hours show.
     */
    public String formatDuration()
    {
        String min, sec;

        int s = duration % 60; // remaining seconds
        int m = (duration / 60) % 60; // minutes
        int h = (duration / 60) / 60; // hours

        if(s < 10) sec = "0" + s;
        else sec = "" + s;

        if(m < 10 && h > 0) min = "0" + m;
        else min = "" + m;

        if(h > 0) return h +":"+min+":"+sec;
        else return min +":"+sec;
    }

    /**
     * If parsing fails, runTime keeps the current instant, so the current time is outputFormated
     * instead.
     */
    public String formatTimestamp()
    {
        // The text is parsed in the default zone, shifted by that zone's offset and formatted in
        // the default zone again, so the shown time moves by the offset. For example, 12:00:00
        // with a +2 h raw offset and no DST prints 02:00 PM.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar runTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // DST is not incorporated into the raw offset, but it is stored as an offset separately.
        java.util.TimeZone tz = java.util.Calendar.getInstance().getTimeZone();
        String tzID = java.util.TimeZone.getDefault().getID();

        try {
            java.util.Date date = ft.parse(time);
            runTime.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long milliSeconds= runTime.getTime().getTime();

        // Shift from GMT by the local zone's raw offset.
        milliSeconds+=java.util.TimeZone.getTimeZone(tzID).getRawOffset();

        // Must be called after any modification to the date (i.e. milliSeconds).
        java.util.Calendar dstCalc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(tzID));
        dstCalc.setTimeInMillis(milliSeconds);

        // In daylight?
        if(java.util.TimeZone.getTimeZone(tzID).inDaylightTime(dstCalc.getTime())) {
            milliSeconds += dstCalc.get(java.util.Calendar.DST_OFFSET);
        }

        java.util.Date localDate=new java.util.Date(milliSeconds);
        // Full weekday and month names of the default locale, on a 12-hour clock with an am/pm
        // marker.
        java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm aaa");

        String formatted = "";
        try {
            formatted = outputFormat.format(localDate);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return formatted;
    }

    /**
     * Both outgoing codes, answered 1 and unanswered 3, read Outgoing; any other code gives an
     * empty label.
     */
    public String getDirectionLabel() {
        switch (this.type) {
            case 0:
                return "Incoming";
            case 1:
                return "Outgoing";
            case 2:
                return "Missed";
            case 3:
                return "Outgoing";
            default:
                return "";
        }
    }

    public String getTime(){
        return this.time;
    }

    public int getType(){
        return this.type;
    }

    /**
     * Example: sip:1001@host splits to sip:1001, then to an empty string and 1001, and returns
     * 1001. Input without sip: has no second part, so the catch returns it unchanged; null input
     * returns null.
     */
    private static String extractNumber(String input) {
        try {
            String[] pre = input.split("@");
            String[] post = pre[0].split("sip:");
            return post[1];
        }
        catch(Exception e) {
            return input;
        }
    }
}
