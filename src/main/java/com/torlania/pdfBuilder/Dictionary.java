package com.torlania.pdfBuilder;

/**
 * A PDF dictionary: its content between "<<" and ">>", with a new line after the end.
 */
public class Dictionary extends EnclosedContent {
	public Dictionary() {
		setBeginKeyword("<<", false, false);
		setEndKeyword(">>", false, true);
	}
}
