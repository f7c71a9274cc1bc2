/*
 * Launcher screen whose two buttons share one click handler, so the tapped view's id is all that
 * tells MainAct whether to start the gallery or the camera.
 */
package com.bramerel.booth.app.effects.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The launcher. Each button opens MainAct with its own id as "picker", and MainAct starts the
 * gallery or the camera for it.
 */
public class First_Screen extends Activity implements OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_screen);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The raw resource id travels as an int extra; FlowTest shows btn_gallery leading to a
		// GET_CONTENT request with code 101 and btn_camera to an image capture with code 202.
		startActivity(new Intent(this, MainAct.class).putExtra("picker", v.getId()));
	}
}
