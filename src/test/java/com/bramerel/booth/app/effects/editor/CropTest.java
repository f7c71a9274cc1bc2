/*
 * Robolectric tests of the crop screen ImageSet, reached as a user would reach it. A red PNG is
 * written to Pictures and picked with the launcher's gallery button, and the intent MainAct then
 * starts is used to build ImageSet. Touches are sent to the decor view, so they reach the crop
 * frame through normal dispatch. The tests check that drags move or resize the frame, that
 * touching keeps it above the photo, and that Done hands MainAct a crop of the holder's size.
 */
package com.bramerel.booth.app.effects.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest
{
	/** Picks a red photo from the gallery, as a user does, and opens the crop screen it leads to. */
	private ActivityController<ImageSet> cropScreen() throws Exception
	{
		// A single colour makes any pixel that lies within the photo checkable against Color.RED,
		// whatever scaling the crop applies.
		File png = Drive.write(Drive.solid(400, 300, Color.RED), Bitmap.CompressFormat.PNG,
				new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.png"));
		MainAct main = Drive.fromHome(R.id.btn_gallery);
		// Answers the started gallery intent with a file Uri, as if the user had chosen the PNG;
		// MainAct then starts ImageSet.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		// Drive.started asserts that the next start is ImageSet and returns its intent, so the
		// crop screen gets exactly what MainAct sent.
		ActivityController<ImageSet> crop = Robolectric.buildActivity(ImageSet.class, Drive.started(main, ImageSet.class)).setup();
		// The frame appears only after later work on the looper and background threads, so the
		// test waits until frameLayout holds one child.
		Drive.waitFor(() -> crop.get().frameLayout.getChildCount() == 1);
		return crop;
	}

	private static float[] centre(View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates; because the test drives the decor view, whose origin is the
		// window's, these serve directly as touch coordinates.
		return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
	}

	@Test
	public void frameDragsResizesAndDoneOpensTheEditorWithTheCrop() throws Exception
	{
		ImageSet crop = cropScreen().get();
		View window = crop.getWindow().getDecorView();
		View frame = crop.frameLayout.getChildAt(0);
		// Captured before any touch, since the waits and asserts below compare against these first
		// values.
		float left = frame.getX(), top = frame.getY(), width = frame.getWidth();
		// the handle, before the frame is ever touched, grows it where it stands
		float[] handle = centre(frame.findViewById(R.id.handlerCrop));
		// A 10 x 10 drag on the handle resizes: the width must grow by exactly 10 while the left
		// edge stays put.
		Drive.drag(window, handle[0], handle[1], 10, 10);
		Drive.waitFor(() -> frame.getWidth() != width);
		assertEquals(width + 10, frame.getWidth(), 0);
		assertEquals(left, frame.getX(), 0);

		float[] at = centre(frame);
		// Grabbing the body instead of the handle moves the frame, so x shifts by 20 and y by 15
		// with no resize.
		Drive.drag(window, at[0], at[1], 20, 15);
		Drive.waitFor(() -> frame.getX() != left);
		assertEquals(left + 20, frame.getX(), 0);
		assertEquals(top + 15, frame.getY(), 0);

		crop.findViewById(R.id.doneBtn).performClick();
		// Done builds the crop and must start MainAct next; the result is then read back from the
		// static StcBmp fields.
		Drive.started(crop, MainAct.class);
		assertEquals(1, StcBmp.selectedId);
		// The crop is scaled to the editor holder's size, whatever size the frame had.
		assertEquals(StcBmp.holderWidth, StcBmp.endBmp.getWidth());
		assertEquals(StcBmp.holderHeight, StcBmp.endBmp.getHeight());
		// all of the crop lies on the red photo, corners too
		assertEquals(Color.RED, StcBmp.endBmp.getPixel(StcBmp.holderWidth / 2, StcBmp.holderHeight / 2));
		// The opposite corners check that the frame, after both drags, still lies wholly on the
		// photo; a corner past its edge would not read red.
		assertEquals(Color.RED, StcBmp.endBmp.getPixel(0, 0));
		assertEquals(Color.RED, StcBmp.endBmp.getPixel(StcBmp.holderWidth - 1, StcBmp.holderHeight - 1));
	}

	@Test
	public void touchedFrameStaysAboveThePhoto() throws Exception
	{
		ImageSet crop = cropScreen().get();
		View frame = crop.frameLayout.getChildAt(0);
		float[] at = centre(frame);
		// A zero-length drag is a plain touch: down, a move in place, then up.
		Drive.drag(crop.getWindow().getDecorView(), at[0], at[1], 0, 0);

		// Touching the frame makes frameLayout the last child of mainLayout, so it is drawn above
		// the photo.
		assertSame(crop.frameLayout, crop.mainLayout.getChildAt(crop.mainLayout.getChildCount() - 1));
		// The frame itself stays the child of frameLayout instead of being re-parented.
		assertSame(frame, crop.frameLayout.getChildAt(0));
	}
}
