package com.torlania.pdfBuilder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/**
 * A numbered object "n 0 obj ... endobj": an optional dictionary, an optional stream and optional
 * direct content. Its number is taken from the body when it is built and kept by clear().
 */
public class IndirectObject extends Base {
	private final int mNumber;
	private boolean mIsStream = false;
	private boolean mCompress = false;
	private Dictionary mDictionary = new Dictionary();
	private EnclosedContent mStreamData = new EnclosedContent();
	private EnclosedContent mContent = new EnclosedContent();
	protected IndirectObject mLengthObject = null;

	public IndirectObject(Body body) {
		mNumber = body == null ? 0 : body.register(this);
	}

	/**
	 * A stream object; a compressed one is written with /Filter /FlateDecode.
	 */
	public IndirectObject(Body body, boolean compress) {
		this(body);
		mIsStream = true;
		mCompress = compress;
	}

	public IndirectObject(Document doc) {
		this(doc.getBody());
	}

	protected IndirectObject(Document doc, boolean compress) {
		this(doc.getBody(), compress);
	}

	public void setDictionaryContent(String value) {
		mDictionary.setContent(value);
	}

	public void addDictionaryContent(String value) {
		mDictionary.addContent(value);
	}

	public void setContent(String value) {
		mContent.setContent(value);
	}

	public void addStreamContent(byte[] data) {
		mIsStream = true;
		mStreamData.addContent(data);
	}

	public void addStreamContent(String data) {
		addStreamContent(data.getBytes(StandardCharsets.ISO_8859_1));
	}

	public int getStreamContentLength() {
		return streamBytes().length;
	}

	public void setLengthObject(IndirectObject lengthObject) {
		mLengthObject = lengthObject;
	}

	public String getIndirectReference() {
		return mNumber + " 0 R";
	}

	public String getName() {
		return "Obj" + mNumber;
	}

	private byte[] streamBytes() {
		byte[] data = mStreamData.getContent();
		if (!mCompress)
			return data;
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		return out.toByteArray();
	}

	@Override
	public byte[] toPDFByteArray() {
		EnclosedContent out = new EnclosedContent();
		out.addContent(mNumber + " 0 obj\n");
		byte[] data = streamBytes();
		if (mDictionary.hasContent() || mIsStream) {
			Dictionary dict = new Dictionary();
			dict.addContent(mDictionary.getContent());
			if (mIsStream)
				dict.addContent(" /Length " + (mLengthObject != null ? mLengthObject.getIndirectReference() : data.length)
						+ (mCompress ? " /Filter /FlateDecode " : " "));
			out.addContent(dict.toPDFByteArray());
		}
		if (mIsStream) {
			Stream stream = new Stream();
			stream.addContent(data);
			// The end of line before "endstream" is not counted in /Length.
			stream.addContent("\n");
			out.addContent(stream.toPDFByteArray());
		}
		out.addContent(mContent.getContent());
		out.addContent("endobj\n");
		byte[] result = out.toPDFByteArray();
		mRenderedLength = result.length;
		return result;
	}

	@Override
	public void clear() {
		super.clear();
		mDictionary = new Dictionary();
		mStreamData = new EnclosedContent();
		mContent = new EnclosedContent();
		mLengthObject = null;
	}
}
