/*
 * Opens the calling-type menu anchored to the preferences row for the default calling method, dims
 * each item's icon and passes item choices to CallTypeItemClickListener.
 */
package app.obderex;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.onecloud.onecloudmobile.R;

class CallingTypeMenuListener implements View.OnClickListener {
    final PreferencesFragment owner;

    CallingTypeMenuListener(PreferencesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(owner.getActivity(), owner.defaultCallingLayout);
        popup.getMenuInflater().inflate(R.menu.calling_type_menu, popup.getMenu());
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Alpha 222 of 255 draws each icon at roughly 87 percent opacity.
            popup.getMenu().getItem(i).getIcon().setAlpha(222);
        }
        popup.setOnMenuItemClickListener(new CallTypeItemClickListener(this));
        // Shows the popup through a helper so the menu icons are displayed
        MenuPopupHelper menu = new MenuPopupHelper(owner.getContext(), (MenuBuilder)popup.getMenu(), owner.defaultCallingLayout);
        menu.setForceShowIcon(true);
        menu.show();
    }
}
