/*
 * Loads a photo from the gallery or camera, fixes its EXIF orientation and hands it to ImageSet
 * through StcBmp.startBmp. When there is no such request, it shows StcBmp.endBmp (or a default
 * drawable) cover-fitted into a square on a SampleView, which warps it through a 91×121 vertex
 * mesh as the user drags. onCreate starts CheckNullValues, which measures the holder and then
 * installs the SampleView. The tool and radius buttons write the static selectedTool and radius
 * that warp reads. Saving runs showad, then an optional interstitial, then intentActivities,
 * CreateFolder, CreateFile and ShareLauncher. Every SampleView shares the static mOrig and mVerts
 * arrays.
 */
package com.bramerel.booth.app.effects.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bramerel.booth.app.effects.editor.admob.MyAds;
import com.bramerel.booth.app.effects.editor.admob.ProgressBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suppresses deprecation warnings for ProgressDialog, AsyncTask, the media-scan broadcast and the
 * other deprecated platform calls used below.
 */
@SuppressWarnings("deprecation")
public class MainAct extends Activity implements OnClickListener
{

	/**
	 * 11011 = 91 × 121, exactly (WIDTH + 1) × (HEIGHT + 1) mesh vertices. Changing
	 * WIDTH or HEIGHT requires changing this too, or the arrays become too small for the
	 * constructor loop and drawBitmapMesh.
	 */
	private static final int COUNT = 11011;
	// two floats (x, y) per mesh point
	private static final float[] mOrig = new float[COUNT * 2];
	/**
	 * Holds the current, warped vertex positions that onDraw draws; mOrig keeps the undistorted
	 * grid. Both are static, so each new SampleView overwrites them for every view.
	 */
	private static final float[] mVerts = new float[COUNT * 2];

	/**
	 * For each group of tool or radius buttons, the chosen one shows its _slt drawable and the
	 * rest show _vk, as set in onClick.
	 */
	ImageView pickGalleryButton, radiusLargeButton, radiusExtraLargeButton,
			radiusMediumButton, radiusExtraSmallButton, saveImage,
			radiusSmallButton, removeButton, moveButton, shrinkButton,
			twirlCwButton;

	ImageView resetButton;

	/**
	 * Counts mesh cells, so there are HEIGHT + 1 = 121 rows and WIDTH + 1 = 91 columns of
	 * vertices.
	 */
	private static final int HEIGHT = 120;

	private static final int WIDTH = 90;

	/**
	 * Holds the R.id of the chosen tool, which onTouchEvent and warp branch on. It is static, so
	 * it outlives this activity; onCreate resets it to R.id.move.
	 */
	static int selectedTool;

	/**
	 * Brush radius in pixels. onCreate sets it to 66 × density, and the radius buttons use 66, 99,
	 * 132, 165 or 198 × density; at density 2 the smallest is 132 px.
	 */
	static int radius = 66;

	/**
	 * Holds the bitmap decoded in onActivityResult.
	 */
	Bitmap loadedBitmap;
	/**
	 * Input to scaledBitmap; set just before each call.
	 */
	Bitmap sourceBitmap;

	Animation moveLeftAnim, moveRightAnim, moveLeftShortAnim,
			moveRightShortAnim;

	FrameLayout imageHolder;

	View sampleView;

	/**
	 * Set by getImageUriMain to the bitmap it last wrote.
	 */
	public static Bitmap Final_Bitmap;

	RelativeLayout menuLayout;
	ViewTreeObserver layoutObserver;

	ImageView rateUsButton, shareButton, helpButton;

	/**
	 * Set by CreateFile and used in the saved file's name.
	 */
	static String timeStamp;
	/**
	 * Replaced in onCreate by the display density; radius math reads it.
	 */
	float density = 1.5f;

	/**
	 * The editor render that CreateFile last wrote.
	 */
	public static Bitmap savedBitmap;
	MediaScannerConnection scannerConnection;

	Uri imageUri;
	/**
	 * Path of the file written most recently, by getImageUriMain or CreateFile; ShareLauncher
	 * passes it to ShareActivity.
	 */
	public static String str_path;
	public static int MY_PERMISSIONS_REQUEST_STORAGE = 654;

	ProgressDialog progressDialog;
	/**
	 * Request code matched in onActivityResult for the camera result.
	 */
	private final static int CAMERA_REQUEST = 202;
	private InterstitialAd mInterstitialAd;

	ImageView growButton, twirlButton;
	/**
	 * Request code matched in onActivityResult for the gallery result.
	 */
	private final static int RESULT_LOAD_IMAGE = 101;
	/**
	 * Shown for the 1.5 s wait before an interstitial appears.
	 */
	ProgressBox progressBox = new ProgressBox(this);
	/**
	 * Built while the activity is constructed on the main thread, so its delayed runnables run
	 * there.
	 */
	private Handler mHandler = new Handler();

	private void bindViews()
	{
		// Must run after setContentView; most controls route to this.onClick, while
		// pickGalleryButton and saveImage get their listeners in ButtonListeners.
		moveButton = findViewById(R.id.move);
		moveButton.setOnClickListener(this);

		removeButton = findViewById(R.id.remove);
		removeButton.setOnClickListener(this);

		twirlButton = findViewById(R.id.twirl);
		twirlButton.setOnClickListener(this);

		twirlCwButton = findViewById(R.id.twirlcw);
		twirlCwButton.setOnClickListener(this);

		growButton = findViewById(R.id.grow);
		growButton.setOnClickListener(this);

		shrinkButton = findViewById(R.id.shrink);
		shrinkButton.setOnClickListener(this);

		menuLayout = findViewById(R.id.menu_layout);

		pickGalleryButton = findViewById(R.id.pick_gallery);

		resetButton = findViewById(R.id.reset);
		resetButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rebuilds the view from the current endBmp. The new SampleView's constructor
				// rewrites the shared mesh to a flat grid, so the picture shows undistorted;
				// warping only moves vertices and never changes the bitmap.
				sourceBitmap = StcBmp.endBmp;
				StcBmp.endBmp = scaledBitmap();
				sampleView = new SampleView(getApplicationContext(),
						StcBmp.endBmp);
				// Removing the old SampleView fires its onDetachedFromWindow, which interrupts its
				// WarpLoop thread.
				imageHolder.removeAllViews();
				imageHolder.addView(sampleView);
			}
		});

		saveImage = findViewById(R.id.save_image);

		radiusExtraSmallButton = findViewById(R.id.radius_extra_small);
		radiusExtraSmallButton.setOnClickListener(this);

		radiusSmallButton = findViewById(R.id.radius_small);
		radiusSmallButton.setOnClickListener(this);

		radiusMediumButton = findViewById(R.id.radius_medium);
		radiusMediumButton.setOnClickListener(this);

		radiusLargeButton = findViewById(R.id.radius_large);
		radiusLargeButton.setOnClickListener(this);

		radiusExtraLargeButton = findViewById(R.id.radius_extra_large);
		radiusExtraLargeButton.setOnClickListener(this);

		rateUsButton = findViewById(R.id.menu_rateUs);
		rateUsButton.setOnClickListener(this);

		shareButton = findViewById(R.id.menu_share);
		shareButton.setOnClickListener(this);

		helpButton = findViewById(R.id.menu_help);
		helpButton.setOnClickListener(this);

		// animations
		moveLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.moveleft);
		moveRightAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.moveright);
		moveLeftShortAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.move_left_short);
		moveRightShortAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.move_right_short);
	}

	/**
	 * A scale of -1 on an axis mirrors it, and createBitmap applies the matrix with filtering to
	 * return a bitmap of the same size.
	 */
	public static Bitmap flip(Bitmap bitmap, boolean horizontal,
			boolean vertical)
	{
		Matrix matrix = new Matrix();
		matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Broadcasts a media-scan request for the file so media apps can index it.
	 */
	private void galleryAddPic(File f)
	{
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Sizes the bitmap from StcBmp.endBmp, not from v, so anything of v beyond that size is
	 * clipped. RGB_565 stores no alpha. Needs endBmp to be non-null.
	 */
	public static Bitmap loadBitmapFromView(View v)
	{
		Bitmap b = Bitmap.createBitmap(StcBmp.endBmp.getWidth(),
				StcBmp.endBmp.getHeight(), Config.RGB_565);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	public static Bitmap modifyOrientation(Bitmap bitmap, ExifInterface ei) throws IOException
	{
		// A missing tag reads as ORIENTATION_NORMAL. NORMAL, TRANSPOSE, TRANSVERSE and any other
		// value go to default and return the bitmap as is.
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch (orientation)
		{
			default:
				return bitmap;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotate(bitmap, 90);
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotate(bitmap, 180);
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotate(bitmap, 270);
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				return flip(bitmap, true, false);
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				return flip(bitmap, false, true);
		}
	}

	/**
	 * createBitmap computes the rotated bounds, so a 400×300 bitmap rotated 90 degrees comes back
	 * 300×400.
	 */
	public static Bitmap rotate(Bitmap bitmap, float degrees)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * With a loaded ad, the progress box shows for 1500 ms and then the ad appears. The save then
	 * happens in the ad's dismissed or failed-to-show callback. Without an ad, it saves at once.
	 */
	private void showad()
	{
		if (interstitialAd != null)
		{
			progressBox.setProgressDialog();
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					progressBox.dismissDialog();
					interstitialAd.show(MainAct.this);
				}
			}, 1500);
		}
		else
		{
			intentActivities();
		}
	}

	/**
	 * Reads fields that bindViews sets, so it must run after bindViews.
	 */
	public void ButtonListeners()
	{

		pickGalleryButton.setOnClickListener(new BackToHomeListener());

		saveImage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				showad();


			}
		});
	}

	public void CreateFile() throws FileNotFoundException
	{
		// Renders the holder at the size of endBmp and encodes it as JPEG at quality 100 in memory
		// before any file is opened.
		savedBitmap = loadBitmapFromView(imageHolder);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		// The pattern gives a 15-character name part down to the second, so two saves within the
		// same second write to the same file name.
		timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File f = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ "/" + "FunnyFacePhotoEditor",
				"Funny-" + timeStamp + ".jpg");
		Log.e("ffffffffffffffffffff", "" + f);
		// Throws FileNotFoundException if the folder is missing; intentActivities creates it first.
		FileOutputStream fo = new FileOutputStream(f);
		Log.e("ffoooooooooooooooooo", "" + fo);
		// A write or close failure is only printed; the scan, path update and hand-off to
		// ShareActivity still follow.
		try
		{
			fo.write(bytes.toByteArray());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			fo.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// str_path must be set before ShareLauncher reads it.
		scanPhoto(f.toString());
		str_path = f.toString();
		// Runs on the calling thread; no new thread is started. It opens ShareActivity and
		// finishes this activity.
		new ShareLauncher().run();
	}

	public void CreateFolder()
	{
		// mkdirs creates any missing parents and returns false, with no effect, when the folder
		// already exists.
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(path.getAbsolutePath() + "/FunnyFacePhotoEditor");
		if (!dir.exists())
			dir.mkdirs();
		dir.mkdirs();
	}


	/**
	 * Writes the just-loaded bitmap as a JPEG named by timestamp under
	 * Pictures/EchoCrazyMagicMirrorEffect, records its path in str_path and the bitmap in
	 * Final_Bitmap, asks the media scanner to index it, and returns the path.
	 */
	public String getImageUriMain(Bitmap inImage)
	{

		// The request is asynchronous, so the write below runs whether or not permission is
		// granted.
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
		{
			ActivityCompat
					.requestPermissions(
							MainAct.this,
							new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
							20);
		}
		Log.v("TAG", "saveImageInCache is called");

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path.getAbsolutePath()
				+ "/EchoCrazyMagicMirrorEffect");
		dir.mkdirs();

		String fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";

		File copy = new File(dir, fname);

		String uri = "file://" + path.getAbsolutePath()
				+ "/EchoCrazyMagicMirrorEffect/" + fname;
		str_path = path.getAbsolutePath()
				+ "/EchoCrazyMagicMirrorEffect/" + fname;
		Log.e("_url", str_path);

		Log.d("cache uri=", uri);

		// Any exception while writing is printed; str_path and the return value still name the
		// file even if it was not written.
		try
		{
			FileOutputStream out = new FileOutputStream(copy);
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Final_Bitmap = inImage;
			out.flush();
			out.close();

			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(copy)));
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		scanPhoto(copy.toString());

		return str_path;
	}

	/**
	 * Reached from showad when no ad is loaded, or from the ad callbacks. A FileNotFoundException
	 * shows a toast and leaves the activity open.
	 */
	public void intentActivities()
	{
		try
		{
			// onCreate made the folder before the storage permission could be granted
			CreateFolder();
			CreateFile();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image could not be saved..", Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Null whenever no ad is ready. The load callback sets it, and it is cleared once an ad shows
	 * or fails to load or show; showad checks it.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Loads asynchronously. On success it installs callbacks that start the next load and then
	 * save after the ad is dismissed, or save straight away if the ad fails to show.
	 */
	public void loadAds()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load (this, MyAds.inter1, adRequest, new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd1)
			{
				interstitialAd = interstitialAd1;
				Log.i("FadeMove", "onAdLoaded");
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdDismissedFullScreenContent()
					{
						loadAds();
						intentActivities();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError)
					{
						Log.d("TAG", "The ad failed to show.");
						interstitialAd = null;
						intentActivities();
					}

					@Override
					public void onAdShowedFullScreenContent()
					{
						// Cleared as soon as the ad appears, so a further save tap during or after
						// it takes the no-ad path.
						interstitialAd = null;
						Log.d("TAG", "The ad was shown.");
					}
				});
			}


			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
			{
				// A failed load requests a new ad at once, with no delay.
				Log.i("FadeMove", loadAdError.getMessage());
				interstitialAd = null;
				loadAds();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 4000×3000 photo takes 24 MB instead of
		// 48 MB.
		options.inPreferredConfig = Config.RGB_565;
		// Only the gallery branch checks data for null; the camera branch reads imageUri, which
		// onCreate set.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK&& data != null)
		{
			Uri selectedImage = data.getData();
			try (InputStream in = getContentResolver().openInputStream(selectedImage))
			{
				loadedBitmap = BitmapFactory.decodeStream(in, null, options);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (loadedBitmap == null){
				Toast.makeText(getApplicationContext(),"Image could not be loaded..", Toast.LENGTH_LONG).show();
				return;
			}

			// The copy is written before the orientation fix below, so it keeps the raw decoded
			// orientation.
			getImageUriMain(loadedBitmap);

			// a gallery hands back a content Uri, whose path is no file path
			try (InputStream in = getContentResolver().openInputStream(selectedImage))
			{
				// The first stream was consumed by decodeStream, so the EXIF data is read from a
				// freshly opened one.
				loadedBitmap = MainAct.modifyOrientation(loadedBitmap, new ExifInterface(in));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// The corrected bitmap goes to ImageSet through the static StcBmp.startBmp, and this
			// activity finishes.
			Intent nextIntent = new Intent(MainAct.this, ImageSet.class);
			StcBmp.startBmp = loadedBitmap;
			startActivity(nextIntent);
			overridePendingTransition(R.anim.moveleft, R.anim.move_right_short);

			finish();
		}
		else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
		{

			// Decodes the cache file that onCreate asked the camera to write.
			loadedBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
			if (loadedBitmap == null){
				Toast.makeText(getApplicationContext(),
						"Image could not be loaded..", Toast.LENGTH_LONG).show();
				return;
			}

			try
			{
				loadedBitmap = MainAct.modifyOrientation(loadedBitmap, new ExifInterface(imageUri.getPath()));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			Intent nextIntent = new Intent(MainAct.this, ImageSet.class);
			StcBmp.startBmp = loadedBitmap;
			startActivity(nextIntent);

			overridePendingTransition(R.anim.moveleft, R.anim.move_right_short);
			finish();
		}
		else
		{
			// Covers a cancelled pick, a failed camera result and any other request code; the
			// activity stays on its current image.
			Toast.makeText(getApplicationContext(),
					"Image could not be loaded..", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{

		// A custom dialog: button1 returns to First_Screen and finishes this activity, and button2
		// only closes the dialog.
		final Dialog dialog = new Dialog(MainAct.this, R.style.cust_dialog);
		dialog.setContentView(R.layout.custom_home_dialog);
		TextView button1 = dialog.findViewById(R.id.button1);
		TextView button2 = dialog.findViewById(R.id.button2);

		button1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent nextIntent = new Intent(MainAct.this,First_Screen.class);
				finish();
				startActivity(nextIntent);
			}
		});

		button2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// Each tool branch stores its id in selectedTool and swaps drawables so only that tool
		// shows its _slt image. Each radius branch sets radius to 2 to 6 times 33, scaled by
		// density.
		if (v.getId() == R.id.grow)
		{
			selectedTool = R.id.grow;
			moveButton.setImageResource(R.drawable.smudge_vk);
			growButton.setImageResource(R.drawable.bloat_slt);
			shrinkButton.setImageResource(R.drawable.plucker_vk);
			twirlButton.setImageResource(R.drawable.leftswril_vk);
			twirlCwButton.setImageResource(R.drawable.rightswril_vk);
			removeButton.setImageResource(R.drawable.eraser_vk);
		}
		else if (v.getId() == R.id.menu_help)
		{
			new AlertDialog.Builder(MainAct.this).setMessage(R.string.help_text)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		else if (v.getId() == R.id.menu_rateUs)
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName())));
		}
		else if (v.getId() == R.id.menu_share)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(Intent.createChooser(shareIntent, "Share via"));
		}
		else if (v.getId() == R.id.move)
		{
			selectedTool = R.id.move;
			moveButton.setImageResource(R.drawable.smudge_slt);
			growButton.setImageResource(R.drawable.bloat_vk);
			shrinkButton.setImageResource(R.drawable.plucker_vk);
			twirlButton.setImageResource(R.drawable.leftswril_vk);
			twirlCwButton.setImageResource(R.drawable.rightswril_vk);
			removeButton.setImageResource(R.drawable.eraser_vk);
		}
		// RADIUS BUTTONS
		else if (v.getId() == R.id.radius_extra_large)
		{
			// The cast truncates, so at density 2.625 this gives 519.75 and then 519 px.
			radius = (int) (198 * density);
			radiusExtraSmallButton.setImageResource(R.drawable.size_vk);
			radiusSmallButton.setImageResource(R.drawable.size_vk);
			radiusMediumButton.setImageResource(R.drawable.size_vk);
			radiusLargeButton.setImageResource(R.drawable.size_vk);
			radiusExtraLargeButton.setImageResource(R.drawable.size_slt);
		}
		else if (v.getId() == R.id.radius_extra_small)
		{
			radius = (int) (66 * density);
			radiusExtraSmallButton.setImageResource(R.drawable.size_slt);
			radiusSmallButton.setImageResource(R.drawable.size_vk);
			radiusMediumButton.setImageResource(R.drawable.size_vk);
			radiusLargeButton.setImageResource(R.drawable.size_vk);
			radiusExtraLargeButton.setImageResource(R.drawable.size_vk);
		}
		else if (v.getId() == R.id.radius_large)
		{
			radius = (int) (165 * density);
			radiusExtraSmallButton.setImageResource(R.drawable.size_vk);
			radiusSmallButton.setImageResource(R.drawable.size_vk);
			radiusMediumButton.setImageResource(R.drawable.size_vk);
			radiusLargeButton.setImageResource(R.drawable.size_slt);
			radiusExtraLargeButton.setImageResource(R.drawable.size_vk);
		}
		else if (v.getId() == R.id.radius_medium)
		{
			radius = (int) (132 * density);
			radiusExtraSmallButton.setImageResource(R.drawable.size_vk);
			radiusSmallButton.setImageResource(R.drawable.size_vk);
			radiusMediumButton.setImageResource(R.drawable.size_slt);
			radiusLargeButton.setImageResource(R.drawable.size_vk);
			radiusExtraLargeButton.setImageResource(R.drawable.size_vk);
		}
		else if (v.getId() == R.id.radius_small)
		{
			radius = (int) (99 * density);
			radiusExtraSmallButton.setImageResource(R.drawable.size_vk);
			radiusSmallButton.setImageResource(R.drawable.size_slt);
			radiusMediumButton.setImageResource(R.drawable.size_vk);
			radiusLargeButton.setImageResource(R.drawable.size_vk);
			radiusExtraLargeButton.setImageResource(R.drawable.size_vk);
		}
		else if (v.getId() == R.id.remove)
		{
			selectedTool = R.id.remove;
			moveButton.setImageResource(R.drawable.smudge_vk);
			growButton.setImageResource(R.drawable.bloat_vk);
			shrinkButton.setImageResource(R.drawable.plucker_vk);
			twirlButton.setImageResource(R.drawable.leftswril_vk);
			twirlCwButton.setImageResource(R.drawable.rightswril_vk);
			removeButton.setImageResource(R.drawable.eraser_slt);
		}
		else if (v.getId() == R.id.shrink)
		{
			selectedTool = R.id.shrink;
			moveButton.setImageResource(R.drawable.smudge_vk);
			growButton.setImageResource(R.drawable.bloat_vk);
			shrinkButton.setImageResource(R.drawable.plucker_slt);
			twirlButton.setImageResource(R.drawable.leftswril_vk);
			twirlCwButton.setImageResource(R.drawable.rightswril_vk);
			removeButton.setImageResource(R.drawable.eraser_vk);
		}
		else if (v.getId() == R.id.twirl)
		{
			selectedTool = R.id.twirl;
			moveButton.setImageResource(R.drawable.smudge_vk);
			growButton.setImageResource(R.drawable.bloat_vk);
			shrinkButton.setImageResource(R.drawable.plucker_vk);
			twirlButton.setImageResource(R.drawable.leftswril_slt);
			twirlCwButton.setImageResource(R.drawable.rightswril_vk);
			removeButton.setImageResource(R.drawable.eraser_vk);
		}
		else if (v.getId() == R.id.twirlcw)
		{
			selectedTool = R.id.twirlcw;
			moveButton.setImageResource(R.drawable.smudge_vk);
			growButton.setImageResource(R.drawable.bloat_vk);
			shrinkButton.setImageResource(R.drawable.plucker_vk);
			twirlButton.setImageResource(R.drawable.leftswril_vk);
			twirlCwButton.setImageResource(R.drawable.rightswril_slt);
			removeButton.setImageResource(R.drawable.eraser_vk);
		}
	}

	/**
	 * Static. Its laid-out width becomes the side of the square bitmap in scaledBitmap.
	 */
	static private RelativeLayout mainwidth;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.my_activity);
		// The ads SDK is initialised before the first interstitial load is requested.
		MobileAds.initialize(MainAct.this, status -> {});
		loadAds();
		mainwidth = findViewById(R.id.mainwidth);


		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// The request is asynchronous, so CreateFolder below runs before the user answers.
			ActivityCompat.requestPermissions(this,new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.INTERNET }, MY_PERMISSIONS_REQUEST_STORAGE);
		}

		CreateFolder();

		// The actual density replaces the 1.5 field default before any radius is computed.
		density = getResources().getDisplayMetrics().density;
		radius = (int) (66 * density);

		imageHolder = findViewById(R.id.mainImageHolder);
		// execute runs onPreExecute at once on this thread, and that reads imageHolder, so the
		// holder must be found first. doInBackground runs later on a worker thread.
		new CheckNullValues().execute();
		bindViews();

		radiusExtraSmallButton.setImageResource(R.drawable.size_slt);
		moveButton.setImageResource(R.drawable.smudge_slt);

		ButtonListeners();

		/**
		 * SET DEFAULT PREFERENCES
		 */
		selectedTool = R.id.move;

		// First_Screen's buttons hand their own id on as "picker".
		int picker = getIntent().getIntExtra("picker", 0);
		if (picker == R.id.btn_gallery)
		{
			// The chosen image returns to onActivityResult under RESULT_LOAD_IMAGE.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
					RESULT_LOAD_IMAGE);
		}
		else if (picker == R.id.btn_camera)
		{
			// onActivityResult decodes imageUri's path; the camera gets the same file through the
			// FileProvider, since file:// Uris may not leave the app.
			File photoFile = new File(getCacheDir(), "camera.jpg");
			imageUri = Uri.fromFile(photoFile);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile));
			cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
		}
	}

	/**
	 * Passes str_path as "imageToShareuri", so it must run after str_path is set.
	 */
	public class ShareLauncher implements Runnable
	{
		@Override
		public void run()
		{
			Intent imageViewActivity = new Intent(MainAct.this,ShareActivity.class);

			imageViewActivity.putExtra("imageToShareuri", str_path);
			startActivity(imageViewActivity);
			finish();
			overridePendingTransition(R.anim.moveleft, R.anim.move_right_short);
		}
	}

	/**
	 * Returns to First_Screen and finishes this activity.
	 */
	public class BackToHomeListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(MainAct.this, First_Screen.class);
			finish();
			startActivity(intent);
		}
	}

	// LAYOUTS H&W
	public void onGlobalLayout()
	{
		Log.e("on GlobalLayout", "*-*-*-*-*-");
		// Called from doInBackground. Before the first layout pass both sizes are 0, which sends
		// doInBackground to its fixed values.
		StcBmp.holderHeight = imageHolder.getHeight();
		StcBmp.holderWidth = imageHolder.getWidth();
		Log.i("Height,Width", StcBmp.holderHeight + "/" + StcBmp.holderWidth);
		layoutObserver = imageHolder.getViewTreeObserver();

	}

	/**
	 * Finds the holder's size, using a fixed square if the holder has not been laid out yet, then
	 * builds the SampleView after the work finishes. A non-cancelable progress dialog covers the
	 * wait.
	 */
	class CheckNullValues extends AsyncTask<Void, Integer, Integer>
	{

		@Override
		protected void onPreExecute()
		{
			Log.e("onPreExecute", "*-*-*-*-*-");
			layoutObserver = imageHolder.getViewTreeObserver();
			// This listener fills in the real size on the first layout pass if that pass comes
			// before doInBackground reads it.
			layoutObserver.addOnGlobalLayoutListener(new LayoutSizeListener());
			progressDialog = ProgressDialog.show(MainAct.this, "Please wait ...","Loading! ...", true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		public Integer doInBackground(Void... arg0)
		{
			Log.e("doInBackground", "*-*-*-*-*-");
			onGlobalLayout();
			// Fixed values are used only when both sizes are 0; a single zero dimension is kept.
			if (StcBmp.holderHeight == 0 && StcBmp.holderWidth == 0)
			{
				// Exact float comparisons, so densities such as 3.0 or 2.625 take the last branch
				// and get 680.
				if (density == 2.0)
				{
					StcBmp.holderHeight = 680;
					StcBmp.holderWidth = 680;
				}else if (density == 1.5)
				{
					StcBmp.holderHeight = 675;
					StcBmp.holderWidth = 675;
				}
				else if (density == 1.0)
				{
					StcBmp.holderHeight = 580;
					StcBmp.holderWidth = 580;
				}else
				{
					StcBmp.holderHeight = 680;
					StcBmp.holderWidth = 680;
				}
				Log.i("CHECK", "Fixed Values");
			}
			Log.i("CHECK", "DO-IN-BACKGROUND");
			return StcBmp.holderHeight;
		}

		@Override
		public void onPostExecute(Integer result)
		{
			Log.e("onPostExecute", "*-*-*-*-*-");
			Log.i("Asynch", StcBmp.holderHeight + "/" + StcBmp.holderWidth);
			// When selectedId is 1 the existing endBmp is edited again, and the flag is cleared so
			// later runs show the default image. Either way endBmp becomes the square-scaled
			// bitmap.
			if (StcBmp.selectedId == 1)
			{
				Log.e("onPostExecute if ", "*-*-*-*-*-");
				StcBmp.selectedId = 0;
				sourceBitmap = StcBmp.endBmp;
				StcBmp.endBmp = scaledBitmap();
				sampleView = new SampleView(getApplicationContext(),
						StcBmp.endBmp);
				imageHolder.removeAllViews();
				imageHolder.addView(sampleView);
			}
			else
			{
				Log.e("onPostExecute ELSE", "*-*-*-*-*-");
				sourceBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_image);
				StcBmp.endBmp = scaledBitmap();
				sampleView = new SampleView(getApplicationContext(),
						StcBmp.endBmp);
				imageHolder.removeAllViews();
				imageHolder.addView(sampleView);
			}

			// Dismissed only after the SampleView is in place.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		class LayoutSizeListener implements OnGlobalLayoutListener
		{
			@Override
			public void onGlobalLayout()
			{
				Log.e("on GlobalLayout", "*-*-*-*-*-");
				// Copies the holder's size on the first layout pass and then unregisters itself,
				// so it runs once.
				StcBmp.holderHeight = imageHolder.getHeight();
				StcBmp.holderWidth = imageHolder.getWidth();
				Log.i("Height,Width", StcBmp.holderHeight + "/"
						+ StcBmp.holderWidth);
				imageHolder.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

			}
		}
	}

	/**
	 * Cover-fits the source into a square whose side is the width of mainwidth; both sizes read
	 * getWidth. The larger ratio fills the square, and the result is centred. E.g. a 1000×500
	 * source into 720 gets scale 1.44, is drawn 1440×720 and shifted x by -360, so the sides are
	 * cropped. Before mainwidth is laid out, the holder width that CheckNullValues found or fixed
	 * stands in, since a zero width makes createBitmap throw.
	 */
	public Bitmap scaledBitmap()
	{
		int newWidth = mainwidth.getWidth() > 0 ? mainwidth.getWidth() : StcBmp.holderWidth;
		int newHeight = newWidth;

		float scaleX = newWidth / (float) sourceBitmap.getWidth();
		float scaleY = newHeight / (float) sourceBitmap.getHeight();

		float scale = Math.max(scaleX, scaleY);
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				sourceBitmap.getConfig());
		Canvas canvas = new Canvas(scaledBitmap);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Translating after scaling makes the offsets output pixels; this centres the scaled
		// image, so a too-wide source is cropped equally on both sides.
		matrix.postTranslate((newWidth - sourceBitmap.getWidth() * scale) / 2f,
				(newHeight - sourceBitmap.getHeight() * scale) / 2f);
		canvas.drawBitmap(sourceBitmap, matrix, null);
		return scaledBitmap;
	}

	/**
	 * Draws mBitmap through the shared mesh. Touches, and the WarpLoop thread while a finger is
	 * down, call warp to move vertices in mVerts.
	 */
	public class SampleView extends View
	{
		Paint paint = new Paint();
		private final Bitmap mBitmap;
		private float mLastWarpX = -9999; // don't match getX()
		/**
		 * Together with mLastWarpX, holds the last touch position; the move tool subtracts it to
		 * get finger travel.
		 */
		private float mLastWarpY;

		Runnable warpRunnable;
		/**
		 * Stopped in onDetachedFromWindow.
		 */
		private Thread warpThread;

		/**
		 * The UI thread writes these and the WarpLoop thread reads them. fxActive is true between
		 * a down and an up for any tool other than move.
		 */
		private float touchX, touchY;
		private boolean fxActive;

		public SampleView(Context context, Bitmap bitmap)
		{
			super(context);
			setFocusable(true);
			mBitmap = bitmap;
			setBackgroundColor(Color.TRANSPARENT);

			paint.setColor(Color.RED);

			warpRunnable = new WarpLoop();
			// Each SampleView starts its own WarpLoop thread, which ends when the view is taken
			// off the window. It is started before the mesh below is filled, but it does nothing
			// until a touch sets fxActive.
			warpThread = new Thread(warpRunnable);
			warpThread.start();

			// A vertex's index is y × (WIDTH + 1) + x. For a 720-px square, x = 45 and y = 60 give
			// fx = 360, fy = 360 and index 5505, stored at array slots 11010 and 11011.
			int index = 0;
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			for (int y = 0; y <= HEIGHT; y++)
			{
				float fy = bh * y / HEIGHT;
				for (int x = 0; x <= WIDTH; x++)
				{
					float fx = bw * x / WIDTH;
					setXY(mVerts, index, fx, fy);
					setXY(mOrig, index, fx, fy);
					index += 1;
				}
			}
		}

		/**
		 * Each vertex takes two floats: x at 2 × index and y just after it.
		 */
		private void setXY(float[] array, int index, float x, float y)
		{
			array[index * 2 + 0] = x;
			array[index * 2 + 1] = y;
		}

		// pins mesh points on the borders back to their original positions
		public void dstFix()
		{
			// The bottom row starts at vertex HEIGHT × (WIDTH + 1) = 10920, at float 21840. Row
			// i's last vertex starts at float (i + 1) × 182 - 2, so row 0 uses 180 and 181.
			// Restoring the edges keeps the picture's outline fixed.
			for (int i = 0; i <= WIDTH; i++)
			{
				/* top edge */
				mVerts[i * 2 + 0] = mOrig[i * 2 + 0];
				mVerts[i * 2 + 1] = mOrig[i * 2 + 1];

				/* bottom edge */
				mVerts[i * 2 + (HEIGHT * (WIDTH + 1) * 2 + 0)] = mOrig[i * 2
						+ (HEIGHT * (WIDTH + 1) * 2 + 0)];
				mVerts[i * 2 + (HEIGHT * (WIDTH + 1) * 2 + 1)] = mOrig[i * 2
						+ (HEIGHT * (WIDTH + 1) * 2 + 1)];
			}
			// the side edges run down all HEIGHT + 1 rows
			for (int i = 0; i <= HEIGHT; i++)
			{
				/* left edge */
				mVerts[i * (WIDTH + 1) * 2 + 0] = mOrig[i * (WIDTH + 1) * 2 + 0];
				mVerts[i * (WIDTH + 1) * 2 + 1] = mOrig[i * (WIDTH + 1) * 2 + 1];

				/* right edge */
				mVerts[(i + 1) * (WIDTH + 1) * 2 - 2] = mOrig[(i + 1) * (WIDTH + 1) * 2 - 2];
				mVerts[(i + 1) * (WIDTH + 1) * 2 - 1] = mOrig[(i + 1) * (WIDTH + 1) * 2 - 1];
			}
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// With WIDTH × HEIGHT cells, drawBitmapMesh reads (WIDTH + 1) × (HEIGHT + 1) vertices
			// from offset 0, which is exactly COUNT pairs.
			canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0,
					null);
		}

		/**
		 * Every 80 ms while fxActive, warps again at the last touch, so holding a finger still
		 * keeps the effect growing. It calls postInvalidate because it is off the UI thread.
		 */
		class WarpLoop implements Runnable
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						if (fxActive)
						{

							warp(touchX, touchY);
							postInvalidate();
						}

						Thread.sleep(80);
					}
					catch (InterruptedException e)
					{
						// sleep throws right away if the interrupt flag is set, so an interrupt
						// that arrives during warp ends the loop at the next sleep.
						return;
					}
				}
			}
		}

		@Override
		protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();
			// Ends this view's WarpLoop; without this every discarded view would keep its thread
			// running.
			warpThread.interrupt();
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			touchX = event.getX();
			touchY = event.getY();
			// The move tool is left out of the repeat loop. With it, a repeated warp at the last
			// position has zero travel and would change nothing.
			if (selectedTool != R.id.move)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						fxActive = true;
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						fxActive = false;
						break;
					}
				}
			}
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					mLastWarpX = touchX;
					mLastWarpY = touchY;
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					warp(touchX, touchY);
					// Updated after the warp, so the move tool's travel is measured from the
					// previous event to this one.
					mLastWarpX = touchX;
					mLastWarpY = touchY;
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// For the move tool, the travel here runs from the last MOVE position to the
					// lift point.
					warp(touchX, touchY);
					break;
				}
				default:
					break;
			}
			invalidate();
			// Returning true keeps the MOVE and UP events of the gesture coming to this view.
			return true;
		}

		/**
		 * Runs on the UI thread from onTouchEvent and on the WarpLoop thread every 80 ms while
		 * fxActive; both write the shared static mesh arrays, one pass at a time. Touches beyond
		 * the right or bottom edge are ignored; negative coordinates are not.
		 */
		public synchronized void warp(float cx, float cy)
		{
			if (cx > mBitmap.getWidth() || cy > mBitmap.getHeight())
				return;
			// The twirl tools treat radius as a hard cutoff; the other tools use it only to scale
			// the falloff.
			final float WARP_DISTANCE = radius;

			float[] src = mOrig;
			float[] dst = mVerts;

			for (int i = 0; i < COUNT * 2; i += 2)
			{
				// sx and sy are the vertex's current position; stx and sty are its place in the
				// undistorted grid.
				float sx = dst[i];
				float sy = dst[i + 1];

				float stx = src[i];
				float sty = src[i + 1];

				float dx = cx - sx; // calc distance
				float dy = cy - sy;

				float dd = (float) Math.sqrt(dx * dx + dy * dy);
				float pull;

				if (selectedTool == R.id.twirl || selectedTool == R.id.twirlcw)
				{
					if (dd < WARP_DISTANCE)
					{
						// This equals (R - dd) / (72√R), which falls linearly to 0 at dd = R. For
						// R = 132 it is about 0.16 radians at the centre.
						pull = (float) (Math.sqrt(WARP_DISTANCE) - dd
								/ Math.sqrt(radius));
						pull /= 72;
						if (pull < 0)
						{
							pull = 0;
						}
					}
					else
					{
						pull = 0;
					}
				}
				else
				{
					// A Gaussian falloff capped at 0.1. It is 0.1 at dd = 0, about 0.037 at dd =
					// R/2 and about 0.0018 at dd = R.
					pull = (float) Math
							.pow(Math.E, -Math.pow(
									(dd * 2.0 / radius), 2))
							/ 10f;
				}

				// Non-twirl pull never reaches 1, and twirl pull reaches 1 only when radius is at
				// least 72² = 5184 px.
				if (pull >= 1)
				{ // move point to destination
					dst[i + 0] = cx;
					dst[i + 1] = cy;

					if (selectedTool == R.id.remove)
					{
						dst[i + 0] = stx;
						dst[i + 1] = sty;
					}
				}
				else
				{ // twirl, grow, smudge, grab
					if (selectedTool == R.id.grow)
					{
						// Pushes the vertex away from the touch. A vertex 10 px away with R = 132
						// gets pull ≈ 0.098 and moves about 1 px outward per pass.
						dst[i + 0] = sx - dx * pull;
						dst[i + 1] = sy - dy * pull;
					}
					else if (selectedTool == R.id.twirl)
					{
						// Rotates the vertex about the touch point by pull radians while keeping
						// its distance dd; twirlcw subtracts the angle instead.
						float angle = (float) Math.atan2(-dy, -dx);
						dst[i + 0] = (float) (cx + dd
								* Math.cos(angle + pull));
						dst[i + 1] = (float) (cy + dd
								* Math.sin(angle + pull));
					}
					else if (selectedTool == R.id.twirlcw)
					{
						float angle = (float) Math.atan2(-dy, -dx);
						dst[i + 0] = (float) (cx + dd
								* Math.cos(angle - pull));
						dst[i + 1] = (float) (cy + dd
								* Math.sin(angle - pull));
					}
					else if (selectedTool == R.id.remove)
					{
						// The factor pull × 20 is 2 under the finger and about 0.74 at dd = R/2.
						dst[i + 0] += (stx - dst[i + 0]) * pull * 20;
						dst[i + 1] += (sty - dst[i + 1]) * pull * 20;
					}
					else if (selectedTool == R.id.move)
					{
						float deltaX = cx - mLastWarpX;
						float deltaY = cy - mLastWarpY;

						// With no travel since the last event, every point is left untouched.
						if (deltaY == 0 && deltaX == 0)
						{
							continue;
						}

						// Shifts the vertex along the finger's travel by dist × pull × 5, which is
						// at most half the travel. A 20-px drag moves the vertex under the finger
						// by 10 px.
						float deltaAngle = (float) Math.atan2(deltaY, deltaX);
						float dist = (float) Math.sqrt(deltaX * deltaX
								+ deltaY * deltaY);

						dst[i + 0] = (float) (sx + dist
								* Math.cos(deltaAngle) * pull * 5);
						dst[i + 1] = (float) (sy + dist
								* Math.sin(deltaAngle) * pull * 5);
					}
					else
					{
						// Shrink, and any other tool id, pulls the vertex toward the touch by the
						// fraction pull.
						dst[i + 0] = sx + dx * pull;
						dst[i + 1] = sy + dy * pull;
					}

				}
			}
			// Runs after every pass, so the border vertices never move.
			dstFix();
		}
	}

	@Override
	public void onPause()
	{
		// Only calls through to the framework.
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Only calls through to the framework.
		super.onResume();
	}

	/**
	 * Connects to the media scanner, scans the file once connected, and disconnects when the scan
	 * finishes. The connection is kept in the shared scannerConnection field so the callbacks can
	 * reach it.
	 */
	public void scanPhoto(final String imageFileName)
	{
		try
		{
			scannerConnection = new MediaScannerConnection(MainAct.this,
					new MediaScannerConnectionClient()
					{
						public void onMediaScannerConnected()
						{
							scannerConnection.scanFile(imageFileName, null);
						}

						public void onScanCompleted(String pathName, Uri uri)
						{
							scannerConnection.disconnect();
						}
					});
			scannerConnection.connect();
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Does the same as scanPhoto, and also logs when the scanner connects and when the scan
	 * completes.
	 */
	public void scanPhoto1(final String imageFileName)
	{
		try
		{
			scannerConnection = new MediaScannerConnection(MainAct.this,
					new MediaScannerConnectionClient()
					{
						public void onMediaScannerConnected()
						{
							scannerConnection.scanFile(imageFileName, null);
							Log.e("msClient Photo Utility", "connection established");
						}

						public void onScanCompleted(String pathName, Uri uri)
						{
							scannerConnection.disconnect();
							Log.e("msClient Photo Utility", "scan completed");
						}
					});
			scannerConnection.connect();
		}
		catch (Exception e)
		{
			Log.e("hello_alex", "********");
		}

	}

	public Bitmap viewToBitmap(View view)
	{
		// Uses the view's own size and ARGB_8888, unlike loadBitmapFromView. A view that has not
		// been laid out has width 0, which makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
