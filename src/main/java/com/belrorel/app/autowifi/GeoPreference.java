/*
 * Keeps per-geofence settings in one private SharedPreferences file, keyed by a fixed prefix plus
 * the integer id, so id 3's BSSID lives under "PREF_BSSID3". Each put method opens the file,
 * writes one value and commits it with apply(). Each matching getter reads the same key back,
 * falling back to a fixed default when the key is absent or holds another type. The generic
 * put/get overloads take a raw key into the same file, alongside the per-id keys. Every method
 * reads the static context, so a GeoPreference must be constructed before any call.
 */
package com.belrorel.app.autowifi;

import android.content.Context;
import android.content.SharedPreferences;

public class GeoPreference {

    /**
     * Every method opens this one file name, so per-id keys and raw keys from the generic
     * overloads share a single namespace.
     */
    private final String PREF_NAME = "pref_autowifi";

    /**
     * Static, so it is shared by all instances; the last constructor call decides which context
     * every instance uses.
     */
    static Context mContext;

    // Constructor
    public GeoPreference(Context c){
        // Keeping the application context rather than c itself avoids holding a shorter-lived
        // context such as an activity in a static field.
        this.mContext = c.getApplicationContext();
    }

    /**
     * Key is the prefix followed by the decimal id, e.g. id 12 gives "PREF_BSSID12" and id -1
     * gives "PREF_BSSID-1"; writing the same id again overwrites the previous value.
     */
    public void putBssid(int id, String bssid) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("PREF_BSSID"+id, bssid);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();

    }

    public void putSsid(int id, String ssid) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("PREF_SSID"+id, ssid);
        editor.apply();

    }

    public void putLatitude(int id, double latitude) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Coordinates are stored as strings, not floats, so the full double is kept: 37.56 becomes
        // "37.56" and getLatitude parses it back to the same value.
        String latitudeValue = latitude + "";

        editor.putString("PREF_LATITUDE"+id, latitudeValue);
        editor.apply();

    }

    public void putLongitude(int id, double longitude) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String longitudeValue = longitude + "";

        editor.putString("PREF_LONGITUDE"+id, longitudeValue);
        editor.apply();

    }

    public void putAddress(int id, String address) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("PREF_ADDRESS"+id, address);
        editor.apply();

    }

    /**
     * putBoolean takes a primitive, so a null Boolean is unboxed here and throws
     * NullPointerException; callers must pass a non-null value.
     */
    public void putWifiStatus(int id, Boolean wifi_status) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("PREF_WIFI_STATUS"+id, wifi_status);
        editor.apply();
    }





    /**
     * Counters are stored as ints exactly as given; nothing here increments them, so callers read,
     * change and write back.
     */
    public void putWifiStatusChangeCount(int id, int count) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("PREF_WIFI_STATUS_CHANGE_COUNT"+id, count);
        editor.apply();
    }

    public void putGeoEventChangeCount(int id, int count) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("PREF_GEO_EVENT_CHANGE_COUNT"+id, count);
        editor.apply();
    }

    public void putWifiOffGeoExitCount(int id, int count) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("PREF_WIFI_OFF_GEO_EXIT_COUNT"+id, count);
        editor.apply();
    }

    public void putLatestEvent(int id, int geo_id) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("PREF_LATEST_GEO_EVENT"+id, geo_id);
        editor.apply();
    }

    public void putIsPattern(int id, boolean is_pattern) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("PREF_IS_PATTERN"+id, is_pattern);
        editor.apply();
    }

    public void putIsPatternOff(int id, boolean is_pattern) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("PREF_IS_PATTERN_OFF"+id, is_pattern);
        editor.apply();
    }

    /**
     * Unlike the off-pattern counterpart, this value is an int, and getPatternOnUse reads it back
     * with getInt.
     */
    public void putPatternOnUse(int id, int is_pattern) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("PREF_ON_PATTERN_USE"+id, is_pattern);
        editor.apply();
    }

    /**
     * Same non-null rule as putWifiStatus, because the Boolean is unboxed for putBoolean.
     */
    public void putPatternOffUse(int id, Boolean is_off_use) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("PREF_OFF_PATTERN_USE"+id, is_off_use);
        editor.apply();
    }

    public void putDidOffPatternCount(int id, boolean did_count) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("PREF_DID_OFF_PATTERN_COUNT"+id, did_count);
        editor.apply();
    }

    public void putResetId(int id, boolean reset) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("PREF_RESET_GEO"+id, reset);
        editor.apply();
    }

    /**
     * Getters start from a readable default and only replace it if the read succeeds; a missing
     * key also yields "wrongBssid".
     */
    public String getBssid(int id) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String bssid = "wrongBssid";

        // getString throws ClassCastException when the key holds a non-string value; the empty
        // catch then leaves the default in place.
        try {
            bssid = pref.getString("PREF_BSSID" + id, "wrongBssid");
        } catch (Exception e){

        }

        return bssid;
    }

    public String getSsid(int id) {

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);

        String ssid = "wrongSsid";

        try {
            ssid = pref.getString("PREF_SSID"+id, "wrongSsid");
        } catch (Exception e){

        }

        return ssid;
    }

    /**
     * A missing key reads as "0" and parses to 0.0, so 0 is returned both when nothing was stored
     * and when the stored text cannot be parsed.
     */
    public double getLatitude(int id) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        double latitude = 0;

        try {
            String latitudeString = pref.getString("PREF_LATITUDE"+id, "0");
            // Double.parseDouble also accepts the exponent form that double-to-string produces for
            // small values, e.g. "1.0E-4".
            latitude = Double.parseDouble(latitudeString);
        }catch(Exception e){

        }
        return latitude;
    }

    public double getLongitude(int id) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        double longitude = 0;

        try {
            String longitudeString = pref.getString("PREF_LONGITUDE"+id, "0");
            longitude = Double.parseDouble(longitudeString);
        }catch(Exception e){

        }


        return longitude;
    }

    public String getAddress(int id) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        String address = "wrongAddress";

        try {
            address = pref.getString("PREF_ADDRESS"+id, "wrongAddress");
        } catch (Exception e){

        }

        return address;
    }
    public boolean getWifiStatus(int id) {

        boolean wifi_status = false;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            wifi_status = pref.getBoolean("PREF_WIFI_STATUS"+id, false);
        } catch (Exception e){

        }

        return wifi_status;
    }


    /**
     * The -1 start value is returned only when getInt throws, e.g. the key holds a string; an
     * absent key returns 0.
     */
    public int getWifiStatusChangeCount(int id){
        int count = -1;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try{
            count = pref.getInt("PREF_WIFI_STATUS_CHANGE_COUNT"+id, 0);
        }
        catch (Exception e)
        {

        }

        return count;
    }

    public int getGeoEventChangeCount(int id){
        int count = -1;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try{
            count = pref.getInt("PREF_GEO_EVENT_CHANGE_COUNT"+id, 0);
        }
        catch (Exception e)
        {

        }

        return count;
    }

    public int getWifiOffGeoExitCount(int id){
        int count = -1;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try{
            count = pref.getInt("PREF_WIFI_OFF_GEO_EXIT_COUNT"+id, 0);
        }
        catch (Exception e)
        {

        }

        return count;
    }

    /**
     * An absent key yields 0, so callers cannot tell "no event stored" from a stored 0.
     */
    public int getLatestEvent(int id) {
        int geo_id = -1;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try{
            geo_id = pref.getInt("PREF_LATEST_GEO_EVENT"+id, 0);
        }
        catch (Exception e)
        {

        }

        return geo_id;
    }

    public boolean getIsPattern(int id) {

        boolean is_pattern = false;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            is_pattern = pref.getBoolean("PREF_IS_PATTERN"+id, false);
        } catch (Exception e){

        }

        return is_pattern;
    }

    public boolean getIsPatternOff(int id) {

        boolean is_pattern = false;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            is_pattern = pref.getBoolean("PREF_IS_PATTERN_OFF"+id, false);
        } catch (Exception e){

        }

        return is_pattern;
    }

    /**
     * Reads the int written by putPatternOnUse; 0 both when absent and when the stored value has
     * another type.
     */
    public int getPatternOnUse(int id) {

        int on_use = 0;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            on_use = pref.getInt("PREF_ON_PATTERN_USE"+id, 0);
        } catch (Exception e){

        }

        return on_use;
    }

    public boolean getPatternOffUse(int id) {

        boolean off_use = false;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            off_use = pref.getBoolean("PREF_OFF_PATTERN_USE"+id, false);
        } catch (Exception e){

        }

        return off_use;
    }

    /**
     * Reads the flag written by putDidOffPatternCount; false when absent.
     */
    public boolean didOffPatternCount(int id) {

        boolean did_count = false;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            did_count = pref.getBoolean("PREF_DID_OFF_PATTERN_COUNT"+id, false);
        } catch (Exception e){

        }

        return did_count;
    }

    /**
     * Reads the key written by putResetId; false when absent.
     */
    public boolean getReset (int id) {

        boolean reset = false;

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        try {
            reset = pref.getBoolean("PREF_RESET_GEO"+id, false);
        } catch (Exception e){

        }

        return reset;
    }

    /**
     * Raw-key writers: the caller supplies the whole key, so passing a string like "PREF_BSSID3"
     * would overwrite a per-id value.
     */
    public void put(String key,int value){
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(key,value);
        editor.apply();
    }

    public void put(String key,String value){
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key,value);
        editor.apply();
    }

    public void put(String key,boolean value){
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key,value);
        editor.apply();
    }

    /**
     * Raw-key readers return defvalue both when the key is absent and when it holds a different
     * type.
     */
    public int get(String key,int defvalue){
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        int int_val=defvalue;

        try {
            int_val = pref.getInt(key,defvalue);

        } catch (Exception e){

        }

        return int_val;
    }

    public String get(String key,String defvalue){
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String string_val = defvalue;

        try {
            string_val = pref.getString(key,defvalue);

        } catch (Exception e){

        }

        return string_val;
    }

    public boolean get(String key,boolean defvalue){
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        boolean bool_val = defvalue;

        try {
            bool_val = pref.getBoolean(key,defvalue);

        } catch (Exception e){

        }

        return bool_val;
    }


}
