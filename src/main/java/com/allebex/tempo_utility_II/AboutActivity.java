/*
 * Builds an about screen with a styled action bar and two buttons: one opens a support web page in
 * a browser, the other starts a plain-text send intent addressed to a support mailbox. onCreate
 * styles the window and action bar, inflates the layout, and only then wires the buttons. The up
 * arrow in the action bar closes the screen through onOptionsItemSelected.
 */
package com.allebex.tempo_utility_II;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AboutActivity extends Activity {

	public static final String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		View v = findViewById(android.R.id.content).getRootView();
		StyleOverride.setDefaultFont(v, this, "Montserrat-Regular.ttf"); 					//Font to be used

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,														//Indicate that we will use custom title layout	
				R.layout.graph_title_bar_back);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());			//Obtain layout inflater

		ActionBar actionbar = getActionBar();																			//Obtain the actionbar
		actionbar.setDisplayShowCustomEnabled(true);																//Set up for custom view					
		actionbar.setTitle(Html.fromHtml("<font color='#ffffff'>Tempo Utility II</font>"));	//Set title text
		Drawable background = new ColorDrawable(getResources().getColor(android.R.color.transparent)); 	//Hide logo
		actionbar.setIcon(background);
		actionbar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		// The action bar is given a solid colour and a white HTML-styled title, and a transparent
		// drawable takes the place of the icon.
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#046E9A")));	//Color on actionbar

		setContentView(R.layout.start_screen);

		getActionBar().setDisplayHomeAsUpEnabled(true);	

		// This has to run after setContentView, because it looks up both buttons in the inflated
		// layout, and findViewById finds nothing before then.
		setUpButtonsAndCallHandlersForIntroduction();				

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true tells the framework the tap was handled here. Other item ids fall through
		// to the superclass, whose result is returned.
		boolean rv=true;

		switch (item.getItemId()) {

		// The home id comes from the up arrow enabled in onCreate. Finishing the activity returns
		// to whatever screen started it.
		case android.R.id.home:
			finish();
			break;

		default:
			rv = super.onOptionsItemSelected(item);
		}

		return rv;
	}

	private void setUpButtonsAndCallHandlersForIntroduction(){

		Button btnEmail = findViewById(R.id.email_button);
		btnEmail.setTextSize(16);

		Button btnWebsite = findViewById(R.id.select_website_button);
		btnWebsite.setTextSize(16);

		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendEmail();

			}
		});	

		btnWebsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getInstructions();

			}
		});	

	}

	public void getInstructions(){

		// An ACTION_VIEW intent with an https Uri lets the system pick an app that can open web
		// pages.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/support-and-resources/"));
		startActivity(browserIntent);		

	}

	public void sendEmail() {
		// EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in a String
		// array. The subject is filled in and the body is left for the user to write.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Contact");
		startActivity(emailIntent);
	}


}
