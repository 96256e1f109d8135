package com.torlania.torlania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the main screen built by Robolectric, its keys, display and results list. */
class Screen {
	ActivityController<FirstViewController> controller;
	FirstViewController activity;

	Screen() {
		controller = Robolectric.buildActivity(FirstViewController.class).setup();
		activity = controller.get();
	}

	/**
	 * Clicks each key in turn and then runs the main looper, so work posted by one key is done
	 * before the next key is pressed.
	 */
	void press(int... ids) {
		for (int id : ids) {
			// performClick returns false when the view has no click listener, so a key that is not
			// wired fails here.
			assertTrue(activity.findViewById(id).performClick());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	AdvViewController adv() {
		return activity.findViewById(R.id.adv_view);
	}

	ListView list() {
		return adv().list;
	}

	/** Row i of the results list, as the list draws it. */
	View row(int i) {
		// A null convertView makes the adapter build a new row rather than reuse one.
		return list().getAdapter().getView(i, null, list());
	}

	/** Row i of the results list as it is shown, scrolled into view, for tapping. */
	View shown(int i) {
		list().setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only visible rows, so the position is made relative. For example, row
		// 12 with row 9 first on screen is child 3.
		return list().getChildAt(i - list().getFirstVisiblePosition());
	}

	/** Each row of the results list as "label|value". */
	ArrayList<String> rows() {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			View row = row(i);
			rows.add(((TextView) row.findViewById(R.id.textListItemLabel)).getText().toString().trim() + "|"
					+ ((TextView) row.findViewById(R.id.textListItemValue)).getText());
		}
		return rows;
	}

	/** Picks analysis type i with the switch at the top of the results list. */
	void analysisType(int i) {
		// Row 1 of the results list holds the analysis-type switch.
		SegmentedView segments = row(1).findViewById(R.id.adv_segview);
		segments.getViewForIndex(i).performClick();
	}
}
