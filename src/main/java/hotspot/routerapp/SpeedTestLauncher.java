/*
 * Shows a running message, downloads a file on a background thread while counting its bytes, then
 * posts the speed text back to the UI thread. The network read must stay off the main thread, and
 * the view may only be changed on it. The address comes from the launching Intent's data or, when
 * that is absent, from a string resource.
 */
package hotspot.routerapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import ng6.android.ui.ActionBar;

/**
 * Downloads a test file on a background thread and shows the download speed it measured.
 */
public class SpeedTestLauncher extends Activity {

	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Test Mobile Data Speed");
		resultText = (TextView) findViewById(R.id.screen_text);
		resultText.setText(R.string.speed_test_running);

		// The Intent's data, when given, names another file to download.
		final String address = getIntent().getData() != null ? getIntent().getDataString()
				: getString(R.string.speed_test_url);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = measureSpeed(address);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						resultText.setText(result);
					}
				});
			}
		}, "speed_test").start();
	}

	private String measureSpeed(String address) {
		try {
			long start = System.currentTimeMillis();
			long bytes = 0;
			InputStream in = new URL(address).openStream();
			try {
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1;)
					bytes += read;
			} finally {
				in.close();
			}
			// Clamped to at least one millisecond, so a very fast download cannot divide by zero;
			// 204800 bytes in 1000 ms give 200 KB/s.
			long millis = Math.max(1, System.currentTimeMillis() - start);
			return getString(R.string.speed_test_result, bytes / 1024.0 / (millis / 1000.0), bytes, millis);
		} catch (Exception e) {
			return getString(R.string.speed_test_failed, e.toString());
		}
	}
}
