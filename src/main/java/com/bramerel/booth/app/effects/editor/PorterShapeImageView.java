/*
 * Image view whose drawShape, called by PorterImageView, draws a shape drawable read from the
 * siShape attribute. A bitmap shape whose intrinsic size differs from the view is scaled to fit
 * and centred with a matrix; any other shape, or a bitmap that already fits, is stretched to the
 * given width and height.
 */
package com.bramerel.booth.app.effects.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class PorterShapeImageView extends PorterImageView {
	/**
	 * Null when built from code or when the attribute is absent; drawShape then draws nothing.
	 */
	private Drawable shape;
	private Matrix matrix;
	private Matrix drawMatrix;


	public PorterShapeImageView(Context context) {
		super(context);
		setup(context, null, 0);
	}

	public PorterShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs, 0);
	}

	public PorterShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs, defStyle);
	}

	private void configureBitmapBounds(int w, int h) {
		drawMatrix = null;

		int dWidth = shape.getIntrinsicWidth();
		int dHeight = shape.getIntrinsicHeight();

		// A non-positive intrinsic size leaves drawMatrix null, so drawShape stretches the shape
		// to the bounds instead.
		if (dWidth <= 0 || dHeight <= 0) return;

		boolean fits = (w == dWidth && h == dHeight);

		if (!fits) {
			shape.setBounds(0, 0, dWidth, dHeight);

			float scale;

			// Get center masking
			float dx = 0, dy = 0;

			// The smaller scale fits the whole shape inside. Example: view 200x100, shape 50x50
			// gives scale 2, dx (200 - 100) * 0.5 + 0.5 = 50.5, cast to 50, and dy 0.
			scale = Math.min((float) w / dWidth,
					(float) h / dHeight);

			dx = (int) ((w - dWidth * scale) * 0.5f + 0.5f);
			dy = (int) ((h - dHeight * scale) * 0.5f + 0.5f);

			matrix.setScale(scale, scale);
			matrix.postTranslate(dx, dy);
			drawMatrix = matrix;
		}
	}

	private void setup(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
			shape = a.getDrawable(R.styleable.ShaderImageView_siShape);
			a.recycle();
		}
		matrix = new Matrix();
	}

	@Override
	protected void drawShape(Canvas canvas, Paint paint, int width, int height) {
		if (shape != null) {
			if (shape instanceof BitmapDrawable) {
				configureBitmapBounds(width, height);

				if (drawMatrix != null) {
					int saveCount = canvas.getSaveCount();
					canvas.save();
					// drawMatrix only marks that a matrix is needed; it is the same object as
					// matrix, which is what gets applied.
					canvas.concat(matrix);
					shape.draw(canvas);
					canvas.restoreToCount(saveCount);
					return;
				}
			}

			// Reached for non-bitmap shapes, exact fits and shapes with no intrinsic size.
			shape.setBounds(0, 0, width, height);
			shape.draw(canvas);
		}
	}

}
