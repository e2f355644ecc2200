package com.dravotro.teenmail.deco.paging;

/**
 * Current page and page count of a paged view. Changing either tells the OnPageChangeListener,
 * which gets this Pager to read them.
 */
public class Pager {

	private int currentPage;
	private int pageCount;
	private OnPageChangeListener onPageChangeListener;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		if (this.currentPage != currentPage) {
			this.currentPage = currentPage;
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChange(this);
			}
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		if (this.pageCount != pageCount) {
			this.pageCount = pageCount;
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageCountChange(this);
			}
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}
}
