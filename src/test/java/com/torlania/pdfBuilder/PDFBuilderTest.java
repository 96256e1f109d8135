/*
 * Drives PDFBuilder through a drawing like a stair layout, then reads the written file back as
 * bytes. It checks the header and trailer, the catalog and info entries, that each cross-reference
 * offset lands on its object, and that every stream's /Length fits its data. It also checks
 * Helvetica widths and the path operators that lines and arcs produce.
 */
package com.torlania.pdfBuilder;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PDFBuilderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Draws as the stair layouts do and returns the file's text, one char per byte. */
	private String layout(String name) throws Exception {
		PDFBuilder pdf = new PDFBuilder(context, 792, 612);
		pdf.setDocumentTitle("Stair (Layout)");
		pdf.setDocumentAuthor("TorlaNia");
		pdf.beginPage(792, 612);
		pdf.setLineWidth(0.5);
		pdf.addLine(72, 72, 500, 400);
		pdf.addRectangle(100, 100, 200, 50);
		pdf.strokePath();
		pdf.beginPath();
		pdf.moveToPoint(300, 300);
		pdf.lineToPoint(350, 320);
		pdf.addArc(300, 300, 40, 0, Math.PI / 2, false);
		pdf.closePath();
		pdf.fillPath();
		// The raised ¹, the lowered ₂ and the degree sign are what the "(Riser 7) Tj" and "(o) Tj"
		// checks look for: the text before them is shown in a run of its own, and the degree sign
		// comes out as an o.
		pdf.justifiedText("Riser 7\u00b9/\u2082in\nPitch 36.87\u00b0", 400, 500, 12, 1.0, PDFBuilder.hzCENTER, PDFBuilder.vtCENTER);
		Bitmap bm = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		pdf.drawBitMap(20, 500, 72, 72, bm);
		// A null bitmap still gets an image object, which the test expects to be 1 by 1.
		pdf.drawBitMap(100, 500, 240, 46, null);
		File file = pdf.outputToFile(name);
		assertEquals(context.getFileStreamPath(name), file);
		// ISO-8859-1 maps each byte to one char, so string indexes equal file offsets; the xref
		// and /Length checks depend on this.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void stairLayoutDrawingsGoIntoAPdfFile() throws Exception {
		String pdf = layout("TorlaNiaStringerLayout.pdf");
		assertTrue(pdf.startsWith("%PDF-1.4\n"));
		assertTrue(pdf.endsWith("%%EOF\n"));
		assertTrue(pdf.contains("/Type /Catalog /Pages 2 0 R"));
		assertTrue(pdf.contains("/Count 1 /Kids [ 4 0 R ]"));
		assertTrue(pdf.contains("/BaseFont /Helvetica"));
		assertTrue(pdf.contains("/Title (Stair \\(Layout\\)) /Author (TorlaNia)"));
		assertTrue(pdf.contains("(Riser 7) Tj"));
		assertTrue(pdf.contains("(o) Tj"));
		assertTrue(pdf.contains("/Subtype /Image /Width 4 /Height 3"));
		assertTrue(pdf.contains("/Subtype /Image /Width 1 /Height 1"));
		assertTrue(pdf.contains(" c\n"));
	}

	@Test
	public void crossReferencePointsAtEachObject() throws Exception {
		String pdf = layout("xref.pdf");
		Matcher start = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
		assertTrue(start.find());
		int xref = Integer.parseInt(start.group(1));
		// \G pins the match to the startxref offset, so find(xref) fails unless the table begins
		// exactly there; object 0 is the fixed free entry.
		Matcher table = Pattern.compile("\\Gxref\n0 (\\d+)\n0000000000 65535 f \n").matcher(pdf);
		assertTrue(table.find(xref));
		int size = Integer.parseInt(table.group(1));
		assertTrue(pdf.contains("/Size " + size + " /Root 1 0 R /Info "));
		for (int n = 1; n < size; n++) {
			// Each entry is 20 bytes: a ten-digit offset, a five-digit generation, n and a
			// newline, joined by spaces, so entry n starts 20 × (n − 1) past the free entry.
			String entry = pdf.substring(table.end() + 20 * (n - 1), table.end() + 20 * n);
			assertTrue(entry, entry.endsWith(" 00000 n \n"));
			int offset = Integer.parseInt(entry.substring(0, 10));
			assertTrue(pdf.startsWith(n + " 0 obj\n", offset));
		}
	}

	@Test
	public void streamLengthsMatchTheirData() throws Exception {
		String pdf = layout("lengths.pdf");
		// /Length is either a plain number or an indirect "N 0 R" reference, and group 2 tells
		// which; an indirect value is read from object N's body, the number on its own line.
		Matcher stream = Pattern.compile("/Length (\\d+)( 0 R)?[^>]*>>\nstream\n").matcher(pdf);
		int streams = 0;
		while (stream.find()) {
			int length = Integer.parseInt(stream.group(1));
			if (stream.group(2) != null) {
				Matcher value = Pattern.compile("(?m)^" + length + " 0 obj\n(\\d+)\n").matcher(pdf);
				assertTrue(value.find());
				length = Integer.parseInt(value.group(1));
			}
			// The data must end exactly length bytes after "stream\n", where "\nendstream\n"
			// follows.
			assertTrue(pdf.startsWith("\nendstream\n", stream.end() + length));
			streams++;
		}
		assertEquals(3, streams);
	}

	@Test
	public void helveticaWidthsCountRaisedDigitsScaled() {
		Font font = new Font(new Document(612, 792), null, Font.HELVETICA, "F1");
		// Widths are summed per glyph in thousandths of the size: N 722 + O 778 + T 611 + E 667 +
		// S 667 + : 278 = 3723, and 3723 × 12 / 1000 = 44.676.
		assertEquals(44.676, font.widthOf("NOTES:", 12), 1e-9);
		// Each raised or lowered digit counts as a digit's 556 at 0.6 scale; the next check gives
		// the degree sign the same width.
		assertEquals(556 * 0.6 * 2 * 10 / 1000.0, font.widthOf("\u00b9\u2082", 10), 1e-9);
		assertEquals(556 * 0.6 * 10 / 1000.0, font.widthOf("\u00b0", 10), 1e-9);
		assertEquals("F1", font.getName());
	}

	@Test
	public void pathsArcsAndTextKeepTheirShape() throws Exception {
		PDFBuilder pdf = new PDFBuilder(context, 612, 792);
		pdf.beginPage(612, 792);
		pdf.beginPath();
		// With no point moved to yet, the first lineToPoint opens the path with an m at its point,
		// as the check below shows.
		pdf.lineToPoint(10, 10);
		pdf.lineToPoint(20, 10);
		pdf.strokePath();
		pdf.beginPath();
		pdf.addArc(100, 100, 10, 0, 2 * Math.PI, false);
		pdf.fillPath();
		pdf.beginPath();
		pdf.addArc(200, 100, 10, Math.PI / 2, 0, false);
		pdf.strokePath();
		pdf.text("Stringer (2x12) \\ 3", 300, 50, 10, 1.0);
		String text = new String(Files.readAllBytes(pdf.outputToFile("shapes.pdf").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("10.0 10.0 m\n20.0 10.0 l\n"));
		// The line, the circle and the three-quarter arc each start once; 4 + 3 quarter curves.
		assertEquals(3, text.split(" m\n", -1).length - 1);
		// A -1 limit keeps trailing empty pieces, so the number of pieces minus one is the exact
		// count of each operator.
		assertEquals(7, text.split(" c\n", -1).length - 1);
		assertTrue(text.contains("(Stringer \\(2x12\\) \\\\ 3) Tj"));
	}
}
