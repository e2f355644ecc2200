/*
 * Drives a TuanScrollVer holding one TextView with synthetic down/up touch pairs and counts the
 * listener's click callbacks: a 4-pixel vertical move between down and up counts as a click, while
 * a 6-pixel move does not.
 */
package com.library.tuanscroll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuanScrollVerTest {

	/**
	 * Down time and event time are both the current uptime and x is fixed at 50, so only the
	 * action and y vary; each event is recycled once dispatched.
	 */
	private static void touch(TuanScrollVer scroll, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
		scroll.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aTapWithinFivePixelsIsAClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TuanScrollVer scroll = new TuanScrollVer(activity);
		TextView text = new TextView(activity);
		text.setText("a message");
		scroll.addView(text);
		activity.setContentView(scroll);
		final int[] clicks = { 0 };
		scroll.setOnClickScrollViewListener(new TuanScrollVer.OnClickScrollView() {
			@Override
			public void onClickScroll(Boolean isClick) {
				clicks[0]++;
			}
		});
		touch(scroll, MotionEvent.ACTION_DOWN, 100);
		touch(scroll, MotionEvent.ACTION_UP, 104);
		assertEquals(1, clicks[0]);
		// The count stays at 1 because this pair moves 6 pixels.
		touch(scroll, MotionEvent.ACTION_DOWN, 100);
		touch(scroll, MotionEvent.ACTION_UP, 106);
		assertEquals(1, clicks[0]);
	}
}
