/*
 * Shows the checkupdate layout with cancel and confirm buttons around the "img_info" bundle from
 * its starting intent. Cancel closes it; confirm passes the bundle on to CameraMain when
 * "press_back" is true, or otherwise to HtmlPage with its welcome countdown turned off.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvotia.xxmz.R;

public class CheckUpdate extends Activity implements View.OnClickListener {

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkupdate);
		Intent intent = getIntent();
		bundle = intent.getBundleExtra("img_info");
		findViewById(R.id.alert_cancel).setOnClickListener(this);
		findViewById(R.id.alert_confirm).setOnClickListener(this);
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.alert_cancel :
			finish();
			break;
		case R.id.alert_confirm:
			Intent intent = new Intent();
			// An absent "press_back" key reads as false and takes the HtmlPage branch.
			if(bundle.getBoolean("press_back")){
				
				intent.putExtra("img_info", bundle);
				intent.setClass(CheckUpdate.this,CameraMain.class);
				startActivity(intent);
				finish();
			
			}else{
				intent.putExtra("img_info", bundle);
				intent.setClass(CheckUpdate.this,HtmlPage.class);
				// HtmlPage reads "show" as false, hides its welcome views and never creates its
				// countdown timer.
				intent.putExtra("show", false);
				startActivity(intent);
				finish();
			}
			break;			
		default:
			break;
		} 
		
	}

}
