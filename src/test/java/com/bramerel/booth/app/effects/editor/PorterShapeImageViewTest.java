/*
 * Checks the masking through the view that ShareActivity inflates, so the shape comes from the
 * layout and not from test code. A red picture is stretched over a 200 x 100 view, drawn into a
 * bitmap, and sampled at points inside and outside the expected circle.
 */
package com.bramerel.booth.app.effects.editor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PorterShapeImageViewTest
{
	@Test
	public void drawsThePictureOnlyInsideTheShapeFittedAndCentred()
	{
		// activity_share's view, whose siShape is a solid circle in a square PNG
		View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_share, null);
		PorterShapeImageView view = layout.findViewById(R.id.main_share_image);
		// FIT_XY stretches the 20 x 10 bitmap over the whole view, so any transparent pixel was
		// removed by the mask and was not simply left uncovered by the picture.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap(Drive.solid(20, 10, Color.RED));
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// Measured and laid out by hand, since no activity hosts this view; Drive.drawn needs a
		// non-zero size.
		view.layout(0, 0, 200, 100);
		Bitmap drawn = Drive.drawn(view);

		// the circle fills the centred 100 x 100 square
		assertEquals(Color.RED, drawn.getPixel(100, 50));
		// x 55 and 145 lie 45 px left and right of the centre (100, 50), inside the radius of 50.
		assertEquals(Color.RED, drawn.getPixel(55, 50));
		assertEquals(Color.RED, drawn.getPixel(145, 50));
		// left and right of that square
		assertEquals(Color.TRANSPARENT, drawn.getPixel(20, 50));
		assertEquals(Color.TRANSPARENT, drawn.getPixel(180, 50));
		// inside the square but outside the circle
		assertEquals(Color.TRANSPARENT, drawn.getPixel(55, 3));
		// (55, 3) and (145, 97) are each about 65 px from the centre (100, 50), beyond the radius
		// of 50 though inside the square.
		assertEquals(Color.TRANSPARENT, drawn.getPixel(145, 97));
	}
}
