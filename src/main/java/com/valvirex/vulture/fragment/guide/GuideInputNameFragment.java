/*
 * confirm sends the trimmed name to the service and keeps it in savingName. onMessage, called by
 * the activity with the reply, clears savingName. It then gives the saved name to the activity
 * when the reply is a UserProfile, or shows a failure toast otherwise. A non-null savingName is
 * what marks a save as pending.
 */
package com.valvirex.vulture.fragment.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.ServiceManager;
import com.zaijia.master.R;

/**
 * Guide step: the user types a name; once the service has saved it as the display name (reply
 * 4067, handed on by the activity), the activity is told.
 */
public class GuideInputNameFragment extends Fragment {

    public interface InputNameListener {
        void onInputNameConfirmed(String name);
    }

    private EditText nameEdit;

    /** The name being saved, until the service replies. */
    private String savingName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_input_name, container, false);
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        view.findViewById(R.id.btn_confirm_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        return view;
    }

    private void confirm() {
        String name = nameEdit.getText().toString().trim();
        // Empty names, and taps during a pending save, are ignored.
        if (name.isEmpty() || savingName != null) {
            return;
        }
        savingName = name;
        try {
            ServiceManager.getService().updateDisplayName(name);
        } catch (RemoteException e) {
            // Cleared on a failed call so the user can try again.
            savingName = null;
            AlertUtil.showToast(R.string.http_connect_failure_exception);
        }
    }

    /** The service's reply to the name update. */
    public void onMessage(Message msg) {
        String name = savingName;
        // This is cleared before the reply is checked, so any reply ends the pending save, whether
        // it succeeded or not. A reply with nothing pending is dropped.
        savingName = null;
        if (name == null) {
            return;
        }
        if (msg.obj instanceof UserProfile) {
            ((InputNameListener) getActivity()).onInputNameConfirmed(name);
        } else {
            AlertUtil.showToast(R.string.http_connect_failure_exception);
        }
    }
}
