/*
 * Drives the settings screen through its list adapter. Rows are found by the tag their view
 * carries, which is a cell number as a string. Taps use performItemClick and then drain the main
 * looper so that posted work and dialogs run. Each test opens a fresh SettingsActivity. Saved
 * values are read back from the Main.PREFS_NAME file, with an empty string meaning unset.
 */
package hotspot.routerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SettingsActivity settings;

	@Before
	public void openSettings() {
		settings = Robolectric.setupActivity(SettingsActivity.class);
	}

	private ListView list() {
		return (ListView) settings.findViewById(R.id.settings_list);
	}

	/**
	 * Inflates every row to read its tag. Headers carry no tag and so never match, and a cell
	 * number that no row carries fails the test.
	 */
	private int position(int cellNo) {
		ListAdapter adapter = list().getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (("" + cellNo).equals(adapter.getView(position, null, list()).getTag()))
				return position;
		}
		throw new AssertionError("no row " + cellNo);
	}

	private View row(int cellNo) {
		return list().getAdapter().getView(position(cellNo), null, list());
	}

	/**
	 * Returns the Intent the tap started, or null when it started none; each call consumes at most
	 * one queued Intent.
	 */
	private Intent tap(int cellNo) {
		int position = position(cellNo);
		list().performItemClick(list().getAdapter().getView(position, null, list()), position,
				list().getAdapter().getItemId(position));
		// Draining the looper lets click handlers that post work or show dialogs finish before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	private String saved(String key) {
		return app.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void listShowsSectionHeadersFollowedByRowsAndTheVersion() {
		ListAdapter adapter = list().getAdapter();
		ArrayList<String> headers = new ArrayList<String>();
		for (int position = 0; position < adapter.getCount(); position++) {
			View view = adapter.getView(position, null, list());
			if (view.getTag() == null) {
				headers.add(((TextView) view).getText().toString());
				assertFalse(adapter.isEnabled(position));
				// position + 1 is the first row of that header's section, which shows that headers
				// and rows never share a recycled view type.
				assertNotEquals(adapter.getItemViewType(position), adapter.getItemViewType(position + 1));
			} else {
				assertTrue(adapter.isEnabled(position));
			}
		}
		assertEquals(Arrays.asList("Configuration", "Utilities", "Battery Management", "Notifications", "Developer"),
				headers);
		// Five headers leave fifteen rows among the twenty positions.
		assertEquals(20, adapter.getCount());
		assertEquals("1.3", ((TextView) row(20).findViewById(R.id.row_desc)).getText().toString());
	}

	@Test
	public void wifiRowOpensTetherSettingsOrToastsWhereItIsMissing() {
		assertEquals("com.android.settings.TetherSettings", tap(1).getComponent().getClassName());

		// With activity checking on, starting an Intent that no activity resolves fails. The test
		// then expects no Intent to be recorded and a toast to appear instead.
		shadowOf(app).checkActivities(true);
		assertEquals(null, tap(1));
		// The toast has a custom view, so its text is read from that view's text field.
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("Built-In Tethering Settings not found", text.getText().toString());
	}

	@Test
	public void rowsOpenInfoSpeedTestAndTroubleshootScreens() throws Exception {
		// The info and troubleshoot taps return Intents only; assertScreen then builds each target
		// to check its title and text.
		assertEquals(SpeedTestLauncher.class.getName(), tap(4).getComponent().getClassName());
		assertScreen(tap(2), "How this application works", R.string.info_text);
		assertScreen(tap(16), "Report Problem", R.string.troubleshoot_text);
	}

	/**
	 * Builds the Intent's target activity through resume, since a recorded Intent is never run.
	 */
	private void assertScreen(Intent intent, String title, int textId) throws Exception {
		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		assertEquals(title, ((TextView) screen.findViewById(R.id.actionbar)).getText().toString());
		assertEquals(app.getString(textId), ((TextView) screen.findViewById(R.id.screen_text)).getText().toString());
	}

	@Test
	public void seekBarDialogsSaveTheChosenValueAndShowItAgain() {
		int[] cells = { 5, 6, 7 };
		String[] keys = { "battery_percentage_notify", "battery_percentage_turnoff", "battery_percentage_voltage" };
		String[] labels = { "Notify when remaining battery reaches 12 %",
				"Auto Turn OFF when remaining battery reaches 12 %", "Notify when battery Voltage reaches 12°C" };
		// For each battery cell, the test sets the dialog's seek bar to 12, confirms, and expects
		// the string 12 to be saved. Reopening the same cell must then show that value in the
		// dialog's label.
		for (int i = 0; i < cells.length; i++) {
			tap(cells[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(12);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the confirm handler's posted work before the preference is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("12", saved(keys[i]));

			tap(cells[i]);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(labels[i], ((TextView) dialog.findViewById(R.id.txtItem2)).getText().toString());
		}
	}

	@Test
	public void notificationCheckboxesSaveTheirStateAndShowItAgain() {
		int[] cells = { 10, 11, 12 };
		String[] keys = { "alert_monitor_mobile_data", "alert_new_connection", "alert_disconnection" };
		for (int i = 0; i < cells.length; i++) {
			CheckBox ticker = (CheckBox) row(cells[i]).findViewById(R.id.more_menu_options);
			assertFalse(ticker.isChecked());
			ticker.performClick();
			assertEquals("true", saved(keys[i]));
		}
		// A fresh activity must read the saved states back instead of starting unchecked.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		for (int cell : cells)
			assertTrue(((CheckBox) row(cell).findViewById(R.id.more_menu_options)).isChecked());
		((CheckBox) row(11).findViewById(R.id.more_menu_options)).performClick();
		assertEquals("false", saved("alert_new_connection"));
		assertEquals("true", saved("alert_monitor_mobile_data"));
	}

	@Test
	public void aRecycledCheckboxRowLeavesThePreviousRowsSetting() {
		// commit writes synchronously, so the value is stored before the row is built.
		app.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("alert_monitor_mobile_data", "true").commit();
		View recycled = row(10);
		// Binding cell 11 into cell 10's recycled view must leave cell 10's saved value as it was.
		list().getAdapter().getView(position(11), recycled, list());
		assertEquals("true", saved("alert_monitor_mobile_data"));
	}

	@Test
	public void contactDeveloperMailsTheVersionAndDeviceDetails() {
		// The row starts a chooser that wraps a send Intent; its subject ends with the app version
		// and its body includes the device details.
		Intent chooser = tap(15);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": 1.3"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Main.mCrashErrorReporter.CreateInformationString()));
	}

	@Test
	public void marketAndShareRowsSendTheirIntents() {
		// Cells 17 and 18 open store links, and cell 19 opens a chooser around a plain-text share
		// that names the app.
		assertEquals("market://search?q=pub:Sample+Apps", tap(17).getDataString());
		assertEquals("market://details?id=hotspot.routerapp", tap(18).getDataString());
		Intent share = tap(19).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("'Portable Router'"));
	}
}
