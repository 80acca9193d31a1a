package com.valvirex.vulture.business.appmanager;

import android.app.Activity;

import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.BaseServiceActivity;
import com.zaijia.master.R;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

/**
 * 统一错误处理
 */

public abstract class BaseResponseCall implements ResponseCall {
    /**
     * A weak reference keeps an in-flight request from holding the activity alive.
     */
    private WeakReference<BaseServiceActivity> weakReference;

    public BaseResponseCall(Activity activity) {
        if(activity instanceof BaseServiceActivity){
            weakReference = new WeakReference<BaseServiceActivity>((BaseServiceActivity) activity);
        }
    }

    @Override
    public void callThrowable(Throwable throwable) {
        BaseServiceActivity baseActivity = weakReference == null ? null : weakReference.get();
        // Errors are shown only on a BaseServiceActivity that is alive and not finishing. 401 shows the
        // kicked-out dialog and 410 forces an update. Other codes and BusinessError get no UI
        // here.
        if((baseActivity != null) && (!baseActivity.isFinishing())){  //not destroy
            if(throwable instanceof UnknownHostException){                                  //no network
                AlertUtil.showNoNetworkToast();
            }else if(throwable instanceof NetError){                                        //401 410
                NetError error = (NetError) throwable;
                if(error.code == 401){                                    //kicked out
                    baseActivity.alertKickedOut(R.string.dialog_kicked_out_security_key_invalid);
                }else if(error.code == 410){                                            //must update
                    baseActivity.alartMustUpdate();
                }
            }
        }
    }

}
