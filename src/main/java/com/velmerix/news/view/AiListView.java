/*
 * A ListView whose header carries a pull-to-refresh bar above a picture gallery, and whose footer
 * loads more on tap. Touch events drive a state machine (DONE, PULL, RELEASE, REFRESHING) that
 * sizes the bar and updates the arrow, spinner and hint. Releasing past the bar's layout height
 * calls onRefresh. Both refresh and load-more stay active until the owner calls notifyDidRefresh,
 * which resets the bar and the footer.
 */
package com.velmerix.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmerix.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The news list: its header holds the pull-down refresh bar over the focus gallery with its title
 * and dots; its footer loads the next page when tapped.
 */
public class AiListView extends ListView {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	// the bar opens by half the distance the finger moves
	private static final int RATIO = 2;

	private View refreshLayout, footContent;
	private ImageView arrow;
	private ProgressBar progressBar, footProgress;
	private TextView tips, lastUpdated, footHint;
	private HeadPictureGallery gallery;
	private OnPullDownListener listener;
	/**
	 * refreshHeight is the bar's layout height from XML, read once and used as the release
	 * threshold; startY is where the current pull is measured from.
	 */
	private int state = DONE, refreshHeight, startY;
	/**
	 * Blocks repeated footer taps until notifyDidRefresh clears it.
	 */
	private boolean loading;

	public AiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		LayoutInflater inflater = LayoutInflater.from(context);
		View head = inflater.inflate(R.layout.index_head, this, false);
		refreshLayout = head.findViewById(R.id.head_refreshLayout);
		arrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		gallery = (HeadPictureGallery) head.findViewById(R.id.head_picturegallery);
		// Read before setState(DONE) shrinks the bar to 0, so the full XML height is kept.
		refreshHeight = refreshLayout.getLayoutParams().height;
		setState(DONE);
		addHeaderView(head, null, false);

		View foot = inflater.inflate(R.layout.comm_footer, this, false);
		footContent = foot.findViewById(R.id.xlistview_footer_content);
		footProgress = (ProgressBar) foot.findViewById(R.id.xlistview_footer_progressbar);
		footHint = (TextView) foot.findViewById(R.id.xlistview_footer_hint_textview);
		footContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footProgress.setVisibility(View.VISIBLE);
					footHint.setText(R.string.xlistview_header_hint_loading);
					listener.onLoadMore();
				}
			}
		});
		addFooterView(foot, null, false);
		// The footer content stays hidden until showFoot is called.
		hidFoot();
	}

	public HeadPictureGallery getGallaery() {
		return gallery;
	}

	public void setPullListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	public void showFoot() {
		footContent.setVisibility(View.VISIBLE);
	}

	public void hidFoot() {
		footContent.setVisibility(View.GONE);
	}

	/** Ends a refresh and a page load; true also stamps the time of the update. */
	public void notifyDidRefresh(boolean updated) {
		setState(DONE);
		loading = false;
		footProgress.setVisibility(View.GONE);
		footHint.setText(R.string.xlistview_footer_hint_normal);
		if (updated) {
			lastUpdated.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is recorded here because a child can consume ACTION_DOWN, and then
			// onTouchEvent never sees it.
			startY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			// The list is at its top only when the first row is visible and not scrolled up; an
			// empty list also counts as at its top.
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			if (state == DONE && (!atTop || y <= startY)) {
				// the pull is measured from where the list reached its top
				startY = y;
				break;
			}
			// Takes half the finger travel; e.g. with refreshHeight 80, a 100 px pull gives 50 and
			// PULL, while a 200 px pull gives 100 and RELEASE.
			int h = (y - startY) / RATIO;
			// Dragging back above startY gives h <= 0, which returns to DONE and collapses the
			// bar.
			setState(h <= 0 ? DONE : h >= refreshHeight ? RELEASE : PULL);
			setBarHeight(Math.max(h, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				// REFRESHING fixes the bar at full height, and moves are ignored until
				// notifyDidRefresh.
				setState(REFRESHING);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow flips once the pull is far enough to release.
		arrow.setRotation(state == RELEASE ? 180 : 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(state == RELEASE ? R.string.xlistview_header_hint_ready
				: state == REFRESHING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
		// PULL and RELEASE leave the height to the touch handler; only DONE and REFRESHING set it
		// here.
		if (state == DONE) {
			setBarHeight(0);
		} else if (state == REFRESHING) {
			setBarHeight(refreshHeight);
		}
	}

	private void setBarHeight(int height) {
		ViewGroup.LayoutParams lp = refreshLayout.getLayoutParams();
		lp.height = height;
		refreshLayout.setLayoutParams(lp);
	}

}
