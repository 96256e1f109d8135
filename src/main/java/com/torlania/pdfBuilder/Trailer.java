/*
 * Builds the closing section of a PDF byte stream: the trailer keyword, a dictionary with /Size,
 * /Root and an optional /Info reference, then startxref with the cross-reference table's byte
 * offset and the %%EOF marker. Callers set the offset, object count and objects through the
 * setters, then call toPDFByteArray, which rebuilds the dictionary on each call and stores the
 * output length in mRenderedLength.
 */
package com.torlania.pdfBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Trailer extends Base {

    private IndirectObject mInfo;
    private IndirectObject mRoot;

    private Dictionary mTrailerDictionary;

    private int mXRefByteOffset;
    private int mObjectsCount;

    public Trailer() {
        clear();
    }

    public void setCrossReferenceTableByteOffset(int Value) {
        this.mXRefByteOffset = Value;
    }

    public void setObjectsCount(int Value) {
        this.mObjectsCount = Value;
    }

    public void setInfoObject(IndirectObject Info) {
        this.mInfo = Info;
    }

    public void setRootObject(IndirectObject Root) {
        this.mRoot = Root;
    }

    private void renderDictionary() {
        // /Size is one more than the object count, which also counts object 0: with 5 objects it
        // reads /Size 6.
        this.mTrailerDictionary.setContent(" /Size " + (this.mObjectsCount + 1));
        // setRootObject must be called before rendering, since a null root throws here.
        this.mTrailerDictionary.addContent(" /Root " + this.mRoot.getIndirectReference());

        if (this.mInfo != null)
            this.mTrailerDictionary.addContent(" /Info " + this.mInfo.getIndirectReference());

        this.mTrailerDictionary.addContent(" ");
    }

    private byte[] render() {
        renderDictionary();

        ByteArrayOutputStream ba = new ByteArrayOutputStream(512);

        try {
            ba.write("trailer\n".getBytes("US-ASCII"));
            ba.write(this.mTrailerDictionary.toPDFByteArray());
            ba.write("startxref\n".getBytes("US-ASCII"));
            ba.write(String.format("%d", this.mXRefByteOffset).getBytes("US-ASCII"));
            ba.write("\n%%EOF\n".getBytes("US-ASCII"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mRenderedLength = ba.size();

        return ba.toByteArray();
    }

    @Override
    public byte[] toPDFByteArray() { return render(); }

    @Override
    public void clear() {
        super.clear();
        // mRoot and mObjectsCount are left as they were.
        this.mXRefByteOffset = 0;
        this.mTrailerDictionary = new Dictionary();
        this.mInfo = null;
    }
}
