/*
 * Runs as a started Android service that watches Wi-Fi and connectivity broadcasts, records the
 * position where the device joined a network, and registers circular geofences around those spots
 * with Google Play location services. Each saved spot lives in a numbered GeoPreference slot
 * holding BSSID, SSID, coordinates, Wi-Fi state and address. savedGeofenceCount is both the number
 * of slots and the index and request id the next spot gets. A connection event calls
 * createGeofence, which either re-registers the saved geofences or starts a ten-minute alarm; if
 * the same SSID is still connected when the alarm fires, the spot is saved and monitoring
 * restarts. Geofence transitions go to GeofenceTransitionsIntentService through a pending intent,
 * and the receiver also updates per-geofence counters from connection length and Wi-Fi-off timing.
 */
package com.belrorel.app.autowifi;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own Play services connection callback, failure listener, geofence-registration
 * result callback and location listener, so every callback below runs on this service instance.
 */
public class GeoManagerService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, LocationListener{
    private final String TAG = "GEOMonitoring";

    /**
     * Radius in meters passed to setCircularRegion for every geofence built here.
     */
    private int GEOFENCE_RADIUS = 300;
    /**
     * Loitering delay in milliseconds, so 3000 is 3 seconds.
     */
    private int GEOFENCE_LOITERING_DELAY = 3000;
    /**
     * Interval for mLocationRequest: 600000 ms is 10 minutes.
     */
    private int GEOFENCE_REQUEST_INTERVAL = 600000; // milliseconds

    /**
     * Delay before a candidate spot is committed: the alarm fires 600000 ms (10 minutes) after
     * delayedAddGeofenceBuilder runs.
     */
    public static long GEOFENCE_REGIST_DELAY_INTERVAL = 600000; // milliseconds
    /**
     * Hours of unbroken connection the disconnect branch of the receiver needs; compared as 4 *
     * 3600 = 14400 seconds.
     */
    private int PLUS_SCORE_HOUR = 4;

    /**
     * Snapshot of the connection and position taken in createGeofence. addGeofenceBuilder writes
     * it to the next preference slot and the new geofence, and createRequestPendingIntent copies
     * it into intent extras.
     */
    private String connectedBSSID;
    private String connectedSSID;
    private double connectedLat;
    private double connectedLng;
    private boolean connectedStatus;
    private String connectedAddress;

    /**
     * Marker for an unresolved address; GetAddressTask reverse-geocodes only slots whose saved
     * address equals it.
     */
    private String CONNECTED_ADDRESS_UNKNOWN = "Unknown";

    /**
     * Saved slot count, and so the slot index and request id of the next new geofence; reread from
     * GEOFENCE_COUNT in onConnected and written back in addGeofenceBuilder and onDestroy.
     */
    private int savedGeofenceCount;
    private int mGeofenceRadius;
    private Location mCurrentLocation;
    private Context mContext;
    /**
     * Address of the latest position; location callbacks reset it to "Unknown", and createGeofence
     * copies it into connectedAddress.
     */
    private String address;
    /**
     * Latest coordinates from getCurrentLocation or onLocationChanged; createGeofence treats
     * either one being exactly 0.0 as no fix yet.
     */
    private double lat = 0.0;
    private double lng = 0.0;

    /**
     * Cached PREF_LATESTEVENT value, -1 when unset; each branch that uses it rereads the
     * preference first.
     */
    private int latestStatus;
    /**
     * SSID captured when the delay alarm is set; the alarm branch adds a geofence only if the
     * device is still on this SSID.
     */
    private String startSsid;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Geofences to register, with slot indexes as request ids; the whole list is sent on each
     * startMonitoringServices call.
     */
    public ArrayList<Geofence> mGeofences;
    private LocationRequest mLocationRequest;
    private GeofencingRequest mGeofencingRequest;
    /**
     * Reused once created, so its extras carry the connected* values from the first creation in
     * this service instance.
     */
    private PendingIntent mPendingIntent;
    private GeoPreference mGeoPreference;

    private int isNotiPatternIndex;
    /**
     * Detailed state from the previous NETWORK_STATE_CHANGED broadcast, used to spot a CONNECTED
     * to DISCONNECTED step; static, so it outlives one service instance within the process.
     */
    private static NetworkInfo.DetailedState prestate;
    /**
     * Log table in log.db; most steps insert a line here as well as writing to Log.
     */
    private UserLogDatabaseManager dbManager;

    /**
     * Background pass over every saved slot that fills in missing data: a reverse-geocoded street
     * name for slots whose address is "Unknown", and the currently connected SSID for slots stored
     * as "null" or "wrongSsid". It is started from getCurrentLocation and startMonitoringServices
     * and writes results straight into GeoPreference.
     */
    public class GetAddressTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Holds the street name resolved most recently in this run, starting as "Unknown".
         */
        String address;

        public GetAddressTask() {
            address = CONNECTED_ADDRESS_UNKNOWN;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reads the stored count instead of the service field, so slots saved after the
            // service started are included.
            int savedGeofenceCount = mGeoPreference.get("GEOFENCE_COUNT", 0);

            for (int i = 0; i < savedGeofenceCount; i++) {

                if(mGeoPreference.getAddress(i).equals(CONNECTED_ADDRESS_UNKNOWN)) {
                    double lat = mGeoPreference.getLatitude(i);
                    double lng = mGeoPreference.getLongitude(i);
                    Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                    List<Address> addresses;
                    Log.v("GeoListviewAdapter", "DOINBACKGROUND..." + i);
                    try {
                        // Asks for at most one match; a failed lookup throws IOException, which is
                        // caught below, so the slot keeps "Unknown" and is retried on the next
                        // run.
                        addresses = geocoder.getFromLocation(lat, lng, 1);
                        if (addresses != null && addresses.size() > 0) {
                            // Keeps only the street part of the first match.
                            address = addresses.get(0).getThoroughfare();
                            mGeoPreference.putAddress(i, address);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Fills the slot with whichever network is connected when the task runs, which may
                // differ from the network at save time.
                if(mGeoPreference.getSsid(i).equals("null")||mGeoPreference.getSsid(i).equals("wrongSsid")){
                    WifiManager wifimanager = (WifiManager) GeoManagerService.this.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifimanager.getConnectionInfo();

                    Log.v("GeoListviewAdapter", "SSID IS NULL..."+i);
                    String ssid = info.getSSID();
                    mGeoPreference.putSsid(i,ssid);
                }
            }
            // Checked once after the loop; the loop itself runs to the end even if the task is
            // cancelled.
            if(isCancelled()){
                dbManager.insert("Fail to get address");
            }
            // onProgressUpdate and onPostExecute below only pass through to AsyncTask's defaults.
            publishProgress(100);
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so clients cannot bind; the service works only when started.
        return null;
    }

    /**
     * Builds state in order: preferences and stored count, then the receiver, then the geofence
     * list and location request, then the Play services client, and last a geofence attempt if a
     * network is already up.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mGeoPreference = new GeoPreference(getApplicationContext());
        savedGeofenceCount = mGeoPreference.get("GEOFENCE_COUNT", 0); // init 0
        Log.v(TAG, "GeoManagerService onCreate, GeofenceCount : " + savedGeofenceCount);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("com.belrorel.app.autowifi.ANSWER_YES");
        filter.addAction("com.belrorel.app.autowifi.ANSWER_NO");
        filter.addAction("com.belrorel.app.autowifi.CREATE_GEOFENCE_TIMER_END");
        // Unregistered in onDestroy; this receiver drives createGeofence, the delayed save and the
        // preference counters.
        registerReceiver(mWifiStateReceiver, filter);

        // The service itself is the context used by GetAddressTask and createRequestPendingIntent.
        mContext = this;
        initConnectedData();

        // create new array for geofences
        mGeofences = new ArrayList<Geofence>();
        mGeofenceRadius = GEOFENCE_RADIUS;
        // create new location request
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(GEOFENCE_REQUEST_INTERVAL); // in millis
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Must follow the creation of mGeofences and mGeofenceRadius, since it appends to the list
        // and uses the radius.
        loadSavedGeofences(savedGeofenceCount);


        // "addApi" for location service geofencing
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        latestStatus=mGeoPreference.get("PREF_LATESTEVENT",-1);

        // pending intent must be null, before creating geofence
        mPendingIntent = null;

        ConnectivityManager mConnMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetInfo = mConnMgr.getActiveNetworkInfo();

        dbManager = new UserLogDatabaseManager(getApplicationContext(), "log.db", null, 1);
        dbManager.insert("GeoManagerService onCreate");

        // getActiveNetworkInfo covers any network type, so mobile data also passes; it is null
        // when nothing is connected, and SSIDs on the isVendorAP list are excluded.
        if(mNetInfo != null && mNetInfo.isConnected() && !isVendorAP()) {
            createGeofence(); // for updating the current location information when wifi already connected
        }
    }

    public void initConnectedData() {
        connectedBSSID = "";
        connectedSSID = "";
        connectedLat = 0.0;
        connectedLng = 0.0;
        connectedStatus = true;
        connectedAddress = CONNECTED_ADDRESS_UNKNOWN;
    }

    /**
     * Saves the count before teardown; location updates are removed only while the client is
     * connected because the call requires a connected client, then the client disconnects and the
     * notification with id 987654123 is cancelled.
     */
    @Override
    public void onDestroy() {
        mGeoPreference.put("GEOFENCE_COUNT", savedGeofenceCount);
        unregisterReceiver(mWifiStateReceiver);
        if(mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        dbManager.insert("GeoManagerService onDestroy");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(987654123);
    }


    /**
     * Appends to mGeofences; ids run "0" to total-1, matching the preference slots.
     */
    public void loadSavedGeofences(int total) {
        // Each slot's coordinates become an ENTER/EXIT geofence of mGeofenceRadius; for total 3,
        // ids "0", "1" and "2" are appended, and calling again without clearing lists each slot
        // twice.
        for(int i = 0; i < total; i++) {
            double lat = mGeoPreference.getLatitude(i);
            double lng = mGeoPreference.getLongitude(i);

            mGeofences.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(i))
                    .setCircularRegion(lat, lng, mGeofenceRadius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setLoiteringDelay(GEOFENCE_LOITERING_DELAY)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
    }

    /**
     * connect() returns before the connection exists, so on a fresh client the guarded body is
     * skipped and onConnected calls back later; on a connected client connect() does nothing and
     * the body runs at once.
     */
    public void createGeofence() {
        mGoogleApiClient.connect();

        if(mGoogleApiClient.isConnected()) {
            // getLastLocation may give null, in which case lat and lng keep earlier values, 0.0
            // before any fix.
            getCurrentLocation(); // get the current location information

            WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifimanager.getConnectionInfo();
            String ssid = info.getSSID();
            String bssid = info.getBSSID();
            connectedBSSID = bssid;
            connectedSSID = ssid;
            connectedLat = lat;
            connectedLng = lng;
            // Records whether Wi-Fi is enabled, not whether this particular network is connected.
            connectedStatus = wifimanager.isWifiEnabled();
            connectedAddress = address;

            Log.v(TAG, "Create New Geofence : " + lat + " " + lng);

            // Until a fix exists, nothing is saved or registered and the call ends here.
            if (lat != 0.0 && lng != 0.0) {
                latestStatus=mGeoPreference.get("PREF_LATESTEVENT",-1);
                Log.v(TAG, "Latest Status : " + latestStatus);
                dbManager.insert("Latest Status : " + latestStatus + "  savedGeofenceCount : " + savedGeofenceCount);
                // With PREF_LATESTEVENT at 1 or more and at least one slot, the saved geofences
                // are re-registered; with -1, 0 or no slots, a new spot is scheduled instead.
                // Example: event 1, count 2 reloads ids "0" and "1" and restarts monitoring.
                if (1 <= latestStatus && savedGeofenceCount != 0) {
                    mGeofences.clear(); // reloaded whole, so no saved geofence is listed twice
                    loadSavedGeofences(savedGeofenceCount); // update geofences using new savedGeofenceCount
                    dbManager.insert("From createGeofence");
                    startMonitoringServices();
                } else {
                    delayedAddGeofenceBuilder();
                }
            }
        }
    }

    /**
     * Sets a one-shot RTC alarm that broadcasts CREATE_GEOFENCE_TIMER_END after
     * GEOFENCE_REGIST_DELAY_INTERVAL, and records the SSID at this moment for the receiver to
     * compare.
     */
    public void delayedAddGeofenceBuilder() {
        startSsid = connectedSSID;

        AlarmManager am =(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent mIntent = new Intent("com.belrorel.app.autowifi.CREATE_GEOFENCE_TIMER_END");
        // Request code 0 and the fixed action yield the same PendingIntent each time, so setting
        // the alarm again replaces the pending one instead of adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, mIntent, 0);

        // An RTC alarm does not wake the device, so a sleeping device gets the broadcast on its
        // next wake.
        am.set(AlarmManager.RTC, System.currentTimeMillis()+GEOFENCE_REGIST_DELAY_INTERVAL, pi);

        Log.v(TAG, "delayedAddGeofenceBuilder(), setAlarm " + GEOFENCE_REGIST_DELAY_INTERVAL + "ms");
        dbManager.insert("delayedAddGeofenceBuilder(), setAlarm " + GEOFENCE_REGIST_DELAY_INTERVAL + "ms");
    }

    /**
     * Commits the connected* snapshot as a new spot: the preference slot at savedGeofenceCount and
     * a geofence with the same id are written before the count rises. Example: count 2 creates
     * slot 2 and id "2", then stores count 3.
     */
    public void addGeofenceBuilder() {
        // save the new wifi data
        saveGeofenceToPref();

        mGeofences.add(new Geofence.Builder()
                .setRequestId(String.valueOf(savedGeofenceCount)) // set an unique identifier : from 0 to geofence total count
                .setCircularRegion(connectedLat, connectedLng, mGeofenceRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(GEOFENCE_LOITERING_DELAY)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());

        Log.v(TAG, "New Geofence Information " + connectedBSSID + " "
                                                + connectedSSID + " "
                                                + connectedLat + " "
                                                + connectedLng + " "
                                                + connectedStatus + " "
                                                + address);

        dbManager.insert("New Geofence Information " + connectedBSSID + " "
                                                        + connectedSSID + " "
                                                        + connectedLat + " "
                                                        + connectedLng + " "
                                                        + connectedStatus + " "
                                                        + address);

        savedGeofenceCount++; // increase geofence count
        // Stored at once so onConnected and GetAddressTask, which read GEOFENCE_COUNT, see the new
        // slot.
        mGeoPreference.put("GEOFENCE_COUNT", savedGeofenceCount);

        // If not connected, connect() leads to onConnected, which starts monitoring because the
        // count is now above 0.
        if(mGoogleApiClient.isConnected()) {
            dbManager.insert("From addGeofenceBuilder");
            startMonitoringServices();
        }
        else mGoogleApiClient.connect();
    }

    /**
     * Writes six fields into slot savedGeofenceCount; must run before the increment so the slot
     * index matches the geofence id.
     */
    private void saveGeofenceToPref() {
        mGeoPreference.putBssid(savedGeofenceCount, connectedBSSID);
        mGeoPreference.putSsid(savedGeofenceCount, connectedSSID);
        mGeoPreference.putLatitude(savedGeofenceCount, connectedLat);
        mGeoPreference.putLongitude(savedGeofenceCount, connectedLng);
        mGeoPreference.putWifiStatus(savedGeofenceCount, connectedStatus);
        mGeoPreference.putAddress(savedGeofenceCount, connectedAddress);
    }

    /**
     * Rereads the stored count, then either registers the saved geofences or, with none saved,
     * runs createGeofence, whose guarded body now runs because the client is connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        savedGeofenceCount = mGeoPreference.get("GEOFENCE_COUNT", 0);
        Log.v(TAG, "onConnected");

        if(savedGeofenceCount > 0) {
            // if geofence data already exists, start monitoring it
            dbManager.insert("From onConnected");
            startMonitoringServices();

        }else if(savedGeofenceCount == 0) {
            Log.v(TAG, "First creating geofencing");
            // connected but the first geofence will be created
            createGeofence();
        }
    }

    /**
     * Sends every entry of mGeofences in one request and starts high-accuracy location updates
     * every 10 minutes, while the address task fills missing slot data in parallel. Play services
     * replaces a registered geofence that has the same request id, so resubmitting the full list
     * updates it.
     */
    public void startMonitoringServices() {

        dbManager.insert("Start Monitoring Service");
        GetAddressTask task = new GetAddressTask();
        task.execute();

        mGeofencingRequest = new GeofencingRequest.Builder()
                .addGeofences(mGeofences) // add mGeofences to monitor
                .build();

        // After the first call the existing intent is returned, keeping its original extras.
        mPendingIntent = createRequestPendingIntent();

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, mGeofencingRequest, mPendingIntent);
        Log.v(TAG, "send pending result");
        dbManager.insert("send pending result");
        // The registration outcome arrives in onResult.
        pendingResult.setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.v(TAG, "Connection suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.v(TAG, "Connection failed.");
        dbManager.insert("Connection failed.");
    }

    /**
     * Logs success; a failure that has a resolution, or that is neither cancelled nor interrupted,
     * leaves no log line.
     */
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.v(TAG, "Success!");
            dbManager.insert("Success!");
        }
        else if (!status.hasResolution()) {
            if (status.isCanceled()) {
                Log.v(TAG, "Canceled");
            }
            else if (status.isInterrupted()) {
                Log.v(TAG, "Interrupted");
            }
        }
    }

    /**
     * Builds the transition intent for GeofenceTransitionsIntentService only while mPendingIntent
     * is null; FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these extras.
     */
    private PendingIntent createRequestPendingIntent() {
        Log.v(TAG, "Insert create Request PendingIntent");
        if(mPendingIntent == null){
            Log.v(TAG, "Creating PendingIntent");
            Intent intent = new Intent(mContext, GeofenceTransitionsIntentService.class);
            intent.putExtra("SSID", connectedSSID);
            intent.putExtra("BSSID", connectedBSSID);
            intent.putExtra("LAT", connectedLat);
            intent.putExtra("LNG", connectedLng);
            intent.putExtra("STATUS", connectedStatus);
            intent.putExtra("ADDRESS", connectedAddress);
            // Call GeofenceTransitionsIntentService which will handle geofence transitions service
            // when above intent is triggered
            mPendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        return mPendingIntent;
    }

    /**
     * Only stores the new coordinates; createGeofence reads them on its next run.
     */
    @Override
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        address = CONNECTED_ADDRESS_UNKNOWN;
    }

    // Get the last known location for the device
    public void getCurrentLocation() {
        // The fused provider's cached position may be null before any fix; a non-null one also
        // starts GetAddressTask.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            lat = mLastLocation.getLatitude();
            lng = mLastLocation.getLongitude();
            address = CONNECTED_ADDRESS_UNKNOWN;
            GetAddressTask task = new GetAddressTask();
            task.execute();
        }
    }

    /**
     * One receiver for three jobs: network state changes drive createGeofence and the
     * long-connection counter, Wi-Fi switching off drives the exit-timing counter, and the delay
     * alarm commits a new spot.
     */
    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {

        // NetworkInfo extra from the latest NETWORK_STATE_CHANGED broadcast.
        NetworkInfo mLastInfo;

        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){ // checks wifi network state
                mLastInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.v(TAG, "Wifistateservice onReceive");
                dbManager.insert("Wifistateservice onReceive");
                NetworkInfo.DetailedState currentState = mLastInfo.getDetailedState();
                // Runs on every connected broadcast, not only the first, and stores the connect
                // time as a millisecond string in LATEST_CONNECTED_TIME.
                if((mLastInfo != null) && (mLastInfo.isConnected()) && !isVendorAP()) {
                    createGeofence();
                    Calendar cal = Calendar.getInstance();
                    long currentTime = cal.getTimeInMillis();
                    String startTime = currentTime + "";
                    mGeoPreference.put("LATEST_CONNECTED_TIME", startTime);
                    dbManager.insert("CREATE GEOFENCE");
                }

                // Acts only when PREF_LATESTEVENT is 1 and this broadcast turns the previous
                // CONNECTED state into DISCONNECTED.
                if(mGeoPreference.get("PREF_LATESTEVENT", -1) == 1) {
                    if(prestate == NetworkInfo.DetailedState.CONNECTED
                            && currentState == NetworkInfo.DetailedState.DISCONNECTED) {
                        // add a plus count once wifi stayed connected for PLUS_SCORE_HOUR hours
                        Calendar cal = Calendar.getInstance();
                        // A missing key gives 0, so the duration becomes the full epoch time and
                        // passes the threshold.
                        long beginTime = Long.parseLong(mGeoPreference.get("LATEST_CONNECTED_TIME", "0"));
                        long currentTime = cal.getTimeInMillis();
                        dbManager.insert("WiFi Disconnected, Connecting duration : " + (currentTime - beginTime) / 1000);

                        // Example: connected 5 hours gives 18000 s, at least 14400, so it counts;
                        // 3 hours gives 10800 s and does not.
                        if((currentTime - beginTime) / 1000 >= PLUS_SCORE_HOUR * 3600) {
                            // Once DID_PLUS_COUNT_FOR_HOME is true, later long connections add
                            // nothing; this class only ever sets it to true. The increment goes to
                            // the geofence id in PREF_LATESTEVENT_GEOFENCE_ID.
                            if(!mGeoPreference.get("DID_PLUS_COUNT_FOR_HOME", false)) {
                                int index = mGeoPreference.get("PREF_LATESTEVENT_GEOFENCE_ID", -1);
                                int countTo = mGeoPreference.getWifiStatusChangeCount(index) + 1;
                                mGeoPreference.putWifiStatusChangeCount(index, countTo);
                                mGeoPreference.put("DID_PLUS_COUNT_FOR_HOME", true);
                                dbManager.insert("Wifi status Change Count " + mGeoPreference.getWifiStatusChangeCount(index));
                            }
                        }
                    }
                }

                // Must follow the check above so the next broadcast compares against this one.
                prestate = currentState;
            }else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){ // checkes wifi state(on,off..)
                Log.v(TAG, "wifistate" + mWifiManager.getWifiState());
                // Reads the current state from WifiManager rather than from the broadcast extra.
                if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED || mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING){
                    latestStatus = mGeoPreference.get("PREF_LATESTEVENT", -1);
                    int index = mGeoPreference.get("PREF_GEO_EXIT_START_GEO_ID", -1); // index as geofence id
                    Log.v(TAG, "WiFi turned off, isEnter : " + latestStatus);
                    dbManager.insert("WiFi turned off, isEnter : " + latestStatus);

                    // index comes from the same key read just above, so the bracketed clause holds
                    // unless that preference changes between the reads; the branch then follows
                    // latestStatus != 0, and -1 does nothing inside.
                    if(latestStatus != 0 && (!(latestStatus == 1 && index != mGeoPreference.get("PREF_GEO_EXIT_START_GEO_ID", -1)))) {
                        if(latestStatus == 1) {
                            Calendar cal = Calendar.getInstance();
                            long currentTime = cal.getTimeInMillis();
                            String startTime = currentTime + "";
                            mGeoPreference.put("PREF_WIFI_OFF_START_TIME", startTime);
                            Log.v("GEOMonitoringtime", "WIFI OFF, startTime: " + startTime);
                            dbManager.insert("WIFI OFF, startTime: " + startTime);
                        }
                    }else {
                        // Reached with latestStatus 0: measures the seconds since
                        // PREF_GEO_EXIT_START_TIME.
                        Calendar cal = Calendar.getInstance();
                        long beginTime = Long.parseLong(mGeoPreference.get("PREF_GEO_EXIT_START_TIME", "0"));
                        long currentTime = cal.getTimeInMillis();
                        String endTime = currentTime + "";

                        Log.v("GEOMonitoringtime", "WIFI OFF, endTime: "
                                + endTime + ", diff : " + ((currentTime - beginTime) / 1000));
                        dbManager.insert("WIFI OFF, endTime: "
                                + endTime + ", diff : " + ((currentTime - beginTime) / 1000));

                        // Counts once per geofence when the id is valid, Wi-Fi went off within
                        // 1200 s (20 minutes) of the exit, and the slot's off-pattern flag is
                        // still false. Example: off 600 s after exit counts and sets the flag;
                        // 1500 s does not.
                        if (index > -1 && ((currentTime - beginTime) / 1000 < 1200) && !mGeoPreference.didOffPatternCount(index)) {
                            int countTo = mGeoPreference.getWifiOffGeoExitCount(index);
                            countTo = countTo + 1;

                            mGeoPreference.putWifiOffGeoExitCount(index, countTo);

                            Log.v(TAG, "WifiOffGeoExitCount : " + mGeoPreference.getWifiOffGeoExitCount(index));
                            dbManager.insert("WifiOffGeoExitCount : " + mGeoPreference.getWifiOffGeoExitCount(index));
                            mGeoPreference.putDidOffPatternCount(index, true);
                        }
                    }
                }
            }else if("com.belrorel.app.autowifi.CREATE_GEOFENCE_TIMER_END".equals(action)){
                // Compares the raw getSSID string, quotes included, against startSsid from when
                // the alarm was set.
                WifiInfo info = mWifiManager.getConnectionInfo();
                latestStatus = mGeoPreference.get("PREF_LATESTEVENT", -1);
                // Below 1 means -1 or 0 here.
                if(info.getSSID().equals( startSsid )&&1>latestStatus) {
                    addGeofenceBuilder();
                    dbManager.insert("ADD GEOFENCE");
                }
            }
        }
    };

    /**
     * Flags the current network when its SSID matches a fixed list of names, and such networks
     * never start createGeofence. Four names match by substring and one exactly, with quotes,
     * because getSSID wraps decodable names in double quotes.
     */
    private boolean isVendorAP() {
        boolean isVendorAP = false;

        WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info.getSSID();

        if (ssid.contains("T wifi zone") || ssid.contains("T wifi zone_secure")
                || ssid.equals("\"ollehWiFi\"") || ssid.contains("olleh GiGA WiFi")
                || ssid.contains("U+zone")) {
            isVendorAP = true;
            dbManager.insert("isVendorAP : " + isVendorAP + " " + connectedSSID);
        }

        return isVendorAP;
    }
}
