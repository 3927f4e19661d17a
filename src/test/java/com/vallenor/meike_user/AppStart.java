/*
 * Hosts the start command. AppTest's setup supplies the server and a device position. The test
 * then runs the splash screen, opens whatever screen the splash starts, and lets the app work for
 * three seconds. Finally it prints the visible texts of that screen and writes a PNG of it,
 * asserting nothing.
 */
package com.vallenor.meike_user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenor.meike_user.activity.Z_StartActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): the server on loopback, a device position, the launcher
 * under Robolectric; once the splash has passed it prints the texts of the screen reached and
 * writes its screenshot to target/start.png. It asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + server.url());
		Activity splash = Robolectric.buildActivity(Z_StartActivity.class).setup().get();
		// Advances the main looper's clock by 2000 ms so the splash's delayed start fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is built from the splash's own intent so its extras reach it.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		Dialog dialog = latestDialog();
		if (dialog != null && dialog.isShowing()) {
			// A dialog still showing is accepted so the screen below it is what gets printed and
			// drawn.
			dialog.findViewById(R.id.okBtn).performClick();
		}
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			// Each round runs the queued background tasks, then 100 ms of simulated main-looper
			// time. The sleep gives other threads real time too.
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		print(root);
		// Bitmap.createBitmap rejects a zero size, so a root that was never laid out still yields
		// a 1 by 1 image.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so the method returns before visiting the
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
