/*
 * Application.onCreate runs before any activity, service or receiver of the app is created. So
 * every helper initialised here, including PreferenceStore, is ready before a screen such as
 * BaseServiceActivity first uses it.
 */
package com.valvirex.vulture;

import android.app.Application;

import com.baidu.duer.net.NetTool;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.PreferenceStore;
import com.valvirex.vulture.business.utils.PhoneContactUtil;
import com.valvirex.vulture.utils.ConfigManager;
import com.valvirex.vulture.utils.SharePreferencesUtils;

/**
 * The app: what every screen needs is set up once, at start.
 */
public class NemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AlertUtil.init(this);
        SharePreferencesUtils.init(this);
        ConfigManager.getIns().init(this);
        NetTool.init(this);
        PhoneContactUtil.loadContacts(this);
        PreferenceStore.INSTANCE.init(this);
    }
}
