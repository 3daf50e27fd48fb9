/*
 * Shows the troubleshooting text under a title bar reading Report Problem, using the same
 * single-text layout as the info screen.
 */
package hotspot.routerapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ng6.android.ui.ActionBar;

/**
 * What to try when the hotspot is not working.
 */
public class TroubleShootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Report Problem");
		((TextView) findViewById(R.id.screen_text)).setText(R.string.troubleshoot_text);
	}
}
