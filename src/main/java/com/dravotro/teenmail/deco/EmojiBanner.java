package com.dravotro.teenmail.deco;

/**
 * A shop category (Emoji, Banner, ...): its id, title and download key.
 */
public class EmojiBanner {

	private int id;
	private String title;
	private String downloadKey;

	public EmojiBanner(int id, String title, String downloadKey) {
		this.id = id;
		this.title = title;
		this.downloadKey = downloadKey;
	}

	public int getId() {
		return id;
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
}
