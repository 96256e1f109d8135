package com.torlania.pdfBuilder;

import android.content.Context;
import android.util.Log;

import com.torlania.torlania.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A PDF 1.4 document: the catalog, the page tree, the pages and their objects, an information
 * dictionary when a title, author, subject or keywords are set, the cross-reference table and the
 * trailer.
 */
public class Document {
	private final Body mBody = new Body();
	private final IndirectObject mCatalog;
	private final Pages mPages;
	private final Trailer mTrailer = new Trailer();
	private String mTitle, mAuthor, mSubject, mKeywords;

	public Document(int pageWidth, int pageHeight) {
		mCatalog = new IndirectObject(mBody);
		mPages = new Pages(mBody, pageWidth, pageHeight);
		mCatalog.setDictionaryContent(" /Type /Catalog /Pages " + mPages.getIndirectReference() + " ");
	}

	Body getBody() {
		return mBody;
	}

	public Page newPage(int width, int height) {
		Page page = new Page(mBody, mPages, width, height);
		mPages.addPage(page);
		return page;
	}

	public void setDocumentTitle(String value) {
		mTitle = value;
	}

	public void setDocumentAuthor(String value) {
		mAuthor = value;
	}

	public void setDocumentSubject(String value) {
		mSubject = value;
	}

	public void setDocumentKeywords(String value) {
		mKeywords = value;
	}

	private static String infoEntry(String key, String value) {
		if (value == null)
			return "";
		return " /" + key + " (" + value.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")";
	}

	/**
	 * Writes the document into the app's private files under fileName, readable by other apps so
	 * that a viewer can open it. Returns the file, or null when it could not be written.
	 */
	public File outputToFile(Context context, String fileName) {
		if (context == null)
			context = Global.appContext;
		if (context == null)
			return null;
		IndirectObject info = null;
		if (mTitle != null || mAuthor != null || mSubject != null || mKeywords != null) {
			info = new IndirectObject(mBody);
			info.setDictionaryContent(infoEntry("Title", mTitle) + infoEntry("Author", mAuthor)
					+ infoEntry("Subject", mSubject) + infoEntry("Keywords", mKeywords) + " ");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "%PDF-1.4\n");
		out.write(new byte[] { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n' }, 0, 6);
		ArrayList<IndirectObject> objects = mBody.getObjects();
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = out.size();
			byte[] bytes = objects.get(i).toPDFByteArray();
			out.write(bytes, 0, bytes.length);
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		write(out, table.toString());
		mTrailer.setObjectsCount(objects.size());
		mTrailer.setCrossReferenceTableByteOffset(xref);
		mTrailer.setRootObject(mCatalog);
		mTrailer.setInfoObject(info);
		byte[] trailer = mTrailer.toPDFByteArray();
		out.write(trailer, 0, trailer.length);

		File file = context.getFileStreamPath(fileName);
		try {
			FileOutputStream stream = new FileOutputStream(file);
			try {
				out.writeTo(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			Log.e("Document", "outputToFile(" + fileName + "): " + e);
			return null;
		}
		file.setReadable(true, false);
		return file;
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}
}
