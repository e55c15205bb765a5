// Stand-in for the obfuscated name c.g.a.a of ListViewAnimations' ArrayAdapter: hands on to the real com.nhaarman.listviewanimations.ArrayAdapter.
package c.g.a;

import com.nhaarman.listviewanimations.ArrayAdapter;

public abstract class a_2<T> extends ArrayAdapter<T> {
    /** add(int, T) */
    public void a(int index, T item) {
        add(index, item);
    }

    /** swapItems(int, int) under its obfuscated name; subclasses override this one */
    public void a(int positionOne, int positionTwo) {
        super.swapItems(positionOne, positionTwo);
    }

    /** The real DynamicListView calls swapItems: it goes to a(int, int), so a subclass override is reached. */
    @Override
    public void swapItems(int positionOne, int positionTwo) {
        a(positionOne, positionTwo);
    }
}
