// Stand-in for androidx.appcompat.view.menu.MenuBuilder: a Menu of MenuItemImpl kept in order, whose picked items go to a Callback.
package androidx.appcompat.view.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder implements Menu {
    private final Context context;
    private final List<MenuItemImpl> items = new ArrayList<>();
    private Callback callback;
    private MenuPopupHelper shownBy;

    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
    }

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    boolean dispatchMenuItemSelected(MenuItem item) {
        return callback != null && callback.onMenuItemSelected(this, item);
    }

    void setShownBy(MenuPopupHelper helper) {
        shownBy = helper;
    }

    /** The visible items, in menu order. */
    List<MenuItemImpl> getVisibleItems() {
        List<MenuItemImpl> visible = new ArrayList<>();
        for (MenuItemImpl item : items) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        return visible;
    }

    /** Runs the item (its listener, the callback, its intent) and closes the menu. */
    public boolean performItemAction(MenuItem item, int flags) {
        if (!(item instanceof MenuItemImpl) || !item.isEnabled()) {
            return false;
        }
        boolean invoked = ((MenuItemImpl) item).invoke();
        if ((flags & FLAG_PERFORM_NO_CLOSE) == 0) {
            close();
        }
        return invoked;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, context.getText(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, groupId, itemId, order, title);
        int index = items.size();
        while (index > 0 && items.get(index - 1).getOrder() > order) {
            index--;
        }
        items.add(index, item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // Throws in this stub, whereas the androidx MenuBuilder builds a sub menu.
        throw new UnsupportedOperationException("sub menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("sub menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("sub menus are not supported");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("sub menus are not supported");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Throws in this stub, whereas androidx queries the package manager and adds one item for
        // each matching activity.
        throw new UnsupportedOperationException("intent options are not supported");
    }

    @Override
    public void removeItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == id) {
                items.remove(i);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getGroupId() == groupId) {
                items.remove(i);
            }
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // The exclusive flag is ignored here; androidx marks the group exclusive, so checking one
        // of its items unchecks the others.
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        return !getVisibleItems().isEmpty();
    }

    @Override
    public MenuItem findItem(int id) {
        for (MenuItemImpl item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void close() {
        MenuPopupHelper helper = shownBy;
        shownBy = null;
        if (helper != null) {
            helper.dismiss();
        }
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        MenuItem item = findShortcut(keyCode, event);
        return item != null && performItemAction(item, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return findShortcut(keyCode, event) != null;
    }

    private MenuItem findShortcut(int keyCode, KeyEvent event) {
        // Compares the key's character with both shortcuts of each enabled item whatever the
        // qwerty mode, where androidx checks only the alphabetic or only the numeric one,
        // depending on that mode.
        char c = Character.toLowerCase((char) event.getUnicodeChar());
        if (c == 0) {
            return null;
        }
        for (MenuItemImpl item : items) {
            if (item.isEnabled() && (item.getAlphabeticShortcut() == c || item.getNumericShortcut() == c)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return performItemAction(findItem(id), flags);
    }

    /**
     * An empty body in this stub; androidx stores the mode and uses it to match shortcuts.
     */
    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
