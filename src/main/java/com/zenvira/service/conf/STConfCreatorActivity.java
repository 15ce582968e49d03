/*
 * Fills three fields from the default display's metrics and saves whatever they hold when the
 * button is tapped. The file and its keys come from FbConfActivity.saveDisplayConfig. Saving
 * closes the screen.
 */
package com.zenvira.service.conf;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvira.service.R;
import com.zenvira.service.ap.activity.BaseActivity;

/**
 * The menu's "advanced" row: the display config made by hand. The fields start with the
 * display's values and the button saves them to FbConfActivity's file.
 */
public class STConfCreatorActivity extends BaseActivity implements View.OnClickListener {
	private EditText widthInput, heightInput, densityInput;

	public void onClick(View v) {
		// The text is saved as typed, with no check, so an empty field is stored as an empty
		// value.
		FbConfActivity.saveDisplayConfig(widthInput.getText().toString(), heightInput.getText().toString(),
				densityInput.getText().toString());
		Toast.makeText(this, R.string.text_conf_saved, Toast.LENGTH_SHORT).show();
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf_creator_layout);
		// The fields must be found before the metrics are written into them below.
		widthInput = (EditText) findViewById(R.id.conf_width);
		heightInput = (EditText) findViewById(R.id.conf_height);
		densityInput = (EditText) findViewById(R.id.conf_density);
		findViewById(R.id.conf_save).setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm in place, so a 1080-pixel-wide display puts "1080" in the width
		// field.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthInput.setText(String.valueOf(dm.widthPixels));
		heightInput.setText(String.valueOf(dm.heightPixels));
		densityInput.setText(String.valueOf(dm.densityDpi));
	}
}
