/*
 * Opens the system camera so it writes a full-size photo to a new timestamped JPEG under the
 * Xingxing folder of external storage. When the camera reports success, the incoming img_info
 * bundle gets local_path and goes on to ShowPicture. The activity finishes after the camera
 * returns, whatever the result.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Asks the system camera for the face photo, then hands it to ShowPicture.
 */
public class CameraMain extends Activity {
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStorageDirectory(), "Xingxing");
		dir.mkdirs();
		// The millisecond stamp gives each capture its own name, so an earlier photo is not
		// overwritten.
		photo = new File(dir, "photo" + System.currentTimeMillis() + ".jpg");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(camera, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Reuses the bundle from First_Page so the chosen sex travels with the photo path; a
			// fresh bundle covers a launch without one.
			Bundle bundle = getIntent().getBundleExtra("img_info");
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putString("local_path", photo.getPath());
			Intent intent = new Intent(this, ShowPicture.class);
			intent.putExtra("img_info", bundle);
			startActivity(intent);
		}
		finish();
	}
}
