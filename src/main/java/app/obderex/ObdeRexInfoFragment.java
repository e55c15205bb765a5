/*
 * Shows the details of one answering rule, chosen by its index in ObdeRex.rules from the "ObdeRex
 * Position" argument. onCreateView fills the status card, the name and a schedule summary, then
 * adds one row per action icon and rows for weekday times and date ranges. The options menu item
 * shows the opposite of the rule's state. Selecting it updates the menu title and status views at
 * once and starts a ToggleRuleRunnable, which sends the update and then flips rule.disabled.
 * onCreate sets rule, and the menu code depends on it.
 */
package app.obderex;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;


import androidx.fragment.app.Fragment;
import com.onecloud.onecloudmobile.R;

import app.calls.ObdeRex;

public class ObdeRexInfoFragment extends Fragment {
    /**
     * The rule being shown; ToggleRuleRunnable reads its name and state and flips disabled after
     * its request returns.
     */
    ObdeRex rule;

    /**
     * Rebuilt on each menu update; together they hold the padded title and the icon placed over
     * its first character.
     */
    SpannableString menuTitle;
    ImageSpan statusIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored position must be a valid index into ObdeRex.rules.
        rule = ObdeRex.rules.get(getArguments().getInt("ObdeRex Position"));
        // Without this call, the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // rule.disabled still holds the state from before this tap, because only the background
        // thread flips it. So a disabled rule is shown as active, with a Disable item, before the
        // server is asked.
        if (item.getItemId() == R.id.action_bar_disable) {
            if (rule.disabled) {
                statusIcon = new ImageSpan(getContext(), R.drawable.ic_clear_black_24dp);
                menuTitle = new SpannableString("    Disable");
                // Span over index 0 to 1 with no flags: the icon takes the place of the first
                // space of the padded title.
                menuTitle.setSpan(statusIcon, 0, 1, 0);
                item.setTitle(menuTitle);

                ((TextView) getActivity().findViewById(R.id.answering_rule_info_status_text)).setText(R.string.active);
                ((ImageView) getActivity().findViewById(R.id.answering_rule_info_status_image)).setImageResource(R.drawable.ic_ns_rule_active_16dp);
            } else {
                statusIcon = new ImageSpan(getContext(), R.drawable.ic_check_black_24dp);
                menuTitle = new SpannableString("    Enable");
                menuTitle.setSpan(statusIcon, 0, 1, 0);
                item.setTitle(menuTitle);

                ((TextView) getActivity().findViewById(R.id.answering_rule_info_status_text)).setText(R.string.inactive);
                ((ImageView) getActivity().findViewById(R.id.answering_rule_info_status_image)).setImageResource(R.drawable.ic_ns_rule_disabled_16dp);
            }

            // The request and the flip of rule.disabled run on a new thread, so this method
            // returns true before the server answers.
            new Thread(new ToggleRuleRunnable(this)).start();

            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.answering_rules_info, menu);
        // The item offers the action that changes the current state: a disabled rule gets Enable
        // with a check icon, and an enabled one gets Disable with a clear icon.
        if (rule.disabled) {
            statusIcon = new ImageSpan(getContext(), R.drawable.ic_check_black_24dp);
            menuTitle = new SpannableString("    Enable");
            menuTitle.setSpan(statusIcon, 0, 1, 0);
            menu.findItem(R.id.action_bar_disable).setTitle(menuTitle);
        } else {
            statusIcon = new ImageSpan(getContext(), R.drawable.ic_clear_black_24dp);
            menuTitle = new SpannableString("    Disable");
            menuTitle.setSpan(statusIcon, 0, 1, 0);
            menu.findItem(R.id.action_bar_disable).setTitle(menuTitle);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answering_rule_info, container, false);

        // Weekday names are indexed by the same position as dayTimes, so this array needs at least
        // as many entries as dayTimes.
        String[] days = getResources().getStringArray(R.array.days_of_the_week);

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        ObdeRex obdeRex = ObdeRex.rules.get(getArguments().getInt("ObdeRex Position"));

        LinearLayout activeSettingLayout = (LinearLayout) view.findViewById(R.id.ActiveSettingLayout);
        LinearLayout scheduleLayout = (LinearLayout) view.findViewById(R.id.ScheduleLayout);
        CardView statusCardView = (CardView) view.findViewById(R.id.answering_rule_info_status_cardview);
        TextView title = (TextView) view.findViewById(R.id.answering_rule_info_title);
        TextView times = (TextView) view.findViewById(R.id.answering_rule_info_times);

        // active takes precedence over disabled; a rule that is neither has its status card
        // hidden.
        if (obdeRex.active) {
            ((TextView) view.findViewById(R.id.answering_rule_info_status_text)).setText(R.string.active);
            ((ImageView) view.findViewById(R.id.answering_rule_info_status_image)).setImageResource(R.drawable.ic_ns_rule_active_16dp);
        } else if (obdeRex.disabled) {
            ((TextView) view.findViewById(R.id.answering_rule_info_status_text)).setText(R.string.inactive);
            ((ImageView) view.findViewById(R.id.answering_rule_info_status_image)).setImageResource(R.drawable.ic_ns_rule_disabled_16dp);
        } else {
            statusCardView.setVisibility(View.GONE);
        }

        title.setText(obdeRex.getName());

        // Becomes true once any weekday entry is non-null and non-empty, e.g. {null, "", "9-5"}
        // gives true while {null, ""} gives false.
        boolean hasDates = false;
        for (String date : obdeRex.dayTimes) {

            if (date != null) {
                if (!date.contentEquals("")) {
                    hasDates = true;
                    break;
                }
            }
        }
        // Two tests give four summaries: no ranges and no weekday times reads as always, weekday
        // times only as days and times, ranges only as specific dates, and both as days and
        // specific dates.
        if (obdeRex.periodRanges.isEmpty() && !hasDates) {
            times.setText(R.string.answering_rules_always);
        } else {
            if (obdeRex.periodRanges.isEmpty()) {
                times.setText(R.string.answering_rules_days_and_times);
            } else {
                if (!hasDates) {
                    times.setText(R.string.answering_rules_specific_dates);
                } else {
                    times.setText(R.string.answering_rules_days_and_specific_dates);
                }
            }
        }


        // ruleIcons holds drawable ids, with ruleDescriptions at matching indexes; the first 0
        // ends the list, so no entry after it is shown.
        for (int i = 0; i < obdeRex.ruleIcons.length; i++) {
            if (obdeRex.ruleIcons[i] == 0) {
                break;
            } else {
                // Each action row is inflated against container without being attached, then added
                // to activeSettingLayout at the end of the pass.
                View rowView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
                TextView rowTitle = (TextView) rowView.findViewById(R.id.TitleTextView);
                TextView rowSubtitle = (TextView) rowView.findViewById(R.id.SubTitleTextView);
                ImageView rowImage = (ImageView) rowView.findViewById(R.id.ObdeRexImageView);

                // Title and image are shown for every action row; the subtitle is made visible
                // only by the cases below that set it.
                rowTitle.setVisibility(View.VISIBLE);
                rowImage.setVisibility(View.VISIBLE);

                String message = "";
                // Contacts grouped by ring delay: 5, 10, ... 45 seconds
                String[] ringTime = new String[9];
                // Every slot starts empty, so += builds on "" and the length checks below can tell
                // which delays were used.
                for (int z = 0; z < 9; z++) {
                    ringTime[z] = "";
                }
                // Entries are split on ", "; the text after the first "=" is the delay, and the
                // name is the text before the first ";".
                String[] contactEntries = obdeRex.contactNames.split(", ");
                // E.g. "Ann;a=5, Bob;b=10, Cat;c=5" puts "Ann, Cat, " in slot 0 and "Bob, " in
                // slot 1. An entry with no '=' is compared whole. Delays other than the nine
                // listed are skipped, and a matching entry with no ';' makes substring throw.
                for (int x = 0; x < contactEntries.length; x++) {
                    String time = contactEntries[x].substring(contactEntries[x].indexOf("=") + 1, contactEntries[x].length());

                    switch (time) {
                        // Each case appends the name part and a ", " separator to the slot for its
                        // delay, slot = delay / 5 - 1, so 30 goes to slot 5.
                        case "5":
                            ringTime[0] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "10":
                            ringTime[1] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "15":
                            ringTime[2] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "20":
                            ringTime[3] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "25":
                            ringTime[4] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "30":
                            ringTime[5] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "35":
                            ringTime[6] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "40":
                            ringTime[7] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                        case "45":
                            ringTime[8] += contactEntries[x].substring(0, contactEntries[x].indexOf(";")) + ", ";
                            break;
                    }
                }
                // message is rebuilt for every action row, but only the sim ring case uses it.
                message = "";

                // Each non-empty group adds a line with its trailing ", " cut off, in rising delay
                // order, e.g. a new line reading "After 5 seconds ring Ann, Cat".
                if (ringTime[0].length() > 0)
                    message += "\nAfter 5 seconds ring " + ringTime[0].substring(0, ringTime[0].length() - 2);

                if (ringTime[1].length() > 0)
                    message += "\nAfter 10 seconds ring " + ringTime[1].substring(0, ringTime[1].length() - 2);

                if (ringTime[2].length() > 0)
                    message += "\nAfter 15 seconds ring " + ringTime[2].substring(0, ringTime[2].length() - 2);

                if (ringTime[3].length() > 0)
                    message += "\nAfter 20 seconds ring " + ringTime[3].substring(0, ringTime[3].length() - 2);

                if (ringTime[4].length() > 0)
                    message += "\nAfter 25 seconds ring " + ringTime[4].substring(0, ringTime[4].length() - 2);

                if (ringTime[5].length() > 0)
                    message += "\nAfter 30 seconds ring " + ringTime[5].substring(0, ringTime[5].length() - 2);

                if (ringTime[6].length() > 0)
                    message += "\nAfter 35 seconds ring " + ringTime[6].substring(0, ringTime[6].length() - 2);

                if (ringTime[7].length() > 0)
                    message += "\nAfter 40 seconds ring " + ringTime[7].substring(0, ringTime[7].length() - 2);

                if (ringTime[8].length() > 0)
                    message += "\nAfter 45 seconds ring " + ringTime[8].substring(0, ringTime[8].length() - 2);

                // The icon id picks the row title; the forwarding cases add a subtitle naming the
                // target from ruleDescriptions.
                switch (obdeRex.ruleIcons[i]) {
                    case R.drawable.ic_ns_rule_busy:
                        rowTitle.setText(R.string.answering_rules_forward_busy);
                        rowSubtitle.setVisibility(View.VISIBLE);
                        rowSubtitle.setText(getString(R.string.answering_rules_forward_calls_to) + " " + obdeRex.ruleDescriptions[i]);
                        break;
                    case R.drawable.ic_ns_rule_dnd:
                        rowTitle.setText(R.string.answering_rules_do_not_disturb);
                        break;
                    case R.drawable.ic_ns_rule_forward:
                        rowTitle.setText(R.string.answering_rules_forward_always);
                        rowSubtitle.setVisibility(View.VISIBLE);
                        rowSubtitle.setText(getString(R.string.answering_rules_forward_calls_to) + " " + obdeRex.ruleDescriptions[i]);
                        break;
                    case R.drawable.ic_ns_rule_offline:
                        rowTitle.setText(R.string.answering_rules_forward_offline);
                        rowSubtitle.setVisibility(View.VISIBLE);
                        rowSubtitle.setText(getString(R.string.answering_rules_forward_calls_to) + " " + obdeRex.ruleDescriptions[i]);
                        break;
                    case R.drawable.ic_ns_rule_on_active:
                        // Only the on-active icon is tinted, with the fade color.
                        rowImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.material_fade), PorterDuff.Mode.SRC_ATOP);
                        rowTitle.setText(R.string.answering_rules_forward_on_active);
                        rowSubtitle.setVisibility(View.VISIBLE);
                        rowSubtitle.setText(getString(R.string.answering_rules_forward_calls_to) + " " + obdeRex.ruleDescriptions[i]);
                        break;
                    case R.drawable.ic_ns_rule_screen:
                        rowTitle.setText(R.string.answering_rules_screen);
                        break;
                    case R.drawable.ic_ns_rule_simring:
                        rowTitle.setText(R.string.answering_rules_sim_ring);
                        rowSubtitle.setVisibility(View.VISIBLE);
                        // The sim ring subtitle is its description followed by the per-delay lines
                        // built above.
                        rowSubtitle.setText(obdeRex.ruleDescriptions[i] + message);
                        break;
                    case R.drawable.ic_ns_rule_unanswered:
                        rowTitle.setText(R.string.answering_rules_forward_unanswered);
                        rowSubtitle.setVisibility(View.VISIBLE);
                        rowSubtitle.setText(getString(R.string.answering_rules_forward_calls_to) + " " + obdeRex.ruleDescriptions[i]);
                        break;
                    // An unrecognised icon still gets a row with its image, but the title is
                    // empty.
                    default:
                        rowTitle.setText("");
                        break;
                }

                // The row image is the icon id itself, so the picture matches the case the switch
                // chose.
                rowImage.setImageResource(obdeRex.ruleIcons[i]);

                activeSettingLayout.addView(rowView);
            }
        }

        // Weekday rows put the time text in InfoTextView; null entries are skipped, but empty
        // strings still get a row, unlike in the hasDates test.
        for (int i = 0; i < obdeRex.dayTimes.length; i++) {
            if (obdeRex.dayTimes[i] != null) {

                View rowView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
                TextView rowTitle = (TextView) rowView.findViewById(R.id.TitleTextView);
                TextView rowSubtitle = (TextView) rowView.findViewById(R.id.InfoTextView);

                rowTitle.setVisibility(View.VISIBLE);
                rowSubtitle.setVisibility(View.VISIBLE);

                rowTitle.setText(days[i]);
                rowSubtitle.setText(obdeRex.dayTimes[i]);
                scheduleLayout.addView(rowView);
            }
        }


        // Each non-null date range becomes a title-only row, added after the weekday rows.
        for (int i = 0; i < obdeRex.periodRanges.size(); i++) {
            if (obdeRex.periodRanges.get(i) != null) {

                View rowView = inflater.inflate(R.layout.item_answering_rule_info, container, false);
                TextView rowTitle = (TextView) rowView.findViewById(R.id.TitleTextView);
                TextView rowSubtitle = (TextView) rowView.findViewById(R.id.InfoTextView);

                rowTitle.setVisibility(View.VISIBLE);
                rowSubtitle.setVisibility(View.GONE);

                rowTitle.setText(obdeRex.periodRanges.get(i));

                scheduleLayout.addView(rowView);
            }
        }

        return view;
    }
}
