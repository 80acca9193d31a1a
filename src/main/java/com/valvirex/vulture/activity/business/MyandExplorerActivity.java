/*
 * Sets up the bar in onCreate and fills in the name and picture only in onViewAndServiceReady,
 * when the service can be asked. Until then, or if asking fails, the layout's own contents stay.
 */
package com.valvirex.vulture.activity.business;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import aidl.NemoAidlService;

import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.valvirex.vulture.utils.glide.GlideHelper;
import com.zaijia.master.R;

/**
 * The signed-in user's own page: name and picture. From the guide, its back button says so.
 */
public class MyandExplorerActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_myand_explorer);
        setNavigationBarType(3);
        setNavigationTitle(R.string.my_center);
        // Only the back button's wording changes with key_from_guide; the button still just closes
        // the screen.
        if (getIntent().getBooleanExtra("key_from_guide", false)) {
            setBackTitle(R.string.guide_title);
        }
    }

    @Override
    protected void onViewAndServiceReady(NemoAidlService service) {
        super.onViewAndServiceReady(service);
        UserProfile user;
        try {
            user = service.getLoginUser();
            // With nobody signed in, the page keeps its layout defaults.
            if (user == null) {
                return;
            }
            // The service keeps the profile current after changes such as the guide's.
            if (service.getUserProfile(user.getId()) != null) {
                // The profile is asked for twice; when the service has none, the signed-in user
                // object is shown as it is.
                user = service.getUserProfile(user.getId());
            }
        } catch (RemoteException e) {
            return;
        }
        ((TextView) findViewById(R.id.tv_user_name)).setText(user.getDisplayName());
        // Without a picture address, the avatar view keeps what the layout gives it.
        if (!TextUtils.isEmpty(user.getProfilePicture())) {
            GlideHelper.setCircleImageResource((ImageView) findViewById(R.id.iv_user_avatar), user.getProfilePicture(),
                    R.drawable.default_avatar, false, false, null);
        }
    }
}
