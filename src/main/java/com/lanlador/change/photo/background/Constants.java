/*
 * Holds the option lists for the two spinners in MainActivity and the scale types they select.
 * i_val and st are read at the same index, so their order and length must match.
 */
package com.lanlador.change.photo.background;

import android.widget.ImageView;

public class Constants {
	public static final String file1 = "file1";
	public static final String file2 = "file2";

	public static final String[] i_val = { "center", "centerCrop",
			"centerInside", "fitCenter", "fitStart", "fitEnd", "fitXY" };

	/**
	 * Each position here selects the case with the same number in MainActivity.eff, from 0 for
	 * Original to 15 for boostColor.
	 */
	public static final String[] effect = { "Original", "Dark", "Saturation",
			"GrayScale", "Flea", "Refelection", "Shading", "Tint",
			"Highlight", "MeanRemoval", "Smooth", "Emboss", "Engrave", "Hue",
			"SnowFalling", "boostColor" };

	public static final ImageView.ScaleType st[] = {
			ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
			ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_CENTER,
			ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_END,
			ImageView.ScaleType.FIT_XY };
}
