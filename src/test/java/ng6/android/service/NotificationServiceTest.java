/*
 * Exercises NotificationService without its timer. Each test points the service's ARP table reader
 * at a temporary file through a system property, cancels the timer, and runs the timer task by
 * hand after writing the table. Client counts and alert switches live in the shared preferences.
 * Notifications are read from the shadow NotificationManager, and battery alerts are gathered as
 * the titles of the dialogs one broadcast shows. alertsFor and saveBatteryLevels are shared with
 * the battery receiver test.
 */
package ng6.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.whitebyte.wifihotspotutils.WifiApManager;

import hotspot.routerapp.Hotspot;
import hotspot.routerapp.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private static final String ARP_HEADER = "IP address       HW type     Flags       HW address            Mask     Device\n";
	private static final String PHONE = "127.0.0.2        0x1         0x2         aa:bb:cc:00:00:02     *        wlan0\n";
	private static final String LAPTOP = "127.0.0.3        0x1         0x2         aa:bb:cc:00:00:03     *        wlan0\n";
	private static final String TABLET = "127.0.0.4        0x1         0x2         aa:bb:cc:00:00:04     *        wlan0\n";
	/**
	 * INCOMPLETE and NO_ADDRESS differ from the counted rows only in flags and hardware address;
	 * the first test expects neither one to be counted.
	 */
	private static final String INCOMPLETE = "127.0.0.5        0x1         0x0         aa:bb:cc:00:00:05     *        wlan0\n";
	private static final String NO_ADDRESS = "127.0.0.6        0x1         0x2         00:00:00:00:00:00     *        wlan0\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private File arpTable;

	@Before
	public void pointAtArpTable() throws Exception {
		arpTable = folder.newFile("arp");
		// Set before each test so the service reads the table that poll writes.
		System.setProperty(WifiApManager.ARP_TABLE_PROPERTY, arpTable.getPath());
	}

	private void save(String key, String value) {
		app.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private String saved(String key) {
		return app.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Cancels the timer right after start, so polls happen only when a test calls poll.
	 */
	private NotificationService startService() {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
		service.timer.cancel();
		return service;
	}

	/** Runs one poll of the client list, as the service's timer does. */
	private void poll(NotificationService service, String... lines) throws Exception {
		// The whole table is rewritten on each poll, so the rows given are the complete client
		// list at that moment.
		Files.write(arpTable.toPath(), (ARP_HEADER + String.join("", lines)).getBytes());
		service.myTimerTask.run();
	}

	/**
	 * Collects the text of every posted notification, in the order the shadow keeps them.
	 */
	private List<String> notificationTexts() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(manager).getAllNotifications())
			texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return texts;
	}

	@Test
	public void newDevicesAreCountedAndNotifiedWhenTheAlertIsOn() throws Exception {
		Hotspot.turnOn(app);
		save("alert_new_connection", "false");
		NotificationService service = startService();
		// Only PHONE is counted, and the alert is off, so no notification is posted.
		poll(service, PHONE, INCOMPLETE, NO_ADDRESS);
		assertEquals("1", saved("connectionsCount"));
		assertTrue(notificationTexts().isEmpty());

		save("alert_new_connection", "true");
		// Going from 1 to 3 clients with the alert on posts a single notification.
		poll(service, PHONE, LAPTOP, TABLET);
		assertEquals("3", saved("connectionsCount"));
		assertEquals(List.of("A New Device Connected to Router"), notificationTexts());
	}

	@Test
	public void leavingDevicesAreCountedAndNotifiedWhenTheAlertIsOn() throws Exception {
		Hotspot.turnOn(app);
		// From a saved count of 3, two rows mean that one device left.
		save("connectionsCount", "3");
		save("alert_disconnection", "true");
		NotificationService service = startService();
		poll(service, PHONE, LAPTOP);
		assertEquals("2", saved("connectionsCount"));
		assertEquals(List.of(" One Device got Disconnected."), notificationTexts());
	}

	@Test
	public void clientsAreNotPolledWhileTheHotspotIsOff() throws Exception {
		save("alert_new_connection", "true");
		// With the hotspot off, the poll leaves the count unset.
		poll(startService(), PHONE);
		assertEquals("", saved("connectionsCount"));
		assertTrue(notificationTexts().isEmpty());
	}

	/**
	 * Broadcasts either mobile data connected or no connectivity at all, then drains the looper so
	 * the service's receiver runs.
	 */
	private void sendConnectivity(boolean mobileConnected) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (mobileConnected)
			intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		else
			intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileDataComingAndGoingIsNotifiedWhenMonitored() {
		save("alert_monitor_mobile_data", "false");
		startService();
		sendConnectivity(true);
		sendConnectivity(false);
		// The switch is flipped after the service started, and the later notifications show that
		// it is read on each broadcast.
		assertTrue(notificationTexts().isEmpty());

		save("alert_monitor_mobile_data", "true");
		sendConnectivity(true);
		assertTrue(notificationTexts().contains("Connected to Mobile Data."));
		sendConnectivity(false);
		assertTrue(notificationTexts().contains("Disconnected from Mobile Data."));
	}

	/** The titles of the alerts that one battery broadcast brings up. */
	static List<String> alertsFor(Context context, int level, int plugged, int temperature) {
		// Clears the dialogs from earlier broadcasts so only this broadcast's alerts are listed.
		ShadowDialog.reset();
		// Only level, plugged and temperature are sent; a plugged value of 0 means running on
		// battery.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("plugged", plugged).putExtra("temperature", temperature));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
		return titles;
	}

	/**
	 * Notify at 30, turn off at 10 and alert on temperature at 38, all stored as strings.
	 */
	static void saveBatteryLevels(Context context) {
		context.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("battery_percentage_notify", "30").putString("battery_percentage_turnoff", "10")
				.putString("battery_percentage_voltage", "38").commit();
	}

	@Test
	public void serviceAlertsAtTheSavedBatteryLevelsOnlyUnpluggedWithTheHotspotOn() throws Exception {
		saveBatteryLevels(app);
		startService();
		assertEquals(List.of(), alertsFor(app, 30, 0, 250));

		Hotspot.turnOn(app);
		assertEquals(List.of("Battery Notification"), alertsFor(app, 30, 0, 250));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The service has no activity of its own, so its alert must use an overlay window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, alert.getWindow().getAttributes().type);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		// Main is started from the service's context, so it needs the new-task flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		assertEquals(List.of("Critical Battery Notification"), alertsFor(app, 10, 0, 250));
		assertEquals(List.of("Critical Battery Voltage"), alertsFor(app, 50, 0, 375));
		assertEquals(List.of(), alertsFor(app, 50, 0, 374));
		// Plugged in, the notify level raises nothing.
		assertEquals(List.of(), alertsFor(app, 30, 1, 250));
	}

	@Test
	public void eachStartKeepsOneSetOfReceiversAndDestroyingStopsThemAndThePolling() throws Exception {
		saveBatteryLevels(app);
		save("alert_monitor_mobile_data", "true");
		Hotspot.turnOn(app);
		// Two start commands must still leave one set of receivers, so each broadcast raises
		// exactly one alert and one notification.
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		assertEquals(List.of("Battery Notification"), alertsFor(app, 30, 0, 250));
		sendConnectivity(true);
		assertEquals(List.of("Connected to Mobile Data."), notificationTexts());

		// After destroy, broadcasts raise nothing and the timer is cancelled, so scheduling on it
		// throws.
		controller.destroy();
		assertEquals(List.of(), alertsFor(app, 30, 0, 250));
		assertThrows(IllegalStateException.class, () -> controller.get().timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}
}
