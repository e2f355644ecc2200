/*
 * Holds one special deco item: a string id, an int id, a category id, a title and a download key,
 * all set through the one constructor and changeable by setters.
 */
package com.dravotro.teenmail.deco;

public class Special {
	/**
	 * Kept apart from special_id; nothing here links the two or converts one into the other.
	 */
	private String specialID;
	private int special_id;
	private int category_id;
	private String title;
	private String downloadkey;
	
	/**
	 * There is no no-argument constructor, so every field must be supplied when the object is
	 * created.
	 */
	public Special(String specialID, int special_id, int category_id, String title, String downloadkey) {
		this.specialID = specialID;
		this.special_id = special_id;
		this.category_id = category_id;
		this.title = title;
		this.downloadkey = downloadkey;
	}
	
	public String getSpecialID() {
		return specialID;
	}
	public void setSpecialID(String specialID) {
		this.specialID = specialID;
	}
	public int getSpecial_id() {
		return special_id;
	}
	public void setSpecial_id(int special_id) {
		this.special_id = special_id;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDownloadkey() {
		return downloadkey;
	}
	public void setDownloadkey(String downloadkey) {
		this.downloadkey = downloadkey;
	}
	
}
