/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. What BitmapUtils shows when a picture cannot be loaded.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {
	private Drawable loadFailedDrawable;

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
