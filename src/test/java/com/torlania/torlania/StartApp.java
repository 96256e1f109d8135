package com.torlania.torlania;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: builds the launcher activity in a 360x640 dp phone window,
 * prints what the display shows and writes a screenshot to target/screen.png. Its name keeps it
 * out of `mvn test`; README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		FirstViewController activity = Robolectric.buildActivity(FirstViewController.class).setup().get();
		for (int id : new int[] { R.id.label1, R.id.label2, R.id.labelM })
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) activity.findViewById(id)).getText());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the size of the decor view after setup() has laid it out in the 360x640
		// dp window.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The native graphics mode on the class is what makes draw() put real pixels into the
		// bitmap.
		root.draw(new Canvas(bm));
		// target/ must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
