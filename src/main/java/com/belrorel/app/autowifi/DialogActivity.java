/*
 * Dialog-styled activity whose text and buttons depend on the "dialogType" extra: point info
 * opened from a list or from a map, a clear-data confirmation, or an about box. onCreate reads the
 * type and the point id, setContent fills the views and wires the buttons, and onClick applies the
 * chosen action before closing. Point actions only change the point's state flags in
 * GeoPreference, using the integers 1 for enabled, 2 for disabled and 3 for deleted, while
 * clear-data wipes the whole "pref_autowifi" preferences file.
 */
package com.belrorel.app.autowifi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DialogActivity extends Activity implements OnClickListener {
    // dialog types passed in the "dialogType" extra
    private static final int DIALOG_INFO_LIST = 0;
    private static final int DIALOG_INFO_MAP = 1;
    private static final int DIALOG_CLEAR_DATA = 2;
    private static final int DIALOG_ABOUT = 3;

    // pattern use states stored in GeoPreference
    private static final int GEOFENCEPOINT_ENABLE = 1;
    private static final int GEOFENCEPOINT_DISABLE = 2;
    private static final int GEOFENCEPOINT_DELETE = 3;

    private String TAG = "GeoDialogActivity";
    /**
     * Point id that keys every GeoPreference read and write in this activity.
     */
    private int selectedId;
    private Button btn1, btn2, btn3;
    private GeoPreference mGeoPreference;
    private int dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();

        // Bundle.getInt returns 0 for an absent key, so a missing type falls to DIALOG_INFO_LIST
        // and a missing id selects point 0.
        dialogType = mIntent.getExtras().getInt("dialogType");
        selectedId = mIntent.getExtras().getInt("selectedId");
        mGeoPreference = new GeoPreference(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activity);

        setContent();
    }

    private void setContent() {
        TextView mTextView = (TextView) findViewById(R.id.custom_dialog_text);
        TextView mTitleView = (TextView) findViewById(R.id.custom_dialog_title);
        // The third-button area is made visible only for the map dialog, and btn3 gets a listener
        // only there.
        LinearLayout mResetLocationView = (LinearLayout) findViewById(R.id.btn3_area);

        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);

        switch (dialogType) {
            case DIALOG_INFO_LIST:    //info dialog
                mTitleView.setText(mGeoPreference.getAddress(selectedId));
                btn1.setText(R.string.button_delete);

                // A deleted point (3) or any other state leaves the text and btn2 label as laid out.
                if (mGeoPreference.getPatternOnUse(selectedId) == GEOFENCEPOINT_ENABLE) {
                    mTextView.setText(R.string.dialog_text_disable_or_delete);
                    btn2.setText(R.string.button_disable);

                } else if (mGeoPreference.getPatternOnUse(selectedId) == GEOFENCEPOINT_DISABLE) {
                    mTextView.setText(R.string.dialog_text_enable_or_delete);
                    btn2.setText(R.string.button_enable);
                }
                break;

            // The map dialog matches the list dialog but adds the reset-location button.
            case DIALOG_INFO_MAP: //info dialog
                mTitleView.setText(mGeoPreference.getAddress(selectedId));
                mResetLocationView.setVisibility(View.VISIBLE);
                btn1.setText(R.string.button_delete);
                btn3.setText(R.string.button_reset_location);
                btn3.setOnClickListener(this);

                if (mGeoPreference.getPatternOnUse(selectedId) == GEOFENCEPOINT_ENABLE) {
                    mTextView.setText(R.string.dialog_text_disable_or_delete);
                    btn2.setText(R.string.button_disable);

                } else if (mGeoPreference.getPatternOnUse(selectedId) == GEOFENCEPOINT_DISABLE) {
                    mTextView.setText(R.string.dialog_text_enable_or_delete);
                    btn2.setText(R.string.button_enable);
                }
                break;

            // For clear data, btn1 is the confirm button and btn2 the cancel button.
            case DIALOG_CLEAR_DATA: 	//clear data dialog
                mTitleView.setText("Clear Data");
                mTextView.setText(R.string.clear_data_text);
                btn1.setText("Clear");
                btn2.setText("No");
                break;

            case DIALOG_ABOUT: 			//about dialog
                mTitleView.setText("About");
                mTextView.setText("\nContact us : support@autowifi.example\n\nIcon Source : \nhttp://iconmonstr.com/");
                // With both buttons gone the about box can only be closed with back, even though
                // their listeners are still set below.
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                break;
        }

        // The same two listeners serve every dialog type, so onClick must branch on dialogType as
        // well as on the button id.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                if (dialogType == DIALOG_INFO_LIST   // delete button(info list dialog)
                        || dialogType == DIALOG_INFO_MAP) { // delete button(info run time dialog)
                    // Delete only marks the state as deleted; the record itself stays in GeoPreference.
                    mGeoPreference.putPatternOnUse(selectedId, GEOFENCEPOINT_DELETE);
                }
                if (dialogType == DIALOG_CLEAR_DATA) {  // clear button
                    SharedPreferences mPref = getApplicationContext().getSharedPreferences("pref_autowifi", MODE_PRIVATE);
                    // This wipes every key in "pref_autowifi", after which FIRSTUSE is put back as
                    // true.
                    mPref.edit().clear().commit();
                    Toast.makeText(getApplicationContext(), R.string.finish_clear_data_toast, Toast.LENGTH_LONG).show();
                    mGeoPreference.put("FIRSTUSE", true);
                    // Closes the main screen through its static handle as well, so that handle
                    // must be set when clear data is chosen.
                    MainActivity.mainA.finish();
                }
                finish();
                break;
            case R.id.btn2:
                if (dialogType == DIALOG_INFO_LIST // disable or enable button(info list dialog)
                        || dialogType == DIALOG_INFO_MAP) { // disable or enable button(info run time dialog)
                    // Disabling also turns off pattern-off use if it is on; enabling turns it back
                    // on only when getIsPatternOff reports it for this point. Example: an enabled
                    // point with off use true becomes state 2 with off use false. A deleted point
                    // (3) matches neither branch and is left unchanged.
                    if (mGeoPreference.getPatternOnUse(selectedId) == GEOFENCEPOINT_ENABLE) {
                        mGeoPreference.putPatternOnUse(selectedId, GEOFENCEPOINT_DISABLE);
                        if (mGeoPreference.getPatternOffUse(selectedId)) {
                            mGeoPreference.putPatternOffUse(selectedId, false);
                        }
                    } else if (mGeoPreference.getPatternOnUse(selectedId) == GEOFENCEPOINT_DISABLE) {
                        mGeoPreference.putPatternOnUse(selectedId, GEOFENCEPOINT_ENABLE);
                        if (mGeoPreference.getIsPatternOff(selectedId)) {
                            mGeoPreference.putPatternOffUse(selectedId, true);
                        }
                    }
                    finish();
                }

                // For clear data btn2 means No, so nothing is changed and the finish below just
                // closes the dialog.
                if (dialogType == DIALOG_CLEAR_DATA) { // cancel button
                }

                finish();
                break;

            case R.id.btn3:
                // Reset location sets the reset flag and marks the point deleted in one step;
                // nothing here recreates the point.
                mGeoPreference.putResetId(selectedId, true);
                mGeoPreference.putPatternOnUse(selectedId, GEOFENCEPOINT_DELETE);

                Log.v(TAG, "reset " + selectedId);
                finish();
                break;
        }
    }
}
