/*
 * Lays out one view per channel from an adapter inside a single LinearLayout that scrolls
 * sideways. A click marks only its own view selected and reports the position to the listener.
 * showArrows() compares the scroll position with the row's width after each layout and scroll.
 * Callers clear the row with notifyFrameLayout() before calling setAdapter again.
 */
package com.velmerix.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The channel bar: one view of the adapter a channel in a row that scrolls sideways. A tap
 * selects that channel; the two arrows show while there is more to scroll on their side.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	public interface OnNavigationItemClickListener {
		void click(int position);
	}

	/**
	 * This is the only child of the scroll view, and every channel view is added to it.
	 */
	private LinearLayout frameLayout;
	private OnNavigationItemClickListener listener;
	private ImageView preView, nextView;

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		frameLayout = new LinearLayout(context);
		addView(frameLayout);
	}

	public void setAdapter(BaseAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop index is copied into a final variable so each click listener keeps its own
			// position.
			final int position = i;
			// No convertView is passed, so each channel gets a new view.
			View item = adapter.getView(i, null, frameLayout);
			// Until the first tap, the first channel shows as selected.
			item.setSelected(i == 0);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Selection is exclusive: every view other than the tapped one is deselected.
					for (int j = 0; j < frameLayout.getChildCount(); j++) {
						frameLayout.getChildAt(j).setSelected(j == position);
					}
					if (listener != null) {
						listener.click(position);
					}
				}
			});
			frameLayout.addView(item);
		}
	}

	/** Drops the channel views, before setAdapter builds them anew. */
	public void notifyFrameLayout() {
		frameLayout.removeAllViews();
		scrollTo(0, 0);
	}

	public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
		this.listener = listener;
	}

	public void setImageView(ImageView pre, ImageView next) {
		preView = pre;
		nextView = next;
		showArrows();
	}

	private void showArrows() {
		// Arrows are only shown once both have been set.
		if (preView == null || nextView == null) {
			return;
		}
		int x = getScrollX();
		preView.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		// For example, a 480 px wide bar over a 900 px row shows the next arrow at scroll 0. At
		// scroll 420 it hides it, because 420 + 480 is not less than 900.
		nextView.setVisibility(x + getWidth() < frameLayout.getWidth() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout changes the widths that showArrows compares, so the arrows are checked again
		// here.
		showArrows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows();
	}

}
