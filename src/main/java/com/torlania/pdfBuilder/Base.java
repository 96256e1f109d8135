package com.torlania.pdfBuilder;

/**
 * Anything that renders itself as PDF bytes. mRenderedLength is the length of the last rendering.
 */
public abstract class Base {
	protected int mRenderedLength;

	public void clear() {
		mRenderedLength = 0;
	}

	public abstract byte[] toPDFByteArray();
}
