package com.torlania.torlania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Observable;
import java.util.Observer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * The calculator screen: the display, the keypad and, in the same flipper, the results screen
 * (adv_view) and the tape. Each key shifts the model's button history and calls the model; Conv,
 * Stor and Rcl only mark the next key, which then runs its second function or stored value.
 */
public class FirstViewController extends Activity
		implements View.OnClickListener, Observer, AdvViewControllerDelegate, TapeViewAdapterDelegate {
	cmpKeypadModel m;
	private TextView label1, label2, labelM;
	private ViewFlipper flipper;
	private AdvViewController advView;
	private TapeViewController tapeView;
	private boolean helpArmed = false;
	/** The last Conv function key, while only Conv has been pressed since. */
	private String convFunction = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.activityContext = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Global.windowWidth = metrics.widthPixels;
		Global.windowHeight = metrics.heightPixels;
		Global.windowScale = metrics.density;
		// One model per process. It is the first to init(), which makes it the one that loads and
		// saves the memories.
		if (Global.m == null) {
			Global.m = new cmpKeypadModel();
			Global.m.init();
			Global.m.loadTape();
		}
		m = Global.m;
		setContentView(R.layout.main);
		label1 = (TextView) findViewById(R.id.label1);
		label2 = (TextView) findViewById(R.id.label2);
		labelM = (TextView) findViewById(R.id.labelM);
		label1.setTypeface(Global.typeface);
		label2.setTypeface(Global.typeface);
		flipper = (ViewFlipper) findViewById(R.id.main_flipper);
		advView = (AdvViewController) findViewById(R.id.adv_view);
		advView.delegate = this;
		wireKeys((ViewGroup) findViewById(R.id.home_layout));
		findViewById(R.id.imageInfo).setOnClickListener(this);
		m.deleteObservers();
		m.addObserver(this);
		m.initDisplay();
		m.setLabelM(BasicKeypadModel.Mem[0].empty() ? "" : "M");
		if (Global.appCrashed)
			createAlert(getString(R.string.app_name), Global.appCrashText);
	}

	private void wireKeys(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button)
				v.setOnClickListener(this);
			else if (v instanceof ViewGroup)
				wireKeys((ViewGroup) v);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m.saveTape();
		// close() saves the entry and stored values only once per process unless told again.
		cmpKeypadModel.saved = false;
		m.close();
	}

	@Override
	public void onBackPressed() {
		if (tapeView != null)
			closeTape();
		else if (flipper.getDisplayedChild() != 0)
			advView.doneButtonPress();
		else
			super.onBackPressed();
	}

	@Override
	public void update(Observable observable, Object data) {
		String[] kv = (String[]) data;
		TextView label = kv[0].equals("label1") ? label1 : kv[0].equals("label2") ? label2 : labelM;
		label.setText(kv[1]);
	}

	private boolean perviewMode() {
		return Global.bcPrefs.boolForKey("_perviewMode");
	}

	/** A function key with a results list (perview...) and a display-only form (old...). */
	private Runnable pv(IntSupplier perview, Runnable old) {
		return () -> {
			if (!perviewMode()) {
				old.run();
				return;
			}
			m.pvConfig.clear();
			if (perview.getAsInt() == 1) {
				advView.setConfig(m.pvConfig);
				advView.show();
			}
		};
	}

	/** A function key with a settings model (adv...) and a display-only form (old...). */
	private Runnable adv(Supplier<BcDataModel> adv, Runnable old) {
		return () -> {
			if (!perviewMode()) {
				old.run();
				return;
			}
			BcDataModel model = adv.get();
			if (model != null) {
				advView.setModel(model);
				advView.show();
			}
		};
	}

	private Runnable num(char key) {
		return () -> m.numKeyPress(key);
	}

	private Runnable op(char op) {
		return () -> m.opKeyPress(op);
	}

	/**
	 * Each press moves the button history on, names the key and calls the model. After the info
	 * key the name goes to help instead.
	 */
	private void press(String name, Runnable call) {
		if (helpArmed) {
			helpArmed = false;
			m.setLabel2("");
			helpFor(name);
			return;
		}
		if (!name.equals("Conv"))
			convFunction = "";
		m.secondToLastButton = m.lastButton;
		m.lastButton = m.thisButton;
		m.thisButton = name;
		if (call != null)
			call.run();
	}

	/**
	 * A function key after Conv. When its display-only form is pressed again after Conv, it looks
	 * through the Conv to itself, as functionPrecheckForOperand does, so that the display steps
	 * on. Its own name is kept here, since the model may rename the first press (RsrLmt to Stair).
	 */
	private void convPress(String name, boolean displayOnly, Runnable call) {
		boolean again = displayOnly && name.equals(convFunction);
		press(name, () -> {
			if (again)
				m.lastButton = name;
			convFunction = name;
			call.run();
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String prefix = m.thisButton;
		boolean conv = prefix.equals("Conv");
		boolean mem = prefix.equals("Store") || prefix.equals("Recall");
		if (id == R.id.imageInfo) {
			helpArmed = true;
			m.setLabel2("Help: press a key");
		} else if (id == R.id.btnOnClr) press("On/C", () -> m.clrKeyPress());
		else if (id == R.id.btnConv) press("Conv", null);
		else if (id == R.id.btnStor) {
			if (conv) press("Prefs", () -> {
				advView.setModel(Global.bcPrefs);
				advView.show();
			});
			else press("Store", null);
		} else if (id == R.id.btnRcl) {
			if (conv) press("MClr", () -> m.cumMemClear());
			else press("Recall", null);
		} else if (id == R.id.btnStair) {
			if (conv) convPress("RsrLmt", true, () -> m.oldStairKeyPress());
			else press("Stair", adv(() -> m.advViewStairKeyPress(), () -> m.oldStairKeyPress()));
		} else if (id == R.id.btnCmpMtr) {
			if (conv) press("SpgAng", () -> m.sprAngKeyPress());
			else press("CmpMtr", adv(() -> m.advViewCmpMtrKeyPress(), () -> m.oldCmpMtrKeyPress()));
		} else if (id == R.id.btnArc) {
			if (conv) press("Radius", () -> m.radiusKeyPress());
			else press("Arc", pv(() -> m.perviewArcKeyPress(), () -> m.oldArcKeyPress()));
		} else if (id == R.id.btnCircle) {
			if (conv) convPress("ColCon", !perviewMode(), pv(() -> m.perviewColumnConeKeyPress(), () -> m.oldColumnConeKeyPress()));
			else press("Circle", pv(() -> m.perviewCircKeyPress(), () -> m.oldCircKeyPress()));
		} else if (id == R.id.btnHipV) {
			if (conv) press("IrPtch", () -> m.irPitchKeyPress());
			else press("Hip/V", adv(() -> m.advViewHipVKeyPress(), () -> m.oldHipValleyKeyPress()));
		} else if (id == R.id.btnPitch)
			press(conv ? "Slope" : "Pitch", pv(() -> m.perviewPitchKeyPress(), () -> m.oldPitchKeyPress()));
		else if (id == R.id.btnRise) {
			if (conv) convPress("R/Wall", !perviewMode(), pv(() -> m.perviewRakeWallKeyPress(), () -> m.oldRakeWallKeyPress()));
			else press("Rise", () -> m.riseKeyPress());
		} else if (id == R.id.btnRun) {
			if (conv) convPress("Polygn", !perviewMode(), pv(() -> m.perviewPolygonKeyPress(), () -> m.oldPolygonKeyPress()));
			else press("Run", () -> m.runKeyPress());
		} else if (id == R.id.btnDiag) {
			if (conv) convPress("Roof", !perviewMode(), pv(() -> m.perviewRoofKeyPress(), () -> m.oldRoofKeyPress()));
			else press("Diag", adv(() -> m.advDiagKeyPress(), () -> m.oldDiagKeyPress()));
		} else if (id == R.id.btnJack)
			press(conv ? "IrJack" : "Jack", pv(() -> m.perviewJackKeyPress(), () -> m.oldJackKeyPress()));
		else if (id == R.id.btnM) press("m", num('M'));
		else if (id == R.id.btnLength) {
			if (conv) convPress("perLen", !perviewMode(), pv(() -> m.perviewBlockKeyPress(), () -> m.oldBlockKeyPress()));
			else press("Length", () -> m.lengthKeyPress());
		} else if (id == R.id.btnWidth) {
			if (conv) convPress("Footng", !perviewMode(), pv(() -> m.perviewFootingKeyPress(), () -> m.oldFootingKeyPress()));
			else press("Width", pv(() -> m.perviewWidthKeyPress(), () -> m.oldWidthKeyPress()));
		} else if (id == R.id.btnHeight) {
			if (conv) convPress("Drywal", !perviewMode(), pv(() -> m.perviewDrywallKeyPress(), () -> m.oldDrywallKeyPress()));
			else press("Height", pv(() -> m.perviewHeightKeyPress(), () -> m.oldHeightKeyPress()));
		} else if (id == R.id.btnBack) {
			if (conv) press("\u221a", op('\u221a'));
			else press("\u232b", () -> m.backKeyPress());
		} else if (id == R.id.btnYard) press("Yd", num('Y'));
		else if (id == R.id.btnFeet) press("Ft", num('F'));
		else if (id == R.id.btnInch) press("In", num('I'));
		else if (id == R.id.btnFrac) press("/", num('/'));
		else if (id == R.id.btnPct) {
			if (conv) press("x\u00b2", op('\u00b2'));
			else press("%", op('%'));
		} else if (id == R.id.btnDiv) {
			if (conv) press("1/x", op('\''));
			else press("\u00f7", op('\u00f7'));
		} else if (id == R.id.btnMul) {
			if (conv) press("ClrAll", () -> m.clrAll());
			else press("x", op('x'));
		} else if (id == R.id.btnSub) {
			if (conv) press("\u00b1", num('\u00b1'));
			else press("-", op('-'));
		} else if (id == R.id.btnAdd) {
			if (conv) press("\u03c0", () -> m.piKeyPress());
			else press("+", op('+'));
		} else if (id == R.id.btnEql) {
			if (conv) press("Tape", this::showTape);
			else press("=", op('='));
		} else if (id == R.id.btnM_Plus) {
			if (conv) press("M-", () -> m.cumMemPress('-'));
			else press("M+", () -> m.cumMemPress('+'));
		} else if (id == R.id.btnPoint) {
			if (conv) convPress("DMS/Deg", true, () -> m.dmsdegKeyPress());
			else press(".", num('.'));
		} else if (id == R.id.btn0) {
			if (conv) press("Cost", () -> m.costKeyPress());
			else if (mem || prefix.equals("StoreWt/Vol") || prefix.equals("RecallWt/Vol"))
				press("Wt/Vol", () -> m.densityKeyPress());
			else press("0", num('0'));
		} else if (id == R.id.btn4 && mem) press("BlkSize", () -> m.blkSizeKeyPress());
		else if (id == R.id.btn5 && conv)
			convPress("qty@oc", !perviewMode(), pv(() -> m.perviewStudsKeyPress(), () -> m.oldStudsKeyPress()));
		else if (id == R.id.btn5 && mem) press("o.c.", () -> m.onCenterKeyPress());
		else if (id == R.id.btn6 && mem) press("FtgArea", () -> {
			if (perviewMode()) m.footingAreaKeyPress();
			else m.oldFootingAreaKeyPress();
		});
		else if (id == R.id.btn7 && mem) press("RiserHt", () -> m.riserHeightKeyPress());
		else if (id == R.id.btn8 && mem) press("FloorHt", () -> m.floorHeightKeyPress());
		else if (id == R.id.btn9 && mem) press("TreadW", () -> m.treadWidthKeyPress());
		else {
			int[] digits = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
					R.id.btn7, R.id.btn8, R.id.btn9 };
			for (int d = 0; d < 10; d++) {
				if (id != digits[d])
					continue;
				final int bank = d;
				if (mem && d >= 1 && d <= 3)
					press("M" + d, () -> m.memKeyPress(bank));
				else if (conv && BasicKeypadView.CONV_UNITS.charAt(d) != ' ')
					press(BasicKeypadView.CONV_NAMES[d], num(BasicKeypadView.CONV_UNITS.charAt(d)));
				else
					press(Integer.toString(d), num((char) ('0' + d)));
			}
		}
	}

	private void showTape() {
		TapeViewAdapter adapter = new TapeViewAdapter(this);
		adapter.setTapeViewAdapeterDelegate(this);
		tapeView = new TapeViewController(this, adapter, cmpKeypadModel.tape);
		tapeView.btnDone.setOnClickListener(v -> closeTape());
		flipper.addView(tapeView);
		flipper.setDisplayedChild(flipper.indexOfChild(tapeView));
	}

	private void closeTape() {
		flipper.setDisplayedChild(0);
		flipper.removeView(tapeView);
		tapeView = null;
	}

	/** A tapped tape entry goes on the display, as opFromTape does. */
	@Override
	public void setOperand(ccOperand newOperand) {
		m.Operand.valueFrom(newOperand);
		m.e.clear();
		m.displayOperand(m.Operand);
		m.displayStack();
		closeTape();
	}

	@Override
	public void pushResultWithMessage(ccOperand result, String message) {
		m.Operand.valueFrom(result);
		m.e.clear();
		m.displayOperand(m.Operand);
		m.displayStack();
		m.setLabel2(message);
		m.pushedOperand = true;
	}

	@Override
	public void createAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	@Override
	public void createAlert(String message) {
		createAlert(getString(R.string.app_name), message);
	}

	@Override
	public void returnToHomeView() {
		flipper.setDisplayedChild(0);
	}

	@Override
	public void gotoAdvView() {
		flipper.setDisplayedChild(flipper.indexOfChild(advView));
	}

	@Override
	public void helpFor(String section) {
		startActivity(new Intent(this, ccInfoViewController.class).putExtra("label", section));
	}
}
