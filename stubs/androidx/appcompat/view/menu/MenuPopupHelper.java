// Stand-in for androidx.appcompat.view.menu.MenuPopupHelper: shows a MenuBuilder's items (icons on request) in a ListPopupWindow at an anchor.
package androidx.appcompat.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

public class MenuPopupHelper {
    private final Context context;
    private final MenuBuilder menu;
    private final View anchor;
    private boolean forceShowIcon;
    private ListPopupWindow popup;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView) {
        this.context = context;
        this.menu = menu;
        this.anchor = anchorView;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    public void show() {
        if (anchor == null) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
        // Calling show again while the popup is up opens a second window and forgets the first,
        // whereas appcompat's helper does nothing when it is already showing.
        final List<MenuItemImpl> items = menu.getVisibleItems();
        final ItemAdapter adapter = new ItemAdapter(items);
        final ListPopupWindow window = new ListPopupWindow(context);
        window.setAnchorView(anchor);
        window.setAdapter(adapter);
        window.setModal(true);
        window.setContentWidth(measureContentWidth(adapter));
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.performItemAction(items.get(position), 0);
            }
        });
        popup = window;
        menu.setShownBy(this);
        window.show();
    }

    public void dismiss() {
        if (popup != null) {
            ListPopupWindow window = popup;
            popup = null;
            window.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    private int measureContentWidth(ItemAdapter adapter) {
        int width = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        LinearLayout parent = new LinearLayout(context);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        int minWidth = (int) (112 * context.getResources().getDisplayMetrics().density);
        return Math.max(width, minWidth);
    }

    private class ItemAdapter extends BaseAdapter {
        private final List<MenuItemImpl> items;

        ItemAdapter(List<MenuItemImpl> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItemImpl getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinimumHeight((int) (48 * density));
                int pad = (int) (16 * density);
                row.setPadding(pad, 0, pad, 0);
                ImageView icon = new ImageView(context);
                LinearLayout.LayoutParams iconParams =
                        new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density));
                iconParams.rightMargin = pad;
                row.addView(icon, iconParams);
                TextView title = new TextView(context);
                title.setTextSize(16);
                title.setSingleLine(true);
                row.addView(title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            MenuItemImpl item = items.get(position);
            ImageView icon = (ImageView) row.getChildAt(0);
            TextView title = (TextView) row.getChildAt(1);
            Drawable drawable = forceShowIcon ? item.getIcon() : null;
            icon.setImageDrawable(drawable);
            icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
            title.setText(item.getTitle());
            row.setEnabled(item.isEnabled());
            title.setEnabled(item.isEnabled());
            return row;
        }
    }
}
