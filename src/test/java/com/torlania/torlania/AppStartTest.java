/*
 * Starts the app afresh with Fresh.app before each test. Checks the presets chosen by locale, the
 * keypad model's feet-and-inch arithmetic and conversion, integer reads of preferences, and that
 * saved settings survive Fresh.restart.
 */
package com.torlania.torlania;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() {
		Fresh.app();
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void imperialPresetsForUsLocale() {
		assertFalse(Global.appCrashText, Global.appCrashed);
		assertEquals("Root", Global.bcPrefs.shortName);
		assertEquals("Imperial", Global.unitSystem);
		assertTrue(Global.bcPrefs.boolForKey("_perviewMode"));
		assertNotNull(Global.typeface);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void metricPresetsForGermanLocale() {
		assertFalse(Global.appCrashText, Global.appCrashed);
		assertEquals("Metric", Global.unitSystem);
		assertTrue(Global.bcPrefs.boolForKey("_MetricKeys"));
	}

	@Test
	public void modelAddsFeetInchesAndFractions() {
		cmpKeypadModel m = new cmpKeypadModel();
		m.init();
		assertFalse(Global.appCrashed);
		// 7ft 6in plus 3 1/2in gives 7ft 9 1/2in; converted to inches, that is 7 × 12 + 9.5 =
		// 93.5.
		for (char k : "7F6I".toCharArray()) m.numKeyPress(k);
		m.opKeyPress('+');
		for (char k : "3I1/2".toCharArray()) m.numKeyPress(k);
		m.opKeyPress('=');
		assertEquals("7ft 9- \u00b9/\u2082in", m.label1);
		m.thisButton = "Conv";
		m.lastButton = "Conv";
		m.convKeyPress('I');
		assertEquals("93.5in", m.label1);
	}

	@Test
	public void intForKeyReadsZeroAsZero() {
		// A value stored as the string "0" must read back as the int 0.
		Global.bcPrefs.forKeySetValueString("_tmpFractRes", "0");
		assertEquals(0, Global.bcPrefs.intForKey("_tmpFractRes"));
		assertEquals(0, Global.bcPrefs.defaultIntForKey("factoryReset"));
		assertEquals(16, Global.bcPrefs.defaultIntForKey("_fractRes"));
	}

	@Test
	public void settingsSurviveARestart() {
		Global.bcPrefs.forKeySetBool("_haptics", false);
		// Saved before the restart so the changed haptics value can outlast it; the version entry
		// is checked in the settings read back afterwards.
		Global.bcPrefs.saveMySettings();
		Fresh.restart();
		assertFalse(Global.bcPrefs.boolForKey("_haptics"));
		assertEquals("1.0", Global.bcPrefs.settingsDictionary.get("version"));
	}
}
