/*
 * Opens the phone number validation screen by inflating its layout after the superclass setup,
 * with no other logic here.
 */
package com.tormevia.nmg.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sundaymore.mobileapp.R;

public final class PhoneNumberValidationScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_validation_screen_layout);
    }
}
