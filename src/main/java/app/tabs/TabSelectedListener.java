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
    final MainActivity tabsFragment;
    /**
     * Holds the index last recorded by onTabUnselected. It starts at 0, the contacts tab.
     */
    int selectedTab;
    TabSelectedListener(MainActivity mainActivity) {
        this.tabsFragment = mainActivity;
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
        // moreTabIndex must equal the last tab's position as built in MainActivity.
        if(tab.getPosition()== moreTabIndex){
            // Keep the previous tab selected and let the activity handle the last tab
            MainActivity.tabLayout.getTabAt(selectedTab).select();
            ((LinphoneActivity)tabsFragment.getActivity()).showMoreMenu();
            return;
        }
        //Clear any exiting search in progress when tabs are switched
        if (MainActivity.optionsMenu != null  && MainActivity.optionsMenu .findItem(R.id.action_bar_search) != null ) {
            MenuItemCompat.collapseActionView(MainActivity.optionsMenu.findItem(R.id.action_bar_search));
        }

        MainActivity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Stores the index that the last-tab path in onTabSelected selects again.
        selectedTab = tab.getPosition();
    }
}
