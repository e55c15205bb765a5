package app.tabs;


import androidx.core.view.MenuItemCompat;
import app.calls.AccountSession;

import com.google.android.material.tabs.TabLayout;
import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneActivity;

/**
 * Routes tab taps to the pager, except for the last tab, which never becomes the current page
 * here.
 */
class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final TabsFragment tabsFragment;
    /**
     * Holds the index last recorded by onTabUnselected. It starts at 0, the contacts tab.
     */
    int selectedTab;
    TabSelectedListener(TabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
        selectedTab = 0;
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
     public void onTabSelected(TabLayout.Tab tab) {
        // Index of the last (more) tab depends on whether chat is shown
        int moreTabIndex = 3;
        if(AccountSession.isChatEnabled()){
            moreTabIndex = 4;
        }
        // moreTabIndex must equal the last tab's position as built in TabsFragment.
        if(tab.getPosition()== moreTabIndex){
            // Keep the previous tab selected and let the activity handle the last tab
            TabsFragment.tabLayout.getTabAt(selectedTab).select();
            ((LinphoneActivity)tabsFragment.getActivity()).showMoreMenu();
            return;
        }
        //Clear any exiting search in progress when tabs are switched
        if (TabsFragment.optionsMenu != null  && TabsFragment.optionsMenu .findItem(R.id.action_bar_search) != null ) {
            MenuItemCompat.collapseActionView(TabsFragment.optionsMenu.findItem(R.id.action_bar_search));
        }

        TabsFragment.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Stores the index that the last-tab path in onTabSelected selects again.
        selectedTab = tab.getPosition();
    }
}
