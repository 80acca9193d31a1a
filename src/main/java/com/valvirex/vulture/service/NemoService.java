/*
 * Creates one NemoServiceImpl per service instance, hands that same binder to every client, and on
 * destroy stops its worker thread and friend-request polling.
 */
package com.valvirex.vulture.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's service: signs in with the stored account and answers the screens' calls.
 */
public class NemoService extends Service {

    private NemoServiceImpl binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new NemoServiceImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.shutdown();
        super.onDestroy();
    }
}
