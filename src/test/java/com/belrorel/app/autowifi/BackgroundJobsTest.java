package com.belrorel.app.autowifi;

import static com.belrorel.app.autowifi.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.NetworkInfo.DetailedState;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 7 to 10: learning places, geofence transitions, the GPS switch and the user log. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Notification ids as the tests observe them: the auto-Wi-Fi notice, the notice that Wi-Fi was
     * switched automatically, and the prompt whose content intent opens the location settings.
     */
    private static final int AUTO_WIFI_NOTICE = 987654123, WIFI_NOTICE = 963852741, GPS_PROMPT = 991119;

    /** Stands in for the geocoding server that a phone asks for street names. */
    @Implements(Geocoder.class)
    public static class GeocodingServer {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Sejong-daero");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        // Runnable::run executes every AsyncTask on the calling thread, so its work is done before
        // the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** GeoManagerService started on a Wi-Fi connection; its client connects on the main looper. */
    private static ServiceController<GeoManagerService> startLearning(Intent intent) {
        // Only onCreate runs here. The CONNECTED broadcast that follows delivers the connection
        // info set earlier by onWifi to any receiver that is now registered.
        ServiceController<GeoManagerService> service = Robolectric.buildService(GeoManagerService.class, intent).create();
        broadcastNetwork(DetailedState.CONNECTED);
        return service;
    }

    private static void fireAlarm() {
        // Throws if no alarm is scheduled. The idle step runs whatever the alarm's intent posted
        // to the main looper.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
    }

    /** Goes to the place and away again, each transition handled by the transitions service. */
    private static void visit(double[] place) {
        // One enter and one exit per visit, so every counter that the transition service bumps per
        // event rises by one per visit.
        moveTo(place);
        runTransitions();
        moveTo(AWAY);
        runTransitions();
    }

    @Test
    public void learnsAPlaceWhereWifiStaysConnectedAndMonitorsIt() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The permission and the enabled network provider let the consent screen accept both
        // clicks: the first ticks every agreement, the second starts the service.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EulaActivity consent = Robolectric.buildActivity(EulaActivity.class).setup().get();
        consent.findViewById(R.id.eula_start_service).performClick();
        consent.findViewById(R.id.eula_start_service).performClick();
        // This is the intent that consent started; startLearning builds the service with it.
        Intent started = shadowOf(app()).getNextStartedService();

        moveTo(HOME);
        onWifi("home");
        startLearning(started);
        // Nothing is saved before the alarm fires: learning waits for the delay.
        assertEquals(0, prefs().get("GEOFENCE_COUNT", 0));
        fireAlarm();

        GeoPreference prefs = prefs();
        assertEquals(1, prefs.get("GEOFENCE_COUNT", 0));
        // The stored SSID carries quotes, while onWifi was given the bare name.
        assertEquals("\"home\"", prefs.getSsid(0));
        assertEquals("00:11:22:33:44:55", prefs.getBssid(0));
        assertEquals(HOME[0], prefs.getLatitude(0), 1e-9);
        assertEquals(HOME[1], prefs.getLongitude(0), 1e-9);
        assertTrue(prefs.getWifiStatus(0));
        // With no geocoder shadow active, the address stays "Unknown".
        assertEquals("Unknown", prefs.getAddress(0));

        moveTo(AWAY);
        moveTo(HOME);
        Intent transition = shadowOf(app()).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), transition.getComponent().getClassName());
        GeofencingEvent event = GeofencingEvent.fromIntent(transition);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        assertEquals("0", event.getTriggeringGeofences().get(0).getRequestId());
    }

    @Test
    public void learningSkipsHotspotsAndChangedNetworksAndAddsTheNextSlot() {
        moveTo(HOME);
        // Connecting to these SSIDs, and then to the second one, schedules no alarm: such networks
        // are skipped.
        onWifi("T wifi zone");
        startLearning(null);
        onWifi("ollehWiFi");
        broadcastNetwork(DetailedState.CONNECTED);
        assertNull(alarms().peekNextScheduledAlarm());

        onWifi("home");
        broadcastNetwork(DetailedState.CONNECTED);
        // The alarm was scheduled for "home", but when it fires Wi-Fi reports another network, so
        // no slot is saved.
        onWifi("neighbour");
        fireAlarm();
        assertEquals(0, prefs().get("GEOFENCE_COUNT", 0));

        // Slot 0 is taken, so the newly learned place goes to slot 1 and the count becomes 2.
        savePlace(0, "\"office\"", AWAY, 0, false);
        onWifi("home");
        ServiceController<GeoManagerService> service = startLearning(null);
        fireAlarm();
        assertEquals(2, prefs().get("GEOFENCE_COUNT", 0));
        assertEquals("\"home\"", prefs().getSsid(1));
        int gpsListeners = shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        // Destroying keeps the saved slots and removes exactly one GPS listener.
        service.destroy();
        assertEquals(2, prefs().get("GEOFENCE_COUNT", 0));
        assertEquals(gpsListeners - 1, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    @Config(shadows = GeocodingServer.class)
    public void aSavedPlaceAfterAnEnterIsMonitoredAgainAndFilledIn() {
        // Slot 0 sits at HOME with a wrong SSID and "Unknown" address, and the last event was an
        // enter (1). Reconnecting from AWAY re-registers that slot as the only geofence instead of
        // learning: no alarm, the SSID is rewritten and the address is filled from the geocoder
        // shadow.
        savePlace(0, "wrongSsid", HOME, 0, false);
        prefs().putAddress(0, "Unknown");
        prefs().put("PREF_LATESTEVENT", 1);
        moveTo(AWAY);
        onWifi("home");
        ServiceController<GeoManagerService> service = startLearning(null);
        broadcastNetwork(DetailedState.CONNECTED);
        assertEquals(1, service.get().mGeofences.size());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals("Sejong-daero", prefs().getAddress(0));
        assertEquals("\"home\"", prefs().getSsid(0));

        moveTo(HOME);
        runTransitions();
        // Entering HOME records slot 0 as the geofence of the latest event.
        assertEquals(0, prefs().get("PREF_LATESTEVENT_GEOFENCE_ID", -1));
    }

    @Test
    public void wifiTurnedOffAfterAnEnterOrAnExitAndTheFourHourPlusCount() {
        savePlace(0, "\"home\"", HOME, 1, true);
        onWifi("home");
        startLearning(null);
        // After an enter, turning Wi-Fi off stores the current time in PREF_WIFI_OFF_START_TIME;
        // the check allows one minute.
        prefs().put("PREF_LATESTEVENT", 1);
        wifiEnabled(false);
        long offTime = Long.parseLong(prefs().get("PREF_WIFI_OFF_START_TIME", "0"));
        assertTrue(System.currentTimeMillis() - offTime < 60000);

        // After an exit with Wi-Fi on, turning it off within 20 minutes counts once.
        prefs().put("PREF_LATESTEVENT", 0);
        prefs().put("PREF_GEO_EXIT_START_GEO_ID", 0);
        // 600000 ms is ten minutes before the exit, within the 20-minute window. Two off-switches
        // in a row count only once, because the first one sets the per-slot did-off flag.
        prefs().put("PREF_GEO_EXIT_START_TIME", String.valueOf(System.currentTimeMillis() - 600000));
        wifiEnabled(true);
        wifiEnabled(false);
        wifiEnabled(true);
        wifiEnabled(false);
        assertEquals(1, prefs().getWifiOffGeoExitCount(0));
        prefs().putDidOffPatternCount(0, false);
        // With the flag cleared, an exit 1800000 ms (30 minutes) ago is outside the window, so the
        // count stays at 1.
        prefs().put("PREF_GEO_EXIT_START_TIME", String.valueOf(System.currentTimeMillis() - 1800000));
        wifiEnabled(false);
        assertEquals(1, prefs().getWifiOffGeoExitCount(0));

        // Disconnecting after four hours connected inside the place adds the plus count once;
        // a repeated disconnected broadcast is no new disconnect.
        prefs().put("PREF_LATESTEVENT", 1);
        prefs().put("PREF_LATESTEVENT_GEOFENCE_ID", 0);
        // 5 * 3600 * 1000 = 18,000,000 ms, five hours connected, which is past the four-hour mark.
        prefs().put("LATEST_CONNECTED_TIME", String.valueOf(System.currentTimeMillis() - 5 * 3600 * 1000L));
        broadcastNetwork(DetailedState.DISCONNECTED);
        assertEquals(1, prefs().getWifiStatusChangeCount(0));
        prefs().put("DID_PLUS_COUNT_FOR_HOME", false);
        // Even with DID_PLUS_COUNT_FOR_HOME cleared, a second DISCONNECTED adds nothing, since the
        // state did not change.
        broadcastNetwork(DetailedState.DISCONNECTED);
        assertEquals(1, prefs().getWifiStatusChangeCount(0));
        broadcastNetwork(DetailedState.CONNECTED);
        // A connect followed at once by a disconnect also adds nothing.
        broadcastNetwork(DetailedState.DISCONNECTED);
        assertEquals(1, prefs().getWifiStatusChangeCount(0));
    }

    @Test
    public void enoughVisitsTurnThePatternOnAndWifiOnAtALaterArrival() {
        savePlace(0, "\"home\"", HOME, 0, false);
        moveTo(AWAY);
        onWifi("street");
        startLearning(null);
        for (int i = 0; i < 5; i++) {
            visit(HOME);
        }
        // Five visits bring both counters to 5, yet no notice is shown until the next arrival.
        assertEquals(5, prefs().getWifiStatusChangeCount(0));
        assertEquals(5, prefs().getGeoEventChangeCount(0));
        assertNull(notificationText(AUTO_WIFI_NOTICE));

        moveTo(HOME);
        runTransitions();
        // The sixth entry switches the pattern on, sets on-use to 1, stores survey answer 1 and
        // posts the notice naming the slot's address.
        assertTrue(prefs().getIsPattern(0));
        assertEquals(1, prefs().getPatternOnUse(0));
        assertEquals(1, prefs().get("PREF_SURVEY_ANSWER", 0));
        assertEquals("Auto Wi-Fi is enabled at Street 0.", notificationText(AUTO_WIFI_NOTICE));
        moveTo(AWAY);
        runTransitions();
        // Leaving cancels the auto-Wi-Fi notice.
        assertNull(notificationText(AUTO_WIFI_NOTICE));

        wifiEnabled(false);
        moveTo(HOME);
        runTransitions();
        // With the pattern on and Wi-Fi off, arriving turns Wi-Fi on and posts the switch notice
        // with the address.
        assertTrue(wifi().isWifiEnabled());
        assertEquals("Wi-Fi was turned on automatically (Street 0)", notificationText(WIFI_NOTICE));
        assertNull(notificationText(AUTO_WIFI_NOTICE));
    }

    @Test
    public void exitsCountTurnWifiOffAndSwitchTheOffPatternOn() {
        // Slot 0 has the on-pattern active, answer 1 and the off-pattern in use; a bare notice is
        // posted so the exit can be seen to cancel it.
        savePlace(0, "\"home\"", HOME, 1, true);
        prefs().put("PREF_SURVEY_ANSWER", 1);
        prefs().putPatternOffUse(0, true);
        moveTo(HOME);
        onWifi("street");
        startLearning(null);
        moveTo(HOME);
        runTransitions();
        notifications().notify(AUTO_WIFI_NOTICE, new Notification());

        moveTo(AWAY);
        runTransitions();
        assertNull(notificationText(AUTO_WIFI_NOTICE));
        assertEquals(1, prefs().getGeoEventChangeCount(0));
        assertEquals(0, prefs().get("PREF_LATESTEVENT", -1));
        assertEquals(0, prefs().get("PREF_GEO_EXIT_START_GEO_ID", -1));
        assertTrue(System.currentTimeMillis() - Long.parseLong(prefs().get("PREF_GEO_EXIT_START_TIME", "0")) < 60000);
        // The exit stores the event, the slot and the exit time, and turns Wi-Fi off with its
        // notice.
        assertFalse(wifi().isWifiEnabled());
        assertEquals("Wi-Fi was turned off automatically.", notificationText(WIFI_NOTICE));

        // Exits with Wi-Fi turned off less than 20 minutes before are counted; at 4 the off-pattern is on.
        prefs().putPatternOffUse(0, false);
        prefs().putWifiOffGeoExitCount(0, 2);
        // The off count starts at 2. Wi-Fi turned off 30 minutes before the exit does not count,
        // 10 minutes before does (3), and the next such exit reaches 4, which switches the
        // off-pattern on and puts it in use.
        prefs().put("PREF_WIFI_OFF_START_TIME", String.valueOf(System.currentTimeMillis() - 1800000));
        visit(HOME);
        assertEquals(2, prefs().getWifiOffGeoExitCount(0));
        assertFalse(prefs().getIsPatternOff(0));
        prefs().put("PREF_WIFI_OFF_START_TIME", String.valueOf(System.currentTimeMillis() - 600000));
        visit(HOME);
        assertEquals(3, prefs().getWifiOffGeoExitCount(0));
        assertFalse(prefs().getIsPatternOff(0));
        visit(HOME);
        assertTrue(prefs().getIsPatternOff(0));
        assertTrue(prefs().getPatternOffUse(0));
    }

    @Test
    public void deletedResetAndStillConnectedPlacesAreIgnoredAndTheFirstIdWins() {
        double[] deleted = {37.0, 127.0}, reset = {36.0, 127.0}, cafe = {35.0, 127.0};
        for (int i = 0; i <= 10; i++) {
            // Slots 0 to 10 first get a far-away place, so the count is 11, and then some are
            // overwritten: slot 0 is deleted (on-use 3), slot 1 is reset, slot 2 is the cafe, and
            // slots 9 and 10 both lie at HOME.
            savePlace(i, "\"far\"", new double[]{10, 10}, 0, false);
        }
        savePlace(0, "\"old\"", deleted, 3, true);
        savePlace(1, "\"moved\"", reset, 1, true);
        prefs().putResetId(1, true);
        savePlace(2, "\"cafe\"", cafe, 1, true);
        savePlace(9, "\"nine\"", HOME, 0, false);
        savePlace(10, "\"ten\"", HOME, 0, false);
        moveTo(AWAY);
        onWifi("cafe");
        startLearning(null);

        visit(deleted);
        visit(reset);
        moveTo(HOME);
        runTransitions();
        assertEquals(0, prefs().getWifiStatusChangeCount(0) + prefs().getGeoEventChangeCount(0));
        assertEquals(0, prefs().getWifiStatusChangeCount(1) + prefs().getGeoEventChangeCount(1));
        assertEquals(0, prefs().getWifiStatusChangeCount(9));
        // Visits to the deleted and the reset place count nothing; at HOME, where two slots
        // overlap, slot 10's count rises and slot 9's stays at 0.
        assertEquals(1, prefs().getWifiStatusChangeCount(10));

        // Leaving the cafe while its Wi-Fi still answers is a GPS error: nothing is counted.
        visit(cafe);
        // Wi-Fi still reports the cafe, so the exit is ignored: no count, and the latest event
        // stays an enter at slot 2.
        assertEquals(0, prefs().getGeoEventChangeCount(2));
        assertEquals(2, prefs().get("PREF_LATESTEVENT_GEOFENCE_ID", -1));
        assertEquals(1, prefs().get("PREF_LATESTEVENT", -1));
    }

    @Test
    public void gpsSwitchStartsAndStopsLearningWithItsPrompt() {
        // With FIRSTUSE set, turning GPS off stops the service, cancels the auto notice and posts
        // the prompt that opens the location settings.
        prefs().put("FIRSTUSE", true);
        notifications().notify(AUTO_WIFI_NOTICE, new Notification());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(GeoManagerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertNotNull(notificationText(GPS_PROMPT));
        assertNull(notificationText(AUTO_WIFI_NOTICE));
        Notification prompt = shadowOf(notifications()).getNotification(GPS_PROMPT);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(prompt.contentIntent).getSavedIntent().getAction());

        // Turning GPS back on restarts the service and removes the prompt.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertEquals(GeoManagerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNull(notificationText(GPS_PROMPT));

        prefs().put("FIRSTUSE", false);
        // Without FIRSTUSE, the GPS switch neither stops the service nor prompts.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertNull(shadowOf(app()).getNextStoppedService());
        assertNull(notificationText(GPS_PROMPT));
    }

    @Test
    public void theUserLogKeepsTheLinesOfEveryPartInOrder() {
        onWifi("home");
        startLearning(null).destroy();
        // A fresh helper instance on the same file sees the service's lines, because each call
        // closes the database it opened.
        new UserLogDatabaseManager(app(), "log.db", null, 1).insert("My answer is 2");
        String log = new UserLogDatabaseManager(app(), "log.db", null, 1).getData();
        int created = log.indexOf("GeoManagerService onCreate"), destroyed = log.indexOf("GeoManagerService onDestroy");
        // The lifecycle lines of the service come before the inserted line, and the log ends with
        // that line.
        assertTrue(created >= 0 && created < destroyed && destroyed < log.indexOf("My answer is 2"));
        assertTrue(log.endsWith("My answer is 2\n"));
    }
}
