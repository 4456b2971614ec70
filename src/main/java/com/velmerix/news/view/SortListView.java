/*
 * Starts a drag in onInterceptTouchEvent when a down lands within the grabber's horizontal span,
 * and snapshots the row into a bitmap. From then on onTouchEvent moves that bitmap, which
 * dispatchDraw paints over the children, and scrolls near the edges. On release or cancel,
 * stopDrag() clears the state. dragPos is the only flag for a drag in progress, so every path that
 * ends a drag must go through stopDrag.
 */
package com.velmerix.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velmerix.news.R;

/**
 * A list whose rows are dragged to a new place by their grabber (R.id.channel_item_iv, hidden on
 * rows that stay put). The dragged row follows the finger; on release the DropListener is told
 * the old and the new position.
 */
public class SortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * The adapter position of the dragged row, or INVALID_POSITION when no drag is in progress.
	 */
	private int dragPos = INVALID_POSITION;
	/**
	 * dragY is the finger's y. offsetY is where the finger grabbed the row, measured from the
	 * row's top.
	 */
	private int dragY, offsetY;
	private Bitmap dragBitmap;
	private final Paint paint = new Paint();

	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 160 out of 255 makes the dragged row translucent.
		paint.setAlpha(160);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				// Child views are indexed from the first visible row, not from the adapter's
				// start.
				View row = getChildAt(pos - getFirstVisiblePosition());
				View grabber = row.findViewById(R.id.channel_item_iv);
				// Without a visible grabber the rect stays empty (left = right = 0), so the x test
				// below always fails and no drag starts.
				Rect r = new Rect();
				if (grabber != null && grabber.getVisibility() == View.VISIBLE) {
					grabber.getDrawingRect(r);
					offsetDescendantRectToMyCoords(grabber, r);
				}
				if (x >= r.left && x < r.right) {
					dragPos = pos;
					// offsetY keeps the grab point under the finger, so the row does not jump to
					// the finger's y.
					offsetY = y - row.getTop();
					dragY = y;
					dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
					row.draw(new Canvas(dragBitmap));
					// Intercepting sends the rest of the gesture to onTouchEvent instead of the
					// row.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = y;
			// near the top or the bottom edge the list scrolls on under the row
			if (y < getHeight() / 6) {
				scrollListBy(-getHeight() / 30);
			} else if (y > getHeight() * 5 / 6) {
				scrollListBy(getHeight() / 30);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The target row is found under the list's horizontal centre at the release height.
			int to = pointToPosition(getWidth() / 2, y);
			if (to == INVALID_POSITION) {
				// A release outside any row drops above the first visible row if it is above the
				// first child, and otherwise at the last position.
				to = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getCount() - 1;
			}
			// The source position is saved before stopDrag resets dragPos.
			int from = dragPos;
			stopDrag();
			if (to != from) {
				dropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// While a drag runs, every event is consumed and none reaches the ListView.
		return true;
	}

	private void stopDrag() {
		dragPos = INVALID_POSITION;
		dragBitmap = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// The row is drawn after the children so it floats above them, with its top at dragY -
			// offsetY.
			canvas.drawBitmap(dragBitmap, 0, dragY - offsetY, paint);
		}
	}

}
