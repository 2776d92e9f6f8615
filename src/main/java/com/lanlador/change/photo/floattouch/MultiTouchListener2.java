package com.lanlador.change.photo.floattouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a view: one finger drags it, two fingers zoom it, through the view's translation and
 * scale. The event's points are in the view's own coordinates, so a distance on screen is that
 * distance times the view's scale.
 */
public class MultiTouchListener2 implements View.OnTouchListener {
    private float lastX, lastY;
    private float startSpacing, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startScale = view.getScaleX();
                // Spacing in view coordinates times the scale is the spacing on screen.
                startSpacing = spacing(event) * startScale;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays leads the drag from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpacing > 0) {
                        // The new scale is the screen spacing now over the screen spacing at the
                        // start. From scale 1 with fingers 40 pixels apart, spreading them 80
                        // apart gives 2.
                        float scale = startScale * spacing(event) * view.getScaleX() / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    // lastX is not updated: the view moves with the finger, so the touch stays at
                    // the same point in view coordinates.
                    view.setTranslationX(view.getTranslationX()
                            + (event.getX() - lastX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY()
                            + (event.getY() - lastY) * view.getScaleY());
                }
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
