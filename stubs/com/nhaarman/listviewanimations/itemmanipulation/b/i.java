// Stand-in for the obfuscated name itemmanipulation.b.i of ListViewAnimations' TouchViewDraggableManager: the real class under that name.
package com.nhaarman.listviewanimations.itemmanipulation.b;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

public class i extends TouchViewDraggableManager {
    public i(int touchViewResId) {
        super(touchViewResId);
    }
}
