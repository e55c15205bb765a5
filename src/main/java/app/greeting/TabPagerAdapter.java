/*
 * Creates the pager's pages: contacts, voicemail, chat when AccountSession reports it enabled,
 * history, then a blank Fragment in the last slot. getCount returns the static pageCount, which
 * TabsFragment sets to 5 or 4 before attaching the adapter. A position outside the current
 * branch's range logs a wtf and still yields a blank Fragment.
 */
package app.greeting;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.calls.AccountSession;
import app.calls.history.CallHistoryFragment;
import app.calls.history.ChatAndSmsFragment;
import app.calls.history.ContactsFragment;
import app.calls.history.VoicemailFragment;
import app.helpers.LogHelper;

/**
 * Builds the pages in the same order as the tabs in TabsFragment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {


    /**
     * Public and mutable, and getCount() reports it as is. getItem handles positions 0 to 4 with chat and 0 to
     * 3 without.
     */
    public static int pageCount = 4;

    /**
     * FragmentPagerAdapter keeps created pages in this FragmentManager and calls getItem only for
     * positions that have no page yet.
     */
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // The chat flag is read on each call, so it must match the flag used to set pageCount, or
        // pages land at shifted positions.
        if(AccountSession.isChatEnabled()){
            if (position == 0) {
                return new ContactsFragment();
            } else if (position == 1) {
                return new VoicemailFragment();
            } else if (position == 2) {
                return new ChatAndSmsFragment();
            } else if (position == 3) {
                return new CallHistoryFragment();
            } else if (position == 4) {
                return new Fragment();
            }
        }else{
            if (position == 0) {
                return new ContactsFragment();
            } else if (position == 1) {
                return new VoicemailFragment();
            } else if (position == 2) {
                return new CallHistoryFragment();
            } else if (position == 3) {
                return new Fragment();
            }
        }
        LogHelper.wtf("TabFragmentAdapter", "Returning undefined fragment!");
        return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for positions 0 to 2; every other position returns null.
        switch (position) {
            case 0:
                return "Contacts";
            case 1:
                return "Dialer";
            case 2:
                return "Inbox";
            default:
                return null;
        }
    }
}
