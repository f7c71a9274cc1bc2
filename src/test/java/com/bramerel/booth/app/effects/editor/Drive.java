/*
 * Tests chain these helpers. fromHome builds the launcher, taps a button and follows the recorded
 * start into a loaded MainAct. Other helpers write bitmaps to files, capture what views draw, and
 * feed touches through dispatchTouchEvent before advancing the paused main looper. App work runs
 * on real threads while the main looper runs only when idled, so waitFor is the sync point at
 * which every loading step ends.
 */
package com.bramerel.booth.app.effects.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app the way a user taps through it, from the launcher on. */
final class Drive
{
	/** Lets the background threads of the app's AsyncTasks finish and runs what they post. */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// 250 rounds with a 20 ms sleep give roughly 5000 ms before the test fails.
		for (int i = 0; i < 250; i++)
		{
			// Idling first runs results that are already posted, so a condition that is already
			// true returns without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		// Reached only after all 250 checks came out false; fail throws AssertionError.
		fail("timed out");
	}

	static Intent started(Activity from, Class<?> expected)
	{
		// This removes the intent from Robolectric's queue, so each start can be taken once; it is
		// null if nothing was started, and the next line then throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T next(Activity from, Class<T> expected)
	{
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// fully shown.
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/** Taps one of the launcher's buttons and returns the MainAct it opens, once it is loaded. */
	static MainAct fromHome(int button) throws InterruptedException
	{
		First_Screen home = Robolectric.buildActivity(First_Screen.class).setup().get();
		home.findViewById(button).performClick();
		return loaded(next(home, MainAct.class));
	}

	/** MainAct once CheckNullValues has put its SampleView in the holder. */
	static MainAct loaded(MainAct main) throws InterruptedException
	{
		waitFor(() -> main.imageHolder.getChildCount() == 1);
		return main;
	}

	/** The editor with its default picture. */
	static MainAct editor() throws InterruptedException
	{
		// Any value but 1 keeps MainAct from opening StcBmp.endBmp; it is set here because the
		// field is static and keeps what earlier code left in it.
		StcBmp.selectedId = 0;
		return loaded(Robolectric.buildActivity(MainAct.class).setup().get());
	}

	static File write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws Exception
	{
		// mkdirs' result is ignored, because the folder may already exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Quality 90 matters only for JPEG; PNG ignores it.
			bitmap.compress(format, 90, out);
		}
		return file;
	}

	static Bitmap solid(int width, int height, int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static Bitmap drawn(View view)
	{
		// The view must already be laid out: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** One touch event at (x, y), in the coordinates of target, which here are also raw ones, and a frame's time after it. */
	static void touch(View target, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		target.dispatchTouchEvent(event);
		// dispatchTouchEvent runs synchronously, so the event can go back to the pool straight
		// after it.
		event.recycle();
		// Advancing the main looper 20 ms runs whatever the touch posted before the next event
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static void drag(View target, float x, float y, float dx, float dy)
	{
		// The move and the up both land at the end point, so dx = dy = 0 gives a tap in place.
		touch(target, MotionEvent.ACTION_DOWN, x, y);
		touch(target, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(target, MotionEvent.ACTION_UP, x + dx, y + dy);
	}
}
