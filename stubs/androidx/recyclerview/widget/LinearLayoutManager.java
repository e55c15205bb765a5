// Stand-in for androidx LinearLayoutManager: places a RecyclerView's items one below the other from a scroll anchor (first item shown and its offset).
package androidx.recyclerview.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private int anchorPosition;
    private int anchorOffset;

    public LinearLayoutManager(Context context) {
    }

    @Override
    void reset() {
        anchorPosition = 0;
        anchorOffset = 0;
    }

    @Override
    void offset(int dy) {
        anchorOffset -= dy;
    }

    @Override
    int fill(RecyclerView view, int top, int bottom) {
        view.beginLayout();
        int count = view.itemCount();
        if (count == 0) {
            reset();
            view.endLayout();
            return top;
        }
        if (anchorPosition >= count) {
            anchorPosition = count - 1;
            anchorOffset = 0;
        }
        List<RecyclerView.ViewHolder> placed = new ArrayList<>();
        int firstTop = top + anchorOffset;
        // Items scrolled past the top are skipped
        RecyclerView.ViewHolder holder = view.obtain(anchorPosition);
        while (firstTop + view.heightOf(holder) <= top && anchorPosition < count - 1) {
            firstTop += view.heightOf(holder);
            view.release(holder);
            anchorPosition++;
            holder = view.obtain(anchorPosition);
        }
        placed.add(holder);
        // A gap above the first item is filled with the items before it
        firstTop = fillUp(view, placed, firstTop, top);
        int usedBottom = firstTop;
        for (RecyclerView.ViewHolder item : placed) {
            usedBottom += view.heightOf(item);
        }
        // Then down to the bottom edge
        int last = anchorPosition + placed.size() - 1;
        while (usedBottom < bottom && last < count - 1) {
            last++;
            RecyclerView.ViewHolder next = view.obtain(last);
            placed.add(next);
            usedBottom += view.heightOf(next);
        }
        // The end was reached above the bottom edge: the items move down as far as there are items above
        if (usedBottom < bottom) {
            int gap = bottom - usedBottom;
            firstTop = fillUp(view, placed, firstTop + gap, top);
        }
        int y = firstTop;
        for (RecyclerView.ViewHolder item : placed) {
            view.place(item, y);
            y += view.heightOf(item);
        }
        anchorOffset = firstTop - top;
        view.endLayout();
        return y;
    }

    /** Adds the items above the anchor until firstTop reaches top; the first item never starts below top. */
    private int fillUp(RecyclerView view, List<RecyclerView.ViewHolder> placed, int firstTop, int top) {
        while (firstTop > top && anchorPosition > 0) {
            anchorPosition--;
            RecyclerView.ViewHolder previous = view.obtain(anchorPosition);
            firstTop -= view.heightOf(previous);
            placed.add(0, previous);
        }
        return Math.min(firstTop, top);
    }

    @Override
    boolean canScrollVertically(RecyclerView view, int direction) {
        if (view.getChildCount() == 0) {
            return false;
        }
        if (direction < 0) {
            return view.firstShownPosition() > 0 || anchorOffset < 0;
        }
        android.view.View lastChild = view.getChildAt(view.getChildCount() - 1);
        android.view.ViewGroup.MarginLayoutParams lp =
                (android.view.ViewGroup.MarginLayoutParams) lastChild.getLayoutParams();
        return view.lastShownPosition() < view.itemCount() - 1
                || lastChild.getBottom() + lp.bottomMargin > view.getHeight() - view.getPaddingBottom();
    }
}
