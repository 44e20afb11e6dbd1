/*
 * Tests the app's screens with Robolectric, using the Device helpers to seed places and
 * preferences. Consent, the main list, the detail and Manage Location dialogs, the options menu
 * and the developer option are each checked through their views and through what they store.
 * Screens opened by clicks come from nextScreen and are built with open, so one screen hands on to
 * the next the same way the app does. Checked and unchecked buttons are told apart by the drawable
 * resource their background was created from.
 */
package com.belrorel.app.autowifi;

import static com.belrorel.app.autowifi.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1 to 6: consent, main screen, detail dialog, Manage Location, the menu, Developer Option. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void locationOn(boolean on) {
        // Both providers are switched together, because consent treats GPS alone as location off.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private static EulaActivity openConsent() throws Exception {
        // Without FIRSTUSE, the main screen starts the consent screen, which is then built from
        // that intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        return open(nextScreen());
    }

    private static MainActivity openMain() {
        // With FIRSTUSE stored, the main screen stays open instead of handing on to consent.
        prefs().put("FIRSTUSE", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void consentAgreeAllThenStartBeginsLearning() throws Exception {
        locationOn(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EulaActivity consent = openConsent();
        Button start = consent.findViewById(R.id.eula_start_service);
        assertEquals("Agree All", start.getText().toString());
        // Location is on and the permission is granted, so the location button starts ticked and
        // the start button reads "Agree All".
        assertEquals(R.drawable.btn_checked, background(consent.findViewById(R.id.eula_goto_gps_setting)));

        start.performClick();
        // The first click ticks both remaining agreements and relabels the button START.
        assertEquals(R.drawable.btn_checked, background(consent.findViewById(R.id.eula_notice_collect_private_information)));
        assertEquals(R.drawable.btn_checked, background(consent.findViewById(R.id.eula_notice_survey)));
        assertEquals("START", start.getText().toString());

        start.performClick();
        // The second click stores FIRSTUSE, starts the service, shows the toast and finishes.
        assertTrue(prefs().get("FIRSTUSE", false));
        assertEquals(GeoManagerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(app().getString(R.string.start_wifi_pattern_detect_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void consentTogglesLocationAndPermissionRules() throws Exception {
        locationOn(false);
        EulaActivity consent = openConsent();
        // Opening without the permission requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(consent).getLastRequestedPermission().requestedPermissions[0]);
        Button gps = consent.findViewById(R.id.eula_goto_gps_setting);
        Button collect = consent.findViewById(R.id.eula_notice_collect_private_information);
        Button survey = consent.findViewById(R.id.eula_notice_survey);
        Button start = consent.findViewById(R.id.eula_start_service);
        assertEquals(R.drawable.btn_uncheck, background(gps));

        // Location off: both the location button and the start button open the location settings.
        gps.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextScreen().getAction());
        collect.performClick();
        survey.performClick();
        // With location off, start opens the settings even after both agreements are ticked, and
        // it keeps its label and stores nothing.
        start.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextScreen().getAction());
        assertEquals("Agree All", start.getText().toString());
        assertFalse(prefs().get("FIRSTUSE", false));

        // A toggle ticked twice is unticked; GPS alone (no network) still counts as off.
        collect.performClick();
        assertEquals(R.drawable.btn_uncheck, background(collect));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.performClick();
        assertEquals(R.drawable.btn_uncheck, background(gps));

        // Answering the request with a denial finishes the consent screen.
        consent.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(consent.isFinishing());
    }

    @Test
    public void mainScreenListsPatternedPlacesAndSwitchesAutoWifi() throws Exception {
        savePlace(0, "\"home\"", HOME, 1, true);
        savePlace(1, "\"office\"", AWAY, 2, true);
        savePlace(2, "\"cafe\"", AWAY, 3, true);
        savePlace(3, "\"gym\"", AWAY, 0, false);
        prefs().putPatternOffUse(1, true);
        // Slot 2 is deleted (on-use 3) and slot 3 has no pattern, so only slots 0 and 1 are
        // listed: on-use 1 shows black with ON active, on-use 2 shows grey with ON inactive, and
        // the off-pattern in use shows OFF active.
        prefs().put("PREF_SURVEY_ANSWER", 1);
        MainActivity main = openMain();

        assertShown(true, main.findViewById(R.id.on_off_switch_bar));
        assertEquals("On", text(main, R.id.on_off_text));
        ListView list = main.findViewById(R.id.geo_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View home = list.getChildAt(0), office = list.getChildAt(1);
        assertEquals("\"home\"", ((TextView) home.findViewById(R.id.ssid)).getText().toString());
        assertEquals("Street 0", ((TextView) home.findViewById(R.id.address)).getText().toString());
        assertEquals("Wi-Fi ON : active", ((TextView) home.findViewById(R.id.on_pattern)).getText().toString());
        assertEquals("Wi-Fi OFF : inactive", ((TextView) home.findViewById(R.id.off_pattern)).getText().toString());
        assertEquals("37.5665, 126.9780", ((MapView) home.findViewById(R.id.map)).getPositionText());
        assertEquals(0xFF000000, ((TextView) home.findViewById(R.id.ssid)).getCurrentTextColor());
        assertEquals("Wi-Fi ON : inactive", ((TextView) office.findViewById(R.id.on_pattern)).getText().toString());
        assertEquals("Wi-Fi OFF : active", ((TextView) office.findViewById(R.id.off_pattern)).getText().toString());
        assertEquals(0xFF888888, ((TextView) office.findViewById(R.id.ssid)).getCurrentTextColor());
        assertShown(false, main.findViewById(R.id.empty_list));

        ((Switch) main.findViewById(R.id.on_off_switch)).setChecked(false);
        assertEquals(2, prefs().get("PREF_SURVEY_ANSWER", 0));
        assertEquals("Off", text(main, R.id.on_off_text));
        assertEquals(app().getString(R.string.auto_wifi_on_off_off_toast), ShadowToast.getTextOfLatestToast());
        ((Switch) main.findViewById(R.id.on_off_switch)).setChecked(true);
        assertEquals(1, prefs().get("PREF_SURVEY_ANSWER", 0));

        office.performClick();
        Intent dialog = nextScreen();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // A row click opens the detail dialog with type 0 and the row's slot id.
        assertEquals(0, dialog.getIntExtra("dialogType", -1));
        assertEquals(1, dialog.getIntExtra("selectedId", -1));
    }

    @Test
    public void mainScreenEmptyListCurrentLocationAndOnceForeverDialog() {
        MainActivity empty = openMain();
        // With nothing saved, only the empty view shows.
        assertShown(true, empty.findViewById(R.id.empty_list));
        assertShown(false, empty.findViewById(R.id.on_off_switch_bar));
        assertShown(false, empty.findViewById(R.id.current_location_view));

        // Inside a patterned place with an answer stored: the current-location row shows it.
        savePlace(0, "\"home\"", HOME, 1, true);
        prefs().put("PREF_SURVEY_ANSWER", 2);
        prefs().put("PREF_LATESTEVENT", 1);
        prefs().put("PREF_LATESTEVENT_GEOFENCE_ID", 0);
        MainActivity inside = openMain();
        assertShown(true, inside.findViewById(R.id.current_location_view));
        // The current-location row needs a patterned slot, a last event that was an enter at that
        // slot, and an on-use other than 3; its text starts with a space, and answer 2 leaves the
        // switch off.
        assertEquals(" Street 0", text(inside, R.id.current_location_textview));
        assertFalse(((Switch) inside.findViewById(R.id.on_off_switch)).isChecked());
        prefs().put("PREF_LATESTEVENT", 0);
        assertShown(false, openMain().findViewById(R.id.current_location_view));
        prefs().put("PREF_LATESTEVENT", 1);
        prefs().putPatternOnUse(0, 3);
        assertShown(false, openMain().findViewById(R.id.current_location_view));

        // The once/forever dialog shows while the flag is stored, once; its buttons store 1 and 2.
        int[] buttons = {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEGATIVE};
        for (int answer = 1; answer <= 2; answer++) {
            // While this flag is stored, opening the main screen clears it and shows the dialog;
            // the positive button stores 1 and the negative button stores 2.
            prefs().put("PREF_SURVEY_ANSER_NO", true);
            openMain();
            assertFalse(prefs().get("PREF_SURVEY_ANSER_NO", true));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttons[answer - 1]).performClick();
            idle();
            assertEquals(answer, prefs().get("PREF_SURVEY_ANSWER", 0));
        }
        ShadowDialog.reset();
        openMain();
        // With the flag false, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Type 0 is the main list's dialog and type 1 is Manage Location's, which also shows the reset
     * button.
     */
    private static DialogActivity detail(int type, int id) {
        Intent intent = new Intent(app(), DialogActivity.class).putExtra("dialogType", type).putExtra("selectedId", id);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void detailDialogDisablesEnablesDeletesAndResets() throws Exception {
        savePlace(0, "\"home\"", HOME, 1, true);
        prefs().putIsPatternOff(0, true);
        prefs().putPatternOffUse(0, true);
        MainActivity main = openMain();
        ((ListView) main.findViewById(R.id.geo_list_view)).getChildAt(0).performClick();
        DialogActivity dialog = open(nextScreen());
        assertEquals("Street 0", text(dialog, R.id.custom_dialog_title));
        assertEquals(app().getString(R.string.dialog_text_disable_or_delete), text(dialog, R.id.custom_dialog_text));
        assertShown(false, dialog.findViewById(R.id.btn3_area));
        Button disable = dialog.findViewById(R.id.btn2);
        assertEquals("Disable", disable.getText().toString());
        disable.performClick();
        // Disable sets on-use to 2, clears the off-use flag and finishes the dialog.
        assertEquals(2, prefs().getPatternOnUse(0));
        assertFalse(prefs().getPatternOffUse(0));
        assertTrue(dialog.isFinishing());

        dialog = detail(0, 0);
        assertEquals(app().getString(R.string.dialog_text_enable_or_delete), text(dialog, R.id.custom_dialog_text));
        assertEquals("Enable", text(dialog, R.id.btn2));
        dialog.findViewById(R.id.btn2).performClick();
        // Enable sets on-use back to 1 and sets the off-use flag again.
        assertEquals(1, prefs().getPatternOnUse(0));
        assertTrue(prefs().getPatternOffUse(0));

        // The first button deletes the place: on-use becomes 3.
        detail(0, 0).findViewById(R.id.btn1).performClick();
        assertEquals(3, prefs().getPatternOnUse(0));

        savePlace(1, "\"office\"", AWAY, 1, true);
        DialogActivity manage = detail(1, 1);
        assertShown(true, manage.findViewById(R.id.btn3_area));
        assertEquals("Reset location", text(manage, R.id.btn3));
        // Reset sets the slot's reset flag and marks the slot deleted (on-use 3).
        manage.findViewById(R.id.btn3).performClick();
        assertTrue(prefs().getReset(1));
        assertEquals(3, prefs().getPatternOnUse(1));
    }

    @Test
    public void manageLocationListsPlacesAndOpensTheRightOne() throws Exception {
        savePlace(0, "\"gym\"", AWAY, 0, false);
        savePlace(1, "\"cafe\"", AWAY, 3, true);
        savePlace(2, "\"home\"", HOME, 1, true);
        savePlace(3, "\"office\"", AWAY, 2, true);
        ManageGeofenceActivity manage = Robolectric.buildActivity(ManageGeofenceActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.listview);
        // Only patterned slots with on-use 1 or 2 are listed, in slot order, as "ssid, address";
        // on-use 2 shows grey.
        assertEquals(2, list.getAdapter().getCount());
        TextView home = (TextView) list.getChildAt(0), office = (TextView) list.getChildAt(1);
        assertEquals("\"home\", Street 2", home.getText().toString());
        assertEquals(0xFF000000, home.getCurrentTextColor());
        assertEquals("\"office\", Street 3", office.getText().toString());
        assertEquals(0xFF888888, office.getCurrentTextColor());

        // Position 1 is slot 3, so its dialog has that slot's address as title and offers Enable.
        list.performItemClick(office, 1, 0);
        DialogActivity dialog = open(nextScreen());
        assertEquals("Street 3", text(dialog, R.id.custom_dialog_title));
        assertEquals("Enable", text(dialog, R.id.btn2));
    }

    private static void select(MainActivity main, RoboMenu menu, int item) {
        // Calls the handler directly with the item that onCreateOptionsMenu added.
        main.onOptionsItemSelected(menu.findItem(item));
    }

    @Test
    public void sendEmailWritesTheLogFileAndOpensTheMailChooser() throws Exception {
        prefs().put("PREF_SURVEY_ANSWER", 1);
        MainActivity main = openMain();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        select(main, menu, MainActivity.MENU_SEND_EMAIL);

        File log = new File(Environment.getExternalStorageDirectory(), "AutoWiFi/autowifi.txt");
        // Sending mail writes the user log, which includes the stored survey answer, to external
        // storage, then opens a chooser whose mail intent carries the answer text and attaches
        // that file.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("My answer is 1"));
        Intent chooser = nextScreen();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.surveylist_yes), mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuClearDataAboutDeveloperAndManageLocation() throws Exception {
        MainActivity unanswered = openMain();
        RoboMenu menu = new RoboMenu(unanswered);
        unanswered.onCreateOptionsMenu(menu);
        // Clear Data is disabled while no answer is stored.
        assertFalse(menu.findItem(MainActivity.MENU_CLEAR_DATA).isEnabled());

        savePlace(0, "\"home\"", HOME, 1, true);
        prefs().put("PREF_SURVEY_ANSWER", 1);
        MainActivity main = openMain();
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(MainActivity.MENU_CLEAR_DATA).isEnabled());

        select(main, menu, MainActivity.MENU_CLEAR_DATA);
        DialogActivity clear = open(nextScreen());
        assertEquals("Clear Data", text(clear, R.id.custom_dialog_title));
        // The second button only closes the dialog: the main screen stays and the answer is kept.
        clear.findViewById(R.id.btn2).performClick();
        assertTrue(clear.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(1, prefs().get("PREF_SURVEY_ANSWER", 0));

        select(main, menu, MainActivity.MENU_CLEAR_DATA);
        clear = open(nextScreen());
        clear.findViewById(R.id.btn1).performClick();
        // The first button clears the answer and the places, stores FIRSTUSE, shows a toast and
        // finishes the main screen.
        assertEquals(0, prefs().get("PREF_SURVEY_ANSWER", 0));
        assertEquals(0, prefs().get("GEOFENCE_COUNT", 0));
        assertTrue(prefs().get("FIRSTUSE", false));
        assertEquals(app().getString(R.string.finish_clear_data_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        select(main, menu, MainActivity.MENU_ABOUT);
        DialogActivity about = open(nextScreen());
        assertEquals("About", text(about, R.id.custom_dialog_title));
        assertTrue(text(about, R.id.custom_dialog_text).contains("Contact us"));
        // About hides its first button; the items that follow still work on the finishing main
        // screen.
        assertShown(false, about.findViewById(R.id.btn1));

        select(main, menu, MainActivity.MENU_DEVELOPER);
        assertEquals(DeveloperOptionActivity.class.getName(), nextScreen().getComponent().getClassName());
        select(main, menu, MainActivity.MENU_MANAGE_LOCATION);
        assertEquals(ManageGeofenceActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    private static void enter(Activity option, int field, String value, int confirm) {
        ((EditText) option.findViewById(field)).setText(value);
        option.findViewById(confirm).performClick();
    }

    @Test
    public void developerOptionLoginValuesResetAndSurvey() throws Exception {
        DeveloperOptionActivity option = Robolectric.buildActivity(DeveloperOptionActivity.class).setup().get();
        assertShown(false, option.findViewById(R.id.option_setting_layout));
        enter(option, R.id.option_password, "wifi", R.id.option_enter);
        // A wrong password shows a toast and empties the field; the right one hides the password
        // row and shows the settings with their defaults.
        assertEquals("Wrong password. Please retry.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(option, R.id.option_password));
        enter(option, R.id.option_password, "wifiwifi1", R.id.option_enter);
        assertShown(true, option.findViewById(R.id.option_setting_layout));
        assertShown(false, option.findViewById(R.id.linear_password));
        assertEquals(" 5 / 4 / 600000ms", text(option, R.id.option_current_settings));

        int[][] fields = {{R.id.option_wifi_on, R.id.option_wifi_on_confirm},
                {R.id.option_wifi_off, R.id.option_wifi_off_confirm}, {R.id.option_off_timer, R.id.option_off_timer_confirm}};
        for (int[] field : fields) {
            // An empty, zero or non-numeric value is refused with a toast, and the field is left
            // empty afterwards.
            for (String refused : new String[]{"", "0", "abc"}) {
                ShadowToast.reset();
                enter(option, field[0], refused, field[1]);
                assertEquals("Please Enter valid value", ShadowToast.getTextOfLatestToast());
            }
            assertEquals("", text(option, field[0]));
        }
        enter(option, R.id.option_wifi_on, "7", R.id.option_wifi_on_confirm);
        enter(option, R.id.option_wifi_off, "3", R.id.option_wifi_off_confirm);
        enter(option, R.id.option_off_timer, "1000", R.id.option_off_timer_confirm);
        // The values are written to static fields of the services and shown in the order on, off,
        // timer.
        assertEquals(7, GeofenceTransitionsIntentService.GEO_NOTIFICATION_THRESHOLD);
        assertEquals(" 7 / 3 / 1000ms", text(option, R.id.option_current_settings));

        option.findViewById(R.id.option_reset).performClick();
        assertEquals(" 5 / 4 / 600000ms", text(option, R.id.option_current_settings));
        // Reset restores all three defaults, including the static delay interval of 600000 ms.
        assertEquals(600000, GeoManagerService.GEOFENCE_REGIST_DELAY_INTERVAL);

        new UserLogDatabaseManager(app(), "log.db", null, 1).insert("a line of the user log");
        // The survey button writes the log, including the line just inserted, to the same file and
        // opens a chooser.
        option.findViewById(R.id.option_active_survey).performClick();
        File log = new File(Environment.getExternalStorageDirectory(), "AutoWiFi/autowifi.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("a line of the user log"));
        assertEquals(Intent.ACTION_CHOOSER, nextScreen().getAction());
    }
}
