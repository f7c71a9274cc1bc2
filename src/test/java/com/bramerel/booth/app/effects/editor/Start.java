/*
 * A JUnit test that also serves as a program: main runs it through JUnitCore, so a single
 * Robolectric launch of First_Screen leaves a screenshot that a person can open.
 */
package com.bramerel.booth.app.effects.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a launcher tap: starts First_Screen under Robolectric and writes its window
 * to target/first_screen.png. Run by `mvn -B test-compile exec:java@start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		// prints the result and ends with System.exit: Robolectric's main thread is no daemon
		JUnitCore.main(Start.class.getName());
	}

	@Test
	public void launch() throws Exception
	{
		// setup leaves the activity visible and laid out, so the decor view has a size to draw at.
		View window = Robolectric.buildActivity(First_Screen.class).setup().get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The relative path resolves against the working directory; FileOutputStream creates no
		// folders, so target must already exist there.
		File png = new File("target/first_screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG, so the quality of 100 is ignored and the shot is lossless.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First_Screen started; its window is in " + png);
	}
}
