/*
 * Makes the app's WifiManager report an enabled hotspot by swapping its internal service field for
 * a dynamic proxy; call it before the code under test checks the hotspot. The proxy answers
 * getWifiApEnabledState with the enabled state, and any other method with null or the default of
 * its primitive return type.
 */
package hotspot.routerapp;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the hotspot device for tests: its WifiManager service reports the hotspot as enabled.
 */
public class Hotspot {

	public static void turnOn(Context context) throws Exception {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Class<?> service = Class.forName("android.net.wifi.IWifiManager");
		Object device = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
				(proxy, method, args) -> {
					if (method.getName().equals("getWifiApEnabledState"))
						return WifiManager.WIFI_AP_STATE_ENABLED;
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
		ReflectionHelpers.setField(wifiManager, "mService", device);
	}
}
