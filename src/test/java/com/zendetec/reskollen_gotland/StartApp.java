/*
 * Renders the main screen once, at the startTime system property or else the current Stockholm
 * time. print walks the view tree depth first. It writes each horizontal LinearLayout of plain
 * views as one line of its texts, and any other nonempty text view in brackets. start then lays
 * the window out at 480 by 800 pixels and draws it into the PNG.
 */
package com.zendetec.reskollen_gotland;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;

// The start command: runs the app now, prints the main screen and writes target/screen.png
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		// withNano(0) cuts fractions of a second, so the printed default ends at whole seconds.
		String now = System.getProperty("startTime", LocalDateTime.now(ZoneId.of("Europe/Stockholm")).withNano(0).toString());
		start(now);
		System.out.println("Reskollen Gotland, " + now);
		View root = activity.getWindow().getDecorView();
		print(root);
		// Measured and laid out at exactly the bitmap's size, so the draw below fills the whole
		// 480 by 800 canvas.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if no target folder exists there,
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// The class name is compared exactly, so a subclass of LinearLayout is walked into rather
		// than printed as a row.
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 && view.getClass().getSimpleName().equals("LinearLayout") && isRow(view)) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (((ViewGroup) view).getChildAt(i) instanceof TextView)
					row.append(((TextView) ((ViewGroup) view).getChildAt(i)).getText()).append("  ");
			// Every text is followed by two spaces and trim drops the last pair, so texts 20,
			// Visby, 09:00 print as 20  Visby  09:00.
			System.out.println(row.toString().trim());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		}
	}

	/**
	 * One child that is itself a ViewGroup disqualifies the row, so print descends into it
	 * instead.
	 */
	private static boolean isRow(View view) {
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			if (((ViewGroup) view).getChildAt(i) instanceof ViewGroup)
				return false;
		return ((android.widget.LinearLayout) view).getOrientation() == android.widget.LinearLayout.HORIZONTAL;
	}
}
