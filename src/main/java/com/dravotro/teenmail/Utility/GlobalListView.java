/*
 * Keeps a single list position in a static field shared process-wide, starting at 1.
 */
package com.dravotro.teenmail.Utility;

public class GlobalListView {
	
	public static int mListPosition = 1;

	public static int getListPosition() {
		return mListPosition;
	}

	public static void setListPosition(int mListPosition) {
		GlobalListView.mListPosition = mListPosition;
	}

}
