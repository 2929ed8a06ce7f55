/*
 * Shows the full-version screen in the user's saved language, changes its texts according to two
 * boolean intent extras, and opens one of two app stores. For each store it prefers that store's
 * app when its package is installed and falls back to a browser link otherwise.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class FullVersionActivity extends Activity {

	//check if given package is installed on this device
	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so the flag
			// becomes true only after the call returns.
			pm.getPackageInfo(packageName,PackageManager.GET_META_DATA);
			installed = true;
		} catch(PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//apply user selected language
		Configuration conf = getBaseContext().getResources().getConfiguration();
		// The locale is applied before setContentView so that the layout inflates with strings in
		// the saved language.
		MyApp.applyLocale(conf,getBaseContext());
		
		// Set the contentView for this to be the full version layout.
		setContentView(R.layout.fullversion);

		Boolean option = false;
		Boolean optionDemo = false;
		TextView optionMsg = (TextView) findViewById(R.id.tOptionMsg);
		TextView fullFeaturesTitle = (TextView) findViewById(R.id.tfullFeaturesTitle);
		TextView fullFeatures = (TextView) findViewById(R.id.tFullFeatures);
		optionMsg.setVisibility(View.GONE);
		
		Bundle extras = null;
		if (getIntent().getExtras() != null) {
			extras = getIntent().getExtras();
			// getBoolean yields false for a missing key, so an intent with extras but without
			// these keys behaves like one with no extras.
			option = extras.getBoolean("OptionFull");
			optionDemo = extras.getBoolean("OptionDemo");
		}

		// Demo mode retitles the features block and hides the feature list; it sets optionMsg's
		// text but keeps that view hidden.
		if (optionDemo) {
			optionMsg.setText(R.string.msgDemoDialogMsg);
			optionMsg.setVisibility(View.GONE);
			fullFeaturesTitle.setText(R.string.msgDemoAvailable);
			fullFeaturesTitle.setPadding(5,10,5,10);
			fullFeatures.setVisibility(View.GONE);
		}

		// This runs after the demo branch, so when both extras are true the msgDemoDialogMsg text
		// set there becomes visible.
		if (option) {
			optionMsg.setVisibility(View.VISIBLE);
		}
	
		Button bGooglePlay = (Button) findViewById(R.id.bGooglePlay);
		Button bSamsungApps = (Button) findViewById(R.id.bSamsungApps);
		
		//add google button on click event listener
		bGooglePlay.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				//open on-line full reminder store page
				String url = "";
				if (!isPackageInstalled("com.android.vending")) {
					url = getResources().getString(R.string.fullLinkGoogleBrowser);
				} else {
					url = getResources().getString(R.string.fullLinkGoogle);
				}
 
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
 
		});
		
		//add samsung button on click event listener
		bSamsungApps.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				String url = "";
				// Same app-or-browser choice as the Play button, keyed on the other store's
				// package name.
				if (!isPackageInstalled("com.sec.android.app.samsungapps")) {
					url = getResources().getString(R.string.fullLinkSamsungBrowser);
				} else {
					url = getResources().getString(R.string.fullLinkSamsung);
				}
 
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});		
	}
}
