/*
 * Single-line edit screen. start() packs the title and text extras and launches for result with
 * REQUEST_CODE, and onCreate fills the views from those extras. onClick ends the screen from
 * either button, setting RESULT_OK with the edited text only for Save.
 */
package com.pelrorex.club.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrorex.club.ui.R;

/**
 * 单行文字编辑页: a title, one text box and Save. Started for result (request 2010); Save returns
 * the text in the "result" extra with RESULT_OK, Back returns nothing.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 2010;

    private EditText editText;

    public static void start(Activity activity, String title, String text) {
        // A null activity is ignored without error and nothing is launched.
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ((TextView) findViewById(R.id.edit_title)).setText(getIntent().getStringExtra("title"));
        editText = (EditText) findViewById(R.id.edit_text);
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            editText.setText(text);
            // The cursor goes to the end of the preset text; a missing extra leaves the box empty.
            editText.setSelection(text.length());
        }
        findViewById(R.id.edit_back).setOnClickListener(this);
        findViewById(R.id.edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_save) {
            Intent data = new Intent();
            data.putExtra("result", editText.getText().toString());
            setResult(RESULT_OK, data);
        }
        // Back and Save both finish the screen. Without setResult, the caller receives
        // RESULT_CANCELED and no data.
        finish();
    }
}
