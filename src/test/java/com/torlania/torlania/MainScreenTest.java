/*
 * Presses keys through Screen on a freshly started app and reads the display labels: label1 for
 * the value, label2 for its name and labelM for the memory mark. The tests cover arithmetic and
 * conversions, memories, and state kept across an activity rebuild and Fresh.restart.
 */
package com.torlania.torlania;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Screen s;

	@Before
	public void setUp() {
		Fresh.app();
		s = new Screen();
	}

	@Test
	public void addsFeetInchesAndFractions() {
		// 7ft 6in + 3 1/2in = 7ft 9 1/2in; Frac separates the numerator from the denominator.
		s.press(R.id.btn7, R.id.btnFeet, R.id.btn6, R.id.btnInch, R.id.btnAdd);
		s.press(R.id.btn3, R.id.btnInch, R.id.btn1, R.id.btnFrac, R.id.btn2, R.id.btnEql);
		assertEquals("7ft 9- \u00b9/\u2082in", s.label(R.id.label1));
	}

	@Test
	public void convThenAUnitConvertsTheShownValue() {
		s.press(R.id.btn2, R.id.btnFeet, R.id.btnConv, R.id.btnInch);
		assertEquals("24in", s.label(R.id.label1));
		s.press(R.id.btnConv, R.id.btn7);
		// 24in × 2.54 = 60.96cm, so Conv then 7 converts to centimetres.
		assertEquals("60.96cm", s.label(R.id.label1));
		s.press(R.id.btnOnClr, R.id.btnOnClr, R.id.btn5, R.id.btnConv, R.id.btn2, R.id.btnBack, R.id.btnInch);
		assertEquals("5in", s.label(R.id.label1));
	}

	@Test
	public void convFunctionPressedAgainStepsOn() {
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		// With the lists off, pressing Conv and the same key again steps to that key's next
		// function, which is named in label2.
		s.press(R.id.btn1, R.id.btn2, R.id.btn0, R.id.btnFeet, R.id.btnConv, R.id.btnPct);
		s.press(R.id.btnConv, R.id.btnHeight, R.id.btnConv, R.id.btnHeight);
		assertEquals("4x9 Sheets", s.label(R.id.label2));
		s.press(R.id.btnOnClr, R.id.btnOnClr, R.id.btn2, R.id.btn0, R.id.btnFeet, R.id.btnLength);
		s.press(R.id.btnConv, R.id.btnLength, R.id.btnConv, R.id.btnLength);
		assertEquals("Length per Piece", s.label(R.id.label2));
		s.press(R.id.btn9, R.id.btnFeet, R.id.btnRise, R.id.btnConv, R.id.btnStair, R.id.btnConv, R.id.btnStair);
		assertEquals("Risers", s.label(R.id.label2));
		s.press(R.id.btn3, R.id.btn0, R.id.btnPoint, R.id.btn5);
		s.press(R.id.btnConv, R.id.btnPoint, R.id.btnConv, R.id.btnPoint, R.id.btnConv, R.id.btnPoint);
		assertEquals("Pitch", s.label(R.id.label2));
	}

	@Test
	public void memoriesStoreRecallAndAccumulate() {
		s.press(R.id.btn5, R.id.btnFeet, R.id.btnStor, R.id.btn1, R.id.btnOnClr, R.id.btnOnClr);
		assertEquals("0", s.label(R.id.label1));
		s.press(R.id.btnRcl, R.id.btn1);
		assertEquals("5ft", s.label(R.id.label1));
		// After 2 and 4 are added to memory, Rcl M+ gives the total 6, M+ again gives the mean 6 /
		// 2 = 3, and a further press gives the count 2.
		s.press(R.id.btnOnClr, R.id.btnOnClr, R.id.btn2, R.id.btnM_Plus, R.id.btn4, R.id.btnM_Plus);
		assertEquals("M", s.label(R.id.labelM));
		s.press(R.id.btnRcl, R.id.btnM_Plus);
		assertEquals("6", s.label(R.id.label1));
		assertTrue(s.label(R.id.label2).endsWith("Total"));
		s.press(R.id.btnM_Plus);
		assertEquals("3", s.label(R.id.label1));
		s.press(R.id.btnM_Plus);
		assertEquals("2", s.label(R.id.label1));
		assertTrue(s.label(R.id.label2).endsWith("Count"));
	}

	@Test
	public void storedRiserHeightIsRecalled() {
		// Memory 7 holds the desired riser height, so recalling it also brings back that name.
		s.press(R.id.btn8, R.id.btnInch, R.id.btnStor, R.id.btn7, R.id.btnOnClr, R.id.btnOnClr);
		s.press(R.id.btnRcl, R.id.btn7);
		assertEquals("8in", s.label(R.id.label1));
		assertEquals("Desired Riser Height", s.label(R.id.label2));
	}

	@Test
	public void riseAndRunSolveTheTriangleOnTheDisplay() {
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		// Rise 6ft and run 8ft give a pitch of atan(6/8) = 36.87° and a diagonal of √(36 + 64) =
		// 10ft.
		s.press(R.id.btn6, R.id.btnFeet, R.id.btnRise, R.id.btn8, R.id.btnFeet, R.id.btnRun);
		s.press(R.id.btnPitch);
		assertEquals("36.87°", s.label(R.id.label1));
		s.press(R.id.btnDiag);
		assertEquals("10ft", s.label(R.id.label1));
		assertEquals("Diagonal", s.label(R.id.label2));
	}

	@Test
	public void functionKeyOpensTheResultsList() {
		s.press(R.id.btn1, R.id.btn0, R.id.btnFeet, R.id.btnCircle);
		assertEquals("Diameter", s.label(R.id.label2));
		// Pressing Circle a second time opens the results list, with 5 rows for a 10ft diameter.
		s.press(R.id.btnCircle);
		android.widget.ViewFlipper flipper = s.activity.findViewById(R.id.main_flipper);
		assertEquals(R.id.adv_view, flipper.getCurrentView().getId());
		AdvViewController adv = s.activity.findViewById(R.id.adv_view);
		assertEquals(5, adv.list.getAdapter().getCount());
		assertEquals("Circle", ((TextView) adv.findViewById(R.id.advViewTitle)).getText());
	}

	@Test
	public void convStorShowsTheSettings() {
		s.press(R.id.btnConv, R.id.btnStor);
		AdvViewController adv = s.activity.findViewById(R.id.adv_view);
		assertEquals("Preferences", ((TextView) adv.findViewById(R.id.advViewTitle)).getText());
		assertTrue(adv.isShown());
	}

	@Test
	public void aCrashAtStartIsShown() {
		// The crash is flagged before the Screen is built, so the activity must show its text in
		// an alert.
		Global.appCrashed = true;
		Global.appCrashText = "[Stair] cannot initialize";
		s = new Screen();
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Stair] cannot initialize", org.robolectric.Shadows.shadowOf(alert).getMessage());
	}

	@Test
	public void onClearOnceClearsTheEntryTwiceEverything() {
		// One OnClr drops only the entered 4 and leaves "9 +"; the second clears everything, so 1
		// = gives 1.
		s.press(R.id.btn9, R.id.btnAdd, R.id.btn4, R.id.btnOnClr);
		assertEquals("9 +", s.label(R.id.label1));
		s.press(R.id.btnOnClr, R.id.btn1, R.id.btnEql);
		assertEquals("1", s.label(R.id.label1));
	}

	@Test
	public void memoryAndShownValueComeBackAfterARestart() {
		s.press(R.id.btn3, R.id.btnFeet, R.id.btnStor, R.id.btn2, R.id.btn4, R.id.btnInch);
		// The activity is destroyed and rebuilt with the app's statics kept, and later
		// Fresh.restart resets those as well; both times the entry and memory 2 must come back.
		s.controller.pause().stop().destroy();
		s = new Screen();
		assertEquals("4in", s.label(R.id.label1));
		Fresh.restart();
		s = new Screen();
		assertEquals("4in", s.label(R.id.label1));
		s.press(R.id.btnRcl, R.id.btn2);
		assertEquals("3ft", s.label(R.id.label1));
		// 12.30.45, with two decimal points, is taken as degrees, minutes and seconds and must
		// come back after a restart.
		s.press(R.id.btn1, R.id.btn2, R.id.btnPoint, R.id.btn3, R.id.btn0, R.id.btnPoint, R.id.btn4, R.id.btn5);
		s.controller.pause().stop().destroy();
		Fresh.restart();
		s = new Screen();
		assertEquals("DMS  12:30:45", s.label(R.id.label1));
	}
}
