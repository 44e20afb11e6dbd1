/*
 * Adapter for a list of geofences. Callers fill it through addItem and setGeoPreference. For each
 * row, getView shows the SSID, address, Wi-Fi on/off pattern labels and a non-interactive map with
 * a marker. Rows are recycled through a ViewHolder stored as the view's tag. getView reads
 * mGeoPreference, so setGeoPreference must be called before the list is drawn.
 */
package com.belrorel.app.autowifi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter{
	private Context mContext;
    private ArrayList<GeofenceStore> geofenceList = new ArrayList<GeofenceStore>();
    private GeoPreference mGeoPreference;
    /**
     * This bundle is handed to every row's MapView.onCreate.
     */
    private Bundle savedInstanceState;
	private View.OnClickListener mListener;
    public ListViewAdapter(Context c, Bundle b, View.OnClickListener listener){
         mContext = c;
         savedInstanceState = b;
         mListener = listener;
    }
    
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated;
	 * geofenceId is rewritten on every bind.
	 */
	class ViewHolder{
		public TextView ssidTextView = null;
		public TextView addressTextView = null;
		public TextView isPatternTextView = null;
		public TextView isPatternOffTextView = null;
		public MapView mapview = null;
		public int geofenceId = 0;
	}
    
	public int getCount() {
		return geofenceList.size();
	}
	/**
	 * The position serves as the id, so an id is not stable across removeAll and addItem.
	 */
	public long getItemId(int position) {
        return position;
	}
	public View getView(int position, View view, ViewGroup parent) {
        
		ViewHolder holder;
		if(view == null){
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	view = inflater.inflate(R.layout.geofence_list_row, null, false);
            holder = new ViewHolder();
        	holder.ssidTextView = (TextView)view.findViewById(R.id.ssid);
        	holder.addressTextView = (TextView)view.findViewById(R.id.address);
    		holder.isPatternTextView = (TextView)view.findViewById(R.id.on_pattern);
    		holder.isPatternOffTextView = (TextView)view.findViewById(R.id.off_pattern);
    		holder.mapview = (MapView)view.findViewById(R.id.map);
    		holder.mapview.setClickable(false);
    		
    		view.setTag(holder);
    	} else {
    		holder = (ViewHolder)view.getTag();
		}
		view.setClickable(true);
		// Every row shares one listener; it can tell rows apart through the ViewHolder tag and its
		// geofenceId.
		view.setOnClickListener(mListener);
    	
		GeofenceStore geoListItem = geofenceList.get(position);
		holder.geofenceId = geoListItem.getId();
		holder.ssidTextView.setText(geoListItem.getSSID());
        holder.addressTextView.setText(geoListItem.getAddress());
        if(geoListItem.getIsPattern())
        	holder.isPatternTextView.setText("Wi-Fi ON : " + mContext.getResources().getString(R.string.pattern_active));
        else 
        	holder.isPatternTextView.setText("Wi-Fi ON : " + mContext.getResources().getString(R.string.pattern_inactive));
        if(geoListItem.getIsOffPattern())
        	holder.isPatternOffTextView.setText("Wi-Fi OFF : " + mContext.getResources().getString(R.string.pattern_active));
        else 
        	holder.isPatternOffTextView.setText("Wi-Fi OFF : " + mContext.getResources().getString(R.string.pattern_inactive));
        
        
        // Colours are set in both branches because a recycled row keeps the colours of the
        // geofence it showed before. Only pattern-on-use value 2 is greyed; any other value is
        // drawn black.
        if(mGeoPreference.getPatternOnUse(geoListItem.getId()) == 2){  //inactive
        	holder.ssidTextView.setTextColor(Color.GRAY);
            holder.addressTextView.setTextColor(Color.GRAY);
            holder.isPatternTextView.setTextColor(Color.GRAY);
            holder.isPatternOffTextView.setTextColor(Color.GRAY);
            
		} else {
            holder.ssidTextView.setTextColor(Color.BLACK);
            holder.addressTextView.setTextColor(Color.BLACK);
            holder.isPatternTextView.setTextColor(Color.BLACK);
	        holder.isPatternOffTextView.setTextColor(Color.BLACK);
		}
        
        Double lat = geoListItem.getLatitude();
        Double lng = geoListItem.getLongitude();
        
		// onCreate and onResume run on every bind, recycled rows included, and each bind requests
		// the map again with a new callback.
		holder.mapview.onCreate(savedInstanceState);
    	holder.mapview.onResume();
        // The map arrives asynchronously, so the callback carries this row's coordinates rather
        // than reading the list later.
        holder.mapview.getMapAsync(new MyMapCallback(lat,lng));
    	
        return view;
	}

    public Object getItem(int position) {
        return geofenceList.get(position);
	}
    /**
     * Clears only the backing list; the ListView redraws only after notifyDataSetChanged.
     */
    public void removeAll() {
        geofenceList.clear();
    }
    public void addItem(int id, String ssid, String address, int isPattern, boolean isOffPattern, double lat, double lng){
    	GeofenceStore item = new GeofenceStore();
    	item.setSSID(ssid);
    	item.setAddress(address);
    	// Only 1 marks the on-pattern active; for example 0 or 2 both show as inactive.
    	if(isPattern == 1) item.setIsPattern(true);
    	else item.setIsPattern(false);
    	
    	item.setOffPattern(isOffPattern);
    	
    	//map
    	item.setLatitude(lat);
    	item.setLongitude(lng);
    	// getView reads this id back to look up the pattern-on-use preference.
    	item.setId(id);
		  	
    	geofenceList.add(item);
	}    
    
	public void setGeoPreference(GeoPreference geoPreference){
		mGeoPreference = geoPreference;
	}
	
	/**
	 * Holds one row's coordinates until its GoogleMap is ready, then draws a red marker there.
	 */
	public class MyMapCallback implements OnMapReadyCallback {
		Double lat;
		Double lng;
		MyMapCallback(Double latitude, Double longitude) {
			lat = latitude;
			lng = longitude;
		}
		@Override
		public void onMapReady(GoogleMap googleMap) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// A recycled row's map still holds the marker of the geofence it showed before.
			googleMap.clear();
			// Initialization must happen before the BitmapDescriptorFactory call below.
			MapsInitializer.initialize(mContext);
			MarkerOptions marker = new MarkerOptions().position(
					new LatLng(lat, lng)).title("Hello Maps");
			marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			googleMap.addMarker(marker);
			
			googleMap.setMyLocationEnabled(false);
			// With gestures disabled, the small row map stays fixed on the geofence.
			googleMap.getUiSettings().setAllGesturesEnabled(false);

			// center the camera on the geofence
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(lat, lng), 15));

		}
	}

}
