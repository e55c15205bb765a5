/*
 * Builds the main tab screen. It inflates the layout and publishes the TabLayout and pager through
 * static fields, which the listeners read. It sets TabPagerAdapter's page count to match the tabs,
 * then adds four or five icon tabs in the order the pages are built. Page changes and tab taps go
 * to TabPageChangeListener and TabSelectedListener. Both call back into setupSpinner to refill the
 * activity's nav spinner for the current tab. Because the fields are static, only the most
 * recently created view is reachable through them.
 */
package app.tabs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import app.calls.AccountSession;
import app.greeting.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomViewPager;
import com.onecloud.onecloudmobile.R;

public class TabsFragment extends Fragment {
    public enum LoadState {START, LOADING, DATA};
    public static CustomViewPager viewPager;
    public static TabLayout tabLayout;
    Spinner navSpinner;
    /**
     * Null until assigned; every reader here and in TabSelectedListener checks it before use.
     */
    public static Menu optionsMenu;

    /**
     * Set true by TabPageChangeListener only while the chat page is selected with chat enabled.
     */
    public static boolean chatTabActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_layout, null);
        // Initializing the TabLayout
        tabLayout = view.findViewById(R.id.tabs);
        // Initializing ViewPager
        viewPager = view.findViewById(R.id.viewpager);
        // The selected-tab indicator uses the secondary colour.
        int accentColour = getActivity().getResources().getColor(R.color.secondary);
        tabLayout.setSelectedTabIndicatorColor(accentColour);
        // Creating TabPagerAdapter object to handle fragments
        viewPager.setOffscreenPageLimit(5);
        // One page per tab built below: the chat tab adds a fifth
        TabPagerAdapter.pageCount = AccountSession.isChatEnabled() ? 5 : 4;
        // pageCount must be set before this call, since the pager asks the adapter for its count
        // when it is attached.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Leaves TabPageChangeListener as the pager's only page listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabPageChangeListener(TabsFragment.this));
        //Listener that updates the tabs based on swiping of viewpager
        // ViewPager and TabLayout both are linked

        tabLayout.removeAllTabs();
        //Load and tint the tab icons
        Drawable contactIcon   = getResources().getDrawable(R.drawable.ic_ns_contacts_orange);
        Drawable voicemailIcon = getResources().getDrawable(R.drawable.ic_ns_voicemail_orange);
        Drawable chatIcon      = getResources().getDrawable(R.drawable.ic_ns_chat_orange);
        Drawable historyIcon   = getResources().getDrawable(R.drawable.ic_ns_call_history_orange);
        Drawable moreIcon      = getResources().getDrawable(R.drawable.ic_ns_more_orange);
        contactIcon.setColorFilter(getResources().getColor(R.color.secondary), PorterDuff.Mode.SRC_ATOP);
        voicemailIcon.setColorFilter(getResources().getColor(R.color.secondary), PorterDuff.Mode.SRC_ATOP);
        chatIcon.setColorFilter(getResources().getColor(R.color.secondary), PorterDuff.Mode.SRC_ATOP);
        historyIcon.setColorFilter(getResources().getColor(R.color.secondary), PorterDuff.Mode.SRC_ATOP);
        moreIcon.setColorFilter(getResources().getColor(R.color.secondary), PorterDuff.Mode.SRC_ATOP);
        // Add the tabs
        TabLayout.Tab contactTab = tabLayout.newTab();
        contactTab.setIcon(R.drawable.tab_contact);
        tabLayout.addTab(contactTab);
        TabLayout.Tab voicemailTab = tabLayout.newTab();
        voicemailTab.setIcon(R.drawable.tab_voicemail);
        tabLayout.addTab(voicemailTab);
        // The chat tab goes third, which moves history and more to 3 and 4. The pager adapter and
        // both tab listeners use the same shift.
        if (AccountSession.isChatEnabled()) {
            TabLayout.Tab chatTab = tabLayout.newTab();
            chatTab.setIcon(R.drawable.tab_chat_and_sms);
            tabLayout.addTab(chatTab);
        }
        TabLayout.Tab historyTab = tabLayout.newTab();
        historyTab.setIcon(R.drawable.tab_call_history);
        tabLayout.addTab(historyTab);
        TabLayout.Tab moreTab = tabLayout.newTab();
        moreTab.setIcon(R.drawable.tab_more);
        tabLayout.addTab(moreTab);

        // Only the first tab is labelled at start; TabPageChangeListener relabels on each page
        // selection.
        tabLayout.getTabAt(0).setText(R.string.title_contacts);
        // Switch pages when tabs are tapped
        tabLayout.setOnTabSelectedListener(new TabSelectedListener(TabsFragment.this));
        //Add navigation adapter to the actionbar toolbar
        Toolbar mainToolbar = getActivity().findViewById(R.id.toolbar);
        // The spinner starts with the contacts entries to match page 0.
        setupSpinner(mainToolbar, R.array.contact_array);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Collapses any expanded search action, then gives the activity's nav spinner a fresh
     * TabSpinnerAdapter over the string array, whose last entry becomes the spinner title. The
     * activity layout must contain nav_spinner, or setAdapter throws.
     */
    public  void setupSpinner(Toolbar toolbar, int arrayResId){
        if (TabsFragment.optionsMenu != null  && TabsFragment.optionsMenu .findItem(R.id.action_bar_search) != null ) {
            MenuItemCompat.collapseActionView(TabsFragment.optionsMenu.findItem(R.id.action_bar_search));
        }
        this.navSpinner = getActivity().findViewById(R.id.nav_spinner);
        String[] data = getResources().getStringArray(arrayResId);

        ArrayAdapter<String> spinnerAdapter = new TabSpinnerAdapter(
                this,
                getActivity(),
                R.layout.spinner_toolbar,
                data);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        navSpinner.setAdapter(spinnerAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item to other handlers.
        return false;
    }
}
