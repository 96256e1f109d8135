package com.torlania.torlania;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the app's static state as a new process has it, then the Application's onCreate
 * again. app() is the first start, with no saved files; restart() keeps them.
 */
final class Fresh {
	static void app() {
		// The previous test's models save themselves when finalized: let them do it before the wipe.
		// Its activity, still in activityContext, holds its models too.
		cmpKeypadModel.cmpNVRAM = null;
		Global.m = null;
		Global.bcPrefs = null;
		Global.activityContext = null;
		// Repeated because a single collection pass may not run every pending finalizer.
		for (int i = 0; i < 3; i++) {
			System.gc();
			System.runFinalization();
		}
		// The files are deleted after the finalizers have run, so whatever they saved is wiped as
		// well.
		for (java.io.File f : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
			f.delete();
		restart();
	}

	static void restart() {
		Global.unitSystem = "unset";
		Global.appCrashed = false;
		Global.appCrashText = null;
		Global.m = null;
		Global.bcPrefs = null;
		BasicKeypadModel.count = 0;
		RuntimeEnvironment.getApplication().onCreate();
		// These are reset after onCreate, so whatever onCreate loaded does not leak into the test.
		cmpKeypadModel.tape.clear();
		cmpKeypadModel.saved = false;
		cmpKeypadModel.cmpNVRAM = new BcDataModel("cmpNVRAM", "ComponentNVRAM", null, null);
	}
}
