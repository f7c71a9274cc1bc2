/*
 * Tests the editor's warp tools through MainAct's private static vertex arrays, read by
 * reflection: mOrig holds the rest positions and mVerts the current ones, as x, y pairs row by
 * row. Touches go straight to the SampleView in imageHolder. The tests compare vertices with the
 * rest mesh, compare the drawn picture before a warp and after reset, and check the holder size
 * recorded in StcBmp.
 */
package com.bramerel.booth.app.effects.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WarpTest
{
	// the mesh: 91 columns by 121 rows of vertices over the square picture
	private static final int COLUMNS = 91, ROWS = 121;

	private static float[] mesh(String name) throws Exception
	{
		Field field = MainAct.class.getDeclaredField(name);
		field.setAccessible(true);
		// The receiver is null because the fields are static.
		return (float[]) field.get(null);
	}

	private static View sampleView(MainAct editor)
	{
		return editor.imageHolder.getChildAt(0);
	}

	/** Picks the tool by its button, then a tap or a short drag on the picture; returns where one vertex went. */
	private static float[] warp(MainAct editor, int tool, int column, int row, float x, float y, float dx, float dy) throws Exception
	{
		editor.findViewById(tool).performClick();
		Drive.drag(sampleView(editor), x, y, dx, dy);
		float[] verts = mesh("mVerts");
		// Vertex (column, row) keeps x at (row × 91 + column) × 2 and y just after it; for (50,
		// 65) that is (5915 + 50) × 2 = 11930.
		int i = (row * COLUMNS + column) * 2;
		return new float[] { verts[i], verts[i + 1] };
	}

	@Test
	public void dragWarpsThePictureAndResetRestoresIt() throws Exception
	{
		MainAct editor = Drive.editor();
		// warpThread is private to SampleView; it is read so the test can see it end after reset.
		Field field = MainAct.SampleView.class.getDeclaredField("warpThread");
		field.setAccessible(true);
		Thread warpThread = (Thread) field.get(sampleView(editor));
		Bitmap before = Drive.drawn(sampleView(editor));
		// A drag from (160, 160) by (30, 20) with the default tool changes what the view draws.
		Drive.drag(sampleView(editor), 160, 160, 30, 20);
		assertFalse(before.sameAs(Drive.drawn(sampleView(editor))));

		editor.findViewById(R.id.reset).performClick();
		Drive.waitFor(() -> sampleView(editor).getWidth() > 0);
		// Reset must bring back a view that draws exactly the starting picture; the wait lets the
		// new view get a size before it is drawn.
		assertTrue(before.sameAs(Drive.drawn(sampleView(editor))));
		// the replaced view's warp thread ends
		warpThread.join(2000);
		// join waits at most 2 s, so isAlive tells whether the thread ended or the wait simply ran
		// out.
		assertFalse(warpThread.isAlive());
	}

	@Test
	public void eachToolMovesTheMeshItsOwnWay() throws Exception
	{
		MainAct editor = Drive.editor();
		float[] orig = mesh("mOrig");
		// vertex (50, 65) lies about 22 px below and right of the touch at (160, 160)
		int i = (65 * COLUMNS + 50) * 2;
		// The vertex's rest offset from the touch point, used as the reference for every tool
		// below.
		float ox = orig[i] - 160, oy = orig[i + 1] - 160;
		double start = Math.hypot(ox, oy);

		float[] p = warp(editor, R.id.grow, 50, 65, 160, 160, 0, 0);
		// Grow, tapped in place, pushes the vertex more than 1 px further away from the touch.
		assertTrue(Math.hypot(p[0] - 160, p[1] - 160) > start + 1);
		double grown = Math.hypot(p[0] - orig[i], p[1] - orig[i + 1]);
		p = warp(editor, R.id.remove, 50, 65, 160, 160, 0, 0);
		// Remove, tapped at the same spot, pulls the vertex back to less than half of its grown
		// displacement from rest.
		assertTrue(Math.hypot(p[0] - orig[i], p[1] - orig[i + 1]) < grown / 2);

		editor.findViewById(R.id.reset).performClick();
		p = warp(editor, R.id.shrink, 50, 65, 160, 160, 0, 0);
		// After a reset, shrink pulls the vertex more than 1 px closer to the touch.
		assertTrue(Math.hypot(p[0] - 160, p[1] - 160) < start - 1);

		editor.findViewById(R.id.reset).performClick();
		p = warp(editor, R.id.twirl, 50, 65, 160, 160, 0, 0);
		// The cross product of the rest offset and the new offset; its sign gives the direction
		// the vertex turned around the touch.
		float turn = ox * (p[1] - 160) - oy * (p[0] - 160);
		editor.findViewById(R.id.reset).performClick();
		p = warp(editor, R.id.twirlcw, 50, 65, 160, 160, 0, 0);
		float turnCw = ox * (p[1] - 160) - oy * (p[0] - 160);
		// Opposite signs show that twirl and twirlcw turn opposite ways, and a size above 10 shows
		// that each turned noticeably.
		assertTrue(turn * turnCw < 0);
		assertTrue(Math.abs(turn) > 10 && Math.abs(turnCw) > 10);

		editor.findViewById(R.id.reset).performClick();
		p = warp(editor, R.id.move, 50, 65, 170, 170, 8, 6);
		// Move drags from (170, 170) by (8, 6), and the vertex near the start follows more than 1
		// px right and down.
		assertTrue(p[0] > orig[i] + 1 && p[1] > orig[i + 1] + 1);
	}

	@Test
	public void warpsNearTheEdgesLeaveEveryBorderVertexInPlace() throws Exception
	{
		MainAct editor = Drive.editor();
		// The largest radius reaches furthest past the edges from touches only 3 px inside them.
		editor.findViewById(R.id.radius_extra_large).performClick();
		editor.findViewById(R.id.grow).performClick();
		for (float[] at : new float[][] { { 3, 160 }, { 317, 160 }, { 160, 3 }, { 160, 317 }, { 3, 300 }, { 317, 300 } })
			Drive.drag(sampleView(editor), at[0], at[1], 0, 0);
		Thread.sleep(200); // lets a WarpLoop pass that is under way finish

		float[] orig = mesh("mOrig"), verts = mesh("mVerts");
		for (int row = 0; row < ROWS; row++)
			for (int column = 0; column < COLUMNS; column++)
				if (row == 0 || row == ROWS - 1 || column == 0 || column == COLUMNS - 1)
				{
					// Only the outer ring of vertices is checked, and with a delta of 0 none of
					// them may shift at all.
					int i = (row * COLUMNS + column) * 2;
					assertEquals("x of " + column + "," + row, orig[i], verts[i], 0);
					assertEquals("y of " + column + "," + row, orig[i + 1], verts[i + 1], 0);
				}
	}

	@Test
	public void holderSizeIsMeasuredOnceLaidOut() throws Exception
	{
		StcBmp.selectedId = 0;
		// Zeroed so that matching values can only have been written during this run.
		StcBmp.holderWidth = StcBmp.holderHeight = 0;
		// Only create runs here; the remaining lifecycle steps follow by hand after the load.
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).create();
		// as on a device, the background read and its result come before the first layout
		MainAct editor = Drive.loaded(controller.get());
		// The holder gets its size only in these steps, so matching values show that MainAct
		// records the size after layout even though the picture was placed before it.
		controller.start().postCreate(null).resume().visible();
		assertEquals(editor.imageHolder.getWidth(), StcBmp.holderWidth);
		assertEquals(editor.imageHolder.getHeight(), StcBmp.holderHeight);
	}
}
