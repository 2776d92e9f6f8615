package com.lanlador.change.photo.floattouch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.lanlador.change.photo.background.MyView;

/** The pointer tool of Edit: moves and zooms the eraser view while MyView.move is false. */
public class MultiTouchListener extends MultiTouchListener2 {
    public Context context;

    /**
     * Returning false lets the view's own onTouchEvent take the touch, and skipping super keeps
     * the drag and zoom state where it was.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // In eraser mode the touch is left to MyView, which erases under the finger.
        return !MyView.move && super.onTouch(view, event);
    }
}
