/*
 * onTouchEvent follows one gesture through three fields: the row under the finger at ACTION_DOWN,
 * a drag mode that the first move turns on, and that row's view, handed to the drag listener at
 * start and stop. While dragging it returns true for every event without passing it to the
 * ListView, and the drop listener is called only when the finger lifts over a row other than the
 * starting one.
 */
package com.prividex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The city list: a row pressed and moved is dragged; released over another row it is dropped
 * there, and the drop listener gets both positions.
 */
public class DragNDropListView extends ListView {

	boolean mDragMode;
	int mStartPosition = INVALID_POSITION;
	View mDragView;

	DropListener mDropListener;
	RemoveListener mRemoveListener;
	DragListener mDragListener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartPosition = pointToPosition(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Any move after a press on a row starts the drag; there is no distance threshold.
			if (!mDragMode && mStartPosition != INVALID_POSITION) {
				mDragMode = true;
				// getChildAt counts only visible rows, so the adapter position is offset: position
				// 12 with first visible position 10 gives child 2.
				mDragView = getChildAt(mStartPosition - getFirstVisiblePosition());
				if (mDragListener != null && mDragView != null) mDragListener.onStartDrag(mDragView);
			}
			if (mDragMode && mDragListener != null) mDragListener.onDrag(x, y, this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragMode) {
				mDragMode = false;
				if (mDragListener != null && mDragView != null) mDragListener.onStopDrag(mDragView);
				int endPosition = pointToPosition(x, y);
				// A lift outside every row, or back on the starting row, ends the drag with no
				// drop.
				if (mDropListener != null && endPosition != INVALID_POSITION && endPosition != mStartPosition) {
					mDropListener.onDrop(mStartPosition, endPosition);
				}
				mStartPosition = INVALID_POSITION;
				mDragView = null;
				return true;
			}
			// A press and lift without movement clears the start and falls through to the
			// ListView, so ordinary taps still click.
			mStartPosition = INVALID_POSITION;
			break;
		}
		if (mDragMode) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
