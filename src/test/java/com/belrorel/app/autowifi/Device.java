/*
 * Static helpers that every test uses to drive the single Robolectric application. Because all of
 * them share that application, the location, Wi-Fi info and preferences set by one call are what
 * the next call sees. Helpers that send something idle the main looper afterwards, so handlers
 * have run before the caller asserts. nextScreen and runTransitions consume the queues of started
 * intents, so each intent is returned only once.
 */
package com.belrorel.app.autowifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device that the tests drive: location, Wi-Fi, the app's screens and started services. */
final class Device {
    static final double[] HOME = {37.5665, 126.9780};
    static final double[] AWAY = {37.6000, 127.1000};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static GeoPreference prefs() {
        // A new object on every call; the tests show values written through one instance are read
        // through the next.
        return new GeoPreference(app());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static void moveTo(double[] place) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        location.setTime(System.currentTimeMillis());
        // The main looper is idled after the fix so that listeners reacting to it have run.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /** Wi-Fi reports this network; the receiver hears of it when the state is broadcast. */
    static void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Every network shares this BSSID, so only the SSID tells networks apart.
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi()).setConnectionInfo(info);
    }

    static void broadcastNetwork(NetworkInfo.DetailedState state) {
        // Type 1 is the Wi-Fi connection type; every state other than CONNECTED maps to the coarse
        // DISCONNECTED state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    static void wifiEnabled(boolean on) {
        wifi().setWifiEnabled(on);
        // The broadcast carries no extras, so receivers must read the state from WifiManager
        // itself.
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
    }

    static void savePlace(int slot, String ssid, double[] place, int onUse, boolean isPattern) {
        GeoPreference prefs = prefs();
        prefs.putSsid(slot, ssid);
        prefs.putAddress(slot, "Street " + slot);
        prefs.putLatitude(slot, place[0]);
        prefs.putLongitude(slot, place[1]);
        prefs.putPatternOnUse(slot, onUse);
        prefs.putIsPattern(slot, isPattern);
        // The count only grows: saving slot 1 when 4 are stored leaves 4, while saving slot 3 into
        // empty preferences makes it 4 and leaves slots 0 to 2 unset.
        prefs.put("GEOFENCE_COUNT", Math.max(slot + 1, prefs.get("GEOFENCE_COUNT", 0)));
    }

    /** The next of the app's own screens that was started (a permission request is not one). */
    static Intent nextScreen() {
        Intent next;
        // The loop body is empty on purpose: permission-request intents are dropped until another
        // intent, or null, comes out of the queue.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an intent carrying only an action, such as a settings
        // screen, has no component and throws here.
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs each transition that the geofencing stand-in sent, as the IntentService does. */
    static void runTransitions() {
        Intent started;
        // Drains the whole started-service queue, so other started services are discarded and
        // later getNextStartedService calls will not see them.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName())) {
                // The controller only creates the service, so onHandleIntent is called directly
                // and finishes before this returns.
                Robolectric.buildService(GeofenceTransitionsIntentService.class, started).create().get().onHandleIntent(started);
            }
        }
    }

    static String notificationText(int id) {
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Returns null when nothing with this id is posted; a notification without EXTRA_TEXT
        // throws here.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertShown(boolean shown, View view) {
        assertEquals(shown ? View.VISIBLE : View.GONE, view.getVisibility());
    }
}
