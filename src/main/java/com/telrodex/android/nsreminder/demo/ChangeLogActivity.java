/*
 * Shows the bundled raw help resource as scrollable text. readHelpText decodes the resource as
 * UTF-8 line by line, and onCreate applies the app locale before inflating the layout and filling
 * the TextView.
 */
package com.telrodex.android.nsreminder.demo;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ChangeLogActivity extends Activity
{

	/**
	 * Reads the raw help resource into a String
	 * @return the help text
	 */
	private String readHelpText(){
		String jsonValue="";
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(
				R.raw.help), Charset.forName("UTF8")))) {
			String line;
			// A newline is appended after every line, so the text always ends with one; an empty
			// resource returns "", and an IOException returns whatever was read before it.
			while((line=reader.readLine())!=null)
				jsonValue += line+"\n";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonValue.toString();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Apply the app's language setting to the base context
        MyApp.applyLocale(getBaseContext().getResources().getConfiguration(),getBaseContext() );
		// The locale is applied before inflation so the layout's strings resolve in the chosen
		// language.
		setContentView(R.layout.changelog);
		TextView tChangeLog = (TextView)findViewById(R.id.tChangeLog);
        tChangeLog.setText(readHelpText());        
        // With ScrollingMovementMethod the TextView scrolls its own content, so long help text
        // stays reachable without a ScrollView.
        tChangeLog.setMovementMethod(new ScrollingMovementMethod());
		
	}


}
