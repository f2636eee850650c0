/*
 * Activity that only shows the edittext_ime layout and adds no behavior of its own.
 */
package com.pelnevan.M7;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevan.M7.AD.R;

public class EditInputView extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edittext_ime);

	}
}
