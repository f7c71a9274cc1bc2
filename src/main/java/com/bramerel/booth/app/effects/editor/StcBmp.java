/*
 * Plain static fields with no synchronisation or lifecycle: a value stays until some screen
 * overwrites it, which is why tests reset selectedId and the holder size themselves.
 */
package com.bramerel.booth.app.effects.editor;

import android.graphics.Bitmap;

/**
 * The static hand-over between the screens: the picked photo (startBmp), the crop and the edited
 * picture (endBmp), the editor's holder size, and selectedId 1 when MainAct is to open endBmp.
 */
public class StcBmp
{
	public static Bitmap startBmp, endBmp;
	public static int holderWidth, holderHeight;
	public static int selectedId;
}
