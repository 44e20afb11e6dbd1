/*
 * Drives the main screen: it lists saved geofences that are patterns and whose on-use value is not
 * 3, lets the user turn automatic Wi-Fi on or off, and sends menu and row taps to other
 * activities. Every decision reads from one GeoPreference instance created in onCreate. That
 * instance also holds the survey answer (0 unanswered, 1 on, 2 off), which controls the switch
 * bar, the location banner and the Clear Data item. onCreate builds the adapter once, and onResume
 * rebuilds its rows and the banner each time the screen returns, so changes made in other
 * activities appear. The Send E-mail path writes the user log database to a text file on external
 * storage and attaches that file to a share intent.
 */
package com.belrorel.app.autowifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity {
	// Variable ////////////////////////////////////////////////////////////////////////////////////
	private TextView mEmptyView;

	/**
	 * These switch-bar views are looked up only when a survey answer exists, so they stay null
	 * while PREF_SURVEY_ANSWER is 0.
	 */
	private LinearLayout mAllSwitchBar;
	private Switch mAllSwitch;
	private TextView on_off_text;
	private TextView current_location_text;
	private LinearLayout current_location_view;

	private ListView mListView;
	private ListViewAdapter mAdapter;
	/**
	 * Holds the saved-state bundle from onCreate so onResume can pass it to drawListView; it is
	 * null on a fresh start.
	 */
	private Bundle bundle;
	/**
	 * Set to the current instance in onCreate and never cleared in this class.
	 */
	public static Activity mainA;
	private Context mContext;

	private GeoPreference mGeoPreference;
	private UserLogDatabaseManager dbManager;

	/**
	 * Preference index of the last tapped row, written by mListener before it launches
	 * DialogActivity.
	 */
	private int selectedId;

	// option menu ID
	final static int MENU_SEND_EMAIL = 1;
	/**
	 * These ids are passed to menu.add and used as case labels in onOptionsItemSelected, so each
	 * value must stay unique.
	 */
	final static int MENU_CLEAR_DATA = 2;
	final static int MENU_ABOUT = 3;
	final static int MENU_DEVELOPER = 4;
	final static int MENU_MANAGE_LOCATION = 5;

	//for permission check
	private int permissionCheck;
	/**
	 * Fetched in onCreate, but onResume looks up its own local LocationManager for the GPS check.
	 */
	private LocationManager locationManager;

	// Override function ///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		mainA = this;
		// Must exist before anything reads preferences, including the survey checks, the switch
		// listener and the adapter set up below.
		mGeoPreference = new GeoPreference(mContext);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Dismisses any notification previously posted under this fixed id whenever the main
		// screen is created.
		notificationManager.cancel(987654123);

		// Start the eula activity on the first app launch
		boolean isFirstAppLaunch = mGeoPreference.get("FIRSTUSE", false);
		// FIRSTUSE reads false until it is stored as true, so a fresh install goes to
		// EulaActivity. finish() only marks this activity to close, so the rest of onCreate still
		// runs.
		if (isFirstAppLaunch == false) {
			Intent i = new Intent(mContext, EulaActivity.class);
			startActivity(i);
			finish();
		}

		// A pending "no" answer is shown once as a dialog and its flag is cleared at once, so a
		// later onCreate does not show it again. The dialog's buttons then store 1 or 2.
		if (mGeoPreference.get("PREF_SURVEY_ANSER_NO", false) == true) {
			showNoDialog();
			mGeoPreference.put("PREF_SURVEY_ANSER_NO", false);
		}

		int did_survey = mGeoPreference.get("PREF_SURVEY_ANSWER", 0);
		if (did_survey != 0) {
			mAllSwitchBar = (LinearLayout) findViewById(R.id.on_off_switch_bar);
			mAllSwitch = (Switch) findViewById(R.id.on_off_switch);
			on_off_text = (TextView) findViewById(R.id.on_off_text);
			mAllSwitchBar.setVisibility(LinearLayout.VISIBLE);

			// Any other nonzero value leaves the switch and label as the layout defines them.
			if (did_survey == 1) {
				on_off_text.setText("On");
				mAllSwitch.setChecked(true);
			} else if (did_survey == 2) {
				on_off_text.setText("Off");
				mAllSwitch.setChecked(false);
			}
			// The listener is registered after setChecked, so setting the initial state above
			// neither fires it nor shows a toast.
			mAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					on_off_text = (TextView) findViewById(R.id.on_off_text);
					if (isChecked == true) {
						on_off_text.setText("On");
						// Toggling writes the same codes the survey uses, 1 for on and 2 for off,
						// so onResume and the menu see the new state.
						mGeoPreference.put("PREF_SURVEY_ANSWER", 1);
						Toast.makeText(getApplicationContext(), R.string.auto_wifi_on_off_on_toast, Toast.LENGTH_LONG).show();
					} else {
						on_off_text.setText("Off");
						mGeoPreference.put("PREF_SURVEY_ANSWER", 2);
						Toast.makeText(getApplicationContext(), R.string.auto_wifi_on_off_off_toast, Toast.LENGTH_LONG).show();
					}
				}
			});
		}


		// Get location manager
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		bundle = savedInstanceState;
		mListView = (ListView) findViewById(R.id.geo_list_view);
		// mListener is a field initializer, so it already exists when onCreate hands it to the
		// adapter for row clicks.
		mAdapter = new ListViewAdapter(MainActivity.this, bundle, mListener);
		mAdapter.setGeoPreference(mGeoPreference);
		mListView.setAdapter(mAdapter);

		// Check permission check
		permissionCheck = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// Only READ_EXTERNAL_STORAGE is checked. Request code 1 is passed, and the result of the
		// request is not handled in this class.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED){
			Log.v(getApplicationContext().toString(), "Permission check pass");
		} else {
			Log.v(getApplicationContext().toString(), "Show Permission check Dialog");
			ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}
	}

	@Override
	public void onResume() {
		int did_survey = mGeoPreference.get("PREF_SURVEY_ANSWER", 0);

		//Display current location on main page
		current_location_view = (LinearLayout) findViewById(R.id.current_location_view);
		// check Location service
		if (did_survey != 0) {
			// Index of the geofence from the latest stored event, or -1 when none was stored.
			int index = mGeoPreference.get("PREF_LATESTEVENT_GEOFENCE_ID", -1);

			LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			// With GPS off, the banner is hidden whatever events are stored.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// The banner needs all three conditions: the latest event was 1, and that geofence
				// is a pattern whose on-use value is not 3, the same filter drawListView applies.
				// For example, event 1 at index 2 with on-use 1 shows address 2, while on-use 3
				// hides the banner.
				if (mGeoPreference.get("PREF_LATESTEVENT", -1) == 1 && mGeoPreference.getIsPattern(index) == true && mGeoPreference.getPatternOnUse(index) != 3) {
					current_location_view.setVisibility(LinearLayout.VISIBLE);
					current_location_text = (TextView) findViewById(R.id.current_location_textview);
					current_location_text.setText(" " + mGeoPreference.getAddress(index));

				}
				else
					current_location_view.setVisibility(LinearLayout.GONE);
			}
			else
				current_location_view.setVisibility(LinearLayout.GONE);
		}
		else
			current_location_view.setVisibility(LinearLayout.GONE);


		// Rebuilding here, not only in onCreate, refreshes the rows after returning from dialogs
		// that change geofences.
		drawListView(bundle);

		super.onResume();
	}

	// Custom function /////////////////////////////////////////////////////////////////////////////

	public void drawListView(Bundle savedInstanceState) {
		// Clears the adapter and re-adds one row for each qualifying preference index. The index
		// is passed so that a tap maps back to the stored geofence. A GEOFENCE_COUNT of 0 gives an
		// empty list and shows the empty message.
		Log.v("GeoMonitoring", "drawListView()");
		mListView.setVisibility(ListView.VISIBLE);
		mAdapter.removeAll();

		int savedGeofenceCount = mGeoPreference.get("GEOFENCE_COUNT", 0);
		int patternedGeofenceCount = 0;

		Log.v("GeoMonitoring", "Geofencecount: " + savedGeofenceCount);
		for (int index=0; index < savedGeofenceCount; index++) {
			// add pattern geofence only
			if (mGeoPreference.getIsPattern(index) == true) {
				// On-use value 3 excludes a geofence. ManageGeofenceActivity and the onResume
				// banner use the same rule, so all three stay in step.
				if (mGeoPreference.getPatternOnUse(index) != 3) {
					mAdapter.addItem(index, mGeoPreference.getSsid(index), mGeoPreference.getAddress(index), mGeoPreference.getPatternOnUse(index), mGeoPreference.getPatternOffUse(index), mGeoPreference.getLatitude(index), mGeoPreference.getLongitude(index));
					patternedGeofenceCount++;
				}
			}
		}
		mAdapter.notifyDataSetChanged();

		// The empty message is visible only when no row qualified.
		mEmptyView = (TextView)findViewById(R.id.empty_list);
		if (patternedGeofenceCount == 0) {
			mEmptyView.setVisibility(TextView.VISIBLE);
			mEmptyView.invalidate();
		} else {
			mEmptyView.setVisibility(TextView.GONE);
		}
	}

	// Override menu options function //////////////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The answer is read when the menu is built, so Clear Data is disabled while no survey
		// answer exists.
		int did_survey = mGeoPreference.get("PREF_SURVEY_ANSWER", 0);
		menu.add(0, MENU_SEND_EMAIL, 0,"Send E-mail");
		menu.add(0, MENU_CLEAR_DATA, 0,"Clear Data").setEnabled(did_survey != 0);
		menu.add(0, MENU_MANAGE_LOCATION, 0, "Manage Location");
		menu.add(0, MENU_DEVELOPER, 0,"Developer Option");
		menu.add(0, MENU_ABOUT, 0,"About");
		return true;
	}

	/**
	 * Offers two choices whose buttons store answer 1 or 2. Closing the dialog without pressing a
	 * button leaves the stored answer unchanged.
	 */
	private void showNoDialog() {
		AlertDialog.Builder mNoBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.advanced_answer_noti, null);

		mNoBuilder.setTitle("Auto Wi-Fi");
		mNoBuilder.setView(dialogView);
		mNoBuilder.setPositiveButton(R.string.once, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mGeoPreference.put("PREF_SURVEY_ANSWER", 1);
			}
		});
		mNoBuilder.setNegativeButton(R.string.forever, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mGeoPreference.put("PREF_SURVEY_ANSWER", 2);
			}
		});
		AlertDialog mNoDialog = mNoBuilder.create();
		mNoDialog.show();
	}

	private void noticeDialog() {

		LayoutInflater inflater = this.getLayoutInflater();
		@SuppressLint("InflateParams") View dialogview = inflater.inflate(R.layout.notice_dialog, null);
		final CheckBox check = (CheckBox) dialogview.findViewById(R.id.notice_do_not_show_checkbox);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogview);

		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					mGeoPreference.put("PREF_NOTICE_NOT_SHOW", true);
				}
				else
				{
					mGeoPreference.put("PREF_NOTICE_NOT_SHOW", false);
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Override option menu event handler
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for this activity's own items, so the event counts as handled. Unknown ids
		// fall to the default branch, which defers to the superclass.
		boolean flag = true;

		switch (item.getItemId())
		{
			case MENU_SEND_EMAIL:
				sendMail();
				break;

			case MENU_CLEAR_DATA :
				clearData();
				break;

			case MENU_ABOUT:
				showAbout();
				break;

			case MENU_DEVELOPER:
				showDeveloperOption();
				break;

			case MENU_MANAGE_LOCATION:
				Intent mIntent = new Intent(this, ManageGeofenceActivity.class);
				startActivity(mIntent);
				break;

			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}

		return flag;
	}

	/**
	 * DialogActivity chooses its content from dialogType: 3 here, 2 in clearData, 1 in
	 * ManageGeofenceActivity and 0 for row taps. selectedId is -1 when no geofence applies.
	 */
	private void showAbout() {
		Intent mIntent = new Intent(this, DialogActivity.class);
		mIntent.putExtra("dialogType", 3);
		mIntent.putExtra("selectedId", -1);
		startActivity(mIntent);
	}

    /**
     * Logs the current answer, rewrites the log file, then shares that file. saveLogFile must run
     * after the insert so the attachment holds the line just added.
     */
    private void sendMail() {

		// add a current survey result to the userlog db
		dbManager = new UserLogDatabaseManager(getApplicationContext(), "log.db", null,1);
		int nPreSurvey = mGeoPreference.get("PREF_SURVEY_ANSWER", 0);
		dbManager.insert("My answer is " + nPreSurvey);
		saveLogFile();

		//Create path to file
		//Save files to external storage
		String pathname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoWiFi";

		//Create a file name string
		String filename = "autowifi.txt";

		//Create new file
		File file = new File(pathname, filename);

		// The attachment is a file Uri. The body text is a string resource chosen by the answer,
		// or blank spaces when no answer exists.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"survey@mail.example"});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sending a survey.");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		String text = "       ";

		if (mGeoPreference.get("PREF_SURVEY_ANSWER", 0) == 1)
			text = getResources().getString(R.string.surveylist_yes);
		else if (mGeoPreference.get("PREF_SURVEY_ANSWER", 0) == 2)
			text = getResources().getString(R.string.surveylist_no);

		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sendIntent, "Send Email"));

	}

	/**
	 * Writes the whole user log database to AutoWiFi/autowifi.txt on external storage, replacing
	 * any earlier file. An IOException is only logged, so the caller carries on either way.
	 */
	public void saveLogFile() {
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoWiFi";
		File file = new File(dirPath);

		if (!file.exists()) {
			file.mkdir();
			Log.v("GeoMonitoring", "create directory : " + dirPath);
		}

		dbManager = new UserLogDatabaseManager(getApplicationContext(), "log.db", null,1);
		String logs = dbManager.getData();
		Log.v("GeoMonitoring", "Path : " + dirPath);
		File savefile = new File(dirPath + "/" + "autowifi.txt");
		try {
			FileOutputStream fos = new FileOutputStream(savefile);
			try {
				// The inner finally closes the stream even when write throws, and the IOException
				// then reaches the outer catch.
				fos.write(logs.getBytes());
			} finally {
				fos.close();
			}

			Log.v("GeoMonitoring", "Fileoutputstram Success");
		} catch (IOException e) {
			Log.v("GeoMonitoring", "Fileoutputstram Failed");
			e.printStackTrace();
		}
	}

	private void clearData() {
		// Confirming and clearing the data happen in DialogActivity, opened with dialogType 2 and
		// no geofence.
		Intent mIntent = new Intent(this, DialogActivity.class);
		mIntent.putExtra("dialogType", 2);
		mIntent.putExtra("selectedId", -1);
		startActivity(mIntent);
	}

	private void showDeveloperOption() {
		Intent i = new Intent(this, DeveloperOptionActivity.class);
		startActivity(i);
	}

	// Implement click event listener for geofencegroup
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the adapter's ViewHolder, so only rows tagged by ListViewAdapter can be
			// passed here.
			ListViewAdapter.ViewHolder mHolder = (ListViewAdapter.ViewHolder)v.getTag();

			selectedId = mHolder.geofenceId;

			// The stored flag is checked again at tap time, so a row whose geofence stopped being
			// a pattern after drawListView ran opens nothing.
			if (mGeoPreference.getIsPattern(selectedId) == true) {
				Intent mIntent = new Intent(MainActivity.this, DialogActivity.class);
				mIntent.putExtra("dialogType", 0);
				mIntent.putExtra("selectedId", selectedId);
				startActivity(mIntent);
			}
		}
	};
}
