// Stand-in for the obfuscated name androidx.appcompat.widget.W of PopupMenu: only its nested listener W.b_2 is used.
package androidx.appcompat.widget;

public final class W {
    private W() {
    }

    /** PopupMenu.OnMenuItemClickListener under its obfuscated name (onMenuItemClick kept). */
    public interface b_2 extends PopupMenu.OnMenuItemClickListener {
    }
}
