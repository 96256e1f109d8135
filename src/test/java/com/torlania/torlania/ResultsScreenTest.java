/*
 * Works the results screen that the function keys open. Rows are edited through its keypad or
 * picker and recomputed, and tapped results go to the display. Sets are stored, recalled,
 * reordered and deleted through dialogs, added sheet sizes are kept, settings are toggled and
 * reset, and results are emailed as CSV. The helpers idle the main looper after each step so that
 * posted work runs, and they read the latest AlertDialog.
 */
package com.torlania.torlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ResultsScreenTest {
	private Screen s;

	@Before
	public void setUp() {
		Fresh.app();
		s = new Screen();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void keypad(int... ids) {
		for (int id : ids) {
			// performClick returns true only when a click listener ran, so each keypad id must be
			// wired.
			assertTrue(s.adv().bkv.findViewById(id).performClick());
			idle();
		}
	}

	private void drywall() {
		// 12ft × 10ft = 120ft², and one 4 × 8 sheet covers 32ft², so 120 / 32 = 3.75 sheets.
		s.press(R.id.btn1, R.id.btn2, R.id.btnFeet, R.id.btnMul, R.id.btn1, R.id.btn0, R.id.btnFeet, R.id.btnEql);
		s.press(R.id.btnConv, R.id.btnHeight);
		assertEquals("Drywall", ((TextView) s.adv().findViewById(R.id.advViewTitle)).getText());
	}

	private void stair() {
		s.press(R.id.btn9, R.id.btnFeet, R.id.btnRise, R.id.btnStair);
	}

	@Test
	public void editingASheetSizeRecomputesTheSheets() {
		drywall();
		assertTrue(s.rows().contains("4ft x 8ft /|3.75"));
		s.press(R.id.avcEditButton);
		// Row 3 is the first sheet size.
		s.shown(3).performClick();
		idle();
		assertEquals(View.VISIBLE, s.adv().bkv.getVisibility());
		// Reset between the two sizes starts the size over, turning 4ft x 8ft into 4ft x 6ft, and
		// 120 / 24 = 5 sheets.
		keypad(R.id.bkvc_btn4, R.id.bkvc_btnFeet, R.id.bkvc_btnReset, R.id.bkvc_btn6, R.id.bkvc_btnFeet, R.id.bkvc_btnDone);
		assertEquals(View.GONE, s.adv().bkv.getVisibility());
		s.press(R.id.avcCancelButton);
		assertTrue(s.rows().toString(), s.rows().contains("4ft x 6ft /|5"));
	}

	@Test
	public void editingAnInputRecomputesTheResults() {
		stair();
		assertTrue(s.rows().contains("Risers:|15"));
		// 108in / 7.5in = 14.4, rounded up to 15 risers; at 7in, 108 / 7 ≈ 15.43 gives 16.
		s.shown(s.rows().indexOf("Desired Riser Height|7- \u00b9/\u2082in")).performClick();
		idle();
		keypad(R.id.bkvc_btn7, R.id.bkvc_btnInch, R.id.bkvc_btnDone);
		List<String> rows = s.rows();
		assertTrue(rows.contains("Desired Riser Height|7in"));
		assertTrue(rows.contains("Risers:|16"));
	}

	@Test
	public void tappedResultGoesToTheCalculator() {
		stair();
		s.shown(s.rows().indexOf("Risers:|15")).performClick();
		idle();
		assertFalse(s.adv().isShown());
		assertEquals("15", s.label(R.id.label1));
		assertEquals("Risers:", s.label(R.id.label2));
	}

	@Test
	public void keypadConvPointPressedAgainStepsThroughTheAngleForms() {
		s.press(R.id.btn3, R.id.btn8, R.id.btnConv, R.id.btnCmpMtr, R.id.btn9, R.id.btn0, R.id.btnCmpMtr);
		int row = s.rows().indexOf("Spring Angle|38.00\u00b0");
		s.shown(row).performClick();
		idle();
		// 30.5°, stepped through the angle forms by Conv Point three times, ends as rise per 12:
		// 12 × tan 30.5° ≈ 7.07, shown as 7 1/16in.
		keypad(R.id.bkvc_btn3, R.id.bkvc_btn0, R.id.bkvc_btnPoint, R.id.bkvc_btn5);
		keypad(R.id.bkvc_btnConv, R.id.bkvc_btnPoint, R.id.bkvc_btnConv, R.id.bkvc_btnPoint, R.id.bkvc_btnConv, R.id.bkvc_btnPoint);
		assertEquals("7- \u00b9/\u2081\u2086in/12in", ((TextView) s.shown(row).findViewById(R.id.textListItemValue)).getText());
	}

	private AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void storeAs(String name) {
		s.press(R.id.avcMoreButton);
		// Store is in the More dialog and opens a second dialog for the name.
		dialog().findViewById(R.id.avc_more_store).performClick();
		AlertDialog saveAs = dialog();
		((EditText) saveAs.findViewById(R.id.avc_save_as_name)).setText(name);
		saveAs.findViewById(R.id.avc_save_as_store).performClick();
		idle();
	}

	private ListView recallList() {
		s.press(R.id.avcRecallButton);
		return dialog().findViewById(R.id.avcRecallListView);
	}

	private List<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.editItemText)).getText().toString());
		return names;
	}

	/** Drags row from to the place of row to by its drag bar. */
	private void drag(ListView list, int from, int to) {
		// Rows are found by their on-screen tops, so layout must run first; the events land 5
		// pixels inside each row.
		idle();
		long t = SystemClock.uptimeMillis();
		int first = list.getFirstVisiblePosition();
		float fromY = list.getChildAt(from - first).getTop() + 5, toY = list.getChildAt(to - first).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, toY, 0));
		idle();
	}

	@Test
	public void storedSetsAreRecalledMovedAndDeleted() {
		stair();
		storeAs("Basement");
		s.shown(s.rows().indexOf("Desired Riser Height|7- \u00b9/\u2082in")).performClick();
		idle();
		keypad(R.id.bkvc_btn7, R.id.bkvc_btnInch, R.id.bkvc_btnDone);
		// A name with &, < and > must come back unchanged from the stored file.
		storeAs("Porch & <Deck>");
		ListView list = recallList();
		assertEquals(List.of("Basement", "Porch & <Deck>"), names(list));
		// Recalling the first set brings back its 7 1/2in riser height and 15 risers.
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(s.rows().contains("Desired Riser Height|7- \u00b9/\u2082in"));
		assertTrue(s.rows().contains("Risers:|15"));

		list = recallList();
		// Dragging row 1 onto row 0 swaps the two sets.
		drag(list, 1, 0);
		assertEquals(List.of("Porch & <Deck>", "Basement"), names(list));
		View porch = list.getChildAt(0);
		// X then Delete removes Porch & <Deck>; the click on row 0 that follows recalls the set
		// that is now first.
		porch.findViewById(R.id.editItemX).performClick();
		porch.findViewById(R.id.editItemDelete).performClick();
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		list = recallList();
		assertEquals(List.of("Basement"), names(list));
		list.getChildAt(0).findViewById(R.id.editItemX).performClick();
		list.getChildAt(0).findViewById(R.id.editItemDelete).performClick();
		// With no sets left, cancelling leaves the Recall button invisible.
		dialog().findViewById(R.id.avcRecallCancelBtn).performClick();
		idle();
		assertEquals(View.INVISIBLE, s.adv().avcRecallButton.getVisibility());
	}

	private List<String> sizes() {
		ArrayList<String> sizes = new ArrayList<String>();
		// Sheet rows read "size /|count" or "size / |count"; the size is the text before " /".
		for (String row : s.rows())
			if (row.contains(" / |") || row.contains(" /|"))
				sizes.add(row.substring(0, row.indexOf(" /")));
		return sizes;
	}

	@Test
	public void addedSheetSizeIsKeptAndCanBeMovedAndDeleted() {
		drywall();
		// Add and the keypad make a new 5ft x 10ft size, which must still be there when the list
		// is opened again.
		s.press(R.id.avcEditButton, R.id.avcAddButton);
		keypad(R.id.bkvc_btn5, R.id.bkvc_btnFeet, R.id.bkvc_btnReset, R.id.bkvc_btn1, R.id.bkvc_btn0, R.id.bkvc_btnFeet, R.id.bkvc_btnDone);
		s.press(R.id.avcCancelButton, R.id.avcDoneButton);
		s.press(R.id.btnConv, R.id.btnHeight);
		assertEquals(List.of("4ft x 8ft", "4ft x 10ft", "4ft x 12ft", "5ft x 10ft"), sizes());

		s.press(R.id.avcEditButton);
		// Rows 3 to 6 are the four sizes, so moving row 6 to row 3 puts 5ft x 10ft first.
		drag(s.list(), 6, 3);
		s.press(R.id.avcCancelButton);
		assertEquals(List.of("5ft x 10ft", "4ft x 8ft", "4ft x 10ft", "4ft x 12ft"), sizes());
		s.press(R.id.avcEditButton);
		// Row 4 now holds 4ft x 8ft, the size that is deleted.
		View row = s.shown(4);
		row.findViewById(R.id.editItemX).performClick();
		row.findViewById(R.id.editItemDelete).performClick();
		s.press(R.id.avcCancelButton, R.id.avcDoneButton);
		s.press(R.id.btnConv, R.id.btnHeight);
		assertEquals(List.of("5ft x 10ft", "4ft x 10ft", "4ft x 12ft"), sizes());
	}

	/** The settings row with this title. */
	private View setting(String title) {
		// Opens the settings each time it is called.
		s.press(R.id.btnConv, R.id.btnStor);
		for (int i = 0; i < s.list().getAdapter().getCount(); i++) {
			View row = s.row(i);
			if (((TextView) row.findViewById(R.id.textListItemLabel)).getText().toString().equals(title))
				return row;
		}
		throw new AssertionError(title);
	}

	@Test
	public void settingIsKeptAfterARestartAndFactoryResetRestoresIt() {
		// Turns haptics off; it must still be off after the activity is destroyed and the app
		// restarted.
		setting("Haptics").findViewById(R.id.toggle1).performClick();
		s.press(R.id.avcDoneButton);
		s.controller.pause().stop().destroy();
		Fresh.restart();
		s = new Screen();
		assertFalse(Global.bcPrefs.boolForKey("_haptics"));

		// 5 is stored in memory 1 so that the factory reset can be seen to clear it.
		s.press(R.id.btn5, R.id.btnStor, R.id.btn1);
		SegmentedView reset = setting("Factory Reset").findViewById(R.id.adv_segview);
		// The second reset choice leaves the unit system Metric and haptics on again.
		reset.getViewForIndex(1).performClick();
		idle();
		assertEquals("Metric", Global.unitSystem);
		assertTrue(Global.bcPrefs.boolForKey("_haptics"));
		assertTrue(BasicKeypadModel.Mem[1].empty());
	}

	@Test
	public void resultsListsOffMakesFunctionKeysUseTheDisplay() {
		setting("Results Lists").findViewById(R.id.toggle1).performClick();
		s.press(R.id.avcDoneButton, R.id.btn1, R.id.btn0, R.id.btnFeet, R.id.btnCircle, R.id.btnCircle);
		assertFalse(s.adv().isShown());
		// A 10ft diameter with the lists off gives π × 5² = 78.53982ft² on the display.
		assertEquals("78.53982ft\u00b2", s.label(R.id.label1));
	}

	@Test
	public void pickerChoosesAValue() {
		stair();
		s.shown(s.rows().indexOf("Stringer Size|2x12")).performClick();
		idle();
		PickerView picker = s.adv().pv;
		ListView choices = picker.findViewById(R.id.picker_list);
		// Choice 1 in the picker is 2x10, which replaces 2x12 once Done is pressed.
		choices.getAdapter().getView(1, null, choices).performClick();
		picker.findViewById(R.id.picker_btnDone).performClick();
		idle();
		assertEquals(View.GONE, picker.getVisibility());
		assertTrue(s.rows().contains("Stringer Size|2x10"));
	}

	@Test
	public void emailSendsTheResultsWithTheirCsvFile() throws Exception {
		stair();
		s.press(R.id.avcMoreButton);
		dialog().findViewById(R.id.avc_more_email).performClick();
		// The email is an ACTION_SEND intent with the CSV file's Uri in EXTRA_STREAM, and its rows
		// are written as "label, value".
		android.content.Intent mail = shadowOf(s.activity).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_SUBJECT).contains("Stairs Function"));
		android.net.Uri csv = mail.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
		String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(csv.getPath())), "UTF-8");
		assertTrue(text, text.contains("Risers:, 15"));
	}

	@Test
	public void recalledSizeListSetRecomputesTheSheets() {
		drywall();
		storeAs("Hall");
		// 20ft × 10ft = 200ft² needs 200 / 32 = 6.25 sheets; recalling Hall must go back to 120ft²
		// and 3.75.
		s.press(R.id.avcDoneButton, R.id.btn2, R.id.btn0, R.id.btnFeet, R.id.btnMul, R.id.btn1, R.id.btn0, R.id.btnFeet, R.id.btnEql);
		s.press(R.id.btnConv, R.id.btnHeight);
		assertTrue(s.rows().contains("4ft x 8ft /|6.25"));
		ListView list = recallList();
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(s.rows().contains("Area|120ft\u00b2"));
		assertTrue(s.rows().contains("4ft x 8ft /|3.75"));
	}
}
