/*
 * Walks the intent's devices one at a time. A tap on a position row sends that position to the
 * bound service for the current device, and onMessage moves to the next device when the 4072 reply
 * carries a Config. The saving flag pairs each request with its reply, so only one save runs at a
 * time and stray 4072 messages are ignored.
 */
package com.valvirex.vulture.activity.guide;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.zaijia.master.R;

import java.util.ArrayList;

/**
 * Guide screen: where each of the given nemos stands in the home. Each pick is saved as the
 * nemo's position (reply 4072); after the last one the screen returns RESULT_OK.
 */
public class GuideSelectPositionActivity extends BaseServiceActivity {

    private ArrayList<UserDevice> devices;
    private int deviceIndex;
    private String[] positions;
    private TextView deviceName;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_select_position);
        // This may be null when the extra is absent; showNextDevice then finishes at once with
        // RESULT_OK.
        devices = getIntent().getParcelableArrayListExtra("devices");
        ((TextView) findViewById(R.id.tv_position_title)).setText(getIntent().getBooleanExtra("is_new_user", false)
                ? R.string.select_position_new_nemo : R.string.select_position_old_nemo);
        deviceName = (TextView) findViewById(R.id.tv_device_name);
        positions = getResources().getStringArray(R.array.nemo_positions);
        ((ListView) findViewById(R.id.lv_positions)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index picks the same index of the nemo_positions array, so the list rows
                // and that array must stay in the same order.
                select(positions[position]);
            }
        });
        showNextDevice();
    }

    private void showNextDevice() {
        // An absent list and a passed end both finish the screen as done. For example, with two
        // devices this finishes once deviceIndex reaches 2.
        if (devices == null || deviceIndex >= devices.size()) {
            setResult(RESULT_OK);
            finish();
        } else {
            deviceName.setText(devices.get(deviceIndex).getDisplayName());
        }
    }

    private void select(String desc) {
        if (saving || getAIDLService() == null) {
            return;
        }
        saving = true;
        popupDialog(R.string.saving);
        try {
            getAIDLService().setNemoPosition(devices.get(deviceIndex).getId(), desc);
        } catch (RemoteException e) {
            // The exception as obj is not a Config, so onMessage clears saving, keeps the same
            // device on screen and shows the failure toast.
            onMessage(Message.obtain(null, 4072, e));
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what != 4072 || !saving) {
            return;
        }
        saving = false;
        hideDialog();
        if (msg.obj instanceof Config) {
            deviceIndex++;
            showNextDevice();
        } else {
            AlertUtil.showToast(R.string.http_connect_failure_exception);
        }
    }
}
