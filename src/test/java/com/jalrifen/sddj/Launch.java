/*
 * Renders the main activity at a fixed screen size with native graphics, waits for the home notice
 * and one more second, then draws the decor view into a bitmap and saves it. The print method
 * walks the view tree depth-first and lists only texts that are both visible and on screen.
 */
package com.jalrifen.sddj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrifen.sddj.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): opens the launcher against the server replacement, waits for the home
 * tab's first answer, prints the texts the screen shows and writes target/screen.png.
 * Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	@Rule
	public TestServer net = new TestServer();

	@Test
	public void launch() throws Exception {
		// The qualifiers give 360x640 dp at xhdpi, twice the base density, so the decor view and
		// the bitmap span 720x1280 px.
		final MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView notice = (TextView) ac.findViewById(R.id.home_scrolltext);
		TestServer.waitFor(() -> notice.getText().length() > 0);
		final long shown = System.currentTimeMillis();
		// A further wall-clock second passes inside waitFor before the capture, so work queued
		// after the first answer can still run.
		TestServer.waitFor(() -> System.currentTimeMillis() - shown > 1000);
		View root = ac.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
	}

	private static void print(View v) {
		// Any view that is not VISIBLE ends the walk for its whole subtree, GONE and INVISIBLE
		// alike.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0
				&& v.getGlobalVisibleRect(new Rect())) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
