/*
 * Small string and stream helpers: an emptiness test, reading a stream to bytes or UTF-8 text, a
 * hash-based key for picture URLs, and a font size picked from the screen size.
 */
package com.velmerix.news.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String getStringData(InputStream input) throws IOException {
		byte[] data = getInputData(input);
		// The bytes are always decoded as UTF-8, whatever charset the source used.
		return new String(data, "UTF-8");
	}

	/** Reads the stream to its end and closes it; null when reading fails. */
	public static byte[] getInputData(InputStream input) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}

	/** Key of a picture in the photosave table, named like FileUtil's cache files. */
	public static String getDataKey(String imageUrl) {
		// The key is the URL's String.hashCode written in decimal, so it may start with a minus
		// sign.
		return String.valueOf(imageUrl.hashCode());
	}

	/** Text size (sp) for a screen of this size, plus add. */
	public static int adjustFontSize(int screenWidth, int screenHeight, int add) {
		// Uses the shorter side so orientation does not matter; e.g. 720x1280 gives 16, and add 2
		// makes 18.
		int size = Math.min(screenWidth, screenHeight);
		int font;
		if (size <= 240) {
			font = 10;
		} else if (size <= 320) {
			font = 12;
		} else if (size <= 480) {
			font = 14;
		} else if (size <= 720) {
			font = 16;
		} else {
			font = 18;
		}
		return font + add;
	}
}
