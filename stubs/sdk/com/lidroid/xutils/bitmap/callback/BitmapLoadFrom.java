/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. Where a loaded picture came from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
