/*
 * Feeds a grid or list with animated deco images from one folder. The constructor keeps only the
 * ".vtm" file names. getView opens the file for a position through DataUtils.openFile, using the
 * same folder and typeSave. It wraps the stream in a GifMovieView sized from the width/height
 * pair, then closes the stream.
 */
package com.dravotro.teenmail.mail.compose.deco;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravotro.teenmail.deco.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private ArrayList<String> mImageArray;
	private Context mContext;
	private String folderName;
	private int typeSave;
	/**
	 * Cell size in pixels: index 0 is the width and index 1 the height, so the array needs at
	 * least two entries.
	 */
	private int[] mWidthHeight;

	public ImageAdapter(Context context, String folderName, String[] files, int[]widthheight, int typeSave) {
		this.mContext = context;
		this.typeSave = typeSave; 
		this.mImageArray = removeThumb(files);
		this.folderName = folderName;
		mWidthHeight = widthheight;
	}

	@Override
	public int getCount() {
		return mImageArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are file names, not decoded images; the item id is simply the position.
		return mImageArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		InputStream in = null;
		GifMovieView movieView = null;
		in = DataUtils.openFile(folderName, mImageArray.get(position), typeSave, mContext);
		// When openFile yields null, no view is built and null is returned for that position.
		if(in != null){
			// A new view is built on every call; convertView is not reused.
			movieView = new GifMovieView(mContext, in);
			movieView.setLayoutParams(new AbsListView.LayoutParams(mWidthHeight[0], mWidthHeight[1]));
			movieView.setPadding(2, 2, 2, 2);
			// The stream is closed as soon as the view has been constructed, so the view gets no
			// later reads from it.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return movieView;
	}


	private ArrayList<String> removeThumb(String[] imgList) {
		ArrayList<String> arListImg = new ArrayList<String>();
		int n = imgList.length;
		for (int i = 0; i < n; i++) {
			if (imgList[i].contains(".vtm")) {
				arListImg.add(imgList[i]);
			}
		}
		return arListImg;
	}

}
