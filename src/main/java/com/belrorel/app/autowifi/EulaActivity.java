/*
 * First-run agreement screen that only starts GeoManagerService once three conditions hold:
 * location providers are switched on, and two notices have been ticked. Each condition is a
 * boolean flag, and every change is followed by statusOfStartService, which labels the start
 * button "START" when all three hold and "Agree All" otherwise. The GPS flag is re-read from
 * system settings in onCreate, onStart and onResume, so returning from the location settings
 * screen updates it. Fine-location permission is requested on create if not yet granted, and a
 * denial closes the screen.
 */
package com.belrorel.app.autowifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public class EulaActivity extends Activity {
    private static final String GEOFENCE_EULA = "GeoEULA";
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;

	private Button notice_gps, notice_collect_information, notice_survey, start_service;
    /**
     * All three flags start false whenever the activity is created; the notice ticks are not
     * stored, so they must be given again after recreation.
     */
    private boolean status_gps, status_collect, status_survey;
    /**
     * Only tested for null in setStatusOfGPS; the provider state itself is read from system
     * settings.
     */
    private LocationManager locationManager;
    private Context mContext;
    private GeoPreference mGeoPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eula);

        // status init
        status_gps = false;
        status_collect = false;
        status_survey = false;
        mContext = this;
        mGeoPreference = new GeoPreference(mContext);

        notice_gps = (Button) findViewById(R.id.eula_goto_gps_setting);
        notice_collect_information = (Button) findViewById(R.id.eula_notice_collect_private_information);
        notice_survey = (Button) findViewById(R.id.eula_notice_survey);
        start_service = (Button) findViewById(R.id.eula_start_service);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // GPS Status check
        setStatusOfGPS();

        // Permission Check In Android version Marshmallow
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // When permission is already granted no dialog appears and the screen simply continues.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {   // Permission check
            Log.v(getApplicationContext().toString(), "Permission check pass");
        } else {
            Log.v(getApplicationContext().toString(), "Show Permission check Dialog");
            // The request runs asynchronously. Its answer comes back in onRequestPermissionsResult
            // with this request code.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
        }

        notice_gps.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatusOfGPS();
                // Re-reads the providers; if they are off it opens the system location settings,
                // and the flag is refreshed by onStart and onResume when the user comes back.
                status_gps = statusOfGPSviaSettings();
                if (!status_gps)
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                statusOfStartService();
            }
        });

        notice_collect_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each notice button flips its flag and swaps the background between the checked
                // and unchecked drawables to match.
                if (status_collect) {
                    notice_collect_information.setBackgroundResource(R.drawable.btn_uncheck);
                    status_collect = false;
                } else {
                    notice_collect_information.setBackgroundResource(R.drawable.btn_checked);
                    status_collect = true;
                }
                statusOfStartService();
            }
        });

        notice_survey.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status_survey) {
                    notice_survey.setBackgroundResource(R.drawable.btn_uncheck);
                    status_survey = false;
                } else {
                    notice_survey.setBackgroundResource(R.drawable.btn_checked);
                    status_survey = true;
                }
                statusOfStartService();
            }
        });

        start_service.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, GeoManagerService.class);
                // statusOfStartService both tests the three flags and relabels the button.
                if (statusOfStartService()) {
                    // FIRSTUSE is stored as true before the service starts, and the screen then
                    // closes.
                    mGeoPreference.put("FIRSTUSE", true);
                    mContext.startService(mIntent);
                    Toast.makeText(getApplicationContext(), R.string.start_wifi_pattern_detect_toast, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Without all three conditions, GPS off sends the user to location settings;
                    // otherwise the button acts as "Agree All", ticking both notices and
                    // relabeling itself "START", so a second tap starts the service.
                    if (!status_gps)
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    else {
                        notice_collect_information.setBackgroundResource(R.drawable.btn_checked);
                        status_collect = true;

                        notice_survey.setBackgroundResource(R.drawable.btn_checked);
                        status_survey = true;

                        statusOfStartService();
                    }
                }

            }
        });
    }

    public boolean statusOfStartService() {
        Log.v(GEOFENCE_EULA, "gps " + status_gps + " collect " + status_collect + " survey " + status_survey);

        boolean result = false;
        // Example: GPS on and collect ticked but survey not ticked gives the label "Agree All" and
        // returns false.
        if (status_gps && status_collect && status_survey) {
            start_service.setText("START");
            result = true;
        } else {
            start_service.setText("Agree All");
        }

        return result;
    }

    public void setStatusOfGPS() {
        // With a null locationManager status_gps keeps its previous value, but the button label is
        // still refreshed below.
        if (locationManager != null) {
            status_gps = statusOfGPSviaSettings();
            Log.v(GEOFENCE_EULA, "statusOfGPS " + status_gps);
            if (status_gps) {
                notice_gps.setBackgroundResource(R.drawable.btn_checked);
                status_gps = true;
            } else {
                notice_gps.setBackgroundResource(R.drawable.btn_uncheck);
                status_gps = false;
            }
        }
        statusOfStartService();
    }

    @Override
    public void onResume() {
        // Runs again after returning from the settings screen, so a newly enabled provider updates
        // the checkbox.
        setStatusOfGPS();
        super.onResume();
    }

    @Override
    public void onStart() {
        setStatusOfGPS();
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // On a cancelled request the arrays are empty, the loop does not run, and the activity
            // stays open; any single denial finishes it.
            case PERMISSION_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        Toast.makeText(this, "You have denied GPS Permission for this app. This app should have permission of GPS", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                return;
            }
        }
    }

    public boolean statusOfGPSviaSettings() {
        // LOCATION_PROVIDERS_ALLOWED is the comma-separated list of enabled providers, and each
        // pattern finds its word anywhere in it, so "gps,network" returns true and "network" alone
        // returns false.
        String gps = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (gps.matches(".*gps.*") && gps.matches(".*network.*")) {
            return true;
        }
        return false;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_eula, menu);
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
