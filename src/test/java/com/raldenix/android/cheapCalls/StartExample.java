/*
 * Runs as one Robolectric test with native graphics, so the screen can be drawn into a real
 * bitmap. TestBackend.setUp starts BackendStub, launcher reads the MAIN/LAUNCHER activity from the
 * manifest, and the loop sets up each activity the one in front starts, so the last started screen
 * ends up in front. Its decor view is then laid out at 480×800, its visible texts are printed
 * depth-first, and it is drawn to an ARGB bitmap saved as PNG. Without the start.user property the
 * app starts with no account.
 */
package com.raldenix.android.cheapCalls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import backendstub.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of tapping the launcher. Starts the backend stand-in, points the backend
 * setting at it, launches the activity the manifest marks MAIN/LAUNCHER, follows the screens it opens,
 * prints the visible texts of the one in front and saves its screenshot to target/start.png.
 * With -Dstart.user=NAME a user with a verified number is registered and logged in first.
 * Not part of the test run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		BackendStub backend = TestBackend.setUp();
		String user = System.getProperty("start.user");
		if (user != null) {
			TestBackend.registerVerifiedUser(user, "secret", "+4930123456");
		}
		Activity front = Robolectric.buildActivity(launcher(), new Intent(Intent.ACTION_MAIN)).setup().get();
		// 20 rounds of idling and 100 ms sleeps give about 2 s for replies; each round takes at
		// most one started intent and replaces front with it.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		View root = front.getWindow().getDecorView();
		System.out.println("Screen in front: " + front.getClass().getName());
		printTexts(root);
		// An exact 480×800 measure and layout give the view a size to draw at.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		// Stops the backend once the screenshot is written.
		backend.stop();
	}

	/** the activity (or alias target) that the manifest marks MAIN/LAUNCHER */
	private static Class<? extends Activity> launcher() throws Exception {
		NodeList categories = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("category");
		for (int i = 0; i < categories.getLength(); i++) {
			Element category = (Element) categories.item(i);
			if ("android.intent.category.LAUNCHER".equals(category.getAttribute("android:name"))) {
				// The category's parent is the intent-filter, and its parent the activity or
				// activity-alias.
				Element component = (Element) category.getParentNode().getParentNode();
				// Entries marked disabled are skipped, so the alias that is off by default is not
				// chosen.
				if ("false".equals(component.getAttribute("android:enabled"))) {
					continue;
				}
				// An alias resolves to its targetActivity; a leading "." is prefixed with the
				// package name.
				String name = component.hasAttribute("android:targetActivity") ? component.getAttribute("android:targetActivity") : component.getAttribute("android:name");
				return Class.forName(name.startsWith(".") ? "com.raldenix.android.cheapCalls" + name : name).asSubclass(Activity.class);
			}
		}
		throw new IllegalStateException("no launcher in the manifest");
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
