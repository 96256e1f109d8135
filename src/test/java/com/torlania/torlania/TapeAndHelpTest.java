/*
 * Drives the main screen under Robolectric to check the tape and the help screen. Each test starts
 * from Fresh.app() and a new Screen, keys in sums through Screen.press, which idles the main
 * looper after every click, then reads the tape's list adapter, the view flipper or the intent the
 * activity started. Help tests build the help activity from that intent and read the page its
 * WebView last loaded.
 */
package com.torlania.torlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapeAndHelpTest {
	private Screen s;

	@Before
	public void setUp() {
		Fresh.app();
		s = new Screen();
	}

	/** The values the tape's rows show. */
	private String tapeRows() {
		ListView list = s.activity.findViewById(R.id.tapeListView);
		StringBuilder rows = new StringBuilder();
		// Rows come from the adapter, not from visible children, so rows scrolled out of view
		// still count; a tape with one blank row reads ";".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.valLabel)).getText()).append(';');
		}
		return rows.toString();
	}

	private void calculate() {
		// Keys 5+3= then 2×4=, so the tape holds 5, 3, result 8, then 2, 4, result 8.
		s.press(R.id.btn5, R.id.btnAdd, R.id.btn3, R.id.btnEql, R.id.btn2, R.id.btnMul, R.id.btn4, R.id.btnEql);
	}

	@Test
	public void tapeShowsTheEntriesAndTheirResults() {
		calculate();
		// Conv then = puts the tape view on the flipper, as the later flipper checks rely on.
		s.press(R.id.btnConv, R.id.btnEql);
		assertEquals("5;3;8;2;4;8;", tapeRows());
		ListView list = s.activity.findViewById(R.id.tapeListView);
		// Row 1 is the entry 3; its line-number label must show and sit after the value in the
		// same parent.
		ViewGroup cell = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.valLabel).getParent();
		assertEquals(View.VISIBLE, cell.findViewById(R.id.lnLabel).getVisibility());
		assertTrue(cell.indexOfChild(cell.findViewById(R.id.lnLabel)) > cell.indexOfChild(cell.findViewById(R.id.valLabel)));
		s.press(R.id.btnResults);
		assertEquals("8;8;", tapeRows());
		// Results toggles, so a second press brings back every row.
		s.press(R.id.btnResults);
		assertEquals("5;3;8;2;4;8;", tapeRows());
	}

	@Test
	public void tappedEntryGoesOnTheDisplay() {
		calculate();
		s.press(R.id.btnConv, R.id.btnEql);
		ListView list = s.activity.findViewById(R.id.tapeListView);
		// Tapping the row holding 3 flips back to the keypad and puts 3 on the display.
		list.getAdapter().getView(1, null, list).performClick();
		ViewFlipper flipper = s.activity.findViewById(R.id.main_flipper);
		assertEquals(R.id.home_layout, flipper.getCurrentView().getId());
		assertEquals("3", s.label(R.id.label1));
	}

	@Test
	public void doneReturnsToTheKeypadAndTrashEmptiesTheTape() {
		calculate();
		s.press(R.id.btnConv, R.id.btnEql, R.id.btnDone);
		ViewFlipper flipper = s.activity.findViewById(R.id.main_flipper);
		assertEquals(R.id.home_layout, flipper.getCurrentView().getId());
		s.press(R.id.btnConv, R.id.btnEql, R.id.btnTrash);
		// An emptied tape still yields one row with an empty value.
		assertEquals(";", tapeRows());
		assertTrue(cmpKeypadModel.tape.isEmpty());
		ListView list = s.activity.findViewById(R.id.tapeListView);
		// Tapping that blank row leaves the tape view up.
		list.getChildAt(0).performClick();
		assertTrue(flipper.getCurrentView() instanceof TapeViewController);
	}

	@Test
	public void tapeAndResultsOnlyAreKeptWhenTheAppStartsAgain() {
		calculate();
		s.press(R.id.btnConv, R.id.btnEql, R.id.btnResults);
		// The activity goes through pause, stop and destroy before the restart, so "8;8;" shows
		// the entries and the Results-only setting both came back.
		s.controller.pause().stop().destroy();
		Fresh.restart();
		s = new Screen();
		s.press(R.id.btnConv, R.id.btnEql);
		assertEquals("8;8;", tapeRows());
	}

	private ccInfoViewController openHelp() {
		Intent help = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(ccInfoViewController.class.getName(), help.getComponent().getClassName());
		// Building from the started intent passes its extras, such as "label", to the help
		// activity.
		return Robolectric.buildActivity(ccInfoViewController.class, help).setup().get();
	}

	private String page(ccInfoViewController info) {
		return shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void infoKeyOpensHelpForTheNextKey() {
		// The info key arms help for the next key, so Stair opens help instead of acting: the last
		// button stays On/C and label2 stays empty.
		s.press(R.id.imageInfo, R.id.btnStair);
		ccInfoViewController info = openHelp();
		assertEquals("Stair", info.getIntent().getStringExtra("label"));
		assertEquals("file:///android_asset/html/afv-Default.html", page(info));
		assertEquals("On/C", Global.m.thisButton);
		assertEquals("", s.label(R.id.label2));
		info.findViewById(R.id.infoEmailButton).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(info).getNextStartedActivity().getAction());
		info.findViewById(R.id.infoDoneButton).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void resultsScreenHelpShowsThePlainDefaultWithoutResultsLists() {
		s.press(R.id.btnConv, R.id.btnStor);
		// With _perviewMode off, help on the results screen gives label Root and the plain Default
		// page.
		Global.bcPrefs.forKeySetBool("_perviewMode", false);
		s.press(R.id.avcHelpButton);
		ccInfoViewController info = openHelp();
		assertEquals("Root", info.getIntent().getStringExtra("label"));
		assertEquals("file:///android_asset/html/Default.html", page(info));
	}
}
