/*
 * Checks that the launcher Intent resolves to Main, that Main shows the app name in its title bar,
 * that the settings button starts SettingsActivity, and that creating Main starts the notification
 * service.
 */
package hotspot.routerapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import ng6.android.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensMainWithBarAndSettingsButton() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("hotspot.routerapp");
		assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		assertEquals("Portable Router", ((TextView) main.findViewById(R.id.actionbar)).getText().toString());

		((Button) main.findViewById(R.id.settings_button)).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainStartsNotificationService() {
		Robolectric.setupActivity(Main.class);
		// Services started on the application are recorded by the shadow, so the next recorded one
		// is the service that Main started.
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
