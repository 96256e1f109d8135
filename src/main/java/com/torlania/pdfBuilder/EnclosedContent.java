package com.torlania.pdfBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Content between a begin and an end keyword, such as "<<" and ">>". Text is stored as
 * ISO-8859-1 bytes; characters outside it become '?'.
 */
public class EnclosedContent extends Base {
	private String mBegin = "";
	private String mEnd = "";
	private final ByteArrayOutputStream mContent = new ByteArrayOutputStream();

	public void setBeginKeyword(String value, boolean newLineBefore, boolean newLineAfter) {
		mBegin = (newLineBefore ? "\n" : "") + value + (newLineAfter ? "\n" : "");
	}

	public void setEndKeyword(String value, boolean newLineBefore, boolean newLineAfter) {
		mEnd = (newLineBefore ? "\n" : "") + value + (newLineAfter ? "\n" : "");
	}

	public void setContent(String value) {
		mContent.reset();
		addContent(value);
	}

	public void addContent(String value) {
		addContent(value.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void addContent(byte[] value) {
		mContent.write(value, 0, value.length);
	}

	public boolean hasContent() {
		return mContent.size() > 0;
	}

	public byte[] getContent() {
		return mContent.toByteArray();
	}

	@Override
	public byte[] toPDFByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] begin = mBegin.getBytes(StandardCharsets.ISO_8859_1);
		byte[] end = mEnd.getBytes(StandardCharsets.ISO_8859_1);
		out.write(begin, 0, begin.length);
		out.write(mContent.toByteArray(), 0, mContent.size());
		out.write(end, 0, end.length);
		mRenderedLength = out.size();
		return out.toByteArray();
	}

	@Override
	public void clear() {
		super.clear();
		mContent.reset();
	}
}
