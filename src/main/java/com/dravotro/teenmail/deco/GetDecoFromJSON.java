/*
 * Turns a JSON array from the deco shop into typed lists: categories with id, title and download
 * key, packages that also carry a price, and images with a width and a file name. The three static
 * methods follow one pattern, walking the array by index and building one object per element. An
 * element that is not an object or lacks a key is logged and dropped while the rest still load, so
 * a result can be shorter than its input.
 */
package com.dravotro.teenmail.deco;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDecoFromJSON {
	/**
	 * A null array throws at length(); an empty one gives an empty list.
	 */
	public static ArrayList<Category> getArrayCategory(JSONArray data) {
		/* lay gia tri kieu du lieu JSONArray*/
		ArrayList<Category> aListCate = new ArrayList<Category>();
		int n = data.length();
		
		for (int i = 0; i < n; i++) {
			try {
				JSONObject onject = data.getJSONObject(i);
				
				// The category is added only after every field is read, so a failing key never
				// leaves a half-filled entry in the list.
				Category category = new Category();
				category.setId(onject.getInt("id"));
				category.setTitle(onject.getString("title"));
				category.setDownloadKey(onject.getString("downloadkey"));
				
				/* add category vao doi tuong arrayList<category>*/
				aListCate.add(category);
				
			} catch (JSONException e) {
				Log.e("GetDecoFromJSON", "lay du lieu tu doi tuong json bi loi");
				e.printStackTrace();
			}	
		}
		return aListCate;
		
	}
	
	public static ArrayList<Package> getArrayPackage(JSONArray data) {
		ArrayList<Package> aListPackage = new ArrayList<Package>();
		int n = data.length();
		for (int i = 0; i < n; i++) {
			try {
				JSONObject onject = data.getJSONObject(i);
				
				Package mPackage = new Package();
				mPackage.setId(onject.getInt("id"));
				mPackage.setTitle(onject.getString("title"));
				// Price is read with getInt, which selects Package.setPrice(int); a non-numeric
				// value throws and the whole package is dropped.
				mPackage.setPrice(onject.getInt("price"));
				mPackage.setDownloadKey(onject.getString("downloadkey"));
				aListPackage.add(mPackage);
				
			} catch (JSONException e) {
				Log.e("GetDecoFromServer", "lay du lieu tu doi tuong json bi loi");
				e.printStackTrace();
			}
		}
		return aListPackage;
		
	}
	
	public static ArrayList<DecoImage> getArrayImage(JSONArray data) {
		ArrayList<DecoImage> aListImage = new ArrayList<DecoImage>();
		int n = data.length();
		for (int i = 0; i < n; i++) {
			try {
				JSONObject onject = data.getJSONObject(i);
				
				DecoImage mImage = new DecoImage();
				mImage.setWidth(onject.getInt("width"));
				mImage.setFileName(onject.getString("filename"));
				aListImage.add(mImage);
				
			} catch (JSONException e) {
				Log.e("GetDecoFromServer", "lay du lieu tu doi tuong json bi loi");
				e.printStackTrace();
			}
		}
		
		return aListImage;
		
	}
}
