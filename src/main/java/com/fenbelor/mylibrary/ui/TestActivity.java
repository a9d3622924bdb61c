/*
 * Shows the test layout and looks up its two EditText fields in onCreate; no listeners are
 * attached, and this class neither reads nor writes the fields afterwards.
 */
package com.fenbelor.mylibrary.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.ymlibrary.R;

public class TestActivity extends BaseActivity {
    EditText editTextTextPersonName;
    EditText userName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        editTextTextPersonName=findViewById(R.id.editTextTextPersonName);
        userName=findViewById(R.id.userName);
    }

}
