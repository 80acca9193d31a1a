/*
 * Shows a storage quota passed in as a parcelable extra: the available amount (total minus used)
 * and the total, each divided by 60 and then by 1000 and formatted with a duration string. Without
 * the extra the screen finishes at once. The button opens the shopping URI with ACTION_VIEW. The
 * service and message hooks only delegate to the base class.
 */
package com.valvirex.vulture.activity.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import aidl.NemoAidlService;

import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.valvirex.vulture.audio.ApiUris;
import com.zaijia.master.R;

public class StorageSpaceActivity extends BaseServiceActivity{

    /**
     * Extra key for the VodStorageSpace this screen displays.
     */
    public static final String M_STORAGE = "m_storage";
    private TextView textAvailableStorage;
    private TextView textTotalStorage;

    private Button mGetMoreStorageButton;
    private boolean isVip = false;
    private VodStorageSpace mStorage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storagespace_detail);
        mGetMoreStorageButton = (Button) findViewById(R.id.get_more_storage_bt);
        textAvailableStorage = (TextView) findViewById(R.id.text_available_storage);
        textTotalStorage = (TextView) findViewById(R.id.text_total_storage);

        // Both text lines read this object, so it is checked for null before any use.
        mStorage = getIntent().getParcelableExtra(M_STORAGE);
        if(mStorage == null){
            finish();
            // The return stops the rest of onCreate, which would dereference the missing storage.
            return;
        }
        // Example: total 7,200,000 and used 1,800,000 leave 5,400,000, which divided by 60 and by
        // 1000 shows 90.
        textAvailableStorage.setText( getResources().getString(R.string.vod_duration_unit,((mStorage.getTotal() - mStorage.getUsed()) / 60 / 1000)));
        // The same scaling applied to the total alone, so a total of 7,200,000 shows 120.
        textTotalStorage.setText( getResources().getString(R.string.vod_duration_unit,(mStorage.getTotal() / 60 / 1000)));
        mGetMoreStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goVipWeb();
            }
        });
        setTitle(R.string.vod_duration_storage);
    }

    /** The VIP page, where more storage is offered; it opens in the browser. */
    private void goVipWeb() {
        // ACTION_VIEW lets the system choose which app handles the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUris.shoppingUri().toString())));
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService nemoAidlService) {
        // Adds nothing to the base behaviour.
        super.onViewAndServiceReady(nemoAidlService);
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
    }
}
