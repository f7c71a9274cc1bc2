/*
 * Subclasses supply only drawShape. onDraw renders the ordinary ImageView content into an
 * offscreen layer, then draws the shape into a second layer whose DST_IN paint trims that content
 * to the shape's alpha. Both layers are unwound together at the end, so each frame repeats the
 * whole sequence.
 */
package com.bramerel.booth.app.effects.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws only where drawShape paints: what ImageView draws is kept under the
 * shape, and the rest of the view stays transparent.
 */
public abstract class PorterImageView extends ImageView
{
	private final Paint maskPaint = new Paint();
	/**
	 * Anti-aliased, so the shape's edge pixels are partly transparent and the picture fades there
	 * instead of being cut in steps.
	 */
	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	{
		// This paint is used only as the second saveLayer's paint, and its xfermode takes effect
		// when that layer is merged back.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public PorterImageView(Context context)
	{
		super(context);
	}

	public PorterImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PorterImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	protected abstract void drawShape(Canvas canvas, Paint paint, int width, int height);

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth(), height = getHeight();
		// The first layer isolates the picture so DST_IN erases only it and not what the parent
		// has already drawn beneath this view.
		int saveCount = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		// The shape's layer is laid over the picture with DST_IN, which keeps the picture only
		// where the shape is opaque.
		canvas.saveLayer(0, 0, width, height, maskPaint);
		drawShape(canvas, shapePaint, width, height);
		// Restoring to the first save count pops both layers: the mask layer merges first through
		// its DST_IN paint, then the trimmed picture lands on the view's canvas.
		canvas.restoreToCount(saveCount);
	}
}
