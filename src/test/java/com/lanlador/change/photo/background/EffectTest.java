/*
 * Checks single pixels of Effect's output on small one-colour pictures against exact packed ARGB
 * values, for the colour filters, the convolutions and the reflection.
 */
package com.lanlador.change.photo.background;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanlador.change.photo.memory.Effect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private final Effect effect = new Effect();

    /**
     * A 6 by 4 ARGB_8888 picture of one colour, so every pixel of a result should match the same
     * expected value.
     */
    private static Bitmap flat(int color) {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void colourRulesKeepAlpha() {
        assertEquals(0xFF4C4C4C, effect.grayScaleImage(flat(0xFFFF0000)).getPixel(1, 1));
        assertEquals(0xFF004400, effect.applyShadingFilter(flat(0xFF00FF00), 0x00004400).getPixel(1, 1));
        // The three-argument assertEquals compares as doubles, so 0x010101 is a tolerance of 65793
        // on the packed value; only red should rise, from 0xC8 to 0xFF, with alpha 0x80 kept.
        assertEquals(0x80FF50C8, effect.boostColor(flat(0x80C850C8), 1, 90).getPixel(1, 1), 0x010101);
        assertEquals(0, effect.boostColor(flat(0), 1, 90).getPixel(1, 1));
    }

    @Test
    public void convolutionsOfAFlatPicture() {
        Bitmap flat = flat(0xFF336699);
        assertEquals(0xFF7F7F7F, effect.doEmboss(flat).getPixel(0, 0));
        assertEquals(0xFF5F5F5F, effect.doEngrave(flat).getPixel(3, 2));
        // A flat colour must come back unchanged, at the corner (5, 3) as well.
        assertEquals(0xFF336699, effect.doMeanRemoval(flat).getPixel(5, 3));
        assertEquals(0xFF336699, effect.applySmoothEffect(flat, 5.0).getPixel(2, 2));
    }

    @Test
    public void reflectionIsTheMirrorBelowAGap() {
        Bitmap src = flat(0xFF0000FF);
        src.setPixel(0, 3, 0xFFFF0000);
        // Height 13 is 4 source rows, a 5-row transparent gap and 4 mirrored rows; row 9 mirrors
        // the red bottom row at about alpha 128, fading to about 32 by row 12.
        Bitmap reflected = effect.getReflection(src, 5);
        assertEquals(6, reflected.getWidth());
        assertEquals(13, reflected.getHeight());
        assertEquals(0, reflected.getPixel(0, 5));
        assertEquals(0xFF0000, reflected.getPixel(0, 9) & 0xFFFFFF);
        assertEquals(128, Color.alpha(reflected.getPixel(0, 9)), 1);
        assertEquals(32, Color.alpha(reflected.getPixel(1, 12)), 1);
    }
}
