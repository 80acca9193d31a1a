/*
 * Lists the circles passed in as a parcelable list extra; tapping one opens
 * WarppedAddFriendFromPlusActivity with that circle's id. The id goes under
 * AddFriendActivity.M_CIRCLE_ID, whose value "m_circleId" equals the key AddFriendFromPlusActivity
 * reads its circle id from.
 */
package com.valvirex.vulture.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.vulture.adapter.NemoCircleAdapter;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.zaijia.master.R;

import java.util.ArrayList;

public class AddMemberSelectNemoActivity extends BaseServiceActivity {

    /**
     * Extra key for the ArrayList of NemoCircle shown in the list.
     */
    public static final String M_CIRCLES = "m_circles";

    private NemoCircleAdapter adapter;

    private ListView sortListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_select_nemo);
        // Null if the extra is absent; it is passed to the adapter as is.
        ArrayList<NemoCircle> circles = getIntent().getParcelableArrayListExtra(M_CIRCLES);
        adapter = new NemoCircleAdapter(this,circles);
        sortListView = (ListView) findViewById(R.id.nemo_circle_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only non-negative positions are looked up in the adapter.
                if (position >= 0) {
                    // The adapter returns a plain Object, so the item is cast back to NemoCircle.
                    NemoCircle nemoCircle = (NemoCircle)adapter.getItem(position);
                    goAddFriendActivity(nemoCircle);
                }
            }
        });
        sortListView.setAdapter(adapter);
    }

    private void goAddFriendActivity(NemoCircle nemoCircle){
        Intent intent = new Intent(this,WarppedAddFriendFromPlusActivity.class);
        // Only the circle id is passed on; the next screen queries the circle itself through the
        // service.
        intent.putExtra(AddFriendActivity.M_CIRCLE_ID,nemoCircle.getId());
        startActivity(intent);
    }


}
