/*
 * setProgressDialog must run before dismissDialog can close anything. Each call opens a new
 * indeterminate dialog and overwrites the reference, so only the latest one can be dismissed.
 */
package com.bramerel.booth.app.effects.editor.admob;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog shown before an ad. It is made before the activity's onCreate, so it keeps
 * only the activity and builds the dialog when it is shown.
 */
@SuppressWarnings("deprecation")
public class ProgressBox
{
	private final Activity activity;
	private ProgressDialog dialog;

	public ProgressBox(Activity activity)
	{
		this.activity = activity;
	}

	public void setProgressDialog()
	{
		dialog = ProgressDialog.show(activity, null, "Loading ad ...", true);
	}

	public void dismissDialog()
	{
		// Guards against a dismiss that comes before any show.
		if (dialog != null)
			dialog.dismiss();
	}
}
