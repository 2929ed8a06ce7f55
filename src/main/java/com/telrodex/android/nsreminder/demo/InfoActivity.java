/*
 * Shows the about screen: the app version, a download link that is visible only while
 * MyApp.isFullVersion is true, and buttons that open the store page, a prefilled support mail and
 * the web site. The store buttons check whether MyApp.marketPackageName is installed to choose
 * between an app link and a browser link.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class InfoActivity extends Activity {

	/**
	 * Set to the newest instance in onCreate and never cleared by this class.
	 */
	public static Activity instance = null;

	//check if given package is installed on this device
	public boolean isPackageInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, so installed
			// becomes true only when the call returns.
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
		setContentView(R.layout.activity_info);

		instance = this;

		//get and show the version
		String info = getResources().getString(R.string.infoVersion) + " " + MyApp.appVersion;
		// For an infoVersion of "Version" and an appVersion of 1.2, the text reads "Version 1.2";
		// appVersion stays empty when MyApp could not read the package version.
		TextView tVersion = (TextView) findViewById(R.id.AppVersion);
		tVersion.setText(info);
		
		//add full version download "button" on click listener
		TextView bDownload = (TextView) findViewById(R.id.bDownload);
		
		// The listener below is attached either way, but while the view is GONE it cannot be
		// tapped.
		if (MyApp.isFullVersion) {
			bDownload.setVisibility(View.VISIBLE);
		} else {
			bDownload.setVisibility(View.GONE);
		}
		
		bDownload.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				//open on-line full reminder store page
				String url = "";
				// When the store app is missing, the browser link resource is used; otherwise the
				// link meant for the store app is used.
				if (!isPackageInstalled(MyApp.marketPackageName)) {
					url = getResources().getString(R.string.fullVerLinkGoogleBrowser);
				} else {
					url = getResources().getString(R.string.fullVerLinkAppGoogle);
				}
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});

		//add google button on click event listener
		ImageButton bGooglePlay = (ImageButton) findViewById(R.id.bGooglePlay);
		bGooglePlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//open on-line google page
				String url = "";
				if (!isPackageInstalled(MyApp.marketPackageName)) {
					url = getResources().getString(R.string.LinkGoogleBrowser);
				} else {
					url = getResources().getString(R.string.LinkGoogle);
				}
 
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});
 
		//add email button on click event listener
		ImageButton bEmail = (ImageButton) findViewById(R.id.bEmail);
		bEmail.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//open send mail dialog
				String androidRelease = Build.VERSION.RELEASE;
				String deviceManufacturer = Build.MANUFACTURER;
				String deviceModel = Build.MODEL;
				String appVer = "v" + MyApp.appVersion;
				// For example, appVersion 1.2, manufacturer Maker, model M1 and release 8.0 give
				// "v1.2 Maker M1 a8.0", which follows app_name in the subject.
				String deviceInfo = appVer + " " + deviceManufacturer + " " + deviceModel + " a" + androidRelease;
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type narrows the targets to apps that handle mail messages.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.infoEmail)}); 
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + deviceInfo);
			    
			    // A chooser with a null title is shown on each tap instead of going straight to a
			    // default mail app.
			    final Intent emailChooser = Intent.createChooser(emailIntent, null);
			    startActivity(emailChooser);
			}
		});
		
		//add www button on click event listener
		ImageButton bWebSite = (ImageButton) findViewById(R.id.bWebSite);
		bWebSite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//open web browser with site web
				String url = getResources().getString(R.string.infoWeb);
				Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i2);
			}
		});
		
	}	
}
