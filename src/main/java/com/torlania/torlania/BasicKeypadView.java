package com.torlania.torlania;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The keypad of the results screen, for typing a value into an input row. Its keys drive its own
 * BasicKeypadModel m, which shares the app's memories; what m shows goes to the delegate, and
 * Done, Cancel and Reset are the delegate's to handle.
 */
public class BasicKeypadView extends LinearLayout
		implements View.OnClickListener, View.OnLongClickListener, Observer, basicKeypadModelDelegate {
	/** The unit each digit key enters after Conv, and its name; here and on the main keypad. */
	static final String CONV_UNITS = " gAt# Tcbm";
	static final String[] CONV_NAMES = { "", "kg", "acre", "mtons", "lbs", "", "tons", "cm", "bdft", "mm" };
	public basicKeypadViewDelegate delegate;
	public BasicKeypadModel m;
	private final ArrayList<Button> keys = new ArrayList<Button>();
	private String resetLabel;

	public BasicKeypadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.basic_keypad, this);
		collectKeys(this);
		// A new model replaces the shared memory banks; the app's are kept.
		ccOperand[] mem = BasicKeypadModel.Mem;
		m = new BasicKeypadModel();
		if (mem != null)
			BasicKeypadModel.Mem = mem;
		m.delegate = this;
		m.addObserver(this);
		m.init();
		setVisibility(GONE);
	}

	private void collectKeys(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button) {
				keys.add((Button) v);
				v.setOnClickListener(this);
				v.setOnLongClickListener(this);
			} else if (v instanceof ViewGroup)
				collectKeys((ViewGroup) v);
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * Starts a new entry of the given dimension, keeping m.Operand. The reset key becomes "reset"
	 * (back to the default value), "x" (the "by" of a width x height entry) or goes away (null).
	 */
	public void reset(String keyLabel, int dim) {
		m.keypadDim = dim;
		m.e.clear();
		m.Stack.clear();
		m.thisButton = "On/C";
		m.lastButton = "On/C";
		m.secondToLastButton = "On/C";
		m.setLabel1("");
		m.setLabel2("");
		resetLabel = keyLabel;
		Button reset = (Button) findViewById(R.id.bkvc_btnReset);
		reset.setVisibility(keyLabel == null ? INVISIBLE : VISIBLE);
		reset.setText(keyLabel);
		updateKeyboard(km_.STD);
	}

	/**
	 * Unit keys are on unless the entry is a plain number; the Conv, Stor and Rcl keys show whether
	 * they are waiting for the next key.
	 */
	@Override
	public void updateKeyboard(int mode) {
		for (int id : new int[] { R.id.bkvc_btnYard, R.id.bkvc_btnFeet, R.id.bkvc_btnInch, R.id.bkvc_btnFrac })
			findViewById(id).setEnabled(m.keypadDim != dim_.Qty);
		findViewById(R.id.bkvc_btnConv).setSelected(mode == km_.CONVERT);
		findViewById(R.id.bkvc_btnStor).setSelected(mode == km_.STORE);
		findViewById(R.id.bkvc_btnRcl).setSelected(mode == km_.RECALL);
	}

	@Override
	public void setSoundEffectsEnabled(boolean enabled) {
		super.setSoundEffectsEnabled(enabled);
		for (Button key : keys)
			key.setSoundEffectsEnabled(enabled);
	}

	@Override
	public void setHapticFeedbackEnabled(boolean enabled) {
		super.setHapticFeedbackEnabled(enabled);
		for (Button key : keys)
			key.setHapticFeedbackEnabled(enabled);
	}

	private void press(String name, Runnable call) {
		m.secondToLastButton = m.lastButton;
		m.lastButton = m.thisButton;
		m.thisButton = name;
		if (call != null)
			call.run();
		updateKeyboard(name.equals("Conv") ? km_.CONVERT : name.equals("Store") ? km_.STORE
				: name.equals("Recall") ? km_.RECALL : km_.STD);
	}

	private void key(String name, char key) {
		press(name, () -> m.numKeyPress(key));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bkvc_btnDone || id == R.id.bkvc_btnCancel
				|| (id == R.id.bkvc_btnReset && !"x".equals(resetLabel))) {
			if (delegate != null) {
				if (id == R.id.bkvc_btnDone)
					delegate.bkvBtnDonePress();
				else if (id == R.id.bkvc_btnCancel)
					delegate.bkvBtnCancelPress();
				else
					delegate.bkvBtnResetPress();
			}
			return;
		}
		boolean conv = m.thisButton.equals("Conv");
		boolean mem = m.thisButton.equals("Store") || m.thisButton.equals("Recall");
		if (id == R.id.bkvc_btnReset) press("by", () -> m.byKeyPress());
		else if (id == R.id.bkvc_btnConv) press("Conv", null);
		else if (id == R.id.bkvc_btnStor) press("Store", null);
		else if (id == R.id.bkvc_btnRcl) press(conv ? "MClr" : "Recall", conv ? () -> m.cumMemClear() : null);
		else if (id == R.id.bkvc_btnM_Plus) press(conv ? "M-" : "M+", () -> m.cumMemPress(conv ? '-' : '+'));
		else if (id == R.id.bkvc_btnBack) press("\u232b", () -> m.backKeyPress());
		else if (id == R.id.bkvc_btnPoint && conv) press("DMS/Deg", () -> {
			// Pressed again after Conv, it looks through the Conv to itself and steps on.
			if (m.secondToLastButton.equals("DMS/Deg"))
				m.lastButton = "DMS/Deg";
			m.dmsdegKeyPress();
		});
		else if (id == R.id.bkvc_btnYard) key("Yd", 'Y');
		else if (id == R.id.bkvc_btnFeet) key("Ft", 'F');
		else if (id == R.id.bkvc_btnInch) key("In", 'I');
		else if (id == R.id.bkvc_btnFrac) key("/", '/');
		else if (id == R.id.bkvc_btnM) key("m", 'M');
		else if (id == R.id.bkvc_btnPoint) key(".", '.');
		else {
			int[] digits = { R.id.bkvc_btn0, R.id.bkvc_btn1, R.id.bkvc_btn2, R.id.bkvc_btn3, R.id.bkvc_btn4,
					R.id.bkvc_btn5, R.id.bkvc_btn6, R.id.bkvc_btn7, R.id.bkvc_btn8, R.id.bkvc_btn9 };
			for (int d = 0; d < 10; d++) {
				if (id != digits[d])
					continue;
				final int bank = d;
				if (mem && d >= 1 && d <= 3)
					press("M" + d, () -> m.memKeyPress(bank));
				else if (conv && CONV_UNITS.charAt(d) != ' ')
					key(CONV_NAMES[d], CONV_UNITS.charAt(d));
				else
					key(Integer.toString(d), (char) ('0' + d));
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (delegate != null)
			delegate.showHelp(((Button) v).getText().toString());
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		String[] kv = (String[]) data;
		if (delegate == null)
			return;
		if (kv[0].equals("label1"))
			delegate.output1(kv[1]);
		else if (kv[0].equals("label2"))
			delegate.output2(kv[1]);
		else
			delegate.outputM(kv[1]);
	}
}
