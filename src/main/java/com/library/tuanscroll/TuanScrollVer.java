/*
 * ScrollView that reports taps and adds a pull at its edges. Down records the touch y, each move
 * shifts the first child's own scroll by the finger delta, and up fires the listener on a tap or
 * animates the child back.
 */
package com.library.tuanscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class TuanScrollVer extends ScrollView {

	private int position;
	private int lastTouchY;
	/**
	 * Static, so all instances share one down y.
	 */
	private static int yDown;

	public interface OnClickScrollView {

		public void onClickScroll(Boolean isClick);
	}

	private OnClickScrollView mListener;

	public TuanScrollVer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TuanScrollVer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TuanScrollVer(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// yDown stays at the touch-down y to test for a tap; lastTouchY starts there and then
			// follows each move.
			yDown = (int) ev.getY();
			lastTouchY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Tap test: up y within 5 px of yDown either way; down at 100 and up at 104 counts, up
			// at 106 does not.
			if (yDown <= (int) ev.getY() + 5
					&& yDown >= (int) ev.getY() - 5) {
				// click
				if (mListener != null) {
					mListener.onClickScroll(true);
				}
			} 
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int scrollRange = getScrollRange();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int touchY = (int) ev.getY();
			// Child offset minus finger delta; offset 0 and a drag from y 200 to 230 gives -30,
			// shifting content 30 px down.
			position = getChildAt(0).getScrollY();
			position -= touchY - lastTouchY;
			// The else branch covers the top edge, a drag passing above it, or content no taller
			// than the view.
			if (getScrollY() > 0 && getScrollY() + position > 0
					&& getChildAt(0).getHeight() > getHeight()) {
				if (scrollRange > getScrollY() && position + getScrollY() < scrollRange) {

				} else {
					// overscroll past the bottom: pin to the end and shift the child
					smoothScrollTo(0, scrollRange);
					getChildAt(0).scrollTo(0, position);
				}
			} else {
				smoothScrollTo(0, 0);
				getChildAt(0).scrollTo(0, position);
			}
			lastTouchY = touchY;
			break;
		case MotionEvent.ACTION_UP:
			if (yDown <= (int) ev.getY() + 5
					&& yDown >= (int) ev.getY() - 5) {
				// click
				if (mListener != null) {
					mListener.onClickScroll(true);
				}
			} else {
				if (position != 0) {
					// animate the child back to its resting position
					Animation scroll = new TranslateAnimation(0, 0, -position, 0);
					scroll.setDuration(500);
					getChildAt(0).scrollTo(0, 0);
					getChildAt(0).startAnimation(scroll);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int getScrollRange() {
		int scrollRange = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// Child 1500 tall in a 1000 view gives 500; never below 0.
			scrollRange = Math.max(0, child.getHeight() - getHeight());
		}
		return scrollRange;
	}

	public void setOnClickScrollViewListener(OnClickScrollView listener) {
		mListener = listener;
	}
}
