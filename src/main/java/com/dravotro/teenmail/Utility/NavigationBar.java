/*
 * Static helpers for navigation UI: one turns swiping of an ActionsContentView on or off from a
 * layout mode string, and two post work onto a ListView to select or hide the row at an adapter
 * position.
 */
package com.dravotro.teenmail.Utility;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import shared.ui.actionscontentview.ActionsContentView;

public class NavigationBar {

	public static void applySwipeMode(ActionsContentView actionContentView,
			Context context, String stringSwitchLayout) {
		// Any string other than "grid" or "menu", null included, leaves the swiping setting
		// unchanged.
		if ("grid".equals(stringSwitchLayout)) {
			actionContentView.setSwipingEnabled(false);
		} else if ("menu".equals(stringSwitchLayout)) {
			actionContentView.setSwipingEnabled(true);
		}
	}

	public static void setListviewSelection(final ListView list, final int pos)
	{
		// Posting runs the work later on the list's UI thread, after messages already queued such
		// as pending layout passes.
		list.post(new Runnable() {

			@Override
			public void run() {
				list.setSelection(pos);
				list.setItemChecked(pos, true);
				// getChildAt indexes visible rows, so pos is taken from the first visible position;
				// an off-screen pos gives null and is skipped.
				View v = list.getChildAt(pos - list.getFirstVisiblePosition());
				if (v!=null) {
					v.setSelected(true);
				}
				
			}
		});
	}
	
	/**
	 * Uses the same visible-row lookup as above; only a row on screen after scrolling to pos is
	 * greyed, made unclickable and removed from layout.
	 */
	public static void disableItemOnListView(final ListView list, final int pos)
	{
		list.post(new Runnable() {

			@Override
			public void run() {
				list.setSelection(pos);
				View v = list.getChildAt(pos - list.getFirstVisiblePosition());
				if (v!=null) {
					v.setBackgroundColor(Color.LTGRAY);
					v.setClickable(false);
					v.setVisibility(View.GONE);
				}
				
			}
		});
	}
}
