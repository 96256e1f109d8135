/*
 * Represents one PDF page whose dictionary refers to its parent, its Resources and a separate
 * content object that holds everything drawn on it. Stream data given to the page goes to that
 * content object, and a linked length object gets the content length when the page is rendered.
 */
package com.torlania.pdfBuilder;

import android.util.Log;

public class Page extends IndirectObject {
	private IndirectObject mContentObject;
	private Resources mResources;
	private IndirectObject mParent;
	private int mWidth = 612; //default US Letter size in points
	private int mHeight = 792; //default US Letter size in points
	private Body mBody;
	
	/**
	 * mBody is set before clear(), because clear builds the resources, content and length objects
	 * from it.
	 */
	public Page(Body body, IndirectObject parent, int width, int height) {
		super(body);
		mBody= body;
		clear();
		mParent = parent;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Forwarded to the content object, not to the page's own dictionary object.
	 */
	@Override
	public void addStreamContent(byte[] data) {
		mContentObject.addStreamContent(data);
	}

	@Override
	public void addStreamContent(String data) {
		mContentObject.addStreamContent(data);		
	}
	
	public void addIndirectObject(IndirectObject obj) {
		mResources.addIndirectObject(obj);
	}
	
	public void setParent(IndirectObject parent) {
		mParent = parent;
	}
	
	public void addFont(Font font) {
		mResources.addFont(font);
	}

	/**
	 * Rebuilt on each render, so parent or resources set later still appear; a 612×792 page gives
	 * "/MediaBox [ 0 0 612 792]".
	 */
	private void renderDictionary() {
		setDictionaryContent(" /Type /Page");
		if (mParent != null) {
			addDictionaryContent(" /Parent " + mParent.getIndirectReference());
		}
		if (mResources != null) {
			addDictionaryContent(" /Resources " + mResources.getIndirectReference());			
		}
		if (mContentObject != null) {
			addDictionaryContent(" /Contents " + mContentObject.getIndirectReference());
		}
		addDictionaryContent(" /MediaBox [ 0 0 " + mWidth + " " + mHeight + "]");
		addDictionaryContent(" ");		
	}
	
	@Override
	public byte[] toPDFByteArray() {
		renderDictionary();
		byte[] result = super.toPDFByteArray();
		mRenderedLength = result.length;
		// The length object gets the content stream's byte length only here, so it is current only
		// after the page has been rendered.
		mLengthObject.setContent(mContentObject.getStreamContentLength() + "\n");
		return result;
	}

	/**
	 * Replaces the resources, content and length objects, so fonts, images and content added
	 * before are lost, and the parent is set back to null.
	 */
	@Override
	public void clear() {
		if (mBody == null) {
			Log.e("Page", "clear: mBody=null!");
		}
		super.clear();
		mParent = null;
		mResources = new Resources(mBody);
		mContentObject = new IndirectObject(mBody, false);
		mLengthObject = new IndirectObject(mBody);
		mContentObject.setLengthObject(mLengthObject);
	}
}
