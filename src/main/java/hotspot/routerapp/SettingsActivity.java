/*
 * Builds a settings screen as a sectioned list and turns each row tap into an action. Each row is
 * a semicolon string of title, description, checkbox flag and cell number. ChannelsAdapter splits
 * that string, draws the row and tags the row view with the cell number, which the click listener
 * in onCreate parses to choose a case. Choices are stored as strings in the Main.PREFS_NAME
 * preferences through saveValues and read back through getSavedValues, so each dialog and checkbox
 * opens showing what was last saved.
 */
package hotspot.routerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import ng6.android.ui.ActionBar;

public class SettingsActivity extends Activity {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Settings");

		// Each section added below pairs a heading with its own ChannelsAdapter over a list of row
		// strings.
		list = (ListView) findViewById(R.id.settings_list);
		list.setDividerHeight(1);
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);

		// Row strings have four ';'-separated fields, e.g. "Test Mobile Data Speed;...;false;4"
		// splits into a title, a description, "false" (no checkbox) and cell 4; a ';' inside a
		// title or description would shift every later field.
		ArrayList<String> configurationRows = new ArrayList<String>();
		configurationRows.add("Wi-Fi Name and Password;Configure Wi-Fi Router Name and password.;false;1");
		configurationRows.add("How this application works;See detailed steps on how to use the application.;false;2");
		adapter.addSection("Configuration", new ChannelsAdapter(this, configurationRows));

		ArrayList<String> utilitiesRows = new ArrayList<String>();
		utilitiesRows.add("Test Mobile Data Speed;Test your Mobile Data Connection Download Speed.;false;4");
		adapter.addSection("Utilities", new ChannelsAdapter(this, utilitiesRows));

		ArrayList<String> batteryRows = new ArrayList<String>();
		batteryRows.add("Notification Percentage;Receive notification when specified charging level reached.;false;5");
		batteryRows.add("Turn Off Percentage;Automatically turns off the running hotspot on reaching this charging level.;false;6");
		batteryRows.add("Battery Voltage Percentage;Receive notification when battery gets heated upto specified voltage.Keep 38V.;false;7");
		adapter.addSection("Battery Management", new ChannelsAdapter(this,
				batteryRows));

		// Built but not added to the list
		ArrayList<String> timerRows = new ArrayList<String>();
		timerRows.add("Idle Time;Time to turn off hotspot if no device connected.;false;8");
		timerRows.add("Auto Turn OFF;Automatically turns off the running hotspot after reaching this time from turning on.;false;9");

		ArrayList<String> notificationRows = new ArrayList<String>();
		notificationRows.add("Monitor Mobile Data Connection;Notify whenever connected to (or) disconnected from mobile data.;true;10");
		notificationRows.add("New Device Connected;Notify when new Device connected to hotspot.;true;11");
		notificationRows.add("Device Disconnected;Notify when Device Disconnected from hotspot.;true;12");
		adapter.addSection("Notifications", new ChannelsAdapter(this,
				notificationRows));

		ArrayList<String> developerRows = new ArrayList<String>();
		developerRows.add("Contact Developer;Send an e-mail with your comments.;false;15");
		developerRows.add("Report Problem;Troubleshoot if hotspot is not working?;false;16");
		developerRows.add("More Applications;See our applications available in PlayStore.;false;17");
		developerRows.add("Rate Application;Rate application in PlayStore.\nThanks for supporting us.;false;18");
		developerRows.add("Share Application;Share application with your friends.\nThanks for supporting us.;false;19");
		// The description of this row is the running version name, and its cell 20 has no case in
		// the click switch, so tapping it does nothing.
		developerRows.add("Version Name;" + getVersionName()
				+ ";false;20");
		adapter.addSection("Developer", new ChannelsAdapter(this, developerRows));

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the cell-number string set in getView, and concatenating it with ""
				// gives a String to parse; cell numbers without a case below fall through the
				// switch and do nothing.
				final int cellNo = Integer.parseInt("" + view.getTag());

				switch (cellNo) {
				case 1:
					try {
						// This names an activity of the system Settings app directly; where it
						// does not exist startActivity throws, and the catch shows a toast
						// instead.
						Intent tetherSettings = new Intent();
						tetherSettings.setClassName(
								"com.android.settings",
								"com.android.settings.TetherSettings");
						startActivity(tetherSettings);
					} catch (Exception e) {
						Main.toastWithImage(
								SettingsActivity.this,
								"Built-In Tethering Settings not found",
								R.drawable.network_cell);
					}
					break;
				case 2:
					startActivity(new Intent(SettingsActivity.this,
							InfoActivity.class));
					break;
				case 4:
					startActivity(new Intent(SettingsActivity.this,
							SpeedTestLauncher.class));
					break;
				// Cells 5 to 7 share one slider dialog, which uses the number to pick its range,
				// labels and preference key.
				case 5:
					ShowSeekBar(5);
					break;
				case 6:
					ShowSeekBar(6);
					break;
				case 7:
					ShowSeekBar(7);
					break;
				case 8:
					setIdleTimer();
					break;
				case 9:
					setAutoTurnOff();
					break;
				case 14:
					setConfirmationTimeSelection();
					break;
				case 15:

					// Send mail
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("vnd.android.cursor.item/email");
					emailIntent
							.putExtra(android.content.Intent.EXTRA_EMAIL,
									new String[] { "contact@sampleapps.example" });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Mail From Portable Router- "
								+ "Paid User"
									+ ": "
									+ getVersionName());
					emailIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"\n\nDevice Details:\n--------------\n\n "
									+ Main.mCrashErrorReporter
											.CreateInformationString());
					startActivity(Intent.createChooser(emailIntent,
							"Contact Sample Apps  by using..."));
					break;
				case 16:
					startActivity(new Intent(SettingsActivity.this,
							TroubleShootActivity.class));
					break;
				case 17:
					try {
						// The market scheme needs a store app to handle it; without one,
						// ActivityNotFoundException is caught and a toast is shown.
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:Sample+Apps")));
					} catch (ActivityNotFoundException e) {
						Main.toastWithImage(SettingsActivity.this,
								"PlayStore not found", R.drawable.network_cell);
					}
					break;
				case 18:
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ getPackageName())));
					} catch (ActivityNotFoundException e) {
						Main.toastWithImage(SettingsActivity.this,
								"PlayStore not found", R.drawable.network_cell);
					}
					break;
				case 19:
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					// With this flag the activity picked from the chooser is cleared from the task
					// when the task is reset, so relaunching from the home screen returns to this
					// app.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.app_name)
									+ " For Android");
					intent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"Hey,Use your phone as Portable Wi-Fi Router using '"
									+ getString(R.string.app_name)
									+ "' android application. Download at  market://details?id="
									+ getPackageName());
					startActivity(Intent.createChooser(intent,
							"Share App using?"));
					break;
				}
			}
		});
	}

	/**
	 * Index last tapped in the idle-time dialog; it is a field of the activity, so it starts at -1
	 * and keeps its value between openings of the dialog.
	 */
	int selected_choice_idletimer = -1;

	protected void setIdleTimer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Idle Time");
		final CharSequence[] choiceList = { "1 Minute", "2 Minutes",
				"5 Minutes", "10 Minutes" };

		int selected = -1;

		// The saved value is a list index, e.g. "2" checks "5 Minutes"; an empty string leaves -1,
		// which checks no item.
		String value = getSavedValues("timer_idle");
		if (value.trim().length() > 0) {
			selected = Integer.parseInt(value);
		}

		builder.setSingleChoiceItems(choiceList, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selected_choice_idletimer = which;
					}
				});

		builder.setCancelable(true);
		builder.setIcon(R.drawable.network_wireless);
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Saves whatever index the field holds; if nothing has been tapped since the
				// activity was created that is "-1", which the next opening reads back as no
				// checked item.
				saveValues("timer_idle", "" + selected_choice_idletimer);
			}
		});
		// Cancel stores nothing, but an index tapped before it stays in the field and is saved by
		// a later Done without a new tap.
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Index last tapped in the auto-turn-off dialog, kept across openings the same way as the
	 * idle-time index.
	 */
	int selected_choice_AutoTurnOff = -1;

	protected void setAutoTurnOff() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Auto Turn OFF after");
		final CharSequence[] choiceList = { "30 Minutes", "1 Hour", "2 Hours",
				"3 Hours", "Don't Turn OFF" };

		int selected = -1;

		// Indexes 0 to 3 stand for the times in list order, and index 4 for "Don't Turn OFF".
		String value = getSavedValues("timer_AutoTurnOff");
		if (value.trim().length() > 0) {
			selected = Integer.parseInt(value);
		}

		builder.setSingleChoiceItems(choiceList, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selected_choice_AutoTurnOff = which;
					}
				});

		builder.setCancelable(true);
		builder.setIcon(R.drawable.network_wireless);
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveValues("timer_AutoTurnOff", ""
						+ selected_choice_AutoTurnOff);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Index last tapped in the confirmation-time dialog, kept across openings like the two timer
	 * indexes.
	 */
	int selected_choice_ConfirmationTime = -1;

	protected void setConfirmationTimeSelection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Waiting Time for Confirmation Prompt");
		final CharSequence[] choiceList = { "30 Seconds", "1 Minute",
				"2 Minutes" };

		int selected = -1;

		// The stored index runs from 0 to 2, matching the three choices above.
		String value = getSavedValues("timer_ConfirmationTime");
		if (value.trim().length() > 0) {
			selected = Integer.parseInt(value);
		}

		builder.setSingleChoiceItems(choiceList, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selected_choice_ConfirmationTime = which;
					}
				});

		builder.setCancelable(true);
		builder.setIcon(R.drawable.network_wireless);
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				saveValues("timer_ConfirmationTime", ""
						+ selected_choice_ConfirmationTime);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Shared by the slider listener and the OK handler of the open dialog; one field serves all
	 * three slider types.
	 */
	private int selectedPercentage;

	/**
	 * Shows a slider for type 5 (notify level, 0 to 50), 6 (turn-off level, 0 to 20) or 7 (heat
	 * level, 0 to 40), prefilled from its preference key; OK stores the slider value as a string
	 * under the same key. Any other type gets an untitled slider, and OK then stores nothing.
	 */
	public void ShowSeekBar(final int type) {
		AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View Viewlayout = inflater.inflate(R.layout.dialog_seekbar,
				(ViewGroup) findViewById(R.id.layout_dialog));
		final TextView item1 = (TextView) Viewlayout.findViewById(R.id.txtItem1);
		final TextView item2 = (TextView) Viewlayout.findViewById(R.id.txtItem2);
		item2.setText("");
		final SeekBar seek1 = (SeekBar) Viewlayout.findViewById(R.id.seekBar1);
		// For each type a saved integer string sets the starting progress and summary; with
		// nothing saved the slider starts at 0 and the summary stays empty.
		if (type == 5) {
			item1.setText("Drag the bar to choose the battery percentage");
			popDialog.setTitle("Notification Percentage ");
			seek1.setMax(50);
			String value = getSavedValues("battery_percentage_notify");
			if (value.trim().length() > 0) {
				seek1.setProgress(Integer.parseInt(value));
				item2.setText("Notify when remaining battery reaches "
						+ value + " %");
			}
		} else if (type == 6) {
			item1.setText("Drag the bar to choose the Turn Off percentage");
			popDialog.setTitle("Auto Turn OFF Percentage ");
			seek1.setMax(20);
			String value = getSavedValues("battery_percentage_turnoff");
			if (value.trim().length() > 0) {
				seek1.setProgress(Integer.parseInt(value));

				item2.setText("Auto Turn OFF when remaining battery reaches "
						+ value + " %");
			}
		} else if (type == 7) {
			item1.setText("Drag the bar to choose the battery Voltage");
			popDialog.setTitle("Auto Turn OFF Voltage ");
			seek1.setMax(40);
			String value = getSavedValues("battery_percentage_voltage");
			if (value.trim().length() > 0) {
				seek1.setProgress(Integer.parseInt(value));
				item2.setText("Notify when battery Voltage reaches "
						+ value
						+ getString(R.string.main_activity_temperatureunit_celsius));
			}
		}
		// Start from the shown value so OK without dragging keeps it
		selectedPercentage = seek1.getProgress();

		popDialog.setIcon(R.drawable.network_wireless);
		popDialog.setView(Viewlayout);

		// The listener is attached after the prefill, so setting the saved progress does not run
		// it; from here on each move updates both the shared field and the summary.
		seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				selectedPercentage = progress;
				if (type == 5) {
					item2.setText("Notify when remaining battery reaches " + progress + " %");
				} else if (type == 6) {
					item2.setText("Auto Turn OFF when remaining battery reaches " + progress + " %");
				} else if (type == 7) {
					item2.setText("Notify when battery Voltage reaches "
							+ progress
							+ getString(R.string.main_activity_temperatureunit_celsius));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		popDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the value as text, e.g. a slider left at 15 for type 6 saves "15"
						// under battery_percentage_turnoff.
						if (type == 5) {
							saveValues("battery_percentage_notify", ""
									+ selectedPercentage);
						} else if (type == 6) {
							saveValues("battery_percentage_turnoff", ""
									+ selectedPercentage);
						} else if (type == 7) {
							saveValues("battery_percentage_voltage", ""
									+ selectedPercentage);
						}
						dialog.dismiss();
					}
				});
		popDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		popDialog.create();
		popDialog.show();
	}

	/**
	 * Reads this package's versionName from the PackageManager; if the lookup throws
	 * NameNotFoundException it prints the stack trace and returns a fixed string instead.
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		String versionName;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "1.3";
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * This method is for saving data to local.
	 * 
	 * @param tag
	 *            Identifier for data.
	 * @param saveValues
	 *            Value that is going to be saved.
	 */
	protected void saveValues(String tag, String saveValues) {
		// Writes to the same private preferences file that getSavedValues reads, and commit writes
		// synchronously, so a value saved from a dialog is there the next time a dialog opens.
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = getSharedPreferences(Main.PREFS_NAME,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(tag, saveValues);
		editor.commit();
	}

	/**
	 * Returns the stored string for the key, or the empty string when the key is absent or reading
	 * throws; callers treat empty as unset and otherwise parse the value as an int or a boolean.
	 */
	public String getSavedValues(String identifier) {
		SharedPreferences settings;
		String text = "";
		try {
			settings = getSharedPreferences(Main.PREFS_NAME,
					Context.MODE_PRIVATE);
			text = settings.getString(identifier, "");
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Draws one section's row strings, using the given list as its data, and tags each row view
	 * with that row's cell number.
	 */
	private class ChannelsAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> listData;
		private String sectionId;
	

		public ChannelsAdapter(Context context,
				ArrayList<String> rows) {
			mContext = context;
			listData = rows;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in, so every step below must
			// reset what an earlier row left behind, such as visibility and checked state.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.settings_list_row, null);
			}

			CheckBox ticker = (CheckBox) convertView
					.findViewById(R.id.more_menu_options);

			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			TextView desc = (TextView) convertView.findViewById(R.id.row_desc);
			// Gives title, description, checkbox flag and cell number at indexes 0 to 3; a string
			// with fewer than four fields would make the index reads below throw.
			final String[] sArr = listData.get(position).split(";");
			Typeface fontfamily=Typeface.createFromAsset(mContext.getAssets(), "opensans_regular.ttf");
			title.setTypeface(fontfamily);
			title.setText("" + sArr[0]);
			desc.setText("" + sArr[1]);
			fontfamily=Typeface.createFromAsset(mContext.getAssets(), "opensans_regular.ttf");
			desc.setTypeface(fontfamily);
			// Only rows whose third field is "true" show the checkbox. Its checked state comes
			// from the stored preference for cells 10 to 13. A recycled view still holds its old
			// row's listener, which is cleared first so that setting the state saves nothing.
			ticker.setOnCheckedChangeListener(null);
			if (Boolean.parseBoolean(sArr[2])) {

				ticker.setVisibility(View.VISIBLE);
				// Each of cells 10 to 13 maps to one preference key holding "true" or "false", and
				// an unset key shows the box unchecked.
				switch (Integer.parseInt(sArr[3])) {
				case 10:
					String value = getSavedValues("alert_monitor_mobile_data");
					if (value.trim().length() > 0) {
						ticker.setChecked(Boolean.parseBoolean(value));
					} else {
						ticker.setChecked(false);
					}
					break;
				case 11:
					value = getSavedValues("alert_new_connection");
					if (value.trim().length() > 0) {
						ticker.setChecked(Boolean.parseBoolean(value));
					} else {
						ticker.setChecked(false);
					}
					break;
				case 12:
					value = getSavedValues("alert_disconnection");
					if (value.trim().length() > 0) {
						ticker.setChecked(Boolean.parseBoolean(value));
					} else {
						ticker.setChecked(false);
					}
					break;
				case 13:
					value = getSavedValues("alert_confirmation_prompt");
					if (value.trim().length() > 0) {
						ticker.setChecked(Boolean.parseBoolean(value));
					} else {
						ticker.setChecked(false);
					}
					break;
				}
			} else {
				ticker.setVisibility(View.GONE);
			}
			
			// The new listener captures this row's fields, so a toggle saves under this row's key;
			// e.g. unticking cell 11 stores "false" under alert_new_connection, while cells
			// outside 10 to 13 store nothing.
			ticker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switch (Integer.parseInt(sArr[3])) {
					case 10:
						saveValues("alert_monitor_mobile_data", "" + isChecked);
						break;
					case 11:
						saveValues("alert_new_connection", "" + isChecked);
						break;
					case 12:
						saveValues("alert_disconnection", "" + isChecked);
						break;
					case 13:
						saveValues("alert_confirmation_prompt", "" + isChecked);
						break;
					}

				}
			});

			// The click listener in onCreate parses this tag to choose its action.
			convertView.setTag(sArr[3]);
			return convertView;
		}

		@Override
		public int getCount() {
			// The count is the number of row strings in the list the adapter was given.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}
}
