/*
 * Shows the sex choice. Either button adds sex to the img_info bundle and opens CameraMain, which
 * passes the bundle on.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvotia.xxmz.R;

/**
 * The user picks man or woman, then takes the photo.
 */
public class First_Page extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_page);
		findViewById(R.id.man).setOnClickListener(this);
		findViewById(R.id.woman).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = getIntent().getBundleExtra("img_info");
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Any click that is not from the man button counts as woman, because only the two buttons
		// carry this listener.
		bundle.putString("sex", v.getId() == R.id.man ? "man" : "woman");
		Intent intent = new Intent(this, CameraMain.class);
		intent.putExtra("img_info", bundle);
		startActivity(intent);
	}
}
