/*
 * Pulling moves this whole layout's scroll position rather than its children: a negative scrollY
 * brings the header into view and a positive one brings the footer up. onInterceptTouchEvent takes
 * events from the content once isRefreshViewScroll sees a vertical pull at the content's edge.
 * onTouchEvent then scrolls by half the finger movement and drives separate header and footer
 * states through updateHeader and updateFooter. On release, a state of RELEASE_TO_REFRESH leads to
 * headerRefreshing or footerRefreshing, which hold the view at that height and notify the
 * listener; any other state animates back to 0 through the Scroller stepped in computeScroll.
 * While either side is refreshing, no new pull starts until the matching complete method resets
 * the state.
 */
package com.fenvirex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenvirex.goldensunshine_b.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的容器（竖直 LinearLayout）。头部 refresh_header 放在唯一的内容子视图
 * （ListView/GridView/ScrollView）之上，底部 refresh_footer 放在其下，平时都在可见区域之外。
 * 内容在顶部时下拉超过头部高度后松手，触发 OnHeaderRefreshListener；内容在底部时上拉超过底部高度后松手，
 * 触发 OnFooterRefreshListener。刷新结束后由调用者调用 on*RefreshComplete() 收起。
 * 用于布局文件（底部在 onFinishInflate 中加入），内容子视图的高度应为 match_parent。
 */
public class PullToRefreshView extends LinearLayout {

	/** 头部/底部状态：空闲或正在拖动但未到刷新位置 */
	public static final int PULL_TO_REFRESH = 2;
	/** 头部/底部状态：已拖过刷新位置，松手即刷新 */
	public static final int RELEASE_TO_REFRESH = 3;
	/** 头部/底部状态：正在刷新，调用者据此判断是否要调用 on*RefreshComplete() */
	public static final int REFRESHING = 4;

	/** 拖动方向 */
	private static final int PULL_NONE = 0;
	/**
	 * Direction values stored in mPullState. They are separate from the header and footer state
	 * constants even where the numbers coincide.
	 */
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;

	/** 视图移动距离与手指移动距离之比，拖动时有阻尼感 */
	private static final float PULL_RATIO = 0.5f;
	/**
	 * Milliseconds for each settle or return animation.
	 */
	private static final int SCROLL_DURATION = 300;

	private View mHeaderView;
	private View mFooterView;
	/** 被拖动的内容：AdapterView、ScrollView 或其它视图 */
	private View mContentView;

	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ImageView mFooterImageView;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;

	/**
	 * Natural heights measured in init. They set both the size of each view and the pull distance
	 * needed to reach RELEASE_TO_REFRESH.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Set once a pull is recognised and cleared on down and on release. It decides whether moves
	 * go to the header or the footer.
	 */
	private int mPullState = PULL_NONE;

	/** cancelFooterRefresh() 后为 false：不能上拉，底部隐藏 */
	private boolean mFooterEnabled = true;
	/** pasueFooterRefresh() 后为 true：可以上拉，但只显示“没有更多”，不触发加载 */
	private boolean mFooterPaused = false;

	private float mDownX;
	/**
	 * Raw screen Y of the last handled point; every move is measured from it.
	 */
	private float mLastMotionY;
	private int mTouchSlop;
	private Scroller mScroller;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 头部在构造时加入（位于 XML 子视图之前），底部在 onFinishInflate 中加入（位于其后）。
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// Turns the arrow half a circle around its center over 250 ms. fillAfter keeps it turned
		// after the animation ends, and the reverse animation turns it back.
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		// Measured before being attached, so this is the layout's natural height.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mHeaderViewHeight);
		// 负的上边距让头部位于本视图上边界之外，内容从 0 开始
		headerParams.topMargin = -mHeaderViewHeight;
		// Added during construction, so it comes before every child that inflation adds from XML.
		addView(mHeaderView, headerParams);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		// Only measured here; it is attached in addFooterView once the XML children exist.
		mFooterViewHeight = measureHeight(mFooterView);
	}

	private int measureHeight(View view) {
		// UNSPECIFIED on both axes lets the view report its wrap-content size with no parent
		// limit.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children have been added, so the footer lands after them.
		addFooterView();
	}

	/**
	 * 把底部加在所有子视图之后，并找出内容视图。内容按 layout_weight 分配高度时改为 match_parent，
	 * 否则底部会占去内容的一部分高度而一直可见。
	 */
	private void addFooterView() {
		// Guards against adding the footer twice.
		if (mFooterView.getParent() != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView) {
				continue;
			}
			// The first non-header child is picked, then replaced by a later AdapterView or
			// ScrollView if the current pick is neither. With a TextView followed by a ListView,
			// for example, the ListView becomes the content. Once an AdapterView or ScrollView is
			// chosen, it stays.
			if (mContentView == null || (!(mContentView instanceof AdapterView)
					&& !(mContentView instanceof ScrollView)
					&& (child instanceof AdapterView || child instanceof ScrollView))) {
				mContentView = child;
			}
		}
		if (mContentView != null) {
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			// A weighted child with zero height is switched to match_parent so it fills the full
			// height and pushes the footer below the visible area.
			if (lp.height == 0 && lp.weight > 0) {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.weight = 0;
			}
		}
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mFooterViewHeight));
		// Keeps the footer hidden if cancelFooterRefresh() was called before inflation finished.
		mFooterView.setVisibility(mFooterEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen coordinates are used here and in onTouchEvent, so both handlers measure
		// movement on the same basis.
		float y = e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getRawX();
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Until interception, mLastMotionY stays at the down point, so deltaY is the total
			// vertical movement of the gesture so far.
			float deltaY = y - mLastMotionY;
			float deltaX = e.getRawX() - mDownX;
			if (isRefreshViewScroll(deltaX, deltaY)) {
				// 从截获处开始计算拖动距离
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 是否开始由本视图处理拖动：竖直移动超过 touchSlop，且内容在顶部时向下拉，或内容在底部时向上拉。
	 */
	private boolean isRefreshViewScroll(float deltaX, float deltaY) {
		// No new pull starts while either side is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		// With a touch slop of 16 px, for example, a move of 20 px down and 5 px across passes,
		// while 20 px down and 30 px across does not.
		if (Math.abs(deltaY) < mTouchSlop || Math.abs(deltaY) < Math.abs(deltaX)) {
			return false;
		}
		// Pulling down needs only the content at its top; pulling up also needs the footer
		// enabled.
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mFooterEnabled && isContentAtBottom()) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			View first = adapterView.getChildAt(0);
			// An adapter view with no children counts as being at the top.
			if (first == null) {
				return true;
			}
			// At the top when the first visible item is position 0 and it is not scrolled above
			// the top padding.
			return adapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= adapterView.getPaddingTop();
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		// Any other view counts as at the top when it cannot scroll further up. With no content
		// view, a pull down is always allowed.
		return mContentView == null || !mContentView.canScrollVertically(-1);
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			int childCount = adapterView.getChildCount();
			// An empty adapter view also counts as at the bottom, so pulling up on an empty list
			// can start a load.
			if (childCount == 0) {
				return true;
			}
			View last = adapterView.getChildAt(childCount - 1);
			// At the bottom when the last adapter item is visible and its bottom edge lies within
			// the bottom padding.
			return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// A 2000 px child in an 800 px ScrollView, for example, is at the bottom once scrollY
			// reaches 1200, since 2000 <= 800 + 1200.
			return child == null
					|| child.getMeasuredHeight() <= mContentView.getHeight() + mContentView.getScrollY();
		}
		return mContentView == null || !mContentView.canScrollVertically(1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接收按下事件时才会到这里
			mDownX = event.getRawX();
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - mLastMotionY;
			// If the pull was not recognised during interception, for example because no child
			// took the down event, it is detected here; moves are ignored until then.
			if (mPullState == PULL_NONE) {
				if (!isRefreshViewScroll(event.getRawX() - mDownX, deltaY)) {
					return true;
				}
			}
			mLastMotionY = y;
			// Stops any running settle animation so the finger takes over from the current
			// position.
			mScroller.forceFinished(true);
			if (mPullState == PULL_DOWN_STATE) {
				// The view moves half the finger distance: from scrollY 0, a 40 px pull down gives
				// -20 and a header distance of 20. The clamp keeps a pull-down from scrolling past
				// rest toward the footer.
				int scroll = Math.min(0, (int) (getScrollY() - deltaY * PULL_RATIO));
				scrollTo(0, scroll);
				updateHeader(-scroll);
			} else if (mPullState == PULL_UP_STATE) {
				// Works the same way for pulling up, clamped at 0 so it never reveals the header.
				int scroll = Math.max(0, (int) (getScrollY() - deltaY * PULL_RATIO));
				scrollTo(0, scroll);
				updateFooter(scroll);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					// Released beyond the header height: the header stays open and refreshing
					// starts.
					headerRefreshing();
				} else {
					// Released short of it: the view animates back to rest.
					smoothScrollTo(0);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					smoothScrollTo(0);
				}
			}
			// Reset so the next gesture must be recognised again.
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 按下拉距离切换“下拉刷新”/“松开刷新”，箭头随之翻转。
	 */
	private void updateHeader(int distance) {
		if (mHeaderState == REFRESHING) {
			return;
		}
		// The state changes only when the distance crosses the height, so each flip animation
		// starts once per crossing rather than on every move.
		if (distance >= mHeaderViewHeight && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderState = RELEASE_TO_REFRESH;
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
		} else if (distance < mHeaderViewHeight && mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderState = PULL_TO_REFRESH;
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
		}
	}

	/**
	 * 同 updateHeader；暂停时底部只显示“没有更多”，不会进入松开刷新状态。
	 */
	private void updateFooter(int distance) {
		// While paused, the footer stays in PULL_TO_REFRESH, so a release only springs back.
		if (mFooterState == REFRESHING || mFooterPaused) {
			return;
		}
		if (distance >= mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterState = RELEASE_TO_REFRESH;
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mFlipAnimation);
		} else if (distance < mFooterViewHeight && mFooterState == RELEASE_TO_REFRESH) {
			mFooterState = PULL_TO_REFRESH;
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Scrolls to exactly the header height, so the header stays fully shown while refreshing.
		smoothScrollTo(-mHeaderViewHeight);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// The listener is called after the state is set, so a caller checking getHeaderState()
		// inside it sees REFRESHING.
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		smoothScrollTo(mFooterViewHeight);
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 显示正在刷新的头部并通知 OnHeaderRefreshListener（界面首次加载数据时调用）。
	 */
	public void startHeaderRefresh() {
		// Avoids notifying the listener twice for one refresh.
		if (mHeaderState == REFRESHING) {
			return;
		}
		headerRefreshing();
	}

	/**
	 * 头部刷新结束：恢复为下拉状态，记下更新时间，收起头部。
	 */
	public void onHeaderRefreshComplete() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderUpdateTextView.setText("最近更新："
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		// Scrolls back only if the header is still showing, leaving a pull in the other direction
		// untouched.
		if (getScrollY() < 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 底部加载结束：恢复为上拉状态（暂停时显示“没有更多”），收起底部。
	 */
	public void onFooterRefreshComplete() {
		mFooterState = PULL_TO_REFRESH;
		resetFooterViews();
		// As with the header, scrolls back only when the footer is showing.
		if (getScrollY() > 0) {
			smoothScrollTo(0);
		}
	}

	private void resetFooterViews() {
		mFooterImageView.clearAnimation();
		mFooterProgressBar.setVisibility(View.GONE);
		// A paused footer shows the no-more text without an arrow.
		if (mFooterPaused) {
			mFooterImageView.setVisibility(View.GONE);
			mFooterTextView.setText("没有更多内容了");
		} else {
			mFooterImageView.setVisibility(View.VISIBLE);
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		}
	}

	/**
	 * 关闭上拉加载：底部隐藏，上拉不再有反应。
	 */
	public void cancelFooterRefresh() {
		mFooterEnabled = false;
		mFooterView.setVisibility(View.GONE);
		// Resets the footer state and scrolls back if the footer was showing, so a running load
		// also ends.
		onFooterRefreshComplete();
	}

	/**
	 * 恢复上拉加载（取消 cancelFooterRefresh() 或 pasueFooterRefresh() 的效果）。
	 */
	public void restartFooterRefresh() {
		mFooterEnabled = true;
		mFooterPaused = false;
		mFooterView.setVisibility(View.VISIBLE);
		// During a running load the views are left alone; onFooterRefreshComplete resets them
		// later.
		if (mFooterState != REFRESHING) {
			resetFooterViews();
		}
	}

	/**
	 * 暂停上拉加载（没有更多数据时）：仍可上拉，但底部只显示“没有更多”，松手不触发加载。
	 */
	public void pasueFooterRefresh() {
		mFooterPaused = true;
		// A pull already past the threshold is downgraded, so releasing it will not start a load.
		if (mFooterState == RELEASE_TO_REFRESH) {
			mFooterState = PULL_TO_REFRESH;
		}
		if (mFooterState != REFRESHING) {
			resetFooterViews();
		}
	}

	/**
	 * Callers compare these values with REFRESHING, RELEASE_TO_REFRESH or PULL_TO_REFRESH.
	 */
	public int getHeaderState() {
		return mHeaderState;
	}

	public int getFooterState() {
		return mFooterState;
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		// Starts from the current scrollY, so a call made mid-animation continues smoothly toward
		// the new target.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Requests another frame until the Scroller finishes.
			postInvalidate();
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉到位松手（或 startHeaderRefresh()）时回调。
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉到位松手时回调。
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
