/*
 * Launches the app the way a home screen would and follows it to the screen where it settles, then
 * dumps that screen's texts and a PNG screenshot. The MAIN/LAUNCHER intent is resolved through the
 * package manager and shown via AppHost. AppHost.next is then asked for each following activity
 * until it returns null. The main looper is drained before the view tree is read, so posted layout
 * and text updates are reflected in both the printed texts and the picture.
 */
package com.misavex.jukecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, under Robolectric: the manifest's MAIN/LAUNCHER activity,
 * then each screen it hands on to. Prints the texts on the last screen and saves its screenshot
 * as target/screenshot.png. Run: mvn -q test -Dtest=JukeCarStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JukeCarStart {

	@Test
	public void start() throws Exception {
		AppHost.install();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Finds whichever activity the manifest marks MAIN/LAUNCHER for this package; if none
		// matches, launcher is null and the next line throws.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// Naming the class makes the intent explicit, and NEW_TASK matches how a launcher starts
		// an app from outside any task.
		main.setClassName(app, launcher.activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = AppHost.show(main);
		// Each screen may hand on to another, so this keeps the latest one until AppHost.next
		// reports that nothing further was started.
		for (Activity next; (next = AppHost.next(screen)) != null; ) {
			screen = next;
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws on a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// directory is missing.
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first and prints one indented line per visible TextView: its text, or
	 * else its hint in brackets, or else an empty line. For example, an empty field with hint
	 * "Name" prints "  [Name]".
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			System.out.println("  " + (text.length() > 0 ? text : hint == null ? "" : "[" + hint + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
