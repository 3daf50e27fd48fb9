/*
 * Runs SpeedTestLauncher against a chosen address by putting that address in the Intent's data,
 * then polls the screen text until it leaves the running message. One test serves a known 200 KB
 * body from a local HTTP server and checks the shown speed against the shown time. The other test
 * points at a port that was just freed, so the connection is refused.
 */
package hotspot.routerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestLauncherTest {

	private String runSpeedTest(String address) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedTestLauncher.class)
				.setData(Uri.parse(address));
		SpeedTestLauncher screen = Robolectric.buildActivity(SpeedTestLauncher.class, intent).setup().get();
		TextView text = (TextView) screen.findViewById(R.id.screen_text);
		String running = screen.getString(R.string.speed_test_running);
		// Waits at most 100 rounds of 100 ms, about ten seconds; idling the main looper runs the
		// result the worker posted with runOnUiThread.
		for (int wait = 0; wait < 100 && text.getText().toString().equals(running); wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text.getText().toString();
	}

	@Test
	public void showsTheSpeedOfADownloadFromThisMachine() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/test.bin", exchange -> {
			exchange.sendResponseHeaders(200, 200 * 1024);
			exchange.getResponseBody().write(new byte[200 * 1024]);
			exchange.close();
		});
		server.start();
		try {
			String result = runSpeedTest("http://127.0.0.1:" + server.getAddress().getPort() + "/test.bin");
			Matcher shown = Pattern.compile("Download speed: ([0-9.]+) KB/s \\(204800 bytes in ([0-9]+) ms\\)")
					.matcher(result);
			assertTrue(result, shown.matches());
			// Recomputes KB/s from the shown millisecond count: for example, 200 KB in 50 ms is
			// 4000, compared within 0.01.
			assertEquals(200 / (Long.parseLong(shown.group(2)) / 1000.0), Double.parseDouble(shown.group(1)), 0.01);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void showsTheFailureWhenNothingAnswers() throws Exception {
		// Binding a socket and then closing it yields a port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		String result = runSpeedTest("http://127.0.0.1:" + port + "/test.bin");
		assertTrue(result, result.startsWith("Speed test failed: java.net.ConnectException"));
	}
}
