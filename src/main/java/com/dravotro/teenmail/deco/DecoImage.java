package com.dravotro.teenmail.deco;

/**
 * One preview image of a deco package: its file name on the shop and its width in pixels.
 */
public class DecoImage {

	private int width;
	private String fileName;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
