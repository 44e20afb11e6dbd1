/*
 * Lists saved geofences for editing and opens DialogActivity with dialogType 1 for the one tapped.
 * setListItem walks preference indexes from 0 to GEOFENCE_COUNT-1 and keeps pattern geofences
 * whose on-use value is not 3. It stores each kept index in indexList at the same position as its
 * text in mList. The adapter uses indexList to grey out rows with on-use value 2, while the click
 * listener finds the index again by walking the same filter, so both depend on preferences not
 * changing between listing and tapping. onResume reruns the scan so that dialog edits appear on
 * return.
 */
package com.belrorel.app.autowifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ManageGeofenceActivity extends Activity{
    ArrayList<String> mList = new ArrayList<>();
    private ListView mListView;
    private Context mContext;
    private GeofenceListAdapter mGeofenceListAdapter;
    private GeoPreference mGeoPreference;
    private int selectedGeoId;
    private int savedGeofenceCount;
    /**
     * Maps a list position to a preference index. It has 100 fixed slots, so a 101st qualifying
     * geofence throws ArrayIndexOutOfBoundsException in setListItem.
     */
    int[] indexList = new int[100];
    private String TAG = "ManageGeofenceActivity";

    AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view,int position, long id) {
            // Stays 0 if no geofence qualifies at the tapped position.
            int geoId = 0;
            int count = 0;

            for(int i=0; i<savedGeofenceCount; i++){
                if (mGeoPreference.getIsPattern(i) == true) {
                    if(mGeoPreference.getPatternOnUse(i) != 3) {
                        count++;
                        // count is the number of qualifying geofences seen so far, and the first
                        // one that makes it exceed position is the tapped row. With qualifying
                        // indexes 1, 4 and 5 and position 1, index 4 raises count to 2 and is
                        // chosen.
                        if(count > position) {
                            geoId = i;
                            break;
                        }
                    }
                }
            }

            Intent mIntent = new Intent(ManageGeofenceActivity.this, DialogActivity.class);
            mIntent.putExtra("dialogType", 1);
            mIntent.putExtra("selectedId", geoId);
            startActivity(mIntent);
        }
    };


    public void setListItem(){
        // mList is the same object handed to the adapter, so clearing and refilling it changes
        // what the adapter shows once it is notified.
        mList.clear();
        savedGeofenceCount=mGeoPreference.get("GEOFENCE_COUNT", 0);
        int indexListCount=0;

        for (int index=0; index < savedGeofenceCount; index++) {
            Log.v("AutoWifi", mGeoPreference.getAddress(index)+","+mGeoPreference.getIsPattern(index)+", "+mGeoPreference.getPatternOnUse(index));
            // add pattern geofence only
            if(mGeoPreference.getIsPattern(index)==true ) {
                if(mGeoPreference.getPatternOnUse(index)!=3) {
                    mList.add(mGeoPreference.getSsid(index) + ", " + mGeoPreference.getAddress(index));
                    indexList[indexListCount++] = index;
                    Log.v("AutoWifi", index+", add "+mGeoPreference.getAddress(index));
                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_geofence);
        mContext=this;
        mGeoPreference = new GeoPreference(mContext);

        setListItem();

        mGeofenceListAdapter = new GeofenceListAdapter();
        mGeofenceListAdapter.setList(mList);
        mListView = (ListView)findViewById(R.id.listview);
        mListView.setAdapter(mGeofenceListAdapter);
        mListView.setOnItemClickListener(mListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

        setListItem();
        // onResume already runs on the UI thread, so runOnUiThread executes this Runnable
        // immediately.
        runOnUiThread(new Runnable() {
            public void run() {
                mGeofenceListAdapter.setList(mList);
                mGeofenceListAdapter.notifyDataSetChanged();
                mGeofenceListAdapter.notifyDataSetInvalidated();
                mListView.invalidate();
            }
        });

    }


    private void drawList() {
    }

    public class GeofenceListAdapter extends BaseAdapter {
        ArrayList<String> mList;

        @Override
        public int getCount() {
            // setList must be called before the list is drawn, or mList is null here.
            return mList.size();
        }

        public void setList(ArrayList<String> list) {
            this.mList=list;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call without reusing convertView. The text colour
            // comes from the preference at indexList[position]: grey for on-use 2, black
            // otherwise.
            View  view=LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
            TextView tv=(TextView)view.findViewById(android.R.id.text1);

            if(mGeoPreference.getPatternOnUse(indexList[position])==2){
                tv.setTextColor(Color.GRAY);
            }
            else{
                tv.setTextColor(Color.BLACK);
            }
            tv.setText(mList.get(position));
            return view;
        }

    }
}
