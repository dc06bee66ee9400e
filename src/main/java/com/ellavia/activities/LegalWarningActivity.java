/*
 * Shows the legal disclaimer as HTML with tappable links and keeps the accept button enabled only
 * while both checkboxes are ticked. Accepting writes a legalWarning flag to the LegalWarningPrefs
 * shared preferences, which SplashScreenActivity reads to skip this screen on later launches. It
 * then opens DrawerActivity and finishes, so Back does not return here.
 */
package com.ellavia.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import base.BaseActivity;

import com.ellavia.R;

public class LegalWarningActivity extends BaseActivity {

	public LegalWarningActivity activity;
	public CheckBox termsCheckbox;
	public CheckBox privacyCheckbox;
	public Button acceptButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_warning);

		activity = this;

		TextView legalWarning = findViewById(R.id.textLegalWarning);
		// The link movement method is what makes anchors in the HTML text respond to taps.
		legalWarning.setMovementMethod(LinkMovementMethod.getInstance());
		String html = getResources().getString(R.string.disclaimer_content);

		// HtmlCompat with legacy mode is used from API 24 onward, and the older one-argument
		// Html.fromHtml below that.
		legalWarning.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));

		termsCheckbox = findViewById(R.id.legal_warning_check_1);
		privacyCheckbox = findViewById(R.id.legal_warning_check_2);
		acceptButton = findViewById(R.id.btnEntrar);

		// One listener serves both boxes and reads both states on every change, so the order of
		// ticking or unticking does not matter.
		termsCheckbox.setOnCheckedChangeListener(checkChangeListener);
		privacyCheckbox.setOnCheckedChangeListener(checkChangeListener);

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = activity.getSharedPreferences("LegalWarningPrefs",MODE_PRIVATE).edit();
				editor.putBoolean("legalWarning",true);
				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				editor.commit();
				Intent intent;
				intent = new Intent(LegalWarningActivity.this, DrawerActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if(termsCheckbox.isChecked() && privacyCheckbox.isChecked()) {
				acceptButton.setEnabled(true);
			} else {
				acceptButton.setEnabled(false);
			}
		}
	};

}
