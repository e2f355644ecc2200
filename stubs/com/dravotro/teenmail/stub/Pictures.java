// It stands in for the app's web service: the pictures and files the stand-in builds for the shop
// and the themes (PNG thumbnails, GIF decos, deco zips, theme apks), plain JDK only.
package com.dravotro.teenmail.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

final class Pictures {

	/** Time stamp of every zip entry, so the same request always gives the same bytes. */
	private static final long ENTRY_TIME = 1262304000000L;

	/** Hundredths of a second each GIF frame shows. */
	private static final int FRAME_DELAY = 25;

	private Pictures() {
	}

	/**
	 * The colour a name is drawn in: the same name always gets the same colour. The hash is spread
	 * by the golden ratio, so names one character apart get hues far apart.
	 */
	static Color colourOf(String name) {
		int h = name.hashCode() * 0x9E3779B9;
		float hue = (h >>> 16) / 65536f;
		float saturation = 0.45f + (h & 0xff) / 255f * 0.4f;
		return new Color(Color.HSBtoRGB(hue, saturation, 0.9f));
	}

	/** A solid PNG of the given size in the colour of name. */
	static byte[] png(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = colourOf(name).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A GIF of the given size and frame count: a square on the background colour of name that
	 * moves one step each frame. With more than one frame it is animated and loops for ever.
	 */
	static byte[] gif(String name, int width, int height, int frames) throws IOException {
		Color bg = colourOf(name);
		Color fg = colourOf(name + "/mark");
		byte[] r = { (byte) bg.getRed(), (byte) fg.getRed(), 0, (byte) 255 };
		byte[] g = { (byte) bg.getGreen(), (byte) fg.getGreen(), 0, (byte) 255 };
		byte[] b = { (byte) bg.getBlue(), (byte) fg.getBlue(), 0, (byte) 255 };
		IndexColorModel palette = new IndexColorModel(2, 4, r, g, b);

		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		int side = Math.max(2, Math.min(width, height) / 2);
		for (int f = 0; f < frames; f++) {
			BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, palette);
			WritableRaster raster = frame.getRaster();
			int left = frames > 1 ? (width - side) * f / (frames - 1) : (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int index = 0;
					if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
						index = 2;
					} else if (x >= left && x < left + side && y >= top && y < top + side) {
						index = 1;
					}
					raster.setSample(x, y, 0, index);
				}
			}
			IIOMetadata meta = writer.getDefaultImageMetadata(
					ImageTypeSpecifier.createFromRenderedImage(frame), writer.getDefaultWriteParam());
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			descriptor.setAttribute("interlaceFlag", "FALSE");
			// Without a colour table of its own, the writer would index a default global palette.
			IIOMetadataNode table = new IIOMetadataNode("LocalColorTable");
			table.setAttribute("sizeOfLocalColorTable", Integer.toString(r.length));
			table.setAttribute("sortFlag", "FALSE");
			for (int i = 0; i < r.length; i++) {
				IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
				entry.setAttribute("index", Integer.toString(i));
				entry.setAttribute("red", Integer.toString(r[i] & 0xff));
				entry.setAttribute("green", Integer.toString(g[i] & 0xff));
				entry.setAttribute("blue", Integer.toString(b[i] & 0xff));
				table.appendChild(entry);
			}
			root.appendChild(table);
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", Integer.toString(frames > 1 ? FRAME_DELAY : 0));
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			if (f == 0 && frames > 1) {
				IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
				loop.setAttribute("applicationID", "NETSCAPE");
				loop.setAttribute("authenticationCode", "2.0");
				// sub-block 1, loop count 0 (for ever), little endian
				loop.setUserObject(new byte[] { 1, 0, 0 });
				extensions.appendChild(loop);
				root.appendChild(extensions);
			}
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(frame, null, meta), null);
		}
		writer.endWriteSequence();
		ios.close();
		writer.dispose();
		return out.toByteArray();
	}

	/**
	 * The zip of a deco package: its GIF images (the names given; image n has n frames, so the
	 * first is still and the others are animated) and the package icon as icon.png.
	 */
	static byte[] decoZip(String key, List<String> imageNames, int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < imageNames.size(); i++) {
			String fileName = imageNames.get(i);
			put(zip, fileName, gif(key + "/" + fileName, width, height, i + 1));
		}
		put(zip, "icon.png", png(key + "/icon", width, height));
		zip.close();
		return out.toByteArray();
	}

	/** A small skin package for a theme: its manifest and the drawables a skin gives the app. */
	static byte[] themeApk(String themeKey, String themeName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
				+ "    package=\"com.dravotro.teenmail.skin." + themeKey + "\">\n"
				+ "    <application android:label=\"" + themeName + "\" />\n"
				+ "</manifest>\n";
		put(zip, "AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
		put(zip, "res/drawable/login_bg.png", png("theme/" + themeKey, 64, 96));
		put(zip, "res/drawable/navigation_bar.png", png("theme/" + themeKey + "/bar", 64, 12));
		zip.close();
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(ENTRY_TIME);
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}
}
