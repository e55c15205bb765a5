/*
 * Toggles the contact's favorite flag from the star button: it updates the icon, adds or drops
 * "fav" in the comma-separated group ids, and sends an update to the server.
 */
package app.chat.detail;

import android.view.View;

import app.calls.ServerContact;

import com.onecloud.onecloudmobile.R;

import java.util.ArrayList;
import java.util.Arrays;

class FavoriteToggleListener implements View.OnClickListener {
    final ContactDetailsFragment detailView;

    FavoriteToggleListener(ContactDetailsFragment detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> favGroups = new ArrayList<>();
        // The ids are split on commas only, so values saved earlier may keep a leading space; that
        // is why the checks below use trim().
        favGroups.addAll( Arrays.asList(detailView.contact.groupIds.split(",")) );
        // This is an assignment, not a comparison: it flips the flag, then branches on the new
        // value.
        if (detailView.contact.favorite = !detailView.contact.favorite) {
            detailView.fab.setImageResource(R.drawable.ic_star_white_24dp);
            // For example, groupIds "a,b" becomes [a, b, fav], which is stored as "a, b, fav".
            favGroups.add("fav");
            // strip the brackets of the list's string form
            detailView.contact.setGroupIds(favGroups.toString().substring(1, favGroups.toString().length() - 1));
            new ServerContact.ContactUpdateTask().execute("update", detailView.contact, "");
        } else {
            detailView.fab.setImageResource(R.drawable.ic_star_border_white_24dp);
            for (int i=0; i<favGroups.size(); i++) {
                if (favGroups.get(i).trim().equals("fav")) {
                    favGroups.remove(i);
                }
            }
            // When a contact is unfavorited and has no "ext" group, one is added.
            boolean hasExt = false;
            for (int i = 0; i<favGroups.size(); i++) {
                if (favGroups.get(i).trim().equals("ext")) {
                    hasExt = true;
                }
            }
            if (!hasExt) {
                favGroups.add("ext");
            }
            if (favGroups.size() > 0) {
                detailView.contact.setGroupIds(favGroups.toString().substring(1, favGroups.toString().length() - 1));
            }
            new ServerContact.ContactUpdateTask().execute("update", detailView.contact, "");
        }
    }
}
