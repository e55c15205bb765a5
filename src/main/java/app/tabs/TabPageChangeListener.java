/*
 * Reacts to ViewPager movement. While scrolling it only moves the tab indicator. On a page
 * selection it turns paging back on, clears every tab label, and sets the action bar title mode,
 * the floating button, the nav spinner's visibility and entries, and the chosen tab's label. It
 * then selects the matching tab. The chat-enabled and chat-disabled branches use different index
 * mappings. It reads TabsFragment's static tabLayout and viewPager, so TabsFragment.onCreateView
 * must have run first.
 */
package app.tabs;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.calls.AccountSession;

import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneActivity;

/**
 * Keeps the tab strip, toolbar and nav spinner in step with the pager. The index cases here must
 * follow the tab order built in TabsFragment.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener{
    /**
     * Supplies the host activity and setupSpinner; the host activity is cast to LinphoneActivity,
     * so it must be one.
     */
    final TabsFragment tabsFragment;
    TabPageChangeListener(TabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An index past the last tab returns before the tab strip is touched.
        if(position>=TabsFragment.tabLayout.getTabCount()){
            // No tab to update
            return;
        }
        // positionOffset lets the indicator follow the swipe between two tabs; false leaves the
        // selected-text state unchanged.
        TabsFragment.tabLayout.setScrollPosition(position, positionOffset,false);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // An index past the last tab returns here, before paging is turned back on or any title is cleared.
        if(position>=TabsFragment.tabLayout.getTabCount()){
            // No tab to update
            return;
        }
        // Every accepted selection turns swiping back on for the custom pager.
        TabsFragment.viewPager.setPagingEnabled(true);

        // Looked up in the host activity's layout, not in this fragment's view.
        Toolbar mainActionBar = tabsFragment.getActivity().findViewById(R.id.toolbar);
        //Clear previous title from all tabs
        for(int tabIndex=0;tabIndex<TabsFragment.tabLayout.getTabCount();tabIndex++){
            // Clearing all labels first means only the selected tab ends with text, since each
            // case below labels just its own tab.
            TabsFragment.tabLayout.getTabAt(tabIndex).setText("");
        }
        Spinner navSpinner = tabsFragment.getActivity().findViewById(R.id.nav_spinner);

        // With chat on, the indices are 0 contacts, 1 voicemail, 2 chat, 3 history and 4 more,
        // matching the five tabs. chatTabActive is reset here and set again only for index 2.
        if (AccountSession.isChatEnabled()) {
            TabsFragment.chatTabActive = false;
            switch (position){
                case 0://contacts
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.VISIBLE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    ((LinphoneActivity) tabsFragment.getActivity()).showFab(true);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.contact_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_contacts);
                    break;
                case 1://voicemail
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.VISIBLE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    ((LinphoneActivity) tabsFragment.getActivity()).showFab(true);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.voicemail_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_voicemail);
                    break;
                // Chat hides the spinner and the floating button and shows a text title from
                // AccountSession, yet still loads the chat array into the spinner.
                case 2://chat
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.GONE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setTitle("");
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setTitle(AccountSession.getChatTitleResId());
                    ((LinphoneActivity) tabsFragment.getActivity()).showFab(false);
                    TabsFragment.chatTabActive = true;
                    tabsFragment.setupSpinner(mainActionBar, R.array.chat_and_sms_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_chat);
                    break;
                case 3://History
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.VISIBLE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    ((LinphoneActivity) tabsFragment.getActivity()).showFab(true);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.call_history_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.tab_bar_history);
                    break;
                // Reached when the pager lands on its last page. Selecting that tab below makes
                // TabSelectedListener reselect the previous tab and show the more menu.
                case 4://More
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.GONE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).showFab(true);
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setTitle(R.string.title_more);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.more_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_more);
                    break;
            }
            // Keeps the tab strip in step after a swipe. This fires TabSelectedListener, which
            // asks the pager for the same page.
            TabsFragment.tabLayout.getTabAt(position).select();
        }else{
            //Chat is not enabled
            ((LinphoneActivity) tabsFragment.getActivity()).showFab(true);
            // With chat off, the indices are 0 contacts, 1 voicemail, 2 history and 3 more.
            // chatTabActive is not touched here and keeps its last value, and the floating button
            // is shown for every index.
            switch (position){
                case 0://contacts
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.VISIBLE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.contact_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_contacts);
                    break;
                case 1://voicemail
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.VISIBLE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.voicemail_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_voicemail);
                    break;
                case 2://History
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.VISIBLE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.call_history_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.tab_bar_history);
                    break;
                // Hides the spinner and shows a fixed title instead.
                case 3://More
                    if(navSpinner!=null){
                        navSpinner.setVisibility(View.GONE);
                    }
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                    ((LinphoneActivity) tabsFragment.getActivity()).getSupportActionBar().setTitle(R.string.title_more);
                    //Add navigation adapter to the actionbar toolbar
                    tabsFragment.setupSpinner(mainActionBar, R.array.more_array);
                    TabsFragment.tabLayout.getTabAt(position).setText(R.string.title_more);
                    break;
            }
            TabsFragment.tabLayout.getTabAt(position).select();
        }
    }

}
