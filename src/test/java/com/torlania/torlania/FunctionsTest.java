/*
 * Each test keys in values through Screen on a freshly started app and presses a function key. It
 * then compares the results list rows, read as "label|value", or the display labels with numbers
 * worked out by hand. Some tests change the analysis type to reach a second or third set of rows,
 * or turn the results lists off through _perviewMode. Others call the model's crunch methods
 * directly after changing an input.
 */
package com.torlania.torlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
	private Screen s;

	@Before
	public void setUp() {
		Fresh.app();
		s = new Screen();
	}

	/**
	 * Keys in the rise, marks it as the rise, then opens the stair results list, which must be
	 * showing with no crash recorded.
	 */
	private void stairWithRise(int... rise) {
		s.press(rise);
		s.press(R.id.btnRise, R.id.btnStair);
		assertFalse(Global.appCrashText, Global.appCrashed);
		assertTrue(s.adv().isShown());
	}

	@Test
	public void stairShowsRisersTreadsAndStringer() {
		stairWithRise(R.id.btn9, R.id.btnFeet);
		List<String> rows = s.rows();
		assertTrue(rows.contains("Floor to Floor Rise|9ft"));
		// 9ft is 108in, and 108 / 15 risers = 7.2in, which is 7 3.2/16; shown to the sixteenth,
		// that is 7 3/16in.
		assertTrue(rows.contains("Risers:|15"));
		assertTrue(rows.contains("Calculated (Unit) Riser Height:|7- \u00b3/\u2081\u2086in"));
		assertTrue(rows.contains("Treads:|15"));
		assertTrue(rows.contains("Stringer Length:|15ft 4- \u00b3/\u2084in"));
	}

	@Test
	public void landingRiserThicknessGoesToTheLayout() {
		stairWithRise(R.id.btn9, R.id.btnFeet);
		// The thickness is edited in analysis type 2 and must carry over to type 1, where the
		// layout rows are.
		s.analysisType(2);
		s.shown(s.rows().indexOf("Riser Thickness|0- \u00b3/\u2084in")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Keys in 1.5in on the list's keypad and finishes with Done.
		for (int id : new int[] { R.id.bkvc_btn1, R.id.bkvc_btnPoint, R.id.bkvc_btn5, R.id.bkvc_btnInch, R.id.bkvc_btnDone })
			s.adv().bkv.findViewById(id).performClick();
		s.analysisType(1);
		assertTrue(s.rows().toString(), s.rows().contains("Riser Thickness|1.5in"));
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void stairInMetric() {
		// 2,700mm over 15 risers is exactly 180mm; the en-GB locale gives metric units and
		// comma-grouped thousands.
		stairWithRise(R.id.btn2, R.id.btn7, R.id.btn0, R.id.btn0);
		List<String> rows = s.rows();
		assertTrue(rows.toString(), rows.contains("Floor to Floor Rise|2,700mm"));
		assertTrue(rows.toString(), rows.contains("Risers:|15"));
		assertTrue(rows.toString(), rows.contains("Calculated (Unit) Riser Height:|180mm"));
	}

	@Test
	public void layoutRowsWriteAPdfAndOpenIt() throws Exception {
		// A viewer activity registered for application/pdf gives the view intent an activity to go
		// to.
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Pdf");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		shadowOf(s.activity.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(s.activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		stairWithRise(R.id.btn9, R.id.btnFeet);
		s.analysisType(1);
		List<String> rows = s.rows();
		String[] titles = { "Stringer Layout", "Stringer Installation", "Finished Layout" };
		String[] files = { "TorlaNiaStringerLayout.pdf", "TorlaNiaStringerInstallation.pdf", "TorlaNiaFinishedLayout.pdf" };
		for (int i = 0; i < 3; i++) {
			// Layout rows have an empty label, so they read as "|title"; the index must be past
			// row 0.
			int row = rows.indexOf("|" + titles[i]);
			assertTrue(rows.toString(), row > 0);
			s.row(row).performClick();
			// The PDF is written while generatingLayout is true; this polls for at most 600 ×
			// 50ms, 30 seconds, idling the main looper between checks.
			for (int wait = 0; wait < 600 && AdvViewController.generatingLayout; wait++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			File pdf = s.activity.getFileStreamPath(files[i]);
			Intent view = shadowOf(s.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(pdf), view.getData());
			String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(text.startsWith("%PDF-1.4"));
			assertTrue(text.contains("(" + titles[i] + ") Tj"));
			assertTrue(text.contains("Rough Rise:"));
			assertTrue(text.contains("(9ft) Tj"));
		}
	}

	@Test
	public void compoundMiterShowsMiterAndBevel() {
		s.press(R.id.btn3, R.id.btn8, R.id.btnConv, R.id.btnCmpMtr, R.id.btn9, R.id.btn0, R.id.btnCmpMtr);
		List<String> rows = s.rows();
		assertTrue(rows.contains("Spring Angle|38.00\u00b0"));
		assertTrue(rows.contains("Compound Miter Angle|31.62\u00b0"));
		assertTrue(rows.contains("Compound Bevel Angle|33.86\u00b0"));
		BcDataModel miter = Global.m.advViewCmpMtrKeyPress();
		// In protractor form each angle is 90° minus the saw form: 90 − 31.62 = 58.38 and 90 −
		// 33.86 = 56.14.
		miter.forKeySetValueString("cmpmtrResultsAs", "Protractor");
		Global.m.crunchCmpMtr(miter);
		assertEquals("[Compound Side (Miter) Angle, 58.38\u00b0, Compound Edge (Bevel) Angle, 56.14\u00b0, Simple Miter Angle, 45.00\u00b0]",
				miter.calcResults.toString());
	}

	@Test
	public void compoundMiterRefusesFewerThanThreeCorners() {
		s.press(R.id.btn2, R.id.btnCmpMtr);
		assertEquals("Math Error", s.label(R.id.label2));
	}

	@Test
	public void hipValleyRegularAndIrregular() {
		// The hip rafter rises 6 over a diagonal run of 12√2 ≈ 16.97, and atan(6 / 16.97) =
		// 19.47°.
		s.press(R.id.btn6, R.id.btnInch, R.id.btnPitch, R.id.btnHipV);
		List<String> rows = s.rows();
		assertTrue(rows.contains("Pitch|6in/12in"));
		assertTrue(rows.toString(), rows.contains("Hip/Valley Rafter Pitch|19.47\u00b0"));
		s.analysisType(1);
		rows = s.rows();
		assertTrue(rows.contains("Minor Pitch|9in/12in"));
		assertTrue(rows.contains("Hip/Valley Rafter Pitch|22.59\u00b0"));
		assertTrue(rows.contains("Minor Hip Backing Angle|29.95\u00b0"));
		assertTrue(rows.contains("Minor Roof Area|60ft\u00b2"));
	}

	@Test
	public void diagonalShowsTriangleAndRafter() {
		// Rise 6ft and run 12ft give a diagonal of √(36 + 144) = 13.416ft, shown as 13ft 5in, and
		// an area of 6 × 12 / 2 = 36ft².
		s.press(R.id.btn6, R.id.btnFeet, R.id.btnRise, R.id.btn1, R.id.btn2, R.id.btnFeet, R.id.btnRun);
		s.press(R.id.btnDiag);
		// The first Diag press answers on the display; only the second opens the list.
		assertFalse(s.adv().isShown());
		s.press(R.id.btnDiag);
		List<String> rows = s.rows();
		assertTrue(rows.contains("Diagonal|13ft 5in"));
		assertTrue(rows.contains("Triangle Area:|36ft\u00b2"));
		s.analysisType(1);
		rows = s.rows();
		assertTrue(rows.contains("Plate Width|5- \u00b9/\u2082in"));
		assertTrue(rows.contains("Height Above Plate (HAP):|5- \u00b3/\u2088in"));
	}

	private void roof(int[] length, int[] width) {
		// 30 entered with the pitch key is taken as 30°, as the roof areas below work out.
		s.press(R.id.btn3, R.id.btn0, R.id.btnPitch);
		s.press(length);
		s.press(R.id.btnLength);
		s.press(width);
		s.press(R.id.btnWidth, R.id.btnConv, R.id.btnDiag);
	}

	@Test
	public void roofPlanAreaIsLengthTimesWidth() {
		int[] length = { R.id.btn4, R.id.btn8, R.id.btn0, R.id.btnInch }, width = { R.id.btn3, R.id.btn0, R.id.btn0, R.id.btnInch };
		roof(length, width);
		// 480in × 300in = 144,000in².
		assertTrue(s.rows().contains("Plan Area|144,000in\u00b2"));
		Object roofArea = Global.m.pvConfig.operands.get(Global.m.pvConfig.titles.indexOf("Roof Area"));
		String shown = roofArea.toString();
		// Done, a new width and two Width presses must not change the roof-area operand the list
		// held.
		s.press(R.id.avcDoneButton, R.id.btn5, R.id.btnFeet, R.id.btnWidth, R.id.btnWidth);
		assertEquals(shown, roofArea.toString());
		s.press(R.id.avcDoneButton);
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		roof(length, width);
		// With the results lists off, the display gives the roof area: 144,000 / cos 30° =
		// 166,276.9in².
		assertEquals("166,276.9in\u00b2", s.label(R.id.label1));
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void roofInMetricTakesLargeBareNumbersAsMillimetres() {
		// 12 and 8000 are read as 12m and 8,000mm, so the plan area is 12 × 8 = 96m² and the roof
		// area is 96 / cos 30° = 110.8513m².
		roof(new int[] { R.id.btn1, R.id.btn2 }, new int[] { R.id.btn8, R.id.btn0, R.id.btn0, R.id.btn0 });
		List<String> rows = s.rows();
		assertTrue(rows.toString(), rows.contains("Width|8,000mm"));
		assertTrue(rows.contains("Plan Area|96m\u00b2"));
		assertTrue(rows.contains("Roof Area|110.8513m\u00b2"));
	}

	@Test
	public void studsForAQuantityShowTheirLength() {
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		// With the lists off, Conv then 5 after a 6 answers on the display.
		s.press(R.id.btn6, R.id.btnConv, R.id.btn5);
		assertEquals("6ft 8in", s.label(R.id.label1));
	}

	@Test
	public void balusterSpacingForARailSpan() {
		s.press(R.id.btn8, R.id.btnFeet);
		Global.m.thisButton = "Balstr";
		BcDataModel baluster = Global.m.advViewBalusterKeyPress();
		assertFalse(Global.appCrashed);
		assertEquals("[Number of Members, 17, On-Center Spacing, 5- \u2077/\u2081\u2086in, Open Space between Members, 3- \u00b9\u2075/\u2081\u2086in]",
				baluster.calcResults.toString());
		s.adv().setModel(baluster);
		s.adv().show();
		s.shown(s.rows().indexOf("Member 2|10- \u00b9/\u2081\u2086in")).performClick();
		assertEquals("Member 2", s.label(R.id.label2));
		assertEquals("10- \u00b9/\u2081\u2086in", s.label(R.id.label1));
		// A 30° (π/6) rake with analysis type 2 switches the results to their on-rake forms.
		ccOperand rake = new ccOperand();
		rake.val = Math.PI / 6;
		rake.dim = 20;
		rake.setDecUnit('d');
		baluster.forKeySetOperand("balusterAngle", rake);
		baluster.setAnalysisType(2);
		Global.m.crunchBaluster(baluster);
		assertEquals("[Number of Members, 14, On-Center Spacing on Rake, 6- \u00b9/\u2082in, True Open Space between Members, 4- \u00b9/\u2088in, Open Space between Members on Rake, 4- \u00b9\u00b3/\u2081\u2086in]",
				baluster.calcResults.toString());
	}

	@Test
	public void columnConeWithMixedUnitsShowsDecimalVolumes() {
		// A 6in diameter is a 0.25ft radius: π × 0.25² × 8 = 1.5708ft³, and 1.5708 / 27 =
		// 0.058178yd³; the cone is a third of that, 0.019393.
		s.press(R.id.btn6, R.id.btnInch, R.id.btnCircle, R.id.btn8, R.id.btnFeet, R.id.btnHeight, R.id.btnConv, R.id.btnCircle);
		List<String> rows = s.rows();
		assertTrue(rows.toString(), rows.contains("Column Volume|0.058178yd\u00b3"));
		assertTrue(rows.contains("Cone Volume|0.019393yd\u00b3"));
	}

	@Test
	public void piecesWithNoSizePerPieceIsAMathError() {
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		// A block-length operand with only dim set gives no size per piece, so the pieces count
		// must end in a math error.
		ccOperand none = new ccOperand();
		none.dim = 1;
		Global.bcPrefs.forKeySetOperand("_blockLen", none);
		s.press(R.id.btn2, R.id.btn0, R.id.btnFeet, R.id.btnLength, R.id.btnConv, R.id.btnLength);
		assertEquals("Math Error", s.label(R.id.label2));
	}
}
