/*
 * Binds to NemoService in onCreate and joins two separate events through notifyReady: the content
 * view being set, and the service reporting sign-in. notifyReady calls onViewAndServiceReady once,
 * whichever event comes last. On connection the activity also publishes the AIDL interface to
 * ServiceManager and registers messageHandler with the service, so replies reach onMessage.
 * onDestroy undoes the registration and the binding. The dialog helpers keep at most one progress
 * dialog.
 */
package com.valvirex.vulture.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import aidl.NemoAidlService;

import com.valvirex.android.utils.DialogUtils;
import com.valvirex.vulture.service.NemoService;
import com.valvirex.vulture.service.NemoServiceImpl;
import com.zaijia.master.R;

/**
 * A screen bound to the app's service. onViewAndServiceReady runs once, on the main thread, when
 * the content view is set and the service has signed in; the service's replies arrive in
 * onMessage.
 */
public class BaseServiceActivity extends Activity {

    private NemoAidlService aidlService;
    private NemoServiceImpl serviceImpl;
    private boolean contentViewSet;
    private boolean serviceReady;
    private boolean readyCalled;
    private ProgressDialog dialog;

    /**
     * Messages that arrive after destruction are dropped, so subclasses never touch the views of a
     * destroyed screen.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isDestroyed()) {
                onMessage(msg);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            aidlService = NemoAidlService.Stub.asInterface(binder);
            ServiceManager.setService(aidlService);
            // The cast works only when the binder is the service's own object, which holds when
            // the service runs in this process.
            serviceImpl = (NemoServiceImpl) binder;
            serviceImpl.addReceiver(messageHandler);
            serviceImpl.whenSignedIn(new Runnable() {
                @Override
                public void run() {
                    serviceReady = true;
                    notifyReady();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            aidlService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, NemoService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        contentViewSet = true;
        notifyReady();
    }

    private void notifyReady() {
        // Both flags must be set, readyCalled stops a second call, and a finishing screen is
        // skipped. When the view is set first, the sign-in callback is the one that fires the
        // hook.
        if (contentViewSet && serviceReady && !readyCalled && !isFinishing()) {
            readyCalled = true;
            onViewAndServiceReady(aidlService);
        }
    }

    protected void onViewAndServiceReady(NemoAidlService service) {
    }

    protected void onMessage(Message msg) {
    }

    public NemoAidlService getAIDLService() {
        return aidlService;
    }

    public void popupDialog(int messageResId) {
        // Hiding first keeps at most one dialog. The dialog is indeterminate and not cancelable,
        // so only hideDialog closes it.
        hideDialog();
        dialog = ProgressDialog.show(this, null, getString(messageResId), true, false);
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** The server no longer takes this sign-in (HTTP 401): a dialog with the given text. */
    public void alertKickedOut(int messageResId) {
        DialogUtils.showAlert(getFragmentManager(), getString(messageResId), R.string.dialog_alert_Known);
    }

    /** The server no longer takes this version of the app (HTTP 410): a dialog asking to update. */
    public void alartMustUpdate() {
        DialogUtils.showAlert(getFragmentManager(), getString(R.string.dialog_must_update), R.string.dialog_alert_Known);
    }

    @Override
    protected void onDestroy() {
        hideDialog();
        if (serviceImpl != null) {
            // The receiver is removed before unbinding, so the service holds no handler of a
            // screen that is gone.
            serviceImpl.removeReceiver(messageHandler);
        }
        unbindService(connection);
        super.onDestroy();
    }
}
