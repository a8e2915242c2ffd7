/*
 * Treats a packed color as light when its weighted brightness, the square root of the squared red,
 * green and blue values weighted 0.241, 0.691 and 0.068, is above 130.
 */
package com.dorbevio.vendor.ui.util.MaterialDesigns;

import android.graphics.Color;

public class Colors {
	public static boolean isLight(int color)
	{
		return Math.sqrt(
				Color.red(color) * Color.red(color) * 0.241 +
						Color.green(color) * Color.green(color) * 0.691 +
						Color.blue(color) * Color.blue(color) * 0.068) > 130;
	}
}
