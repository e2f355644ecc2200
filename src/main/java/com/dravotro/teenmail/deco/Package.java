/*
 * Plain value object for one deco package: id, title, price, download key and an optional category
 * id, filled through constructors or setters.
 */
package com.dravotro.teenmail.deco;

/**
 * Price is kept as a double, as the shop may give a decimal price.
 */
public class Package {
	
	private int id;
	private double price;
	private String mTitle;
	private String downloadKey;
	// checked list category
	private String categoryID;
	
	/**
	 * Leaves categoryID null; only the five-argument constructor or setCategoryID sets it.
	 */
	public Package(int id, double price, String title, String downloadkey) {
		this.id = id;
		this.price = price;
		this.mTitle = title;
		this.downloadKey = downloadkey;
	}
		
	public Package(int id, double price, String title, String downloadkey, String categoryID) {
		this.id = id;
		this.price = price;
		this.mTitle = title;
		this.downloadKey = downloadkey;
		this.categoryID = categoryID;
	}
	
	
	/**
	 * Returns the same field as getTitle.
	 */
	public String getmTitle() {
		return mTitle;
	}
	
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public String getCategoryID() {
		return categoryID;
	}
	
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}

	public Package() {
		
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public double getPrice() {
		return price;
	}
	/**
	 * Int overload used by GetDecoFromJSON, which reads price with getInt; the value is widened to
	 * double.
	 */
	public void setPrice(int price) {
		this.price = price;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getDownloadKey() {
		return downloadKey;
	}
	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}
	
	/**
	 * Gives Object's default text, class name and hash code, not the fields.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
	
}
