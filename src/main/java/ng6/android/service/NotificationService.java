/*
 * Watches hotspot clients, connectivity and battery state in the background and reports changes as
 * status-bar notifications or overlay dialogs. Each onStart replaces the polling Timer and the
 * broadcast receivers. The timer task compares the hotspot client count with a count stored in the
 * Main.PREFS_NAME preferences, the connectivity receiver reacts to mobile-data changes, and the
 * battery receiver compares level and temperature with saved thresholds. Settings and counters all
 * live in those preferences as strings read through getSavedValues, so an unset key reads as "".
 * onDestroy cancels the timer and unregisters the receivers.
 */
package ng6.android.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.whitebyte.wifihotspotutils.ClientScanResult;
import com.whitebyte.wifihotspotutils.WifiApManager;

import hotspot.routerapp.Main;
import hotspot.routerapp.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service 
{

	public static final String NEW_EARTHQUAKE_FOUND = "";

	/**
	 * ShowNotificationInStatusBar uses this fixed id, so each such notification replaces the
	 * previous one. ShowConnectionAlert instead picks a new id on every call.
	 */
	public static final int NOTIFICATION_ID = 1;

	private WifiApManager wifiApManager;

	private String channelName;
	 MyTimerTask myTimerTask  ;
	Timer timer;
	private NotificationManager mNotificationManager;
/**
 * batteryInfoReceiver sets this before calling showAlert, which builds its dialog and starts Main
 * from this context.
 */
protected Context mcontext;

	public NotificationService() 
	{
		super();
	}

	private Notification newEarthquakeNotification;

	private Runnable backgroundRefresh = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			doRefreshEarthquakes();

		}
	};

	@Override
	public void onStart(Intent intent,int startId) {
		try{
			// onStart can run several times. Cancelling the old timer and dropping the old
			// receivers keeps a single polling task and one set of receivers alive.
			if(timer!=null)
				timer.cancel();
			unregisterReceivers();
			timer=new Timer();
			myTimerTask = new MyTimerTask();
			wifiApManager = new WifiApManager(this);
			// The first run comes after 1 second and later runs every 30 seconds, all on the
			// Timer's own background thread rather than the main thread.
			timer.schedule(myTimerTask, 1000, 30000);//every 30 seconds
			
			// registerNetworkListener must come first, because it creates mConnReceiver.
			// registerNetworkStateReceiver then registers that object, and unregisterReceivers
			// later checks it.
			registerNetworkListener();
			registerNetworkStateReceiver();
			
			//Battery Charge Alarm.
			registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Register for battery critical
			registerReceiver(batteryCriticalReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
		}catch(Exception e){}
		}

	@Override
	public void onDestroy() {
		if(timer!=null)
			timer.cancel();
		unregisterReceivers();
		super.onDestroy();
	}

	private void unregisterReceivers() {
		// A null mConnReceiver is taken to mean nothing is registered. Setting it back to null
		// after unregistering makes a second call return early.
		if(mConnReceiver==null)
			return;
		unregisterReceiver(mConnReceiver);
		unregisterReceiver(batteryInfoReceiver);
		unregisterReceiver(batteryCriticalReceiver);
		mConnReceiver=null;
	}

/**
 * Uses the same rules as BatteryLevelReceiver. While unplugged and with the hotspot on, the first
 * match among level == notify threshold, level == turn-off threshold and rounded temperature ==
 * temperature threshold picks the dialog. Unset thresholds read as 0.
 */
private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
     // battery data
    	mcontext=context;
    	int level = intent.getIntExtra("level", 0);
		int plugged = intent.getIntExtra("plugged", 0);
		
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
		// The temperature extra is in tenths of a degree Celsius, and +5 rounds to the nearest
		// degree: 347 becomes 35.
		int celsius=(temp + 5) / 10;
		if(plugged<=0)//Not Charging Mode
		{	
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
};


// Reads the battery data when the level is critical
private BroadcastReceiver batteryCriticalReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
     // battery data
    	int level = intent.getIntExtra("level", 0);
		int plugged = intent.getIntExtra("plugged", 0);
    }
};
	private final Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), "test",
					Toast.LENGTH_SHORT).show();
		}
	};

	private void doRefreshEarthquakes() {
	
	}

	
	/**
	 * Builds the dialog from mcontext, and its positive button starts Main. Any exception while
	 * building or showing it, such as the overlay window failing to be added, is swallowed, so no
	 * dialog appears.
	 */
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
					// mcontext is not an Activity, and starting an activity from another kind of
					// context needs a new task.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(mainIntent);
					
				}
			});
			
		    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
					}
			});
			// Showing Alert Message. A service has no window of its own, so the dialog is a
			// system alert window.
			AlertDialog alert = builder.create();
			// Apps cannot use TYPE_SYSTEM_ALERT from Android O on, so TYPE_APPLICATION_OVERLAY is
			// chosen there. Both types need the draw-over-other-apps permission.
			alert.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alert.show();
		} catch (Exception e) {
		}
 	}
	/**
	 * registerNetworkListener creates this, and unregisterReceivers sets it back to null. Its null
	 * state is what unregisterReceivers checks.
	 */
	private BroadcastReceiver mConnReceiver;
	
	
	private void registerNetworkStateReceiver() {
		IntentFilter	filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnReceiver, filter);
		
	}

	private void registerNetworkListener() {
		 mConnReceiver = new BroadcastReceiver() {
		     public void onReceive(Context context, Intent intent) {
		       
		    	 hasNOConnectivity =
		         intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		         String reason = 
		         intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		         boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		         NetworkInfo currentNetworkInfo =
		           intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		         Log.i("","noConnectivity??"+hasNOConnectivity +"@"+reason+"-?"+isFailover);
		         // Only the string "true", in any case, turns on mobile-data alerts. The connected
		         // alert also needs the current network to be TYPE_MOBILE. Any loss of
		         // connectivity raises the disconnected alert, whatever type of network was lost.
		         boolean monitorMobileData = getSavedValues("alert_monitor_mobile_data").equalsIgnoreCase("true");
		         if(hasNOConnectivity==false){
		        	 if(monitorMobileData && currentNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
		        		 ShowConnectionAlert("Mobile Data", "Connected to Mobile Data.");
		     		}
		         else if(monitorMobileData)
		        	 ShowConnectionAlert("Mobile Data", "Disconnected from Mobile Data.");
		        
		         
		     }
		  };
	}

	/**
	 * The connectivity receiver writes this on each broadcast. It is true when the system reports
	 * no network at all.
	 */
	protected boolean hasNOConnectivity;
	
	/**
	 * The context must be an Activity, since the layout inflater and the toast_layout_root parent
	 * are taken from it. The toast is centred vertically and shifted 30 pixels down.
	 */
	public static void toastWithImage(Context context,String toastMessage, int imageId) {
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();  
		View layout = inflater.inflate(R.layout.toast_image_layout,
		                               (ViewGroup) ((Activity)context).findViewById(R.id.toast_layout_root));
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(toastMessage);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(imageId);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 30);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	public String getSavedValues(String tag)
	{
		// Returns "" for a missing key or a failed read.
		String value="";
		try {
			SharedPreferences settings = getSharedPreferences(Main.PREFS_NAME, MODE_PRIVATE);
			value= settings.getString(tag,"");			 
		} 
		catch (Exception ex) {
		}
	
		return value;
	}
	
	public int getExistingClientCount()
	{
		// Returns 0 when "connectionsCount" is unset or is not an integer, because the parse error
		// is caught.
		int numClientsExisting = 0;
		try {
					String value = getSavedValues("connectionsCount");
					value=value.trim();
					if(value.length()!=0)
					numClientsExisting =Integer.parseInt(value);
				
		} 
		catch (Exception ex) {
			
		}
		return numClientsExisting;
		
	}

	protected void saveValues(String tag,String values)
	{
		
		SharedPreferences settings = getSharedPreferences(Main.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(tag, values);
		 // commit writes synchronously, so the timer task's next run reads the new count.
		 editor.commit();
	}
	
	/**
	 * Polls the hotspot client list and acts only on a change in count. While the hotspot is off
	 * it does nothing and leaves the stored count as it was.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {

	 		if (wifiApManager.isWifiApEnabled()) 
	 		{
	 			ArrayList<ClientScanResult> 
				clients = wifiApManager.getClientList(true);
	 			Log.i("Client List",""+clients.size());

				int numClientsExisting = getExistingClientCount();
				
		 		// The new count is saved before the alert setting is checked, so the next run
		 		// compares against it whether or not an alert was shown. For example, stored 2 and
		 		// 3 found stores 3 and notifies if "alert_new_connection" is "true". Stored 3 and
		 		// 1 found stores 1 and sends a single disconnect notice, even though two devices
		 		// left.
		 		if(clients.size() > numClientsExisting)//Connection received.
				{
		 			saveValues("connectionsCount", ""+clients.size());
		 			if(!getSavedValues("alert_new_connection").isEmpty() 
							&& getSavedValues("alert_new_connection").equalsIgnoreCase("true"))
							 
		 		 	ShowConnectionAlert("Connected", "A New Device Connected to Router");
				}
		 		else  if(clients.size() < numClientsExisting)//Disconnection.
				{
		 			saveValues("connectionsCount", ""+clients.size());	
	 				if(!getSavedValues("alert_disconnection").isEmpty() 
							&& getSavedValues("alert_disconnection").equalsIgnoreCase("true"))
	 		 			
	 		 		ShowConnectionAlert("Disconnected", " One Device got Disconnected.");
				}
				 
			}
		}

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void ShowConnectionAlert(String text,String fullmessage)
	{
		try{
		    PendingIntent contentIntent;
		    Intent notificationIntent;
		    
				notificationIntent = new Intent(this, Main.class );
 				notificationIntent.putExtra("title",text);
				notificationIntent.putExtra("description",fullmessage+"");
				// The current time cast to int keeps its low 32 bits and serves as both the
				// request code and the notification id. Each call therefore gets its own
				// PendingIntent and its own entry rather than replacing the last one. The
				// notificationId extra here is a String.
				notificationIntent.putExtra("notificationId",""+(int)System.currentTimeMillis());
		 		  
				contentIntent = PendingIntent.getActivity(
		    		    this,
		    		    (int)System.currentTimeMillis(),
		    		    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
  
		    Notification.Builder builder = null;
		    
					builder = new Notification.Builder(this);
				
				builder.setContentIntent(contentIntent)
		            .setSmallIcon(R.drawable.icon_notification_wireless)
		            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification_wireless))
		            .setWhen(System.currentTimeMillis())
		            .setAutoCancel(true)
		            .setContentTitle(text)
		            .setContentText(fullmessage);
			
					// to create notification
	        Notification  note = builder.getNotification();
		   
		    // Falls back to fetching the manager if onCreate has not set it.
		    if(mNotificationManager == null)
		    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		   
		    // Auto-cancel removes the notification when it is tapped. The sound is the default
		    // notification tone.
		    note.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS; 
	 
		    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			note.sound =notification;
			note.flags|=Notification.FLAG_SHOW_LIGHTS;
			
		    mNotificationManager.notify((int)System.currentTimeMillis(), note); 
		    
		}
		catch(Exception ex)
		{
		}
		
	}
	
	@Override
	public void onCreate() {
		alarms=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Prepares a broadcast PendingIntent for this action with request code 0 and no flags, and
		// keeps it in alarmIntent next to the AlarmManager. The notification manager is fetched
		// here as well.
		String 	ALARM_ACTION = "ng6.videonews.ACTION_REFRESH_NOTIFY_ALARM";
		Intent intentToFire = new Intent(ALARM_ACTION);
		intentToFire.putExtra("intent", "intentToFire");
		alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
		mNotificationManager = (NotificationManager)
        getSystemService(Context.NOTIFICATION_SERVICE);
	}
	PendingIntent alarmIntent;
    AlarmManager alarms; 
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void ShowNotificationInStatusBar(String text,String link,int notificationId)
	{
		 try{
		    PendingIntent contentIntent;
		    Intent notificationIntent;

				notificationIntent = new Intent(this, Main.class );
				
				notificationIntent.putExtra("title",text);
				notificationIntent.putExtra("id",""+link);
				notificationIntent.putExtra("description",""+text);
				notificationIntent.putExtra("notificationId",notificationId);
		 		   
				 // Fixed request code 1 with FLAG_CANCEL_CURRENT means each call cancels the
				 // previous PendingIntent, so only the latest notification carries live extras.
				 // Here the notificationId extra is an int.
				 contentIntent=PendingIntent.getActivity(this,1,notificationIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
 		    
		    Notification.Builder builder = null;
		    
		    // to configure notification
			{
			builder = new Notification.Builder(this);
			
			builder.setContentIntent(contentIntent)
	            .setSmallIcon(R.drawable.icon)
	            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
	            .setWhen(System.currentTimeMillis())
	            .setAutoCancel(true)
	            .setContentTitle(text)
	            .setContentText(text);
			}
			
					// to create notification
	        Notification   note = builder.getNotification();
		   
		    if(mNotificationManager == null)
		    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		   
		    note.flags |= Notification.FLAG_SHOW_LIGHTS; 
	 
		    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			note.sound =notification;
			note.flags|=Notification.FLAG_SHOW_LIGHTS;
			
		    mNotificationManager.notify(NOTIFICATION_ID, note); 
		    
		    // This is reached only if notify succeeded, because an earlier exception jumps to the
		    // catch. getLastNotificationId reads the value back.
		    SaveNotification( notificationId);
		}
		catch(Exception ex)
		{
		}
		
	}

	private void SaveNotification(int notificationId) {
		
		SharedPreferences settings = getSharedPreferences(Main.PREFS_NAME, MODE_PRIVATE);
		settings.edit().putInt("notificationId", notificationId).commit();
	}
	
	/**
	 * Runs the background refresh on a separate thread.
	 */
	private void refreshEarthquakes() {
		// Each call starts a new named thread that runs backgroundRefresh, which calls
		// doRefreshEarthquakes.
		Thread t = new Thread(null, backgroundRefresh, "refresh_earthquake");
		t.start();
	}
 
	/**
	 * Returns 0 when no id has been saved in the Main.PREFS_NAME preferences.
	 */
	private int getLastNotificationId() {
		SharedPreferences settings = getSharedPreferences(Main.PREFS_NAME,
				MODE_PRIVATE);
		return settings.getInt("notificationId", 0);

	}
}
