/*
 * Plain Application subclass that only defers to the platform's onCreate.
 */
package hotspot.routerapp;

import android.app.Application;

public class PortableRouterApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
