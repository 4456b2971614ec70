/*
 * Handles the touch events of a paging gallery. A pinch sets scale, one finger then moves
 * panX/panY, and apply() turns both into an image matrix on the selected page's picture. zoomed
 * holds that picture between events, and reset() restores it to fit. handled marks a gesture that
 * zoomed or panned, so its final up is turned into a cancel instead of a tap. The fields persist
 * across events, so each gesture builds on the last one's state.
 */
package com.velmerix.news.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velmerix.news.R;

/**
 * The pages of a picture set: a fling turns one page, two fingers zoom the shown picture (up to
 * four times) and one finger moves a zoomed picture about.
 */
public class MyGallery extends Gallery {

	/**
	 * The picture that currently carries a zoom matrix. It is null while nothing is zoomed.
	 */
	private ImageView zoomed;
	/**
	 * scale stays within 1 to 4. startScale and startDist are taken when the second finger lands.
	 * panX/panY is the offset from centred. lastX/lastY is the last finger position.
	 */
	private float scale = 1f, startScale, startDist, panX, panY, lastX, lastY;
	/**
	 * pinching is true only while two fingers started far enough apart. handled is true once the
	 * gesture did more than a tap.
	 */
	private boolean pinching, handled;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View page = getSelectedView();
		ImageView iv = page == null ? null : (ImageView) page.findViewById(R.id.gallery_content_id);
		// If the gallery has turned to another page since the zoom, the old picture is put back to
		// fit before this event is used.
		if (zoomed != null && zoomed != iv) {
			reset();
		}
		int i = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts unhandled.
			handled = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger always marks the gesture, and returning true keeps the Gallery from
			// seeing it.
			handled = true;
			if (iv != null && iv.getDrawable() != null && event.getPointerCount() == 2) {
				startDist = spacing(event);
				startScale = scale;
				// Requiring more than 10 px keeps startDist from being near zero when it divides
				// the new spacing.
				pinching = startDist > 10f;
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			pinching = false;
			// scale is clamped to at least 1, so this means the pinch ended unzoomed.
			if (scale <= 1f) {
				reset();
			}
			// the finger left on the screen goes on moving the picture
			int rest = i == 0 ? 1 : 0;
			// With two fingers, if the one at index 0 lifts, the finger at index 1 is the one
			// still down.
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pinching && event.getPointerCount() > 1) {
				// For example, with startScale 1 and startDist 100, fingers 250 apart give 2.5,
				// and 500 apart is clamped to 4.
				scale = Math.max(1f, Math.min(4f, startScale * spacing(event) / startDist));
				zoomed = iv;
				apply();
				return true;
			}
			// One finger on a zoomed picture pans it by the move since the last event, instead of
			// scrolling the gallery.
			if (zoomed != null && event.getPointerCount() == 1) {
				handled = true;
				panX += event.getX() - lastX;
				panY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				apply();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (handled) {
				// a pinch or a move of the picture is no tap on the page
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		// This is recorded even for events passed on, so a pan that follows starts from here
		// instead of jumping.
		lastX = event.getX();
		lastY = event.getY();
		return super.onTouchEvent(event);
	}

	private void apply() {
		Drawable d = zoomed.getDrawable();
		int vw = zoomed.getWidth(), vh = zoomed.getHeight();
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		// s is the fit-centre scale times the zoom. For example, a 400x300 view with an 800x400
		// picture gives min(0.5, 0.75) = 0.5, so scale 2 gives s = 1.
		float s = Math.min((float) vw / dw, (float) vh / dh) * scale;
		// The pan limit is half the overflow. In the example, maxX is (800 - 400) / 2 = 200 and
		// maxY is (400 - 300) / 2 = 50, so an edge never leaves the view's border.
		float maxX = Math.max(0f, (dw * s - vw) / 2), maxY = Math.max(0f, (dh * s - vh) / 2);
		panX = Math.max(-maxX, Math.min(maxX, panX));
		panY = Math.max(-maxY, Math.min(maxY, panY));
		Matrix m = new Matrix();
		m.setScale(s, s);
		// Centring puts the picture at -200 in the example, so panX 200 brings its left edge to
		// the view's left edge.
		m.postTranslate((vw - dw * s) / 2 + panX, (vh - dh * s) / 2 + panY);
		zoomed.setScaleType(ImageView.ScaleType.MATRIX);
		zoomed.setImageMatrix(m);
	}

	private void reset() {
		if (zoomed != null) {
			zoomed.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		zoomed = null;
		scale = 1f;
		panX = panY = 0f;
	}

	/**
	 * The distance between the first two pointers. Callers only use it with at least two pointers
	 * down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

}
