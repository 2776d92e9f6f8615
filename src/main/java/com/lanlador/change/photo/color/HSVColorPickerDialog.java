/*
 * Builds a colour dialog around one shared hsv array. The wheel writes hue and saturation, the bar
 * writes value, and each change calls update to repaint the preview strip and the wheel's marker.
 * OK turns the array into a colour for the listener at the moment of the click.
 */
package com.lanlador.change.photo.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Chooses a colour: hue and saturation on a colour wheel, brightness on the bar below it, the
 * chosen colour shown under both. OK hands it to the listener; cancel does nothing.
 */
public class HSVColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    /**
     * Hue is in degrees from 0 to 360, and saturation and value run from 0 to 1. This array is the
     * only copy of the chosen colour and is edited in place.
     */
    private final float[] hsv = new float[3];
    private final ColorWheel wheel;
    private final View preview;

    public HSVColorPickerDialog(Context context, int initialColor,
                                final OnColorSelectedListener listener) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        // The size is 200 density-independent pixels: on a density 2.0 screen the wheel is 400 by
        // 400 pixels and the preview strip 80 high.
        int size = (int) (200 * context.getResources().getDisplayMetrics().density);
        wheel = new ColorWheel(context);
        preview = new View(context);
        SeekBar value = new SeekBar(context);
        value.setMax(100);
        // Value 0..1 maps to progress 0..100, so 0.75 starts at 75. This is set before the
        // listener is attached, so update does not run before the preview exists.
        value.setProgress(Math.round(hsv[2] * 100));
        value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[2] = progress / 100f;
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(wheel, new LinearLayout.LayoutParams(size, size));
        layout.addView(value, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, size / 5));
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The colour is read from the array at click time, so it matches the last
                        // wheel touch and bar position.
                        listener.colorSelected(Color.HSVToColor(hsv));
                    }
                });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
        // Paints the preview with the initial colour; without this call the strip stays blank
        // until the first change.
        update();
    }

    private void update() {
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        wheel.invalidate();
    }

    /** Hue goes round the wheel (red to the right, counter-clockwise), saturation out from its centre. */
    private class ColorWheel extends View {
        private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap colors;

        ColorWheel(Context context) {
            super(context);
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(3);
        }

        private float radius() {
            return Math.min(getWidth(), getHeight()) / 2f;
        }

        private float hue(float dx, float dy) {
            // dy is negated because screen y grows downward. atan2 gives -180..180, and adding 360
            // then taking the modulo maps this to 0..360: a point straight above the centre (dx 0,
            // dy -10) gives 90.
            return (float) ((Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Rebuilds the wheel bitmap on every size change, with one HSV conversion per pixel
            // inside the circle. Pixels outside the circle stay 0, which is fully transparent.
            int d = Math.min(w, h);
            float r = d / 2f;
            int[] px = new int[d * d];
            float[] c = {0, 0, 1};
            for (int y = 0; y < d; y++) {
                for (int x = 0; x < d; x++) {
                    float dx = x + 0.5f - r, dy = y + 0.5f - r;
                    float dist = (float) Math.hypot(dx, dy);
                    if (dist <= r) {
                        c[0] = hue(dx, dy);
                        c[1] = dist / r;
                        px[y * d + x] = Color.HSVToColor(c);
                    }
                }
            }
            colors = d > 0 ? Bitmap.createBitmap(px, d, d, Bitmap.Config.ARGB_8888) : null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (colors != null) {
                canvas.drawBitmap(colors, 0, 0, null);
            }
            double angle = Math.toRadians(hsv[0]);
            float r = radius();
            // Reverses the touch mapping: the marker sits at saturation times radius along the hue
            // angle, with the sine subtracted because y is flipped.
            canvas.drawCircle(r + (float) Math.cos(angle) * r * hsv[1],
                    r - (float) Math.sin(angle) * r * hsv[1], r / 15, marker);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dx = event.getX() - radius(), dy = event.getY() - radius();
            hsv[0] = hue(dx, dy);
            // A touch outside the circle is capped at full saturation, so a drag past the edge
            // still picks the rim colour on that hue line.
            hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
            update();
            return true;
        }
    }
}
