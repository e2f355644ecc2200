package com.dravotro.teenmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView a message's HTML is shown in (declared in layouts).
 */
public class MessageWebView extends WebView {

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
