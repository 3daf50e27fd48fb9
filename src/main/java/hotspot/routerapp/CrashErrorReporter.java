/*
 * Builds a text block of the device's manufacturer, model, Android release and API level, one
 * labelled field per line.
 */
package hotspot.routerapp;

import android.os.Build;

/**
 * Describes the device for the "Contact Developer" mail.
 */
public class CrashErrorReporter {

	public String CreateInformationString() {
		return "Manufacturer: " + Build.MANUFACTURER + "\n Model: " + Build.MODEL
				+ "\n Android Version: " + Build.VERSION.RELEASE
				+ "\n API Level: " + Build.VERSION.SDK_INT + "\n";
	}
}
