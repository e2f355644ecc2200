/*
 * Tests GifDecoder and AnimatedGifDrawable on GIFs built here with javax.imageio, so the size,
 * offset, colour and delay of each frame are known exactly. The gif helper writes each frame as a
 * solid square. It sets the frame's delay and position in the native GIF metadata, with disposal
 * set to doNotDispose so each frame is drawn over the one before. The drawable tests set the
 * static MessageComposeVtm.screenWidth, and the @After method resets it to 0 so the value does not
 * leak into other tests.
 */
package com.dravotro.teenmail.mail.compose.gifdeco;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.dravotro.teenmail.mail.compose.MessageComposeVtm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

	@After
	public void resetWidth() {
		MessageComposeVtm.screenWidth = 0;
	}

	/** A GIF of frames {x, y, size, rgb, delay in hundredths}; the first frame sets the screen size. */
	static byte[] gif(int[]... frames) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		// A write sequence places every frame in one animated file.
		writer.prepareWriteSequence(null);
		for (int[] f : frames) {
			BufferedImage image = new BufferedImage(f[2], f[2], BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < f[2]; y++) {
				for (int x = 0; x < f[2]; x++) {
					image.setRGB(x, y, f[3]);
				}
			}
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			String format = meta.getNativeMetadataFormatName();
			// Edits the writer's default metadata as a tree and writes it back with setFromTree;
			// without that step the delay, disposal and offsets would keep their defaults.
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			// delayTime is in hundredths of a second, so 20 here becomes 200 ms in the decoder.
			control.setAttribute("delayTime", String.valueOf(f[4]));
			control.setAttribute("disposalMethod", "doNotDispose");
			IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			descriptor.setAttribute("imageLeftPosition", String.valueOf(f[0]));
			descriptor.setAttribute("imageTopPosition", String.valueOf(f[1]));
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(image, null, meta), param);
		}
		writer.endWriteSequence();
		ios.close();
		return out.toByteArray();
	}

	@Test
	public void decodesEveryFrameOverThePreviousWithItsDelay() throws Exception {
		// A red 20-pixel frame at the origin, then a blue 10-pixel square at (10,10), then a green
		// 20-pixel frame with no delay.
		byte[] data = gif(new int[] { 0, 0, 20, 0xff0000, 20 }, new int[] { 10, 10, 10, 0x0000ff, 50 },
				new int[] { 0, 0, 20, 0x00ff00, 0 });
		GifDecoder decoder = new GifDecoder();
		assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(data)));
		assertEquals(3, decoder.getFrameCount());
		assertEquals(200, decoder.getDelay(0));
		assertEquals(500, decoder.getDelay(1));
		assertEquals(100, decoder.getDelay(2)); // no delay plays at 100 ms
		Bitmap second = decoder.getFrame(1);
		assertEquals(20, second.getWidth());
		// The point (2,2) lies outside the blue square, which covers 10 to 19, so it keeps the red
		// of the first frame; (15,15) lies inside the square.
		assertEquals(Color.RED, second.getPixel(2, 2)); // kept from the first frame
		assertEquals(Color.BLUE, second.getPixel(15, 15));
		assertEquals(Color.GREEN, decoder.getFrame(2).getPixel(15, 15));

		// Bytes that lack a GIF header must give a format error instead of frames.
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR,
				new GifDecoder().read(new ByteArrayInputStream("PNG not a gif".getBytes())));
	}

	@Test
	public void animatedDrawableSizesDecosByScreenWidth() throws Exception {
		byte[] small = gif(new int[] { 0, 0, 20, 0xff0000, 20 }, new int[] { 0, 0, 20, 0x0000ff, 30 });
		// Expects the bounds to depend on this width: at 480 the 20-pixel GIF and the 60-pixel GIF
		// both get 60 by 60, while at 240 they get 10 and 20.
		MessageComposeVtm.screenWidth = 480;
		AnimatedGifDrawable drawable = new AnimatedGifDrawable(new ByteArrayInputStream(small), null);
		assertEquals(2, drawable.getNumberOfFrames());
		// The duration of the current frame, the first one here, at 20 hundredths or 200 ms.
		assertEquals(200, drawable.getFrameDuration());
		assertEquals(new Rect(0, 0, 60, 60), drawable.getBounds());
		final int[] updates = { 0 };
		// Counts the listener's calls; two nextFrame calls must give two updates.
		drawable = new AnimatedGifDrawable(new ByteArrayInputStream(small), new AnimatedGifDrawable.UpdateListener() {
			@Override
			public void update() {
				updates[0]++;
			}
		});
		// Moves to the second frame, at 300 ms; the next call wraps back to the first frame, at
		// 200 ms.
		drawable.nextFrame();
		assertEquals(300, drawable.getFrameDuration());
		// The frame drawable must carry the same 60-by-60 bounds as the animation.
		assertEquals(new Rect(0, 0, 60, 60), drawable.getDrawable().getBounds());
		drawable.nextFrame();
		assertEquals(200, drawable.getFrameDuration());
		assertEquals(2, updates[0]);

		MessageComposeVtm.screenWidth = 240;
		assertEquals(new Rect(0, 0, 10, 10),
				new AnimatedGifDrawable(new ByteArrayInputStream(small), null).getBounds());
		byte[] large = gif(new int[] { 0, 0, 60, 0xff0000, 20 });
		assertEquals(new Rect(0, 0, 20, 20),
				new AnimatedGifDrawable(new ByteArrayInputStream(large), null).getBounds());
		MessageComposeVtm.screenWidth = 480;
		assertEquals(new Rect(0, 0, 60, 60),
				new AnimatedGifDrawable(new ByteArrayInputStream(large), null).getBounds());
	}
}
