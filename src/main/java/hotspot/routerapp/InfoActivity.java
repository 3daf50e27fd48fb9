/*
 * Shows a fixed help text under the shared title bar. It reuses the single-text layout that the
 * speed test and troubleshooting screens also fill in.
 */
package hotspot.routerapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ng6.android.ui.ActionBar;

/**
 * Steps on how to use the application.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("How this application works");
		((TextView) findViewById(R.id.screen_text)).setText(R.string.info_text);
	}
}
