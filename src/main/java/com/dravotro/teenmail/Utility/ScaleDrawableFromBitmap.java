/*
 * Builds a resized Drawable from either an existing BitmapDrawable or a decoded image stream,
 * applying separate x and y scale factors through a Matrix passed to Bitmap.createBitmap.
 */
package com.dravotro.teenmail.Utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

public class ScaleDrawableFromBitmap {

	/**
	 * scaleX and scaleY are scale factors, not pixel sizes: a 100x50 bitmap with 2 and 0.5
	 * becomes 200x25. The drawable must be a BitmapDrawable or the cast throws.
	 */
	public static Drawable scaleDrawable(Drawable drawable, float scaleX,
			float scaleY) {

		Bitmap bb = ((BitmapDrawable) drawable).getBitmap();
		int width = bb.getWidth();
		int height = bb.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// The filter flag smooths pixels when scaling.
		Bitmap b = Bitmap.createBitmap(bb, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(b);
	}

	/**
	 * Returns null if all five attempts fail, whether the stream yields no bitmap or decoding
	 * throws; an attempt may have consumed part of the stream, so a later attempt reads on from
	 * where the last one stopped.
	 */
	public static Drawable scaleDrawable(InputStream in, Resources res, float scaleX,
			float scaleY) {
		Drawable result = null;
		// retry decoding a few times, collecting garbage between attempts
		for (int i = 5; i > 0; i--) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options ();
				options.inPurgeable = true;
				options.inInputShareable = true;
				// RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888, so any
				// transparency is lost.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
				
				if(bmp != null){
					int width = bmp.getWidth(); 
					int height = bmp.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(scaleX, scaleY);
					Bitmap bitmapResize = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);					

					result = new BitmapDrawable(res, bitmapResize);
					break;
				}
			} catch (Exception | OutOfMemoryError e) {
				Log.i(ScaleDrawableFromBitmap.class.getSimpleName(), "DecodeStream unsuccessfully.");
			}
			System.gc();			
		}
		System.gc();
		return result;		
	}

}
