/*
 * Reacts to location-provider changes by starting or stopping GeoManagerService, but only once the
 * "FIRSTUSE" preference is true. When GPS is on, the service is started and the GPS-request
 * notification (id 991119) is cleared. When GPS is off, the service is stopped and that
 * notification is posted so the user can open location settings.
 */
package com.belrorel.app.autowifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

public class GpsLocationReceiver extends BroadcastReceiver {

	private GeoPreference mGeoPreference;
	
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
			LocationManager mLM = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Intent mIntent = new Intent(context, GeoManagerService.class);
			
			mGeoPreference = new GeoPreference(context);
			// The flag defaults to false when unset, so nothing here runs until it has been
			// written as true.
			boolean isFirstUse = mGeoPreference.get("FIRSTUSE", false);
			
				if(isFirstUse) {
				if(mLM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// The same explicit intent is used to start and to stop the service, so both
					// branches target one service.
					context.startService(mIntent);
					
					// Gets an instance of the NotificationManager service
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels the GPS request notification.
					mNotificationManager.cancel(991119);
				} else {
					// Stopping before posting the request means geofence handling stays off until
					// GPS returns and this receiver fires again.
					context.stopService(mIntent);
					
					requestGpsOnNoti(context);
				}
			}
		}
	}
	
	private void requestGpsOnNoti(Context context) {
		String notiText = "AutoWifi 기능을 사용하기 위해선 GPS를 On 하여주세요.";
		String notiTextPre = "AutoWifi 기능을 사용하기 위해선 GPS를 On 하여주세요.";
		
		// cancel light geo fence noti
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 987654123 is the id the geofence service posts its pattern notification under, so that
        // notification is removed while GPS is off.
        mNotificationManager.cancel(987654123);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setContentTitle("Auto Wifi")
		.setSmallIcon(R.drawable.ic_autowifi)
		.setContentText(notiText)
        .setVibrate(new long[0]);
		
		  NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle();
		  bigstyle.setBigContentTitle("Auto Wifi");
		  bigstyle.bigText(notiTextPre);

		  builder.setStyle(bigstyle);
		  
		  Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 

		  // Tapping the notification opens the system location-source settings screen.
		  PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		   
		  // Set the pending intent for when someone clicks the notification
		  Notification noti = builder.build();
		noti.contentIntent = contentIntent;

		 
		// Builds the notification and issues it.
		mNotificationManager.notify(991119, noti);
	}
}
