/*
 * Callbacks that receive the Pager when its page or page count changes.
 */
package com.dravotro.teenmail.deco.paging;

public interface OnPageChangeListener {
	public void onPageChange(Pager pager);
	public void onPageCountChange(Pager pager);

}
