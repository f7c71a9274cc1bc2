/*
 * End-to-end Robolectric tests of the flows around the editor: the launcher's pickers, gallery and
 * camera results reaching the crop screen, EXIF rotation, failed picks, saving after the
 * interstitial, sharing through the FileProvider, and the back, home and menu actions. Each test
 * starts from the Drive helpers. Before each test, external storage is pointed at the public
 * folders and FileProvider's root cache is emptied, so that Uris built for files under pictures
 * resolve against this test's folders.
 */
package com.bramerel.booth.app.effects.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlowTest
{
	/**
	 * The files that tests pick and MainAct's FunnyFacePhotoEditor save folder both live under
	 * this folder.
	 */
	private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	@Before
	public void storageAsOnADevice() throws Exception
	{
		// On a device the public Pictures folder lies in external storage, as provider_paths expects.
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		// FileProvider keeps each authority's roots in a static map, but Robolectric gives every
		// test new folders.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// sCache is private, hence the reflection; once it is cleared, the next getUriForFile
		// reads the provider's roots afresh.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void homeButtonsStartThePickers() throws Exception
	{
		// fromHome returns once MainAct has loaded, and by then MainAct has started the picker for
		// the tapped button; Robolectric records that start instead of running it.
		IntentForResult gallery = shadowOf(Drive.fromHome(R.id.btn_gallery)).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		assertEquals(101, gallery.requestCode);

		IntentForResult camera = shadowOf(Drive.fromHome(R.id.btn_camera)).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The two pickers use different request codes, 101 and 202.
		assertEquals(202, camera.requestCode);
	}

	@Test
	public void galleryPickReachesTheCropScreenAndIsCopied() throws Exception
	{
		// A small picture that is not square, so width and height checks can tell the two sides
		// apart.
		File png = Drive.write(Drive.solid(40, 30, Color.RED), Bitmap.CompressFormat.PNG, new File(pictures, "pick.png"));
		MainAct main = Drive.fromHome(R.id.btn_gallery);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// receiveResult finds the request code through the started intent, which is why the test
		// passes that same intent back.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		// The next start must be ImageSet; by then the pick has been decoded into startBmp and
		// copied to the file whose path is held in the static str_path.
		Drive.started(main, ImageSet.class);
		assertEquals(40, StcBmp.startBmp.getWidth());
		assertEquals(30, StcBmp.startBmp.getHeight());
		// Decoding the copy shows that it holds the same 40 px wide picture.
		assertEquals(40, BitmapFactory.decodeFile(MainAct.str_path).getWidth());
	}

	@Test
	public void exifRotationIsUndoneOnPick() throws Exception
	{
		File jpeg = Drive.write(Drive.solid(40, 30, Color.RED), Bitmap.CompressFormat.JPEG, new File(pictures, "turned.jpg"));
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		// The stored pixels stay 40 x 30; only the EXIF tag says that the picture is turned 90
		// degrees.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// a file Uri, and a content Uri as a gallery hands back
		for (Uri picked : new Uri[] { Uri.fromFile(jpeg),
				FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.bramerel.booth.app.effects.editor.provider", jpeg) })
		{
			// Each Uri gets a fresh launcher and MainAct, so the two passes share only the file
			// and StcBmp.
			MainAct main = Drive.fromHome(R.id.btn_gallery);
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(picked));

			// Rotating 40 x 30 by 90 degrees gives 30 x 40, so these checks show that the tag was
			// applied for both kinds of Uri.
			assertEquals(30, StcBmp.startBmp.getWidth());
			assertEquals(40, StcBmp.startBmp.getHeight());
		}
	}

	@Test
	public void unreadableOrCancelledPickGivesTheToast() throws Exception
	{
		// A .jpg name with text inside: the name looks right, but decoding fails.
		File text = new File(pictures, "not-a-picture.jpg");
		try (FileOutputStream out = new FileOutputStream(text))
		{
			out.write("no picture here".getBytes());
		}
		// Cleared first, so that the last assert shows that neither failure set a bitmap, whatever
		// an earlier test left in the static.
		StcBmp.startBmp = null;
		MainAct main = Drive.fromHome(R.id.btn_gallery);
		// The gallery intent is kept, so that it can be answered twice: once with an unreadable
		// file and once with a cancel.
		Intent pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts, so the next assert sees only the toast that the cancel
		// caused.
		ShadowToast.reset();

		// A cancel comes with no data intent at all, and it must give the same toast.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
		assertNull(StcBmp.startBmp);
	}

	@Test
	public void cameraPhotoReachesTheCropScreen() throws Exception
	{
		MainAct main = Drive.fromHome(R.id.btn_camera);
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		// EXTRA_OUTPUT is where the camera app is to write; it must be a content Uri, not a file
		// Uri.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// the camera writes through the Uri it was given; MainAct reads the file behind imageUri
		try (OutputStream out = main.getContentResolver().openOutputStream(output))
		{
			// A 48 x 36 JPEG, a size no other test uses, so the dimensions checked below can only
			// come from this write.
			Drive.solid(48, 36, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A camera that writes to EXTRA_OUTPUT returns no data intent, hence null.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

		Drive.started(main, ImageSet.class);
		assertEquals(48, StcBmp.startBmp.getWidth());
		assertEquals(36, StcBmp.startBmp.getHeight());
	}

	@Test
	public void saveWritesTheJpegAfterTheAdAndOpensShare() throws Exception
	{
		// A loaded MainAct with its default picture and no crop.
		MainAct editor = Drive.editor();
		editor.findViewById(R.id.save_image).performClick();
		// A dialog is already showing right after the tap, before any looper time passes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// 1500 ms of looper time runs the delayed steps that follow the tap, and the idle after it
		// runs whatever those steps posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(Looper.getMainLooper()).idle();

		Intent share = Drive.started(editor, ShareActivity.class);
		File saved = new File(share.getStringExtra("imageToShareuri"));
		// The saved file lands in FunnyFacePhotoEditor under Pictures.
		assertEquals(new File(pictures, "FunnyFacePhotoEditor"), saved.getParentFile());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decode fills outMimeType, which shows that the file really is JPEG and is not just
		// named like one.
		assertNotNull(BitmapFactory.decodeFile(saved.getPath(), options));
		assertEquals("image/jpeg", options.outMimeType);
		// MainAct finishes itself once ShareActivity has been started.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void saveRunsWhenTheAdFailsToShowAndTellsWhenItCannotWrite() throws Exception
	{
		MainAct editor = Drive.editor();
		// the loaded ad fails to show, and says so through the callback the editor gave it
		Field callback = InterstitialAd.class.getDeclaredField("callback");
		// The InterstitialAd class here keeps MainAct's FullScreenContentCallback in a private
		// field, read by reflection.
		callback.setAccessible(true);
		FullScreenContentCallback reports = (FullScreenContentCallback) callback.get(editor.interstitialAd);
		// The ad is replaced by one whose show reports a failure at once through MainAct's own
		// callback, so the failure path runs without any ad showing.
		editor.interstitialAd = new InterstitialAd()
		{
			@Override
			public void show(Activity activity)
			{
				reports.onAdFailedToShowFullScreenContent(new AdError("not ready"));
			}
		};
		// a file stands where the folder belongs
		File folder = new File(pictures, "FunnyFacePhotoEditor");
		// delete clears an empty folder or a file left from before; the assert makes sure that a
		// plain file now stands at the folder's path.
		folder.delete();
		assertTrue(folder.createNewFile());
		editor.findViewById(R.id.save_image).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After the ad fails, MainAct still tries to save, cannot write where the file blocks the
		// folder, and reports it in this toast.
		assertEquals("Image could not be saved..", ShadowToast.getTextOfLatestToast());

		// with no folder at all, the next tap saves at once
		folder.delete();
		// Unlike the first tap, no looper time is advanced before the check that follows.
		editor.findViewById(R.id.save_image).performClick();
		Drive.started(editor, ShareActivity.class);
	}

	@Test
	public void shareShowsThePictureAndSendsItAsJpeg() throws Exception
	{
		// A JPEG in the folder that MainAct saves to, so its path falls under the provider's
		// roots.
		File saved = Drive.write(Drive.solid(20, 20, Color.GREEN), Bitmap.CompressFormat.JPEG,
				new File(pictures, "FunnyFacePhotoEditor/Funny-1.jpg"));
		// Built straight from an intent that carries the path, as MainAct sends it.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("imageToShareuri", saved.getPath())).setup().get();
		// The decoded file is shown, so the ImageView holds a drawable.
		assertNotNull(((ImageView) share.findViewById(R.id.main_share_image)).getDrawable());

		share.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// createChooser wraps the send intent, so the test unwraps it from EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The stream is a content Uri under the package's .provider authority, not a file Uri.
		assertEquals(share.getPackageName() + ".provider", stream.getAuthority());
	}

	@Test
	public void backAsksAndHomeLeavesTheEditor() throws Exception
	{
		MainAct editor = Drive.editor();
		// Back opens a confirm dialog instead of closing the editor.
		editor.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button2).performClick();
		// button2 only dismisses the dialog and leaves the editor running.
		assertTrue(!dialog.isShowing() && !editor.isFinishing());

		editor.onBackPressed();
		// button1 starts First_Screen and finishes the editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Drive.next(editor, First_Screen.class);
		assertTrue(editor.isFinishing());

		MainAct other = Drive.editor();
		// The editor's pick_gallery button also goes back to the launcher instead of opening a
		// picker.
		other.findViewById(R.id.pick_gallery).performClick();
		Drive.next(other, First_Screen.class);
		assertTrue(other.isFinishing());
	}

	@Test
	public void menuRatesSharesAndHelps() throws Exception
	{
		MainAct editor = Drive.editor();
		editor.findViewById(R.id.menu_rateUs).performClick();
		Intent rate = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + editor.getPackageName(), rate.getDataString());

		editor.findViewById(R.id.menu_share).performClick();
		// Share also goes through a chooser, whose inner intent is plain text.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Only the ending is checked: the store path for this package, whatever text comes before
		// it.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + editor.getPackageName()));

		editor.findViewById(R.id.menu_help).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The help dialog shows the help_text string resource as its message.
		assertEquals(editor.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
