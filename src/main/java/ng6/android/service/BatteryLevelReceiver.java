/*
 * Reacts to battery broadcasts while the device is unplugged by showing a dialog, but only when
 * the Wi-Fi hotspot is on. It reads three thresholds, stored as strings in the Main.PREFS_NAME
 * preferences, and compares the battery level and the rounded temperature with them. The dialog's
 * positive button opens Main. onReceive stores its context in a field first, because showAlert and
 * getSavedValues both read that field.
 */
package ng6.android.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.whitebyte.wifihotspotutils.WifiApManager;

import hotspot.routerapp.Main;
import hotspot.routerapp.R;

public class BatteryLevelReceiver extends BroadcastReceiver {
	private Context mcontext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext=context;
		int level = intent.getIntExtra("level", 0);
		int plugged = intent.getIntExtra("plugged", 0);
		
		// An empty or missing preference leaves the threshold at 0, so with nothing saved the
		// level alert matches at level 0. A saved value that is not an integer makes parseInt
		// throw out of onReceive.
		int battery_percentage_notify=0; 
		if(getSavedValues("battery_percentage_notify").trim().length()>0)
			battery_percentage_notify	=Integer.parseInt(getSavedValues("battery_percentage_notify"));
		
		int battery_percentage_turnoff=0;
		if(getSavedValues("battery_percentage_turnoff").trim().length()>0)
			battery_percentage_turnoff	=Integer.parseInt(getSavedValues("battery_percentage_turnoff"));
		
		int battery_percentage_voltage=0;
		if(getSavedValues("battery_percentage_voltage").trim().length()>0)
			battery_percentage_voltage	=Integer.parseInt(getSavedValues("battery_percentage_voltage"));

		WifiApManager wifiApManager = new WifiApManager(mcontext);
		int temp=intent.getIntExtra("temperature", 0);
		// The temperature extra is in tenths of a degree Celsius, and adding 5 before the integer
		// division rounds to the nearest degree: 347 gives 352 / 10 = 35.
		int celsius=(temp + 5) / 10;
		if(plugged<=0)//Not Charging Mode
		{	
			// The checks stop at the first match, so if both level thresholds hold the same number
			// only the notify alert shows. Exact equality also means the alert repeats on every
			// broadcast reported at that level.
			if(level==battery_percentage_notify)
			{
				if (wifiApManager.isWifiApEnabled()) 
				{
				showAlert("Battery Notification", "Remaining Battery charging is: "+level+", Please keep charging.");
				}
			}
			else if(level==battery_percentage_turnoff)
			{
				if (wifiApManager.isWifiApEnabled()) 
				{
				showAlert("Critical Battery Notification", "Remaining Battery charging is: "+level+", Would you like to turn off hotspot.");
				}
			}
			else if(celsius==battery_percentage_voltage)
			{
				if (wifiApManager.isWifiApEnabled()) 
				{
				showAlert("Critical Battery Voltage", "Phone is getting hot. Current temparature is: "+celsius+mcontext.getString(R.string.main_activity_temperatureunit_celsius)+" , Would you like to turn off hotspot.");
				}
			}
		}
	}
	
	
	
	public void showAlert(String title,String message)
	{
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
			builder.setTitle(""+ title);
			builder.setMessage(""+message);
			builder.setIcon(R.drawable.network_wireless);
			String button1Text="Open Application";
			 
			// Positive button opens the main screen
			builder.setPositiveButton(button1Text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent mainIntent=new Intent(mcontext, Main.class);
					mcontext.startActivity(mainIntent);
					
				}
			});
			
	    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					
				}
		});
			// Showing Alert Message
			builder.show();
		} catch (Exception e) {
		}
	}
	
	public String getSavedValues(String tag)
	{
		// Returns "" when the key is absent or the read throws, and callers treat that as unset.
		String value="";
		try {
			SharedPreferences settings = mcontext.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE);
			value= settings.getString(tag,"");			 
		} 
		catch (Exception ex) {
		}
	
		return value;
	}

}
