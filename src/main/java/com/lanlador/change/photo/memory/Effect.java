/*
 * Filters take one of two paths. filter copies the pixels into an int array, runs a PixelFilter on
 * each pixel's red, green and blue, and puts the original alpha byte back; convolute applies a 3x3
 * kernel the same way. getReflection and highlightImage build their output directly. The shared
 * Random makes the flea and snow results differ on every call.
 */
package com.lanlador.change.photo.memory;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The filters of the effect spinner. Each returns a new bitmap, leaves its input untouched and
 * keeps every pixel's alpha, so the erased part of a cut-out stays transparent.
 */
public class Effect {
    private final Random random = new Random();

    /** Gives a pixel's new colour from its red, green and blue; its alpha is put back after. */
    private interface PixelFilter {
        int apply(int r, int g, int b);
    }

    private static int[] pixels(Bitmap src) {
        int[] px = new int[src.getWidth() * src.getHeight()];
        src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return px;
    }

    private static Bitmap filter(Bitmap src, PixelFilter filter) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // The & 0xffffff drops the opaque alpha that Color.rgb puts in the filter's result, so
            // the source alpha alone decides transparency.
            px[i] = (c & 0xff000000)
                    | (filter.apply(Color.red(c), Color.green(c), Color.blue(c)) & 0xffffff);
        }
        return Bitmap.createBitmap(px, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double v) {
        // Casting truncates, so 254.9 becomes 254; values outside 0..255 from kernels or the tint
        // are pinned to the ends.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    public Bitmap applyDarkFilter(Bitmap src) {
        return filter(src, (r, g, b) -> Color.rgb(r / 2, g / 2, b / 2));
    }

    public Bitmap applySaturationFilter(Bitmap src, final int level) {
        // One scratch array is reused for every pixel, since filter calls the lambda for one pixel
        // at a time.
        final float[] hsv = new float[3];
        return filter(src, (r, g, b) -> {
            Color.RGBToHSV(r, g, b, hsv);
            // level multiplies saturation, capped at 1: with level 2, a saturation of 0.3 becomes
            // 0.6 and 0.7 becomes 1.
            hsv[1] = Math.min(1f, hsv[1] * level);
            return Color.HSVToColor(hsv);
        });
    }

    public Bitmap grayScaleImage(Bitmap src) {
        return filter(src, (r, g, b) -> {
            int y = clamp(0.299 * r + 0.587 * g + 0.114 * b);
            return Color.rgb(y, y, y);
        });
    }

    public Bitmap applyFleaEffect(Bitmap src) {
        return filter(src, (r, g, b) -> {
            if (random.nextInt(8) != 0) {
                return Color.rgb(r, g, b);
            }
            int n = random.nextInt(256);
            return Color.rgb(n, n, n);
        });
    }

    /** The picture with its mirror image gap pixels below it, fading out downwards. */
    public Bitmap getReflection(Bitmap src, int gap) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] out = new int[w * (2 * h + gap)];
        System.arraycopy(px, 0, out, 0, px.length);
        for (int y = 0; y < h; y++) {
            // The fade factor falls from 128 on the row next to the gap towards 0 at the bottom.
            // With h 100, row 0 gets 128 and row 99 gets 1, so an opaque pixel's reflection is at
            // most about half opaque.
            int fade = 128 * (h - y) / h;
            for (int x = 0; x < w; x++) {
                int c = px[(h - 1 - y) * w + x];
                out[(h + gap + y) * w + x] = ((c >>> 24) * fade / 255) << 24 | (c & 0xffffff);
            }
        }
        return Bitmap.createBitmap(out, w, 2 * h + gap, Bitmap.Config.ARGB_8888);
    }

    public Bitmap applyShadingFilter(Bitmap src, final int shadingColor) {
        // The AND keeps only the bits set in shadingColor: with 0xFF00FF00, only green survives.
        return filter(src, (r, g, b) -> Color.rgb(r, g, b) & shadingColor);
    }

    /** Turns the colour difference signals around the luminance axis by degree degrees. */
    public Bitmap applyTintEffect(Bitmap src, int degree) {
        double angle = Math.toRadians(degree);
        final double s = Math.sin(angle), c = Math.cos(angle);
        return filter(src, (r, g, b) -> {
            // ry, by and y are R-Y, B-Y and luminance with weights in percent. Rotating (ry, by)
            // and rebuilding G-Y from them keeps the brightness while the hue turns. At degree 0
            // the pixel comes back unchanged, apart from truncation.
            double ry = (70 * r - 59 * g - 11 * b) / 100.0;
            double by = (-30 * r - 59 * g + 89 * b) / 100.0;
            double y = (30 * r + 59 * g + 11 * b) / 100.0;
            double ryy = s * by + c * ry;
            double byy = c * by - s * ry;
            double gyy = (-51 * ryy - 19 * byy) / 100.0;
            return Color.rgb(clamp(y + ryy), clamp(y + gyy), clamp(y + byy));
        });
    }

    /** The picture over a soft glow of its own outline. */
    public Bitmap highlightImage(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint blur = new Paint();
        blur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        int[] offset = new int[2];
        // Returns the alpha mask blurred by radius 15, and fills offset with where its top-left
        // corner must be drawn, because the blur spreads past the picture's edges.
        Bitmap outline = src.extractAlpha(blur, offset);
        Paint glow = new Paint();
        glow.setColor(0xFFFFEB3B);
        canvas.drawBitmap(outline, offset[0], offset[1], glow);
        canvas.drawBitmap(src, 0, 0, null);
        return out;
    }

    public Bitmap doMeanRemoval(Bitmap src) {
        // The kernel sums to 1, so flat areas keep their colour while edges are sharpened.
        return convolute(src, new double[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 1, 0);
    }

    public Bitmap applySmoothEffect(Bitmap src, double value) {
        // Dividing by the kernel sum value+8 leaves a flat area unchanged; value 1 gives a plain
        // 3x3 average.
        return convolute(src, new double[]{1, 1, 1, 1, value, 1, 1, 1, 1}, value + 8, 0);
    }

    public Bitmap doEmboss(Bitmap src) {
        // The kernel sums to 0, so flat areas land at the offset 127, mid grey, and edges go above
        // or below it.
        return convolute(src, new double[]{-1, 0, -1, 0, 4, 0, -1, 0, -1}, 1, 127);
    }

    public Bitmap doEngrave(Bitmap src) {
        return convolute(src, new double[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 1, 95);
    }

    /**
     * Each colour becomes the 3x3 matrix's weighted sum of its neighbours (edge pixels repeated),
     * divided by factor, plus offset.
     */
    private static Bitmap convolute(Bitmap src, double[] matrix, double factor, int offset) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src);
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k/3-1 and k%3-1 give row and column offsets of -1..1, and clamping repeats
                    // the border pixels.
                    int ny = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
                    int nx = Math.min(w - 1, Math.max(0, x + k % 3 - 1));
                    int c = px[ny * w + nx];
                    r += matrix[k] * Color.red(c);
                    g += matrix[k] * Color.green(c);
                    b += matrix[k] * Color.blue(c);
                }
                out[y * w + x] = (px[y * w + x] & 0xff000000)
                        | clamp(r / factor + offset) << 16
                        | clamp(g / factor + offset) << 8
                        | clamp(b / factor + offset);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public Bitmap applyHueFilterEffect(Bitmap src, final int level) {
        final float[] hsv = new float[3];
        return filter(src, (r, g, b) -> {
            Color.RGBToHSV(r, g, b, hsv);
            // Shifts hue by level degrees; with a non-negative level, the modulo wraps 350 plus 20
            // round to 10.
            hsv[0] = (hsv[0] + level) % 360;
            return Color.HSVToColor(hsv);
        });
    }

    public Bitmap applySnowFallingEffect(Bitmap src) {
        return filter(src, (r, g, b) ->
                r + g + b > 384 && random.nextInt(10) == 0 ? Color.WHITE : Color.rgb(r, g, b));
    }

    /** Raises one channel (1 red, 2 green, 3 blue) by percent percent, capped at full. */
    public Bitmap boostColor(Bitmap src, final int type, float percent) {
        // percent 50 gives a factor of 1.5, so a red of 200 becomes 300 and is clamped to 255. A
        // type other than 1 to 3 leaves every pixel as it was.
        final double f = 1 + percent / 100.0;
        return filter(src, (r, g, b) -> Color.rgb(
                type == 1 ? clamp(r * f) : r,
                type == 2 ? clamp(g * f) : g,
                type == 3 ? clamp(b * f) : b));
    }
}
