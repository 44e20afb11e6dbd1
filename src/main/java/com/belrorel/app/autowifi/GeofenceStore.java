/*
 * Holds one geofence's values in memory: id, BSSID/SSID, coordinates, Wi-Fi status, address,
 * pattern flags and several counters, matching the kinds of values GeoPreference stores per id. It
 * does no storage or validation of its own; callers fill it through the constructors and setters
 * and read it through the getters.
 */
package com.belrorel.app.autowifi;

public class GeofenceStore {
    private int id;
    private String BSSID;
    private String SSID;
    private double latitude;
    private double longitude;
    private boolean wifiStatus;
    private String address;
    private boolean isPattern;
    private boolean isPatternOff;
    private int latest_geo_event;
    private int wifi_status_change_counter;
    private int geo_event_change_counter;
    private int wifi_off_geo_exit_counter;
    private boolean did_wifi_off_pattern_count;

    /**
     * Leaves every field at its Java default: 0 for numbers, false for flags, null for strings.
     */
    public GeofenceStore() {

    }

    /**
     * Sets only the six given fields; address stays null, the pattern flags false and the counters
     * and latest_geo_event 0 until set.
     */
    public GeofenceStore(int id, String BSSID,String SSID, double latitude, double longitude, boolean wifiStatus) {
        this.id = id;
        this.BSSID = BSSID;
        this.SSID = SSID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.wifiStatus = wifiStatus;
    }



    public String getAddress() {
        return address;
    }

    public String getBSSID() {
        return BSSID;
    }

    public int getGeo_event_change_counter(){
        return geo_event_change_counter;
    }

    public int getWifi_off_geo_exit_counter(){
        return wifi_off_geo_exit_counter;
    }

    public int getId() {
        return id;
    }

    /**
     * Accessor names vary: isPatternOff is read by getIsOffPattern and written by setOffPattern.
     */
    public boolean getIsPattern() {
        return isPattern;
    }

    public boolean getIsOffPattern() {
        return isPatternOff;
    }

    public int getLatest_geo_event(){
        return latest_geo_event;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSSID() {
        return SSID;
    }

    public int getWifi_status_change_counter(){
        return wifi_status_change_counter;
    }

    /**
     * Boolean getter with the "is" prefix; its setter is setWifiStatus.
     */
    public boolean isWifiStatus() {
        return wifiStatus;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public void setGeo_event_change_counter(int geo_event_change_counter) {
        this.geo_event_change_counter = geo_event_change_counter;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsPattern(boolean isPattern) {
        this.isPattern = isPattern;
    }



    public void setOffPattern(boolean isPatternOff) {
        this.isPatternOff = isPatternOff;
    }

    public void setLatest_geo_event(int latest_geo_event){
        this.latest_geo_event = latest_geo_event;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public void setWifi_status_change_counter(int wifi_status_change_counter) {
        this.wifi_status_change_counter = wifi_status_change_counter;
    }

    public void setWifi_off_geo_exit_counter(int wifi_off_geo_exit_counter) {
        this.wifi_off_geo_exit_counter = wifi_off_geo_exit_counter;
    }
    public void setWifiStatus(boolean wifiStatus) {
        this.wifiStatus = wifiStatus;
    }
}
