/*
 * Reads the typed code and sends it to the service on a background thread. The outcome is posted
 * back to the main thread, where the button is enabled again and the hosting activity, which must
 * implement AddNemoListener, is told of success. The button stays disabled while a request runs,
 * so one tap sends the code once. The later choice skips straight to the listener with false.
 */
package com.valvirex.vulture.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.ServiceManager;
import com.zaijia.master.R;

/**
 * Guide step: the user adds a nemo by the code on its screen, or leaves it for later.
 */
public class GuideAddNemoFragment extends Fragment {

    public interface AddNemoListener {
        /** isInGuide: a nemo was added, so the guide goes on to place it in the home. */
        void onAddNemoDone(boolean isInGuide);
    }

    /**
     * Bound to the main looper, so results are handled on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText codeEdit;
    private View addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_add_nemo, container, false);
        codeEdit = (EditText) view.findViewById(R.id.et_nemo_code);
        addButton = view.findViewById(R.id.btn_add_nemo);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        view.findViewById(R.id.tv_add_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddNemoListener) getActivity()).onAddNemoDone(false);
            }
        });
        return view;
    }

    private void add() {
        final String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        addButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try {
                    // This remote call blocks, so it runs on a worker thread and not the UI
                    // thread.
                    ServiceManager.getService().addOrBindNemoByCode(code);
                } catch (RemoteException e) {
                    // String.valueOf turns a null message into the text "null", so failure is
                    // non-null whenever the call threw, and null means success.
                    failure = String.valueOf(e.getMessage());
                }
                done(failure);
            }
        }).start();
    }

    private void done(final String failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached while the request ran; then there is no
                // activity to tell, and the result is dropped.
                if (!isAdded()) {
                    return;
                }
                addButton.setEnabled(true);
                if (failure == null) {
                    ((AddNemoListener) getActivity()).onAddNemoDone(true);
                } else {
                    AlertUtil.showToast(failure);
                }
            }
        });
    }
}
