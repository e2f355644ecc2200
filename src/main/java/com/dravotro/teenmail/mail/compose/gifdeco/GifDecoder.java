package com.dravotro.teenmail.mail.compose.gifdeco;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes every frame of a GIF (87a or 89a) into full-size bitmaps of the logical screen, each
 * one the picture as it stands after that frame is drawn: LZW image data, global and local colour
 * tables, interlaced images, the transparent colour and the disposal method of each frame.
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;
	/** The data is not a GIF, or ends inside a block. */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** The stream is null or cannot be read. */
	public static final int STATUS_OPEN_ERROR = 2;

	/** LZW codes are at most 12 bits. */
	private static final int MAX_CODES = 4096;

	private static final int DISPOSE_BACKGROUND = 2;
	private static final int DISPOSE_PREVIOUS = 3;

	private byte[] data;
	private int pos;
	private int status;

	private int width;
	private int height;
	private int[] globalColorTable;

	/** The logical screen as it stands, one ARGB value a pixel. */
	private int[] canvas;
	/** The screen before the last frame, kept when that frame is to be disposed of by restoring. */
	private int[] savedCanvas;
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;

	/** Values of the graphic control extension, for the next image only. */
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	private ArrayList<GifFrame> frames;

	private static class GifFrame {
		final Bitmap image;
		final int delay;

		GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	/**
	 * Reads the whole GIF from the stream (which is left open). Returns STATUS_OK when the file
	 * decoded; a file that stops after a complete frame without its trailer still counts as OK.
	 */
	public int read(InputStream is) {
		init();
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			data = buffer.toByteArray();
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		readHeader();
		if (status == STATUS_OK) {
			readContents();
			if (frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** The picture after frame n, as large as the logical screen. */
	public Bitmap getFrame(int n) {
		return frames.get(n).image;
	}

	/** How long frame n stays, in milliseconds. */
	public int getDelay(int n) {
		return frames.get(n).delay;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private void init() {
		status = STATUS_OK;
		data = null;
		pos = 0;
		frames = new ArrayList<GifFrame>();
		globalColorTable = null;
		canvas = null;
		savedCanvas = null;
		lastDispose = 0;
		resetControl();
	}

	private void resetControl() {
		dispose = 0;
		transparency = false;
		transIndex = 0;
		delay = 0;
	}

	/** Next byte, or 0 with STATUS_FORMAT_ERROR set when the data has ended. */
	private int read() {
		if (pos >= data.length) {
			status = STATUS_FORMAT_ERROR;
			return 0;
		}
		return data[pos++] & 0xff;
	}

	/** Little-endian 16-bit value. */
	private int readShort() {
		int low = read();
		return low | (read() << 8);
	}

	private int[] readColorTable(int entries) {
		int[] table = new int[entries];
		for (int i = 0; i < entries; i++) {
			int r = read();
			int g = read();
			int b = read();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** Skips data sub-blocks up to and including the zero-length terminator. */
	private void skipBlocks() {
		int size;
		do {
			size = read();
			pos += size;
		} while (size > 0 && status == STATUS_OK);
		if (pos > data.length) {
			status = STATUS_FORMAT_ERROR;
		}
	}

	private void readHeader() {
		StringBuilder signature = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			signature.append((char) read());
		}
		if (status != STATUS_OK || !signature.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// Logical screen descriptor
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index: disposal to background clears to transparent
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		if (status == STATUS_OK) {
			canvas = new int[width * height];
		}
	}

	private void readContents() {
		while (status == STATUS_OK) {
			if (pos >= data.length) {
				// no trailer: the frames read so far are the picture
				return;
			}
			int code = read();
			switch (code) {
			case 0x2C: // image descriptor
				readImage();
				break;
			case 0x21: // extension
				int label = read();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					// application, comment and plain text extensions carry nothing to draw here
					skipBlocks();
				}
				break;
			case 0x3B: // trailer
				return;
			case 0x00: // padding some encoders leave between blocks
				break;
			default:
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	private void readGraphicControl() {
		int blockSize = read(); // 4
		int start = pos;
		int packed = read();
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		int hundredths = readShort();
		transIndex = read();
		// A delay of 0 or 1 hundredths plays at 100 ms, as browsers do.
		delay = hundredths <= 1 ? 100 : hundredths * 10;
		pos = start + blockSize;
		skipBlocks();
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] colorTable = globalColorTable;
		if ((packed & 0x80) != 0) {
			colorTable = readColorTable(2 << (packed & 7));
		}
		if (status != STATUS_OK) {
			return;
		}
		if (colorTable == null) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		byte[] pixels = decodeImageData(iw * ih);
		if (status != STATUS_OK) {
			return;
		}

		// The last frame's disposal happens now, before this one is drawn.
		if (lastDispose == DISPOSE_BACKGROUND) {
			fillRect(lastX, lastY, lastW, lastH, 0);
		} else if (lastDispose == DISPOSE_PREVIOUS && savedCanvas != null) {
			System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
		}
		if (dispose == DISPOSE_PREVIOUS) {
			savedCanvas = canvas.clone();
		}

		// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1.
		int pass = 1;
		int step = 8;
		int nextLine = 0;
		for (int row = 0; row < ih; row++) {
			int line = row;
			if (interlace) {
				while (nextLine >= ih && pass < 4) {
					pass++;
					switch (pass) {
					case 2:
						nextLine = 4;
						break;
					case 3:
						nextLine = 2;
						step = 4;
						break;
					default:
						nextLine = 1;
						step = 2;
						break;
					}
				}
				line = nextLine;
				nextLine += step;
			}
			int y = iy + line;
			if (y >= height) {
				continue;
			}
			int source = row * iw;
			for (int col = 0; col < iw; col++) {
				int x = ix + col;
				if (x >= width) {
					break;
				}
				int index = pixels[source + col] & 0xff;
				if (transparency && index == transIndex) {
					continue;
				}
				if (index < colorTable.length) {
					canvas[y * width + x] = colorTable[index];
				}
			}
		}

		Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		frames.add(new GifFrame(frame, delay == 0 ? 100 : delay));

		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		resetControl();
	}

	private void fillRect(int x0, int y0, int w, int h, int color) {
		for (int y = y0; y < y0 + h && y < height; y++) {
			for (int x = x0; x < x0 + w && x < width; x++) {
				canvas[y * width + x] = color;
			}
		}
	}

	/**
	 * LZW-decodes the image data sub-blocks that follow an image descriptor into colour indices,
	 * consuming the blocks through their terminator.
	 */
	private byte[] decodeImageData(int pixelCount) {
		byte[] pixels = new byte[pixelCount];
		int minCodeSize = read();
		if (minCodeSize < 1 || minCodeSize > 11) {
			status = STATUS_FORMAT_ERROR;
			return pixels;
		}
		int clear = 1 << minCodeSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int oldCode = -1;
		int first = 0;

		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int blockRemaining = 0;
		boolean terminated = false;
		int out = 0;

		decoding:
		while (out < pixelCount && status == STATUS_OK) {
			while (bits < codeSize) {
				if (blockRemaining == 0) {
					blockRemaining = read();
					if (blockRemaining == 0) {
						terminated = true;
						break decoding;
					}
				}
				datum |= read() << bits;
				bits += 8;
				blockRemaining--;
			}
			int code = datum & codeMask;
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if (code == endOfInformation) {
				break;
			}
			if (oldCode == -1) {
				first = suffix[code] & 0xff;
				pixels[out++] = (byte) first;
				oldCode = code;
				continue;
			}
			if (code > available) {
				// a code that is not yet in the table: the data is broken
				break;
			}
			int inCode = code;
			int top = 0;
			if (code == available) {
				// the string of the previous code followed by its own first character
				stack[top++] = (byte) first;
				code = oldCode;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;

			if (available < MAX_CODES) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				if ((available & codeMask) == 0 && available < MAX_CODES) {
					codeSize++;
					codeMask += available;
				}
			}
			oldCode = inCode;

			while (top > 0 && out < pixelCount) {
				pixels[out++] = stack[--top];
			}
		}

		if (!terminated && status == STATUS_OK) {
			// the rest of the current block, then any blocks left before the terminator
			pos += blockRemaining;
			skipBlocks();
		}
		return pixels;
	}
}
