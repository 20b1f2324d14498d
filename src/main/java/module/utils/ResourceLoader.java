package module.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's packed resources. A pack is big-endian: u16 count, count x u32 length, then
 * the entries' bytes back to back. Entry i is the i-th payload.
 */
public class ResourceLoader {

	/** Opens a resource on the class path; throws if it is missing. */
	private static InputStream openFile(String path) throws IOException {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("missing resource " + path);
		}
		return in;
	}

	/** Reads the whole of a stream and closes it. */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			byte[] buf = new byte[4096];
			byte[] out = new byte[0];
			int n;
			while ((n = in.read(buf)) > 0) {
				byte[] grown = new byte[out.length + n];
				System.arraycopy(out, 0, grown, 0, out.length);
				System.arraycopy(buf, 0, grown, out.length, n);
				out = grown;
			}
			return out;
		} finally {
			in.close();
		}
	}

	/** Entry index of the pack at path, as bytes. */
	public static byte[] loadScriptData(String path, int index) throws IOException {
		DataInputStream in = new DataInputStream(openFile(path));
		try {
			int count = in.readUnsignedShort();
			if (index < 0 || index >= count) {
				throw new IOException(path + " has no entry " + index);
			}
			int skip = 0;
			int length = 0;
			for (int i = 0; i < count; i++) {
				int len = in.readInt();
				if (i < index) {
					skip += len;
				} else if (i == index) {
					length = len;
				}
			}
			while (skip > 0) {
				int n = (int) in.skip(skip);
				if (n <= 0) {
					in.readByte();
					n = 1;
				}
				skip -= n;
			}
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}

	/** A stream over entry index of the pack at path. */
	public static InputStream open(String path, int index) throws IOException {
		return new ByteArrayInputStream(loadScriptData(path, index));
	}

	/**
	 * Entry index of the pack at path as an image; with index -1 the whole file at path is the
	 * image.
	 */
	public static Image loadImage(String path, int index) throws IOException {
		byte[] data = index == -1 ? readAll(openFile(path)) : loadScriptData(path, index);
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Entry index of a text pack. An entry is: u8 lines per page, u8 characters per line,
	 * u16 y of the first line, u16 line spacing, then the text in UTF-8 ('\n' breaks a line;
	 * a character below 0x80 counts as half a character).
	 * Returns the text wrapped to whole lines joined by '\n' and fills params: [0] line count,
	 * [1] lines per page, [2] characters per line, [3] y, [4] line spacing. On a read error it
	 * returns an empty text with zero lines.
	 */
	public static String loadText(String path, int index, int[] params) {
		String text = "";
		int perPage = 1, perLine = 1, y = 0, spacing = 0;
		try {
			DataInputStream in = new DataInputStream(open(path, index));
			perPage = in.readUnsignedByte();
			perLine = in.readUnsignedByte();
			y = in.readUnsignedShort();
			spacing = in.readUnsignedShort();
			text = new String(readAll(in), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer out = new StringBuffer();
		int lines = 0;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			// A long paragraph is cut into lines of perLine full-width characters (two ASCII
			// characters take the place of one); an empty one is kept.
			int pos = start;
			do {
				int cut = pos;
				int columns = 0;
				while (cut < end) {
					int w = text.charAt(cut) < 0x80 ? 1 : 2;
					if (columns + w > Math.max(perLine, 1) * 2) {
						break;
					}
					columns += w;
					cut++;
				}
				if (cut == pos) {
					cut++;
				}
				if (lines > 0) {
					out.append('\n');
				}
				out.append(text.substring(pos, cut));
				lines++;
				pos = cut;
			} while (pos < end);
			start = end + 1;
		}
		if (params != null) {
			params[0] = lines;
			params[1] = perPage;
			params[2] = perLine;
			params[3] = y;
			params[4] = spacing;
		}
		return out.toString();
	}
}
