package com.dravotro.teenmail.deco;

/**
 * A deco category as the shop lists it: id, title and download key.
 */
public class Category {

	private int id;
	private String title;
	private String downloadKey;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDownloadKey() {
		return downloadKey;
	}

	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}
}
