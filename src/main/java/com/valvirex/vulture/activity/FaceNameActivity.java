/*
 * Checks the typed name only when the done button is pressed. The name is trimmed, then refused if
 * empty or already among the names passed in; otherwise it is returned and the screen closes. A
 * refused name keeps the screen open for another try.
 */
package com.valvirex.vulture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvirex.android.utils.AlertUtil;
import com.valvirex.vulture.activity.base.navigation.BaseNavigationActivity;
import com.zaijia.master.R;

import java.util.ArrayList;

/**
 * Names a new face. Takes the names in use as String list "name" and answers RESULT_OK with the
 * new name as String "name"; an empty name or one in use is refused with a toast.
 */
public class FaceNameActivity extends BaseNavigationActivity {

    public static final String KEY_NAME = "name";

    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_face_name);
        setNavigationTitle(R.string.face_name_title);
        setNavigationBarType(3);
        nameInput = (EditText) findViewById(R.id.face_name_input);
        findViewById(R.id.face_name_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        // Trimming makes "  abc " equal to "abc", and a name of spaces alone counts as empty.
        String name = nameInput.getText().toString().trim();
        ArrayList<String> existing = getIntent().getStringArrayListExtra(KEY_NAME);
        if (name.isEmpty()) {
            AlertUtil.showToast(R.string.face_name_empty);
        } else if (existing != null && existing.contains(name)) {
            AlertUtil.showToast(R.string.face_name_exists);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(KEY_NAME, name));
            finish();
        }
    }
}
