/*
 * Hands the site address to whatever app handles VIEW intents, then finishes inside onCreate, so
 * the activity never draws a screen of its own.
 */
package jp.quarotec.kngw.square1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Started by Square1.Url() when WEB is tapped on the title: opens the site (R.string.site_url)
 * in the browser and closes.
 */
public class WebAccess extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url))));
		finish();
	}
}
