/*
 * Sizes the view to the GIF plus padding, centres each drawn frame at the largest scale that fits,
 * and keeps redrawing while there is something to animate. A GIF neither decoder reads leaves both
 * sources null, so the view measures to its padding and draws nothing.
 */
package com.dravotro.teenmail.mail.compose.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.dravotro.teenmail.mail.compose.gifdeco.GifDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays one GIF. The stream is read in the constructor, so the caller may close it right after.
 * Each draw shows the frame for the time since the first draw and asks for the next draw.
 * Where the platform's Movie cannot decode the data, the frames come from GifDecoder.
 */
public class GifMovieView extends View {

	private Movie mMovie;
	private GifDecoder mFrames;
	private int mFramesDuration;
	/**
	 * Zero means no draw has happened yet; the first draw sets it.
	 */
	private long mMovieStart = 0;

	public GifMovieView(Context context, InputStream stream) {
		super(context);
		byte[] data = readAll(stream);
		// The bytes are held in memory so the same data can be offered to the fallback decoder.
		mMovie = Movie.decodeStream(new ByteArrayInputStream(data));
		if (mMovie == null) {
			mFrames = new GifDecoder();
			if (mFrames.read(new ByteArrayInputStream(data)) == GifDecoder.STATUS_OK) {
				for (int i = 0; i < mFrames.getFrameCount(); i++) {
					// Each GifDecoder delay is at least 20 ms and an OK read has at least one
					// frame, so the total is positive and the modulo in onDraw is defined.
					mFramesDuration += mFrames.getDelay(i);
				}
			} else {
				// Null here marks the data as undecodable, which the size getters report as zero.
				mFrames = null;
			}
		}
	}

	private static byte[] readAll(InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// On a read error the bytes read so far are still decoded.
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	private int getGifWidth() {
		return mMovie != null ? mMovie.width() : mFrames != null ? mFrames.getWidth() : 0;
	}

	private int getGifHeight() {
		return mMovie != null ? mMovie.height() : mFrames != null ? mFrames.getHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + getGifWidth();
		int height = getPaddingTop() + getPaddingBottom() + getGifHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int gifWidth = getGifWidth();
		int gifHeight = getGifHeight();
		if (gifWidth == 0 || gifHeight == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}

		// Fitted inside the padding, keeping its shape.
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 200x100 area and a 100x100 GIF give scale min(2, 1) = 1, shifted 50 px right
		// to centre it.
		float scale = Math.min((float) availableWidth / gifWidth, (float) availableHeight / gifHeight);
		canvas.save();
		canvas.translate(getPaddingLeft() + (availableWidth - gifWidth * scale) / 2,
				getPaddingTop() + (availableHeight - gifHeight * scale) / 2);
		canvas.scale(scale, scale);

		if (mMovie != null) {
			int duration = mMovie.duration();
			if (duration == 0) {
				// a single image, or a GIF without delays
				duration = 1000;
			}
			mMovie.setTime((int) ((now - mMovieStart) % duration));
			mMovie.draw(canvas, 0, 0);
		} else {
			// Example: delays 100 and 200 make 300 ms; at 450 ms the time is 150, frame 0 takes
			// 100, and 50 falls in frame 1.
			long time = (now - mMovieStart) % mFramesDuration;
			int frame = 0;
			while (time >= mFrames.getDelay(frame)) {
				time -= mFrames.getDelay(frame);
				frame++;
			}
			Bitmap bitmap = mFrames.getFrame(frame);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		canvas.restore();

		// A single fallback frame never changes, so redrawing stops.
		if (mMovie != null || mFrames.getFrameCount() > 1) {
			invalidate();
		}
	}
}
