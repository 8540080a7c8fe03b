package com.zaldano.dreamfishseasons.spinforfree;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.zaldano.dreamfishseasons.spinforfree.SpinForFreePopup.SpinForFreeScrollListener;

/**
 * A list laid out from left to right, scrolled by dragging and flinging: the reel of the spin
 * for free popup. Only the visible rows are children. The scroll position is absolute
 * (0 = first row at the left edge); leftViewIndex is the row that went off the left edge last
 * (the first visible row is leftViewIndex + 1) and rightViewIndex the next row to come in on the
 * right. The scroll listener hears when a fling starts and when scrolling stops.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/** Duration of a scroll of one whole reel cycle in scrollToReward. */
	private static final int CYCLE_SCROLL_DURATION = 1500;
	/** Shortest settling scroll. */
	private static final int MIN_SCROLL_DURATION = 300;

	private ListAdapter adapter;
	private int leftViewIndex = -1;
	private int rightViewIndex = 0;
	private int currentX = 0;
	private int nextX = 0;
	private int displayOffset = 0;
	private Scroller scroller;
	private GestureDetector gesture;
	private OnItemClickListener onItemClickListener;
	private SpinForFreeScrollListener scrollListener;
	/** SCROLL_STATE_FLING while a fling or a drag moves the reel, else idle. */
	private int scrollState = SpinForFreeScrollListener.SCROLL_STATE_IDLE;
	/** Set while scrollToReward settles the reel; its end is reported as rewarded. */
	private boolean rewardScroll = false;
	private boolean dataChanged = false;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private synchronized void initView() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		scroller = new Scroller(getContext());
		gesture = new GestureDetector(getContext(), onGesture);
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnScrollListener(SpinForFreeScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the row at position to the left edge.
	 */
	@Override
	public synchronized void setSelection(int position) {
		scroller.forceFinished(true);
		nextX = position * getChildSize();
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// The rows are built again from the adapter at the same scroll position.
			int oldCurrentX = currentX;
			initView();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// The reel has no rows before the first one.
		if (nextX < 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}

		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;

		if (!scroller.isFinished()) {
			post(requestLayoutRunnable);
		} else if (scrollState != SpinForFreeScrollListener.SCROLL_STATE_IDLE && !isDragging) {
			onScrollFinished();
		}
	}

	private final Runnable requestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	/**
	 * Reports the end of a fling (idle) or of scrollToReward (idle rewarded).
	 */
	private void onScrollFinished() {
		scrollState = SpinForFreeScrollListener.SCROLL_STATE_IDLE;
		boolean rewarded = rewardScroll;
		rewardScroll = false;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(rewarded ? SpinForFreeScrollListener.SCROLL_STATE_IDLE_REWARDED
					: SpinForFreeScrollListener.SCROLL_STATE_IDLE, leftViewIndex, rightViewIndex);
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, null, this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, null, this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	/**
	 * Width of one row (the rows of the reel are all alike); 0 before any row is laid out.
	 */
	private int getChildSize() {
		View child = getChildAt(0);
		return child != null ? child.getMeasuredWidth() : 0;
	}

	/**
	 * Flings the reel; a negative velocityX moves it forwards (the rows travel to the left). Also
	 * used without touch events to spin the reel.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			rewardScroll = false;
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
			scrollState = SpinForFreeScrollListener.SCROLL_STATE_FLING;
		}
		if (scrollListener != null) {
			scrollListener.onFling(scroller.getFinalX(), getChildSize());
		}
		requestLayout();
		return true;
	}

	/**
	 * Settles the reel at the absolute scroll position offset, at the pace of one reel cycle
	 * (originalCount rows) per CYCLE_SCROLL_DURATION; the end is reported as idle rewarded.
	 */
	public synchronized void scrollToReward(int offset, int originalCount) {
		int distance = offset - nextX;
		int cycleWidth = getChildSize() * originalCount;
		int duration = MIN_SCROLL_DURATION;
		if (cycleWidth > 0) {
			duration += CYCLE_SCROLL_DURATION * Math.abs(distance) / cycleWidth;
		}
		scroller.forceFinished(true);
		scroller.startScroll(nextX, 0, distance, 0, duration);
		rewardScroll = true;
		scrollState = SpinForFreeScrollListener.SCROLL_STATE_FLING;
		// Called from the idle report inside a layout pass, so the next pass is posted.
		post(requestLayoutRunnable);
	}

	private boolean isDragging = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isDragging) {
			isDragging = false;
			if (scroller.isFinished()) {
				// A drag without a fling ends here.
				requestLayout();
			}
		}
		return handled;
	}

	private final GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			synchronized (HorizontalListView.this) {
				scroller.forceFinished(true);
				rewardScroll = false;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			isDragging = false;
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				nextX += (int) distanceX;
				isDragging = true;
				rewardScroll = false;
				scrollState = SpinForFreeScrollListener.SCROLL_STATE_FLING;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					if (onItemClickListener != null) {
						int position = leftViewIndex + 1 + i;
						onItemClickListener.onItemClick(HorizontalListView.this, child, position, adapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}
	};
}
