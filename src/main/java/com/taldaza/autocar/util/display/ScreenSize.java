package com.taldaza.autocar.util.display;

/** Screen size in pixels, set when the application starts. */
public final class ScreenSize {
	public static int width, height;
}
