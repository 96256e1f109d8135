package com.torlania.torlania;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityController<FirstViewController> controller;
	private FirstViewController activity;

	@Before
	public void setUp() {
		Fresh.app();
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(FirstViewController.class).setup();
		activity = controller.get();
	}

	private void press(int... ids) {
		for (int id : ids)
			assertTrue(activity.findViewById(id).performClick());
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addsFeetInchesAndFractions() {
		press(R.id.btn7, R.id.btnFeet, R.id.btn6, R.id.btnInch, R.id.btnAdd);
		press(R.id.btn3, R.id.btnInch, R.id.btn1, R.id.btnFrac, R.id.btn2, R.id.btnEql);
		assertEquals("7ft 9- \u00b9/\u2082in", label(R.id.label1));
	}

	@Test
	public void convThenAUnitConvertsTheShownValue() {
		press(R.id.btn2, R.id.btnFeet, R.id.btnConv, R.id.btnInch);
		assertEquals("24in", label(R.id.label1));
		press(R.id.btnConv, R.id.btn7);
		assertEquals("60.96cm", label(R.id.label1));
	}

	@Test
	public void memoriesStoreRecallAndAccumulate() {
		press(R.id.btn5, R.id.btnFeet, R.id.btnStor, R.id.btn1, R.id.btnOnClr, R.id.btnOnClr);
		assertEquals("0", label(R.id.label1));
		press(R.id.btnRcl, R.id.btn1);
		assertEquals("5ft", label(R.id.label1));
		press(R.id.btnOnClr, R.id.btnOnClr, R.id.btn2, R.id.btnM_Plus, R.id.btn4, R.id.btnM_Plus);
		assertEquals("M", label(R.id.labelM));
		press(R.id.btnRcl, R.id.btnM_Plus);
		assertEquals("6", label(R.id.label1));
		assertTrue(label(R.id.label2).endsWith("Total"));
		press(R.id.btnM_Plus);
		assertEquals("3", label(R.id.label1));
		press(R.id.btnM_Plus);
		assertEquals("2", label(R.id.label1));
		assertTrue(label(R.id.label2).endsWith("Count"));
	}

	@Test
	public void storedRiserHeightIsRecalled() {
		press(R.id.btn8, R.id.btnInch, R.id.btnStor, R.id.btn7, R.id.btnOnClr, R.id.btnOnClr);
		press(R.id.btnRcl, R.id.btn7);
		assertEquals("8in", label(R.id.label1));
		assertEquals("Desired Riser Height", label(R.id.label2));
	}

	@Test
	public void riseAndRunSolveTheTriangleOnTheDisplay() {
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		press(R.id.btn6, R.id.btnFeet, R.id.btnRise, R.id.btn8, R.id.btnFeet, R.id.btnRun);
		press(R.id.btnPitch);
		assertEquals("36.87°", label(R.id.label1));
		press(R.id.btnDiag);
		assertEquals("10ft", label(R.id.label1));
		assertEquals("Diagonal", label(R.id.label2));
	}

	@Test
	public void functionKeyOpensTheResultsList() {
		press(R.id.btn1, R.id.btn0, R.id.btnFeet, R.id.btnCircle);
		assertEquals("Diameter", label(R.id.label2));
		press(R.id.btnCircle);
		android.widget.ViewFlipper flipper = activity.findViewById(R.id.main_flipper);
		assertEquals(R.id.adv_view, flipper.getCurrentView().getId());
		AdvViewController adv = activity.findViewById(R.id.adv_view);
		assertEquals(5, adv.list.getAdapter().getCount());
		assertEquals("Circle", ((TextView) adv.findViewById(R.id.advViewTitle)).getText());
	}

	@Test
	public void convStorShowsTheSettings() {
		press(R.id.btnConv, R.id.btnStor);
		AdvViewController adv = activity.findViewById(R.id.adv_view);
		assertEquals("Preferences", ((TextView) adv.findViewById(R.id.advViewTitle)).getText());
		assertTrue(adv.isShown());
	}

	@Test
	public void aCrashAtStartIsShown() {
		Global.appCrashed = true;
		Global.appCrashText = "[Stair] cannot initialize";
		start();
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Stair] cannot initialize", org.robolectric.Shadows.shadowOf(alert).getMessage());
	}

	@Test
	public void onClearOnceClearsTheEntryTwiceEverything() {
		press(R.id.btn9, R.id.btnAdd, R.id.btn4, R.id.btnOnClr);
		assertEquals("9 +", label(R.id.label1));
		press(R.id.btnOnClr, R.id.btn1, R.id.btnEql);
		assertEquals("1", label(R.id.label1));
	}

	@Test
	public void memoryAndShownValueComeBackAfterARestart() {
		press(R.id.btn3, R.id.btnFeet, R.id.btnStor, R.id.btn2, R.id.btn4, R.id.btnInch);
		controller.pause().stop().destroy();
		start();
		assertEquals("4in", label(R.id.label1));
		Fresh.restart();
		start();
		assertEquals("4in", label(R.id.label1));
		press(R.id.btnRcl, R.id.btn2);
		assertEquals("3ft", label(R.id.label1));
	}
}
