/*
 * Vertical wheel picker built as a linear layout of child rows. buildItems recreates the rows
 * around the current index from the adapter, using blank rows past either end. A vertical drag
 * moves the index one item for each row height dragged. setCurrentItem is the only place the index
 * changes: it clamps the index, rebuilds the rows, and tells each registered listener the old and
 * new index.
 */
package com.valvavia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valvavia.listener.OnWheelChangedListener;
import com.valvavia.views.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示当前项及其上下的项，上下拖动改变当前项
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter mViewAdapter;
	/** 可见项个数，当前项居中 */
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	/** 上一次计算拖动距离时的 y 坐标 */
	private float mLastY;
	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		// Rows are rebuilt at once, and are cleared if no adapter is set yet.
		buildItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		buildItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一项；改变时通知监听器
	 */
	public void setCurrentItem(int index) {
		// Ignored until an adapter with items is set, so the index keeps its previous value.
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		// With 10 items, -3 becomes 0 and 15 becomes 9.
		index = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
		// Setting the same index neither rebuilds nor notifies.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			buildItems();
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void buildItems() {
		removeAllViews();
		if (mViewAdapter == null) {
			return;
		}
		// With 5 visible items and current index 1, the slots cover indices -1 to 3. Slot -1 gets
		// a blank row, so the current item stays in the middle slot.
		int first = mCurrentItem - mVisibleItems / 2;
		for (int i = first; i < first + mVisibleItems; i++) {
			// Rows are always requested with a null convertView, so every rebuild inflates fresh
			// rows.
			View item = (i >= 0 && i < mViewAdapter.getItemsCount()) ? mViewAdapter.getItem(i, null, this)
					: mViewAdapter.getEmptyItem(null, this);
			// A slot for which the adapter returns null adds no row, and the rows after it move
			// up.
			if (item != null) {
				addView(item);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 每拖过一项的高度移动一项，向下拖显示前面的项
			int itemHeight = getHeight() / mVisibleItems;
			// Truncation toward zero means a full row must be dragged before anything moves. With
			// height 250 and 5 rows, itemHeight is 50, so a 120 px drag down gives 2 steps and
			// lowers the index by 2.
			int steps = itemHeight > 0 ? (int) ((event.getY() - mLastY) / itemHeight) : 0;
			if (steps != 0) {
				// Only the distance used up is subtracted, so the leftover 20 px carries into the
				// next move.
				mLastY += steps * itemHeight;
				setCurrentItem(mCurrentItem - steps);
			}
			break;
		default:
			break;
		}
		// Always returns true so the view keeps receiving the rest of the gesture.
		return true;
	}
}
