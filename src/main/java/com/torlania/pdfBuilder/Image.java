package com.torlania.pdfBuilder;

import android.graphics.Bitmap;

/**
 * An image XObject made from a Bitmap, as compressed 8-bit RGB with transparency blended onto
 * white. A null Bitmap gives one white pixel.
 */
public class Image extends IndirectObject {

	public Image(Document doc, Bitmap bm) {
		super(doc, true);
		int width = bm == null ? 1 : bm.getWidth();
		int height = bm == null ? 1 : bm.getHeight();
		int[] pixels = new int[width * height];
		if (bm == null)
			pixels[0] = 0xFFFFFFFF;
		else
			bm.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgb = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			int alpha = pixels[i] >>> 24;
			for (int c = 0; c < 3; c++) {
				int value = (pixels[i] >> (16 - 8 * c)) & 0xFF;
				rgb[3 * i + c] = (byte) ((value * alpha + 255 * (255 - alpha)) / 255);
			}
		}
		setDictionaryContent(" /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
				+ " /ColorSpace /DeviceRGB /BitsPerComponent 8");
		addStreamContent(rgb);
	}
}
