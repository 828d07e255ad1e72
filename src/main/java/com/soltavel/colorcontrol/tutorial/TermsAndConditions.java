/*
 * Shows the terms screen, where the continue button is enabled only while the agree box is
 * checked. Tapping continue records agreement in shared preferences and closes the activity.
 */
package com.soltavel.colorcontrol.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

public class TermsAndConditions extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up UI
        setContentView(R.layout.activity_terms_and_conditions);

        // Set button listens
        Button button = (Button) findViewById(R.id.continueButton);
        button.setOnClickListener(new ContinueButtonOnClickListener(this));
        CheckBox checkBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        // Creating this listener disables the button, so continue stays off until the box is first
        // checked.
        checkBox.setOnCheckedChangeListener(new AgreeCheckedListener(button));
    }

    private class ContinueButtonOnClickListener implements View.OnClickListener {

        private Activity activity;

        public ContinueButtonOnClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            GlobalState globalState = (GlobalState) getApplication();
                // Agreement is saved before finish, so it is recorded by the time control returns
                // to the previous screen.
                SharedPreferencesHelper.setTermsAndConditionsAgreed(activity);
            activity.finish();

        }
    }

    private class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private Button continueButton;

        public AgreeCheckedListener(Button button) {
            continueButton = button;
            continueButton.setEnabled(false);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Unchecking the box disables the button again, so continue always mirrors the box.
            continueButton.setEnabled(isChecked);
        }
    }
}
