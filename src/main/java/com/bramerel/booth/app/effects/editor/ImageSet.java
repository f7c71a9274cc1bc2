/*
 * Lets the user mark a region of the photo in StcBmp.startBmp with a movable, resizable crop frame
 * and passes the cut region on. onCreate shows the photo under a PhotoViewAttacher and builds the
 * listeners. onStart runs StartAsyncTask once: its layout listener records the main layout size
 * and the holder's aspect ratio, and its onPostExecute adds the frame and centres it. Dragging the
 * frame's picture moves it and dragging its handle resizes it, both by editing selectedParams and
 * the shared start fields. The done button screenshots the window, cuts out the frame, scales it
 * to the holder size into StcBmp.endBmp and opens MainAct.
 */
package com.bramerel.booth.app.effects.editor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageSet extends Activity {
	/**
	 * Static, so the last crop outlives this activity.
	 */
	public static Bitmap croppedBitmap;
	private PhotoViewAttacher mAttacher;
	/**
	 * viewWidth and viewHeight are the main layout's measured size; they stay zero until the
	 * layout listener has run.
	 */
	int viewWidth, viewHeight, holderWidth, holderHeight;
	ImageView photoView, pictureView, handleView;
	RelativeLayout stickerLayout, selectedLayout, highlightLayout,
			mainLayout, frameLayout;
	int pendingIndex;
	float dragDx, dragDy, resizeDx, resizeDy;
	Button doneButton;
	/**
	 * startLeft and startTop are shared: the drag listener keeps the frame's margins in them and
	 * the resize listener its width and height, so each listener reloads them on ACTION_DOWN.
	 * aspectRatio is holder height over holder width.
	 */
	float touchStartX, touchStartY, startTop, startLeft, aspectRatio;
	/**
	 * The selected frame's own layout params object; both touch listeners change it in place and
	 * then set it back on the frame.
	 */
	RelativeLayout.LayoutParams selectedParams;
	View.OnTouchListener handleTouchListener, pictureTouchListener;
	StartAsyncTask startTask;

	public static Bitmap loadBitmapFromView(View v) {
		// The bitmap takes StcBmp.endBmp's size rather than the view's, in RGB_565, which has no
		// alpha channel.
		Bitmap b = Bitmap.createBitmap(StcBmp.endBmp.getWidth(),
				StcBmp.endBmp.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	protected void bringChildToFront(View child) {
		// If child is not among the children, childIndex stays 0 and the first child is moved to
		// the top instead.
		final int childCount = frameLayout.getChildCount();
		final View children[] = new View[childCount];
		int childIndex = 0;
		// The frames are frameLayout's children. Removing the child and adding it back puts it last
		// in the list, so it is drawn on top of the other frames.
		for (int i = 0; i < childCount; i++) {
			children[i] = frameLayout.getChildAt(i);
			if (child == children[i]) {
				childIndex = i;
				break;
			}
		}
		frameLayout.removeViewAt(childIndex);
		frameLayout.addView(children[childIndex]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_set);
		mainLayout = findViewById(R.id.mainLayout);
		frameLayout = findViewById(R.id.frame_relative_main);
		doneButton = findViewById(R.id.doneBtn);
		photoView = findViewById(R.id.iv_photo);
		photoView.setImageBitmap(StcBmp.startBmp);
		// Gives the photo view zoom and pan handling; onDestroy releases it with cleanup.
		mAttacher = new PhotoViewAttacher(photoView);
		doneButton.setOnClickListener(new CropDoneClickListener());
		pictureTouchListener = new CropFrameTouchListener();
		handleTouchListener = new CropResizeTouchListener();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The frame is placed at the first start; a return to this screen keeps it.
		if (startTask == null) {
			startTask = new StartAsyncTask();
			startTask.execute();
		}
	}

	// sticker
	public void addCropFrame(int positiontwo, int positionone) {

		// Clears the highlight of the previously selected frame before the new one takes over.
		if (selectedLayout != null) {
			highlightLayout.setBackgroundColor(Color.TRANSPARENT);
			selectedLayout = null;
		}

		stickerLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.stickerlayout, null);
		pictureView = stickerLayout.findViewById(R.id.pictureTest);
		handleView = stickerLayout.findViewById(R.id.handlerCrop);

		stickerLayout.setVisibility(View.VISIBLE);
		// Its onPostExecute runs later on the main thread and sizes frameLayout to viewWidth by
		// viewHeight.
		new FrameSizeTask().execute();

		frameLayout.addView(stickerLayout);

		handleView.setOnTouchListener(handleTouchListener);

		pictureView.setOnTouchListener(pictureTouchListener);

		selectedLayout = stickerLayout;
		// The layout was inflated without a parent, so it only has layout params once addView
		// above has given it defaults from frameLayout.
		selectedParams = (RelativeLayout.LayoutParams) selectedLayout
				.getLayoutParams();

		highlightLayout = selectedLayout;
		highlightLayout.setBackgroundResource(R.drawable.selection);

	}

	/*
	 * This returns StcBmp.endBmp scaled and centered to fill the holder
	 * dimensions using matrices.
	 */
	public Bitmap scaledBitmap() {
		int width = StcBmp.holderWidth, height = StcBmp.holderHeight;

		// calculate at what scale should the image be resized
		float scalex = (float) width / StcBmp.endBmp.getWidth(), scaley = (float) height
				/ StcBmp.endBmp.getHeight(), scale = Math.max(scalex,
				scaley);
		Bitmap bm = Bitmap.createBitmap(width, height,
				StcBmp.endBmp.getConfig());
		Canvas ca = new Canvas(bm);
		Matrix mat = new Matrix();
		mat.postScale(scale, scale);
		// Centres the scaled bitmap; in the example it is drawn 800x800, shifted by (0, -100), so
		// 100 rows are lost at top and bottom.
		mat.postTranslate(
				(width - StcBmp.endBmp.getWidth() * scale) / 2f,
				(height - StcBmp.endBmp.getHeight() * scale) / 2f);
		ca.drawBitmap(StcBmp.endBmp, mat, null);
		return bm;
	}

	class StartAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			/*
			 * An observer to check on measurements have been defined and
			 * changed.
			 */
			photoView.getViewTreeObserver().addOnGlobalLayoutListener(
					new LayoutMeasureListener());
		}

		@Override
		public Void doInBackground(Void... arg0) {
			try {
				// onPostExecute needs viewWidth, viewHeight and aspectRatio, which the layout
				// listener fills; the one-second wait lets a layout pass happen first.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void item) {
			super.onPostExecute(item);
			addCropFrame(2, 2);
			// set the new layout parameters
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					viewWidth / 2, (int) ((viewWidth / 2) * aspectRatio));
			params.leftMargin = (viewWidth / 2) - (viewWidth / 4);
			params.topMargin = (int) (viewHeight / 2
					- ((viewWidth / 2) * aspectRatio) / 2);
			stickerLayout.setLayoutParams(params);
			// the handle resizes from these params until the frame is first touched
			selectedParams = params;
		}

		/*
		 * This function is called whenever the measurements are actually
		 * defined.
		 */
		class LayoutMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
			@Override
			public void onGlobalLayout() {
				/*
				 * Now that we have the measurements, we can make the frame
				 * automatically.
				 */
				viewWidth = mainLayout.getWidth();
				viewHeight = mainLayout.getHeight();

				// we will define an appropriate dimension for the frame

				holderHeight = StcBmp.holderHeight;
				holderWidth = StcBmp.holderWidth;
				// The listener is not removed, so these values are refreshed on every layout pass
				// of the photo view's tree.
				aspectRatio = (float) holderHeight / holderWidth;
				Log.e("cw", "- " + viewWidth);
				Log.e("ch", "- " + viewHeight);
				Log.e("rh", "- " + holderHeight);
				Log.e("rw", "- " + holderWidth);
			}
		}
	}

	class CropDoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// un-highlight current crop
			pendingIndex = 0;
			// The highlight and the frame's second child are hidden so neither shows in the
			// screenshot; both are restored after the crop.
			highlightLayout.setBackgroundColor(Color.TRANSPARENT);
			highlightLayout.getChildAt(1).setVisibility(View.GONE);

			View v1 = getWindow().getDecorView().getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);
			// The frame's place in the window is its place in the screenshot of the decor view.
			int[] location = new int[2];
			selectedLayout.getLocationInWindow(location);

			// Cuts the frame's rectangle out of the screenshot; it must lie wholly inside the
			// window bitmap.
			croppedBitmap = Bitmap.createBitmap(b, location[0],
					location[1], selectedLayout.getWidth(),
					selectedLayout.getHeight());

			highlightLayout.setBackgroundResource(R.drawable.selection);
			highlightLayout.getChildAt(1).setVisibility(View.VISIBLE);

			// scaledBitmap reads StcBmp.endBmp, so the crop has to be stored there before it is
			// scaled to the holder size.
			StcBmp.endBmp = croppedBitmap;
			StcBmp.endBmp = scaledBitmap();
			Intent p = new Intent(getApplicationContext(), MainAct.class);
			StcBmp.selectedId = 1;
			startActivity(p);
			finish();
		}
	}

	class CropFrameTouchListener implements View.OnTouchListener {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Un-highlights the previous frame before the touched one becomes selected.
				if (selectedLayout != null) {

					highlightLayout.setBackgroundResource(0);
					highlightLayout.getChildAt(1).setVisibility(View.GONE);
				}

				RelativeLayout touchedFrame = (RelativeLayout) v
						.getParent();
				selectedLayout = touchedFrame;
				highlightLayout = touchedFrame;
				selectedParams = (RelativeLayout.LayoutParams) selectedLayout
						.getLayoutParams();

				selectedLayout.setBackgroundResource(R.drawable.selection);
				highlightLayout.getChildAt(1).setVisibility(View.VISIBLE);

				// The touched frame is moved to the top so it draws over any other frames.
				bringChildToFront(selectedLayout);

				startLeft = selectedParams.leftMargin;
				startTop = selectedParams.topMargin;

				// Raw screen coordinates are used because the view moves with the drag, so its own
				// coordinates would shift under the finger.
				touchStartX = event.getRawX();
				touchStartY = event.getRawY();
				dragDx = 0;
				dragDy = 0;

				break;
			case MotionEvent.ACTION_UP:
				// Stores the final margins as the start of the next drag.
				startLeft = selectedParams.leftMargin;
				startTop = selectedParams.topMargin;
				break;
			case MotionEvent.ACTION_MOVE:

				/*
				 * keep the frame inside the photo on both axes
				 */
				dragDx = event.getRawX() - touchStartX;
				dragDy = event.getRawY() - touchStartY;

				// Moving startLeft or startTop pins the sum at 0. Example: startLeft 20 and dragDx
				// -50 set startLeft to 50, so the margin is 0.
				if (startLeft + dragDx < 0)
					startLeft = -dragDx;
				if (startTop + dragDy < 0)
					startTop = -dragDy;
				boolean handled = false;
				// Right edge: photo width 1080, frame width 540, startLeft 500, dragDx 100 gives
				// 600 >= 540, so leftMargin is pinned at 540 while the top follows the drag.
				if (startLeft + dragDx >= photoView.getWidth()
						- selectedLayout.getWidth()) {
					selectedParams.leftMargin = photoView.getWidth()
							- selectedLayout.getWidth();
					selectedParams.topMargin = (int) (startTop + dragDy);
					handled = true;
				}
				if (startTop + dragDy >= photoView.getHeight()
						- selectedLayout.getHeight()) {
					selectedParams.topMargin = photoView.getHeight()
							- selectedLayout.getHeight();
					selectedParams.leftMargin = (int) (startLeft + dragDx);
					handled = true;
				}
				// Past both the right and bottom limits the frame is pinned to the bottom-right
				// corner.
				if (startTop + dragDy >= photoView.getHeight()
						- selectedLayout.getHeight()
						&& startLeft + dragDx >= photoView.getWidth()
								- selectedLayout.getWidth()) {
					selectedParams.topMargin = photoView.getHeight()
							- selectedLayout.getHeight();
					selectedParams.leftMargin = photoView.getWidth()
							- selectedLayout.getWidth();
					selectedLayout.setLayoutParams(selectedParams);
				} else if (!handled) {
					selectedParams.leftMargin = (int) (startLeft + dragDx);
					selectedParams.topMargin = (int) (startTop + dragDy);
					selectedLayout.setLayoutParams(selectedParams);
				} else {
					selectedLayout.setLayoutParams(selectedParams);
				}
				// While the frame moves, it shows the crop_area background instead of the
				// selection one.
				ImageSet.this.highlightLayout
						.setBackgroundResource(R.drawable.crop_area);
			}
			frameLayout.invalidate();
			return false;
		}
	}

	class CropResizeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				// startLeft and startTop hold the frame's width and height here, not its margins.
				startLeft = selectedParams.width;
				touchStartX = event.getRawX();
				resizeDx = 0;
				startTop = selectedParams.height;
				touchStartY = event.getRawY();
				resizeDy = 0;
				break;

			case MotionEvent.ACTION_UP:
				// Syncs the params with the size the frame actually ended up with.
				startLeft = selectedLayout.getWidth();
				startTop = selectedLayout.getHeight();
				selectedParams.height = selectedLayout.getHeight();
				selectedParams.width = selectedLayout.getWidth();
				break;

			case MotionEvent.ACTION_MOVE:

				resizeDx = event.getRawX() - touchStartX;
				resizeDy = event.getRawY() - touchStartY;
				// Both sides grow by half the summed drag, height scaled by the ratio, which keeps
				// the frame's shape. Example: width 540, height 405, aspectRatio 0.75, drag (30,
				// 10) gives 560x420.
				selectedParams.height = (int) (startTop + ((resizeDx + resizeDy) * aspectRatio) / 2);
				selectedParams.width = (int) (startLeft + (resizeDx + resizeDy) / 2);

				/*
				 * check if image in view and resize available
				 */
				if (!(selectedParams.topMargin + selectedParams.height >= viewHeight || selectedParams.leftMargin
						+ selectedParams.width >= viewWidth)) {
					// Minimum size: 100 pixels wide and 100 times the ratio high.
					if (selectedParams.height < 100 * aspectRatio) {
						selectedParams.height = (int) (100 * aspectRatio);
					}
					if (selectedParams.width < 100) {
						selectedParams.width = 100;
					}

					selectedLayout.setLayoutParams(selectedParams);
					ImageSet.this.highlightLayout
							.setBackgroundResource(R.drawable.crop_area);
				}

				break;
			}
			selectedLayout.invalidate();
			return false;
		}

	}

	/*
	 * Sizes the frame layout to the measured size of the main layout.
	 */

	public class FrameSizeTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		public String doInBackground(String... arg0) {
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

		@Override
		public void onPostExecute(String result) {
			// Sizes frameLayout to the main layout's measured size so frames are placed in the
			// same space the layout listener measured.
			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
					viewWidth, viewHeight);
			frameLayout.setLayoutParams(frameParams);
			frameParams.leftMargin = 0;
			frameParams.rightMargin = 0;
			frameLayout.setLayoutParams(frameParams);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// The back key is consumed so it does nothing on this screen; other keys return false
		// without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

}
