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
class TabSelectedListener implements com.google.android.material.tabs.TabLayout.c_2 {
    final MainActivity tabsFragment;
    /**
     * Holds the index last recorded by c. It starts at 0, the contacts tab.
     */
    int selectedTab;
    TabSelectedListener(MainActivity mainActivity) {
        this.tabsFragment = mainActivity;
        selectedTab = 0;
    }
    @Override
    public void a(TabLayout.f_2 f_2) {

    }

    @Override
     public void b(TabLayout.f_2 f_2) {
        // Index of the last (more) tab depends on whether chat is shown
        int index = 3;
        if(AccountSession.isChatEnabled()){
            index = 4;
        }
        // index must equal the last tab's position as built in MainActivity.
        if(f_2.c()== index){
            // Keep the previous tab selected and let the activity handle the last tab
            MainActivity.tabLayout.b(selectedTab).g();
            ((LinphoneActivity)tabsFragment.getActivity()).ca();
            return;
        }
        //Clear any exiting search in progress when tabs are switched
        if (MainActivity.optionsMenu != null  && MainActivity.optionsMenu .findItem(R.id.action_bar_search) != null ) {
            MenuItemCompat.collapseActionView(MainActivity.optionsMenu.findItem(R.id.action_bar_search));
        }

        MainActivity.viewPager.setCurrentItem(f_2.c());
    }

    @Override
    public void c(TabLayout.f_2 f_2) {
        // Stores the index that the last-tab path in b selects again.
        selectedTab = f_2.c();
    }
}
