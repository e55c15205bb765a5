// Stand-in for androidx.appcompat.widget.PopupMenu: a MenuBuilder for an anchor view; picked items go to the OnMenuItemClickListener.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

public class PopupMenu {
    private final Context context;
    private final MenuBuilder menu;
    private OnMenuItemClickListener menuItemClickListener;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    /**
     * The anchor is ignored in this stub, unlike appcompat's PopupMenu, which keeps it to place
     * its popup.
     */
    public PopupMenu(Context context, View anchor) {
        this.context = context;
        menu = new MenuBuilder(context);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item);
            }
        });
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }

    /** Always the MenuBuilder that the menu helpers take. */
    public Menu getMenu() {
        return menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }
}
