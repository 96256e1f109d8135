/*
 * Encloses content between the PDF "stream" and "endstream" keywords.
 */
package com.torlania.pdfBuilder;

public class Stream extends EnclosedContent {
	public Stream() {
		setBeginKeyword("stream", false, true);
		setEndKeyword("endstream", false, true);
	}
}
