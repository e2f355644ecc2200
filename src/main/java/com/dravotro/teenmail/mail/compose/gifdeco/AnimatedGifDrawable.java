/*
 * Turns a GIF stream into an AnimationDrawable by decoding every frame in the constructor and
 * adding each as a scaled BitmapDrawable with its own delay. Playback is stepped by hand. A caller
 * calls nextFrame, which advances a private index and notifies the UpdateListener, then reads
 * getDrawable and getFrameDuration for that index. The scale depends on the static
 * MessageComposeVtm.screenWidth as it stands during construction.
 */
package com.dravotro.teenmail.mail.compose.gifdeco;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dravotro.teenmail.mail.compose.MessageComposeVtm;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
    private UpdateListener mListener;
    /**
     * Index of the frame handed out by getDrawable and getFrameDuration; it is kept apart from
     * AnimationDrawable's own playback state.
     */
    private int mCurrentIndex = 0;

    public AnimatedGifDrawable(InputStream is, UpdateListener listener) {
        mListener = listener;

        GifDecoder decoder = new GifDecoder();
        decoder.read(is);

        for (int i = 0; i < decoder.getFrameCount(); i++) {
            Bitmap bitmap = decoder.getFrame(i); // delivering frames one by one
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            // On a 240 px wide screen frames shrink: a side under 30 px is halved, otherwise cut
            // to a third, so 24 becomes 12 and 90 becomes 30. On any other width short sides are
            // tripled and longer ones kept, so 24 becomes 72 and 90 stays 90.
            if (MessageComposeVtm.screenWidth == 240) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() < 30 ? drawable.getIntrinsicWidth() / 2
                        : drawable.getIntrinsicWidth() / 3,
                        drawable.getIntrinsicHeight() < 30 ? drawable.getIntrinsicHeight() / 2
                                : drawable.getIntrinsicHeight() / 3);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() < 30 ? drawable.getIntrinsicWidth() * 3
                        : drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight() < 30 ? drawable.getIntrinsicHeight() * 3
                                : drawable.getIntrinsicHeight());
            }
            // getDelay(i) supplies this frame's duration, which getFrameDuration later reports
            // back.
            addFrame(drawable, decoder.getDelay(i)); // adding frames to
            // animation
            if (i == 0) { // set the first frame as a bound
                // The drawable as a whole takes the first frame's scaled size, using the same rule
                // as the frame bounds above.
                if (MessageComposeVtm.screenWidth == 240) {
                    setBounds(0, 0, drawable.getIntrinsicWidth() < 30 ? drawable.getIntrinsicWidth() / 2
                            : drawable.getIntrinsicWidth() / 3,
                            drawable.getIntrinsicHeight() < 30 ? drawable.getIntrinsicHeight() / 2
                                    : drawable.getIntrinsicHeight() / 3);
                } else {
                    setBounds(0, 0, drawable.getIntrinsicWidth() < 30 ? drawable.getIntrinsicWidth() * 3
                            : drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight() < 30 ? drawable.getIntrinsicHeight() * 3
                                    : drawable.getIntrinsicHeight());
                }
            }
        }
    }

    /*
     * Call this whenever you need the next frame. It maintains its own
     * animation loop
     */
    public void nextFrame() {
        // Wraps to 0 after the last frame: with 4 frames the index goes from 3 back to 0. With
        // zero frames the modulo divides by zero and throws ArithmeticException.
        mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
        if (null != mListener) {
            // The listener is optional; it is told only after the index has moved, so it reads the
            // new frame.
            mListener.update();
        }
    }

    /*
     * Query for the duration of the frame we're on
     */
    public int getFrameDuration() {
        return getDuration(mCurrentIndex);
    }

    /*
     * Query for this frame's drawable
     */
    public Drawable getDrawable() {
        return getFrame(mCurrentIndex);
    }

    public interface UpdateListener {
        void update();
    }
}
