/*
 * Developer screen that stays hidden until a fixed password is typed, then lets the geofence
 * counters and the off timer be changed at run time and lets the user log be mailed. Each confirm
 * button parses its field and writes the number straight into a static field of
 * GeofenceTransitionsIntentService or GeoManagerService, so the value is shared with those classes
 * but is not saved by this activity. setCurrentValue re-reads those static fields after every
 * change so the summary line matches them. The survey button first dumps the log database to a
 * text file with saveLogFile and then attaches that same file in sendMail, so the two must run in
 * that order.
 */
package com.belrorel.app.autowifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeveloperOptionActivity extends Activity {
	/**
	 * Tag for the verbose logs that echo each typed value before it is checked.
	 */
	private String TAG = "GeoDeveloperOption";
	private EditText password, on_threshold, off_threshold, off_timer;
	private Button login, confirm_on_threshold, confirm_off_threshold, confirm_off_timer, active_survey, reset;
	private LinearLayout passwordLayout, settingsLayout;
	private TextView current_value;
	private Context mContext;
	/**
	 * Created anew on every saveLogFile call, so it stays null until the survey button is first
	 * pressed.
	 */
	private UserLogDatabaseManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_developer_option);

		password = (EditText) findViewById(R.id.option_password);
		passwordLayout = (LinearLayout) findViewById(R.id.linear_password);
		settingsLayout = (LinearLayout) findViewById(R.id.option_setting_layout);
		login = (Button) findViewById(R.id.option_enter);

		on_threshold = (EditText) findViewById(R.id.option_wifi_on);
		off_threshold = (EditText) findViewById(R.id.option_wifi_off);
		off_timer = (EditText) findViewById(R.id.option_off_timer);
		confirm_on_threshold = (Button) findViewById(R.id.option_wifi_on_confirm);
		confirm_off_threshold = (Button) findViewById(R.id.option_wifi_off_confirm);
		confirm_off_timer = (Button) findViewById(R.id.option_off_timer_confirm);
		active_survey = (Button) findViewById(R.id.option_active_survey);
		reset = (Button) findViewById(R.id.option_reset);
		current_value = (TextView) findViewById(R.id.option_current_settings);

		mContext = this;
		// Shows the static values as they stand now, which are the defaults or any edits made
		// earlier in the same process.
		setCurrentValue();

		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings panel only appears when the typed text matches the fixed string
				// exactly; on a mismatch the field is cleared so the user types it again from
				// scratch.
				if (password.getText().toString().equals("wifiwifi1")) {
					passwordLayout.setVisibility(View.GONE);
					settingsLayout.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(mContext, "Wrong password. Please retry.", Toast.LENGTH_SHORT).show();
					password.setText("");
				}
			}
		});

		confirm_on_threshold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, on_threshold.getText().toString());
				// Empty text and the exact text "0" are refused before parsing; any other text,
				// for example "00" or "-2", passes this check and parseInt turns it into 0 or -2.
				if (on_threshold.getText().toString().equals("") || on_threshold.getText().toString() == null
						|| on_threshold.getText().toString().equals("0")) {
					Toast.makeText(mContext, "Please Enter valid value", Toast.LENGTH_SHORT).show();
				} else {
					int tmp_on_threshold;
					try {
						// parseInt throws NumberFormatException for non-digit text or a number
						// beyond int range such as "3000000000"; the catch clears the field and
						// returns, leaving the static value untouched.
						tmp_on_threshold = Integer.parseInt(on_threshold.getText().toString());

					} catch (NumberFormatException nfe) {
						Toast.makeText(mContext, "Please Enter valid value", Toast.LENGTH_SHORT).show();
						on_threshold.setText("");
						return;
					}
					// From here on, any code in this process that reads this static field sees the
					// new count.
					GeofenceTransitionsIntentService.GEO_NOTIFICATION_THRESHOLD = tmp_on_threshold;
					setCurrentValue();
					Toast.makeText(mContext, "On Counter : " + GeofenceTransitionsIntentService.GEO_NOTIFICATION_THRESHOLD, Toast.LENGTH_SHORT).show();
				}
			}
		});

		confirm_off_threshold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, off_threshold.getText().toString());
				// Same checks as the on-threshold field: empty or exact "0" is refused, anything
				// else goes to parseInt.
				if (off_threshold.getText().toString().equals("") || off_threshold.getText().toString() == null
						|| off_threshold.getText().toString().equals("0")) {
					Toast.makeText(mContext, "Please Enter valid value", Toast.LENGTH_SHORT).show();
				} else {
					int tmp_off_threshold;
					try {
						tmp_off_threshold = Integer.parseInt(off_threshold.getText().toString());

					} catch (NumberFormatException nfe) {
						Toast.makeText(mContext, "Please Enter valid value", Toast.LENGTH_SHORT).show();
						off_threshold.setText("");
						return;
					}
					// The off count is kept apart from the on count, so each can be tuned without
					// touching the other.
					GeofenceTransitionsIntentService.GEO_NOTIFICATION_OFF_THRESHOLD = tmp_off_threshold;
					setCurrentValue();
					Toast.makeText(mContext, "Off Counter : " + GeofenceTransitionsIntentService.GEO_NOTIFICATION_OFF_THRESHOLD, Toast.LENGTH_SHORT).show();
				}
			}
		});

		confirm_off_timer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, off_timer.getText().toString());
				if (off_timer.getText().toString().equals("") || off_timer.getText().toString() == null
						|| off_timer.getText().toString().equals("0")) {
					Toast.makeText(mContext, "Please Enter valid value", Toast.LENGTH_SHORT).show();
				} else {
					int tmp_off_timer;
					try {
						// The timer is taken as milliseconds, matching the "ms" suffix in the
						// summary; entering 60000 with the other values at default shows " 5 / 4 /
						// 60000ms".
						tmp_off_timer = Integer.parseInt(off_timer.getText().toString());

					} catch (NumberFormatException nfe) {
						Toast.makeText(mContext, "Please Enter valid value", Toast.LENGTH_SHORT).show();
						off_timer.setText("");
						return;
					}
					GeoManagerService.GEOFENCE_REGIST_DELAY_INTERVAL = tmp_off_timer;
					setCurrentValue();
					Toast.makeText(mContext, "Off Timer : " + GeoManagerService.GEOFENCE_REGIST_DELAY_INTERVAL, Toast.LENGTH_SHORT).show();
				}
			}
		});

		active_survey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveLogFile must write the file before sendMail runs, because the mail attaches
				// the file by path rather than by content.
				saveLogFile(); //Apply .txt format
				sendMail();
			}
		});

		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				on_threshold.setText("");
				off_threshold.setText("");
				off_timer.setText("");

				// Reset puts back the fixed numbers 5, 4 and 600000 and empties the three inputs;
				// the password panel stays closed, so the settings remain open.
				GeofenceTransitionsIntentService.GEO_NOTIFICATION_THRESHOLD = 5; // defalt : 5
				GeofenceTransitionsIntentService.GEO_NOTIFICATION_OFF_THRESHOLD = 4; // defalt : 4
				GeoManagerService.GEOFENCE_REGIST_DELAY_INTERVAL = 600000; // defalt : 600000
				setCurrentValue();
				Toast.makeText(mContext, "Reset", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setCurrentValue() {
		// Builds " on / off / timer" with "ms" appended; with the defaults this gives " 5 / 4 /
		// 600000ms".
		String str = " " +
				GeofenceTransitionsIntentService.GEO_NOTIFICATION_THRESHOLD + " / " +
				GeofenceTransitionsIntentService.GEO_NOTIFICATION_OFF_THRESHOLD + " / " +
				GeoManagerService.GEOFENCE_REGIST_DELAY_INTERVAL + "ms";
		current_value.setText(str);
	}


	private void sendMail() {
		// This directory and file name must match what saveLogFile writes, or the attachment would
		// point at a different or missing file.
		String file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AutoWiFi";
		String file_name = "autowifi.txt";

		File file = new File(file_path, file_name);

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		new GeoPreference(getApplicationContext());
		
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@autowifi.example" });
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sending a survey from developer option");
		// The attachment is a file Uri for the external-storage path, so the receiving mail app
		// reads the file from that location.
		sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		String message = "DEBUG...";

		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		// The chooser lets the user pick an app to send with; this activity stays open behind it.
		startActivity(Intent.createChooser(sendIntent, "Send Email"));
	}
	
	public void saveLogFile() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AutoWiFi";
		File file = new File(path);
		// mkdir creates only the last directory level, so this relies on the external storage root
		// already existing.
		if (!file.exists()) {
			file.mkdir();
			Log.v("GeoMonitoring", "create directory : " + path);
		}
		// Opens "log.db" at schema version 1; getData returns the whole log as one string, which
		// becomes the file content.
		dbManager = new UserLogDatabaseManager(
				getApplicationContext(), "log.db", null,
				1);
		String sendUserLog = dbManager.getData();

		Log.v("GeoMonitoring", "Path : " + path);
		File savefile = new File(path + "/" + "autowifi.txt");
		try {
			// Opened without the append flag, so each dump replaces the previous file and the
			// attachment holds only the latest log.
			FileOutputStream fos = new FileOutputStream(savefile);
			try {
				// getBytes uses the platform default charset to encode the log text.
				fos.write(sendUserLog.getBytes());
			} finally {
				// Closing in finally runs even when write throws; that exception then reaches the
				// outer catch.
				fos.close();
			}
			Log.v("GeoMonitoring", "Fileoutputstram Success");
		} catch (IOException e) {
			// A failure is only logged; the survey button still calls sendMail afterwards, which
			// attaches whatever file exists at that path.
			Log.v("GeoMonitoring", "Fileoutputstram Failed");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_developer_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
