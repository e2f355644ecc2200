package com.dravotro.teenmail.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The popup panel of the register screen that holds the question wheels. The screen shows it with
 * R.anim.popup_show and hides it with R.anim.popup_hide; while it is shown, touches on it stay in
 * the panel and do not reach the form below it.
 */
public class SlidingPanel extends LinearLayout {

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
