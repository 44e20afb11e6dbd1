package com.belrorel.app.autowifi;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.text.Collator;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listener for geofence transition changes.
 * <p>
 * Receives geofence transition events from Location Services in the form of an
 * Intent containing the transition type and geofence id(s) that triggered the
 * transition. Updates the per-geofence Wi-Fi pattern counts and may turn Wi-Fi
 * on or off automatically.
 */

public class GeofenceTransitionsIntentService extends IntentService 
{

	/**
	 * Minimum stored count an enter event must see before the on-pattern acts. A geofence's fifth
	 * counted enter stores 5, so the pattern first acts on the next enter, which reads 5 >= 5.
	 */
	static public int GEO_NOTIFICATION_THRESHOLD = 5;
	/**
	 * Minimum number of exits with Wi-Fi off, each within 20 minutes of Wi-Fi being turned off,
	 * before the off-pattern is switched on.
	 */
	static public int GEO_NOTIFICATION_OFF_THRESHOLD = 4;
	private GeoPreference mGeoPreference;
    private UserLogDatabaseManager dbManager;
	private int index;
	private final String TAG = "GeoIntentService";
	private final String ACTION_ANSWER_YES = "com.belrorel.app.autowifi.ANSWER_YES";
	private final String ACTION_ANSWER_NO = "com.belrorel.app.autowifi.ANSWER_NO";
	
	/**
	 * Sets an identifier for the service
	 */
	public GeofenceTransitionsIntentService() 
	{
		super("GeofenceTransitionsIntentService");
		Log.v(TAG, "GeofenceTransitionsIntentService Constructor." );
	}

	/**
	 * Handles incoming intents
	 * 
	 * @param intent
	 *            The Intent sent by Location Services. This Intent is provided
	 *            to Location Services (inside a PendingIntent) when you call
	 *            addGeofences()
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		mGeoPreference = new GeoPreference(this);
        dbManager = new UserLogDatabaseManager(getApplicationContext(), "log.db", null, 1);  
        // Only handle valid events without errors
        if (intent != null && !geofencingEvent.hasError()) 
        {
            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            
             
            // if transition is a geofence transition, updates the wi-fi status count that enter/exit geofences
            index = Integer.parseInt(getTriggeringGeofences(intent));

            // A value of -1 means every triggering geofence was marked reset, so no count or Wi-Fi
            // state changes. Request ids must be decimal integers, or parseInt throws.
            if (index >= 0) 
            {
	            int count = mGeoPreference.getWifiStatusChangeCount(index);
				Log.v(TAG, "GEO evnet count : " + count);
	            
	            //Auto Wifi
	            WifiManager mWifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE); 
	            switch (geofenceTransition) 
	            {

					// When transition type is entering geofence
					case Geofence.GEOFENCE_TRANSITION_ENTER:
						Log.v(TAG, "Geofence Entered " + getTriggeringGeofences(intent));
						dbManager.insert("Entered "+ getTriggeringGeofences(intent)+" "+mGeoPreference.getAddress(index)+" "+mWifiManager.isWifiEnabled()+" " + mGeoPreference.getSsid(index));
						// A pattern-on-use value of 3 excludes this geofence from all enter
						// handling. The exit branch applies the same rule.
						if(mGeoPreference.getPatternOnUse(index) != 3){
							// 1. Patter On
							// check survey result, pattern and surveyanswer to notify, update, or light notify 
							//count could be more than GEO_NOTIFICATION_THRESHOLD
							if(count >= GEO_NOTIFICATION_THRESHOLD ){
								// Wi-Fi is turned on only when the on-pattern is in use (1) and
								// flagged. DID_AUTO_WIFI_TURN_ON limits this to once per visit,
								// and the exit branch clears it.
								if(mGeoPreference.getPatternOnUse(index) == 1 && mGeoPreference.getIsPattern(index)) {  //survey answer yes
									Log.v(TAG, "Patter is true && survey answer yes");
									if(!mWifiManager.isWifiEnabled() && !mGeoPreference.get("DID_AUTO_WIFI_TURN_ON", false))
									{
										mWifiManager.setWifiEnabled(true);
										dbManager.insert("Turnning on Wi-Fi automatically.");

										String mString = getResources().getString(R.string.wifi_turn_on_noti) + " (" + mGeoPreference.getAddress(index) + ")";
										sendNotification(this, mString, "Auto Wi-Fi");
									}
									// The flag is set even when Wi-Fi was already on. Another
									// enter before the next exit then does not turn Wi-Fi back on.
									mGeoPreference.put("DID_AUTO_WIFI_TURN_ON", true);
								}			
									mGeoPreference.putIsPattern(index, true);
									// The notification is offered only while the pattern is unused
									// (0) and the survey answer is not 2. startNotification sets
									// both values, so it fires once.
									if(mGeoPreference.get("PREF_SURVEY_ANSWER", 0) != 2 && mGeoPreference.getPatternOnUse(index) ==0 ){
										// remember the latest pattern id
										mGeoPreference.put("PREF_LATEST_PATTERN_ADDED", index);
										startNotification();		
								}
							} else{
									mGeoPreference.putIsPattern(index, false);									
								}
							int latestStatus = mGeoPreference.get("PREF_LATESTEVENT", -1);
							//update latest geofenceenter event to be true and its id to reflect the latest event
							// 2. Latest status : 0 -> 1 : count++;
							if((1 > latestStatus )) {
								count++;
							}
							mGeoPreference.putWifiStatusChangeCount(index, count);
							mGeoPreference.put("PREF_LATESTEVENT", 1);
							mGeoPreference.put("PREF_LATESTEVENT_GEOFENCE_ID", index);
						}
						break;
					case Geofence.GEOFENCE_TRANSITION_EXIT:
						// When the exit of the region indicates (potentially) the end of a confirmed pattern
						Log.v(TAG, "Geofence Exited " + getTriggeringGeofences(intent) + "wifiState: " +  mWifiManager.getWifiState());
						dbManager.insert("Exit "+getTriggeringGeofences(intent) + " "+mGeoPreference.getAddress(index)+" "+mWifiManager.isWifiEnabled()+" " + mGeoPreference.getSsid(index));


						if(mGeoPreference.getPatternOnUse(index) != 3){
							Log.v(TAG, "PING TEST : " + mWifiManager.pingSupplicant());

							// This can occur due to GPS error
							if(mWifiManager.isWifiEnabled() && mWifiManager.pingSupplicant() && mGeoPreference.getSsid(index).equals(mWifiManager.getConnectionInfo().getSSID())){
								// problem occured. this is incorrect, just ignore.
								dbManager.insert("GPS error! Exit event is occured but Wi-Fi is still connected.");
								Log.v(TAG, "GPS error! Exit event is occured but Wi-Fi is still connected.");
								// Returning here skips the exit counting and leaves the per-visit
								// flags set. The next enter is then treated as part of the same
								// visit.
								return;
							}
								
							// remove noti when exit
							if(mGeoPreference.get("PREF_LATESTEVENT_GEOFENCE_ID", -1) == index)
							{
									// The notification is cancelled only if this geofence produced
									// the latest event. The id must match notiId in
									// startNotification.
									NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									mNotificationManager.cancel(987654123);
							}
							// 3. Latest status : 1 -> 0
							mGeoPreference.put("PREF_LATESTEVENT", 0);
							mGeoPreference.put("PREF_LATESTEVENT_GEOFENCE_ID", index);
							mGeoPreference.put("PREF_LATEST_EXIT_GEOFENCE_ID", index);
							int exitCount = mGeoPreference.getGeoEventChangeCount(index);
							exitCount ++;
							mGeoPreference.putGeoEventChangeCount(index, exitCount);
				
							// 4. Wi-Fi not enabled: count exits that happen within 20 minutes after Wi-Fi was turned off
							if(mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
								Calendar endTimeCalendar = Calendar.getInstance();
								long endTime = endTimeCalendar.getTimeInMillis();
								// The value is epoch milliseconds stored as text. The default "0"
								// makes the difference far above 1200 s, so nothing is counted.
								// Example: off at 1,000,000 ms and exit at 1,600,000 ms gives 600
								// s < 1200, so the exit is counted.
								long startMill = Long.parseLong(mGeoPreference.get("PREF_WIFI_OFF_START_TIME","0"));
								String endTimeString = endTime + "";
								Log.v("GeoIntentServicetime","EXIT, endTime: " + endTimeString + ", diff : " + (endTime - startMill) / 1000);
								dbManager.insert("EXIT, endTime: " + endTimeString + ", diff : " + (endTime - startMill) / 1000);
								if( ((endTime - startMill) / 1000) < 20 * 60){	
									
									//increase notified count
									int offCount = mGeoPreference.getWifiOffGeoExitCount(index) + 1;
									mGeoPreference.putWifiOffGeoExitCount(index, offCount);

									Log.v(TAG, "WifiOffGeoExitCount : " + mGeoPreference.getWifiOffGeoExitCount(index));
									dbManager.insert("WifiOffGeoExitCount : " + mGeoPreference.getWifiOffGeoExitCount(index));
								}
							}
							else{
								Calendar startTimeCalendar = Calendar.getInstance();
								long startMill = startTimeCalendar.getTimeInMillis();
								String startTime = startMill + "";
								Log.v("GeoIntentServicetime","EXIT, startTime: " + startTime);
								dbManager.insert("EXIT, startTime: " + startTime);

								//confirmed wifi enable
								mGeoPreference.put("PREF_GEO_EXIT_START_TIME", startTime);
								mGeoPreference.put("PREF_GEO_EXIT_START_GEO_ID", index);

							}
							// turn Wi-Fi off automatically if the off pattern is in use
							if(mGeoPreference.getPatternOffUse(index) && mWifiManager.isWifiEnabled())
							{ 
									// This runs after the timestamp branch above, so that branch
									// saw Wi-Fi still enabled.
									mWifiManager.setWifiEnabled(false);
							
									String mString = getResources().getString(R.string.wifi_turn_off_noti);
									sendNotification(this, mString, "Auto Wi-Fi");
									
									dbManager.insert("Turnning off Wi-Fi automatically.");
							}
							// enable the off pattern once enough exits were counted
							if(mGeoPreference.get("PREF_SURVEY_ANSWER", 0) == 1 && mGeoPreference.getPatternOnUse(index) == 1) 
							{
								// Both off flags are set together and only after the survey answer
								// 1 and on-pattern use 1.
								if( mGeoPreference.getWifiOffGeoExitCount(index) >= GEO_NOTIFICATION_OFF_THRESHOLD){
									mGeoPreference.putIsPatternOff(index, true);
									mGeoPreference.putPatternOffUse(index, true);
								}
							}
					
							// These per-visit flags are cleared so the next enter can count and
							// turn Wi-Fi on again.
							mGeoPreference.putDidOffPatternCount(index, false);
							mGeoPreference.put("DID_PLUS_COUNT_FOR_HOME", false);
							mGeoPreference.put("DID_AUTO_WIFI_TURN_ON", false);
							
						}
						break;
	            }
				Log.v(TAG, "WiFi Status Change Count " + count);
				dbManager.insert("WiFi Status Change Count " + count);
			}
        }
    }
	
	// marks the pattern as in use and posts the auto Wi-Fi notification
	private void startNotification() {
		dbManager.insert("startNotification() #"+ index);

		// Both values are written before posting, which makes the caller's condition false on
		// later enters.
		mGeoPreference.put("PREF_SURVEY_ANSWER", 1);
		mGeoPreference.putPatternOnUse(index,1);
		
		// This id is also cancelled on exit and by GpsLocationReceiver when GPS is turned off.
		int notiId = 987654123;
		String notiTextPre = getResources().getString(R.string.notification_autowifi_enabled_pre);
		String notiTextPost = getResources().getString(R.string.notification_autowifi_enabled_post);
		String mString = notiTextPre + " " + mGeoPreference.getAddress(index) + notiTextPost;
		
		
		Context mContext = getApplicationContext();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent mIntent = new Intent();
		mIntent.setClassName("com.belrorel.app.autowifi", "com.belrorel.app.autowifi.MainActivity");
		
		Notification.Builder mBuilder = new Notification.Builder(mContext);
		mBuilder
			.setContentTitle("Auto Wi-Fi")
			.setContentText(mString)
			.setSmallIcon(R.drawable.ic_autowifi)
			.setContentIntent(PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT))
			.setVibrate(new long[0])
			.setPriority(Notification.PRIORITY_MAX);
		
		mNotificationManager.notify(notiId, mBuilder.build());
	}
	
	/**
	 * Posts a notification while holding a partial wake lock.
	 * 
	 */
	private void sendNotification(Context context,
			String notificationText, String notificationTitle) 
	{
		// We need a wake lock so the notification can be posted
	       PowerManager pm = (PowerManager)context.getSystemService(POWER_SERVICE);        
	       // The partial wake lock is held only across the notify call and released right after
	       // it.
	       PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
	       wl.acquire();
	    
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context) 
				.setSmallIcon(R.drawable.ic_autowifi) 
				.setContentTitle(notificationTitle)
				.setContentText(notificationText) 
				 .setDefaults(Notification.DEFAULT_LIGHTS)
				.setAutoCancel(false);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);

		// set and ID as well
		notificationManager.notify(963852741, notificationBuilder.build());
		 wl.release();
	}
	
	
	//detects whether the serivce is running.
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE keeps the running-services list from being cut short.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	
	private String getTriggeringGeofences(Intent intent)
			throws NullPointerException {

		GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);
		// sortGeo reorders this list in place.
		List<Geofence> geofences = geofenceEvent.getTriggeringGeofences();

		// sort by request id for multiple geo
		sortGeo(geofences);

		// erase items that are reset
		Log.v(TAG, "size before remove" + geofences.size());
		for (int k = 0; k < geofences.size(); k++) {
			if (mGeoPreference.getReset(Integer.parseInt(geofences.get(k)
					.getRequestId()))) {
				Log.v(TAG, "remove " + geofences.get(k).getRequestId());
				// Decrementing k after removal makes the element that shifted into slot k get
				// checked as well.
				geofences.remove(k);
				k--;
				Log.v(TAG, "size after remove" + geofences.size());
			}
		}

		// print out
		Log.v(TAG, "Triggered ids");
		for (int k = 0; k < geofences.size(); k++)
			Log.v(TAG, geofences.get(k).getRequestId());
		// With several ids remaining, only the first in collator order is handled. Example: "10"
		// sorts before "9", so geofence 10 wins.
		if (geofences.size() == 0)
			return "-1";
		else
			return geofences.get(0).getRequestId();
	}

	/**
	 * Sorts the geofences by their request id in collator (alphabetical)
	 * order.
	 */
	private void sortGeo(List<Geofence> geofencesCopy) {
		// comparator to sort triggering geofences ID
		Comparator<Geofence> myComparator = new Comparator<Geofence>() {
			// The default-locale collator compares ids as text, not as numbers.
			private Collator collator = Collator.getInstance();

			@Override
			public int compare(Geofence object1, Geofence object2) {
				return collator.compare(object1.getRequestId(),
						object2.getRequestId());
			}
		};
		Collections.sort(geofencesCopy, myComparator);
	}
}
