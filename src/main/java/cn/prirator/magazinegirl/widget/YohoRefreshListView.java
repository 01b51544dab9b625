/*
 * Turns a vertical drag that begins at the list top into pull-to-refresh. onTouchEvent converts
 * finger travel into top padding on the header and picks PULL_TO_REFRESH or RELEASE_TO_REFRESH;
 * lifting the finger in the release state moves to REFRESHING and calls the listener. The owner
 * must call onRefreshComplete to hide the header again. setState is the only place that changes
 * the header's arrow, spinner, text and padding. While REFRESHING, or with refreshing turned off,
 * touches go straight to ListView.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prirator.magazinegirl.R;

/** 下拉刷新列表：第 0 行是刷新头（R.layout.refreshlist_head），数据从第 1 行开始 */
public class YohoRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与刷新头露出距离之比 */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;
	private int mHeadHeight;
	private int mState = DONE;
	private int mStartY;
	/** 本次触摸是否从列表顶端开始记录 */
	private boolean mIsRecored;
	private boolean mIsRefreshable = true;
	private OnRefreshListener mRefreshListener;

	public YohoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.refreshlist_head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured once with unspecified specs, so the header's natural height is known before any
		// layout; mHeadHeight sets both the hidden padding and the release threshold.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Added as a header that cannot be selected and carries no data, so adapter positions
		// shift by one.
		addHeaderView(mHeadView, null, false);

		// The arrow turns a half turn about its centre when the pull passes the threshold, and
		// fillAfter keeps it turned until the reverse animation or clearAnimation.
		mAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
		// Starts with the header hidden by a top padding of -mHeadHeight.
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setIsRefreshable(boolean isRefreshable) {
		mIsRefreshable = isRefreshable;
	}

	/** 刷新结束：收起刷新头并记录更新时间 */
	public void onRefreshComplete() {
		mLastUpdatedTextView.setText(DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()));
		// Leaving REFRESHING is what lets onTouchEvent react to drags again.
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Skipped events still reach ListView below, so ordinary scrolling keeps working.
		if (mIsRefreshable && mState != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only if the first row is showing when the finger goes down.
				mIsRecored = getFirstVisiblePosition() == 0;
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts counting once scrolling brings row 0 into
				// view, measured from that point so the header does not jump out.
				if (!mIsRecored && getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = y;
				}
				if (mIsRecored) {
					// E.g. header height 60: a 240 px drag gives offset 80, which is
					// RELEASE_TO_REFRESH with padding 20; a 90 px drag gives offset 30, which is
					// PULL_TO_REFRESH with padding -30, so half the header is showing.
					int offset = (y - mStartY) / RATIO;
					if (offset > 0) {
						setState(offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						setHeadPadding(offset - mHeadHeight);
						// Holds row 0 at the top while the padding grows, so the list does not
						// scroll instead.
						setSelection(0);
					} else if (mState != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				// The next gesture must qualify again at touch down.
				mIsRecored = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(),
				mHeadView.getPaddingBottom());
	}

	/**
	 * Called on every move event, often with an unchanged state, so each animation starts only on
	 * a real transition.
	 */
	private void setState(int state) {
		int oldState = mState;
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			if (oldState != RELEASE_TO_REFRESH) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mAnimation);
			}
			mTipsTextView.setText(R.string.releasetorefresh);
			break;
		case PULL_TO_REFRESH:
			// The arrow turns back only when coming from the release state; going into a pull from
			// DONE leaves it as it is.
			if (oldState == RELEASE_TO_REFRESH) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mReverseAnimation);
			}
			mTipsTextView.setText(R.string.droptorefresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header at its measured height while loading.
			setHeadPadding(0);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.loading);
			break;
		case DONE:
			setHeadPadding(-mHeadHeight);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.droptorefresh);
			break;
		}
	}
}
