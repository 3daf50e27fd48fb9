/*
 * Checks the battery receiver that Main registers, with saved levels of 30, 10 and 38. Broadcasts
 * raise no alert while the hotspot is off. Once it is on, a level at the critical or notify mark,
 * or a high enough temperature, raises the matching alert, but only while unplugged. Confirming
 * the last alert starts Main again.
 */
package ng6.android.service;

import static ng6.android.service.NotificationServiceTest.alertsFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import hotspot.routerapp.Hotspot;
import hotspot.routerapp.Main;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mainAlertsAtTheSavedBatteryLevelsOnlyUnpluggedWithTheHotspotOn() throws Exception {
		NotificationServiceTest.saveBatteryLevels(app);
		Main main = Robolectric.setupActivity(Main.class);
		assertEquals(List.of(), alertsFor(app, 30, 0, 250));

		Hotspot.turnOn(app);
		assertEquals(List.of("Critical Battery Notification"), alertsFor(app, 10, 0, 250));
		assertEquals(List.of("Critical Battery Voltage"), alertsFor(app, 50, 0, 375));
		// With 38 saved, a temperature extra of 375 raises the alert and 374 does not.
		assertEquals(List.of(), alertsFor(app, 50, 0, 374));
		// A plugged value of 2 silences even the notify level.
		assertEquals(List.of(), alertsFor(app, 30, 2, 250));
		assertEquals(List.of("Battery Notification"), alertsFor(app, 30, 0, 250));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
