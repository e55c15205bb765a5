/*
 * Models answering rules read from the server and keeps them in the static rules list.
 * RuleLoadTask fetches the rules in the background; then, on the UI thread, it replaces the list,
 * builds each rule from its controls, parameters and time ranges, and sorts the list by order.
 * Each constructor appends itself to rules, picks up to five icons from the enabled features and
 * fills one description per icon. Sim-ring text is built at once, while each forwarding icon
 * starts a ForwardDetailTask that later overwrites its slot. The static context set by
 * RuleLoadTask supplies localized strings to both.
 */
package app.calls;

import android.content.Context;
import android.os.AsyncTask;

import com.onecloud.onecloudmobile.R;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import app.api.ApiManager;
import app.obderex.ObdeRexFragment;
import app.shared.IntHolder;

public class ObdeRex implements Comparable<ObdeRex> {
	public String name;
	/**
	 * Filled only by the constructor, and emptied by clearAll or by a RuleLoadTask whose response
	 * parsed.
	 */
	public static ArrayList<ObdeRex> rules = new ArrayList<ObdeRex>();
	public static ArrayList<ObdeRex> archive = new ArrayList<ObdeRex>();
	/**
	 * Set in RuleLoadTask.doInBackground; the constructor and onPostExecute read strings from it.
	 */
	private static Context context;

	/**
	 * Sim-ring entries containing ';', each prefixed with ", "; stays empty for other rules.
	 */
	public String contactNames;

	public int priority;
	/**
	 * Sort key for compareTo, initialized from priority.
	 */
	public int order;

	public boolean disabled;
	public boolean active;
	/**
	 * One slot per ruleIcons slot at the same index; slots with no icon stay null.
	 */
	public String[] ruleDescriptions;
	public int[] ruleIcons;
	/**
	 * Seven slots indexed by the days value of the server's time ranges, each holding lines such
	 * as 01:30 PM to 05:00 PM.
	 */
	public String[] dayTimes;
	/**
	 * Date period text that RuleLoadTask adds after construction.
	 */
	public ArrayList<String> periodRanges;
	/**
	 * Number of filled ruleIcons slots. Icons sit at indices 0 to iconCount-1 and the remaining
	 * slots stay 0.
	 */
	public int iconCount = 0;

	/**
	 * parameters holds the sim, fnr, fna, fbu, for and foa parameter text at indices 0 to 5,
	 * matching RuleLoadTask; days may have at most seven entries.
	 */
	public ObdeRex(String name, int priority, boolean disabled, boolean active, boolean sim_enable,
			boolean fnr, boolean fna, boolean fbu, boolean forw, boolean scr, boolean dnd, String[] parameters, String[] days, boolean foa) {
		this.periodRanges = new ArrayList<String>();

		this.name = name;
		this.priority = priority;
		this.order = priority;
		this.disabled = disabled;
		this.active = active;

		// If an icon is supposed to show, then pick the correct icon from below and add its ID number to following behind. Otherwise leave it as zero.
		ruleIcons = new int[6];
		for(int i = 0; i < ruleIcons.length; i++) {
			ruleIcons[i] = 0;
		}

		// Do-not-disturb shows alone. Forwarding shows only with screening and hides the
		// conditional forwards and sim-ring, and sim-ring shows only when forward-on-busy is off.
		// At most five of the six slots fill, e.g. screen, on-active, busy, unanswered and
		// offline.
		if(dnd) {
			ruleIcons[iconCount++] = R.drawable.ic_ns_rule_dnd;
		}
		else {
			if(scr) {
				ruleIcons[iconCount++] = R.drawable.ic_ns_rule_screen;
			}

			if(forw) {
				ruleIcons[iconCount++] = R.drawable.ic_ns_rule_forward;
			} else {
				if(foa) {
					ruleIcons[iconCount++] = R.drawable.ic_ns_rule_on_active;
				}
				if(fbu) {
					ruleIcons[iconCount++] = R.drawable.ic_ns_rule_busy;
				}
				if(fna) {
					ruleIcons[iconCount++] = R.drawable.ic_ns_rule_unanswered;
				}
				if(fnr) {
					ruleIcons[iconCount++] = R.drawable.ic_ns_rule_offline;
				}
				if( !(fbu) && sim_enable) {
					ruleIcons[iconCount++] = R.drawable.ic_ns_rule_simring;
				}
			}
		}

		// Copied into a new array because RuleLoadTask reuses one days array for every rule.
		this.dayTimes = new String[7];
		for(int i = 0; i < days.length; i++) {
			dayTimes[i] = days[i];
		}

		// Convert these to proper descriptions:
		this.ruleDescriptions = new String[ruleIcons.length];
		contactNames = "";
		// Each forwarding icon takes its parameter by index (3 busy, 4 forward, 1 offline, 5
		// on-active, 2 unanswered) and resolves it asynchronously. The slot index is passed as
		// text so the task writes back to the same slot.
		for(int i = 0; i < ruleIcons.length; i++) {
			switch(ruleIcons[i]) {
				case R.drawable.ic_ns_rule_busy:
					new ForwardDetailTask().execute(parameters[3], Integer.toString(i));
					break;
				case R.drawable.ic_ns_rule_forward:
					new ForwardDetailTask().execute(parameters[4], Integer.toString(i));
					break;
				case R.drawable.ic_ns_rule_offline:
					new ForwardDetailTask().execute(parameters[1], Integer.toString(i));
					break;
				case R.drawable.ic_ns_rule_on_active:
					new ForwardDetailTask().execute(parameters[5], Integer.toString(i));
					break;
				case R.drawable.ic_ns_rule_simring:
					// Sim-ring text starts with the own extension, and each space-separated token
					// is appended after ", ". For example, confirm_1002 1003 with extension 1001
					// gives 1001, 1002, 1003.
					String[] splitParams = parameters[0].split(" ");

					this.ruleDescriptions[i] = AccountSession.getExtension();
					for(int j = 0; j < splitParams.length; j++) {
						// This token replaces everything collected so far with the all-devices
						// label; later tokens still append after it.
						if(splitParams[j].equals("<OwnDevices>")) {
							try {
								this.ruleDescriptions[i] = context.getString(R.string.all_my_devices);
							}
							catch(Exception e) {
								e.printStackTrace();
								this.ruleDescriptions[i] = "All My Devices";
							}
						}
						else{
							// Requiring more than 8 characters keeps substring(0, 8) in range and
							// leaves text after the prefix.
							if( splitParams[j].length() > 8 && splitParams[j].substring(0, "confirm_".length()).equals("confirm_"))
							{
								// Entries containing ';' are collected as contact names
								if(splitParams[j].contains(";") ) {
									contactNames = contactNames.concat( ", " + splitParams[j].substring(8));
								}
								else
								this.ruleDescriptions[i] += ", " + splitParams[j].substring(8);

							}
							else{
								if( splitParams[j].contains(";") ) {
									contactNames = contactNames.concat( ", " + splitParams[j]);
								}
								else
									this.ruleDescriptions[i] += ", " + splitParams[j];
							}
						}
					}
					break;
				case R.drawable.ic_ns_rule_unanswered:
					new ForwardDetailTask().execute( parameters[2], Integer.toString(i) );
					break;
				default: break;
			}
		}

		// Add this value to the rule list. The list is an ArrayList, so it will not be sorted and will still be in retrieval order.
		rules.add(this);
	}

	/**
	 * Empties rules only; archive is left as it is.
	 */
	public static void clearAll() {
		rules.clear();
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Sorts ascending by order: order 1 against order 3 gives -2, so the lower number sorts first.
	 */
	@Override
	public int compareTo(ObdeRex rhs) {
		// Perform a comparison of the two priorities.
		return this.order - rhs.order;
	}

	/**
	 * params[0] is the match rule text and params[1] the description slot as a decimal string; as
	 * an inner class the task writes to its own rule's ruleDescriptions.
	 */
	private class ForwardDetailTask extends AsyncTask<String, Void, JSONObject> {

		int ruleIndex;

		@Override
		protected JSONObject doInBackground(String... params) throws InvalidParameterException
		{
			ruleIndex = Integer.parseInt( params[1] );

			// The raw match rule is written first, so the slot holds something even if the lookup
			// fails.
			ObdeRex.this.ruleDescriptions[ruleIndex] = params[0];

			String url = ApiManager.baseUrl + "/ns-api/";

			// Reads the dial rule matching the parameter in the session's dial plan; only the
			// first returned object is used, and an empty array or any failure yields null,
			// keeping the raw text.
			String postData = "object=dialrule&action=read&format=json&domain=" + AccountSession.getDomain() + "&" +
					"user=" + AccountSession.getExtension()
					+ "&dialplan=" + AccountSession.getDialPlan()
					+ "&matchrule=" + params[0];

			JSONObject returnVal;
			String response = null;
			try
			{
				response = ApiManager.postRequest(url, postData, new IntHolder(-1));

				// extract the individual items as Json Objects from the response.
				JSONArray jList = new JSONArray(response);
				returnVal = jList.length() > 0 ? jList.getJSONObject(0) : null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				System.err.println(R.string.general_exception_dob_get_forward_details);
				returnVal = null;
			}

			return returnVal;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if(result != null) {
				// A plan_description shorter than 16 characters makes substring throw, which the
				// catch absorbs, leaving the raw text; exactly 16 characters gives an empty
				// description.
				try {
					// The description is the plan description after its first 16 characters
					String planName = result.getString("plan_description").substring(16);

					ObdeRex.this.ruleDescriptions[ruleIndex] = planName;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * params: [0] is the LinphoneActivity, [1] the Context (stored in the static context), and [2]
	 * an optional ObdeRexFragment. The UI-thread step rebuilds rules from the response and
	 * sorts them by order.
	 */
	public static class RuleLoadTask extends AsyncTask<Object, Void, JSONArray> {

		LinphoneActivity activity;
		ObdeRexFragment listener;

		@Override
		protected JSONArray doInBackground(Object... params) throws InvalidParameterException {

			activity = (LinphoneActivity) params[0];
			// Stored before any request, so the error messages here and the constructor's string
			// lookups can use it.
			context = (Context) params[1];
			listener = null;

			if (params.length >= 3) {
				listener =(ObdeRexFragment) params[2];
			}

			// Without a base URL nothing is requested; onPostExecute then keeps the previous rules
			// and only re-sorts them.
			if( ApiManager.baseUrl == null ) {return null;}
			String url = ApiManager.baseUrl + "/ns-api/";

			String postData = "object=answerrule"
					+ "&action=read";
			postData += "&domain=" + AccountSession.getDomain();
			postData += "&user=" + AccountSession.getExtension()
					+ "&format=json";

			JSONArray response = null;
			try {

				String result = ApiManager.postRequest(url, postData, new IntHolder(-1));
				response = new JSONArray(result);
			}
			catch (JSONException jEx){
				System.err.println(context.getString(R.string.no_data_read_get_answering_rules));
			}
			catch (Exception ex){
				ex.printStackTrace();
				System.err.println(context.getString(R.string.general_exception_dob_get_answering_rules));
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONArray response) {
			// Time-of-day text such as 13:30 is shown as 01:30 PM.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a");

			SimpleDateFormat dfPeriod = new SimpleDateFormat("MMMM dd, yyyy");
			SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-mm-dd");

			String[] ruleParameters = new String[6];
			String[] dayTimes = new String[7];

			// A null response leaves the old rules in place; only a parsed response clears them.
			if ( response != null)
			{ // Got some? Then turn the data into something useful!
				try
				{
					// Clear out the rules . . . since we will replace them.
					rules.clear();
					// Go through each rule.
					for(int ruleIndex = 0; ruleIndex < response.length(); ruleIndex++)
					{
						// Pull the next rule from the list.
						JSONObject currentRule = response.getJSONObject(ruleIndex);

						// Pull the time values from this rule, if any.
						JSONArray timeAndDate;
						if(currentRule.has("time_range_data"))
						{
							timeAndDate = currentRule.getJSONArray("time_range_data");
						}
						else {
							timeAndDate = null;
						}

						// Clear out any previous dayTime values ...
						for(int dt = 0; dt < dayTimes.length; dt++)
							dayTimes[dt] = null;

						// For each element in the time/date list . . .
						for(int idx = 0; timeAndDate != null && idx < timeAndDate.length(); idx++)
						{
							// Get the time and date entry.
							JSONObject currentTimeDate = timeAndDate.getJSONObject(idx);

							// Entries with a specific days value are daily time ranges. The days
							// value is used as the index into the seven slots, and several ranges
							// for one day are joined by newlines.
							if(!currentTimeDate.getString("days").contentEquals("*")) {
								String dateTimeFrom = currentTimeDate.getString("tod_from");
								String dateTimeTo = currentTimeDate.getString("tod_to");

								Date tod_from = timeFormat.parse(dateTimeFrom);
								Date tod_to = timeFormat.parse(dateTimeTo);

								// Are we updating the current element, or adding a new one to the list?
								if (dayTimes[currentTimeDate.getInt("days")] == null)
									dayTimes[currentTimeDate.getInt("days")] = displayTimeFormat.format(tod_from) + " to " + displayTimeFormat.format(tod_to);
								else
									dayTimes[currentTimeDate.getInt("days")] += "\n" + displayTimeFormat.format(tod_from) + " to " + displayTimeFormat.format(tod_to);
							}
						}

						// Get the name of the rule from the response.
						String ruleName = currentRule.getString("time_frame");
						// Reset for every rule because the array is shared, so a key missing from
						// this rule does not keep the previous rule's text.
						ruleParameters[0] = "";
						ruleParameters[1] = "";
						ruleParameters[2] = "";
						ruleParameters[3] = "";
						ruleParameters[4] = "";
						ruleParameters[5] = "";
						if (currentRule.has("sim_parameters")) {
							ruleParameters[0] = currentRule.getString("sim_parameters");
						}
						if (currentRule.has("fnr_parameters")) {
							ruleParameters[1] = currentRule.getString("fnr_parameters");
						}
						if (currentRule.has("fna_parameters")) {
							ruleParameters[2] = currentRule.getString("fna_parameters");
						}
						if (currentRule.has("fbu_parameters")) {
							ruleParameters[3] = currentRule.getString("fbu_parameters");
						}
						if (currentRule.has("for_parameters")) {
							ruleParameters[4] = currentRule.getString("for_parameters");
						}
						if (currentRule.has("foa_parameters")) {
							ruleParameters[5] = currentRule.getString("foa_parameters");
						}

						boolean active = false;
						if(currentRule.has("active"))
						{
							active = currentRule.getBoolean("active");
						}

						boolean foa = false;
						if(currentRule.has("foa_control"))
						{
							String foa_control = currentRule.getString("foa_control");
							if(foa_control.contentEquals("e"))
							{
								foa = true;
							}
						}

						// Cleanup the name if it matches:
						if(ruleName.contentEquals("*")) {
							ruleName = context.getString(R.string.answering_rules_default_name);
						}

						// Pull the priority from the rule for use in sorting.
						int priority = currentRule.getInt(context.getString(R.string.answering_rules_priority));

						// disabled or not?
						boolean disabled = currentRule.getString("enable").contentEquals("no");

						// Pull the controls from the rules
						boolean sim_enable = false;
						// Each feature counts as enabled only when its _control value is e; a
						// missing key means off.
						if(currentRule.has("sim_control"))
						{
							String sim_control = currentRule.getString("sim_control");
							if(sim_control.contentEquals("e"))
							{
								sim_enable = true;
							}
						}

						boolean fnr = false;
						if(currentRule.has("fnr_control"))
						{
							String fnr_control = currentRule.getString("fnr_control");
							if(fnr_control.contentEquals("e"))
							{
								fnr = true;
							}
						}

						boolean fna = false;
						if(currentRule.has("fna_control"))
						{
							String fna_control = currentRule.getString("fna_control");
							if(fna_control.contentEquals("e"))
							{
								fna = true;
							}
						}

						boolean fbu = false;
						if(currentRule.has("fbu_control"))
						{
							String fbu_control = currentRule.getString("fbu_control");
							if(fbu_control.contentEquals("e"))
							{
								fbu = true;
							}
						}

						boolean forw = false;
						if(currentRule.has("for_control"))
						{
							String for_control = currentRule.getString("for_control");
							if(for_control.contentEquals("e"))
							{
								forw = true;
							}
						}

						boolean screen = false;
						if(currentRule.has("scr_control"))
						{
							String scr_control = currentRule.getString("scr_control");
							if(scr_control.contentEquals("e"))
							{
								screen = true;
							}
						}

						boolean dnd = false;
						if(currentRule.has("dnd_control"))
						{
							String dnd_control = currentRule.getString("dnd_control");
							if(dnd_control.contentEquals("e"))
							{
								dnd = true;
							}
						}

						// Create the rule; the constructor appends it to the rule list.
						ObdeRex rule = new ObdeRex(ruleName, priority, disabled, active, sim_enable, fnr, fna, fbu, forw, screen, dnd, ruleParameters, dayTimes, foa);

						// Entries with days * and a date_from other than now are date periods,
						// recorded on the rule as raw from-to text after construction.
						for(int idx = 0; timeAndDate != null && idx < timeAndDate.length(); idx++) {
							// Get the time and date entry.
							JSONObject currentTimeDate = timeAndDate.getJSONObject(idx);

							if(currentTimeDate.getString("days").contentEquals("*") && !currentTimeDate.getString("date_from").contentEquals("now")) {
								String dateFrom = currentTimeDate.getString("date_from");
								String dateTo = currentTimeDate.getString("date_to");

								// A ParseException here or above, like a JSONException, ends the
								// whole loop, and the rules built so far stay in the list.
								Date d_from = dfDate.parse(String.format(dateFrom));
								Date d_to = dfDate.parse(String.format(dateTo));

								rule.periodRanges.add(dateFrom + " to " + dateTo);
							}
						}

					}
				}
				catch (JSONException jEx) { jEx.printStackTrace(); }
				catch (ParseException pEx) { pEx.printStackTrace(); }
			}

			// Runs whether or not the response parsed; descriptions from pending
			// ForwardDetailTasks may still arrive after the sort.
			Collections.sort(rules);
		}
	}
}
