/*
 * Reads the saved file's path from the intent and decodes it once for the preview. It keeps the
 * File so that the share button can wrap it in a content Uri and hand it to a chooser with read
 * permission granted.
 */
package com.bramerel.booth.app.effects.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows the picture that MainAct saved, whose path comes as "imageToShareuri", and shares it.
 */
public class ShareActivity extends Activity implements OnClickListener
{
	File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// getStringExtra gives null when the extra is missing, and new File(null) then throws
		// NullPointerException, so this screen must be started with the path.
		imageFile = new File(getIntent().getStringExtra("imageToShareuri"));
		((ImageView) findViewById(R.id.main_share_image)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
		findViewById(R.id.share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// file:// Uris may not leave the app, so the picture goes out through the FileProvider.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
		Intent share = new Intent(Intent.ACTION_SEND);
		// The type is fixed to JPEG whatever the file holds; FlowTest shows that MainAct saves
		// JPEG files.
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// The receiving app can open the content Uri only because of this grant.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, "Share via"));
	}
}
