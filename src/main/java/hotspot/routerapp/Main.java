/*
 * Opens the main screen with its title bar and a settings button. On every creation it starts the
 * notification service and registers a battery receiver that lives exactly as long as this
 * activity. onDestroy unregisters that same receiver, so the two calls must stay paired. The
 * static members are shared with the other screens and with the tests.
 */
package hotspot.routerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import ng6.android.service.BatteryLevelReceiver;
import ng6.android.service.NotificationService;
import ng6.android.ui.ActionBar;

/**
 * The main screen and the launcher: it starts the notification service and listens to the
 * battery while it is open.
 */
public class Main extends Activity {

	/**
	 * Name of the shared preferences file that the settings screen, the services and the tests all
	 * read and write.
	 */
	public static final String PREFS_NAME = "routerpaid";

	public static final CrashErrorReporter mCrashErrorReporter = new CrashErrorReporter();

	private BatteryLevelReceiver batteryLevelReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.app_name));

		findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, SettingsActivity.class));
			}
		});

		startService(new Intent(this, NotificationService.class));
		// The battery extras come only with this broadcast, and the receiver's alert needs an
		// activity's context.
		batteryLevelReceiver = new BatteryLevelReceiver();
		registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onDestroy() {
		// This must be the instance registered in onCreate; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(batteryLevelReceiver);
		super.onDestroy();
	}

	public static void toastWithImage(Context context, String toastMessage, int imageId) {
		NotificationService.toastWithImage(context, toastMessage, imageId);
	}
}
