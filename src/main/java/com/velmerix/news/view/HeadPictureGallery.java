/*
 * Turns a fling into one D-pad key press, so the gallery moves exactly one picture. It also
 * declines drags that are mostly vertical, so they never scroll it sideways.
 */
package com.velmerix.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The focus gallery at the top of the news list: a fling moves one picture, and a vertical drag
 * is left to the list so that it can be pulled down over the pictures.
 */
public class HeadPictureGallery extends Gallery {

	public HeadPictureGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// When the finger moves right (e2.getX() > e1.getX()), the gallery steps back to the
		// previous picture. super.onFling is never called, so no momentum scroll follows.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// For example, with distanceX 3 and distanceY 12 this returns false and the gallery stays
		// put.
		if (Math.abs(distanceY) > Math.abs(distanceX)) {
			return false;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
