/*
 * Holds the settings for one blur pass: radius, sampling factor, overlay colour and target width
 * and height, defaulting to radius 25, sampling 1 and transparent.
 */
package com.elrenia.shop.utils.blurry;

import android.graphics.Color;

/**
 * Controller for the blur algorithm
 */
public class BlurFactor {

	public static final int DEFAULT_RADIUS = 25;

	public static final int DEFAULT_SAMPLING = 1;

	public int radius = DEFAULT_RADIUS;

	public int sampling = DEFAULT_SAMPLING;

	public int color = Color.TRANSPARENT;

	public int width;

	public int height;
	
}
