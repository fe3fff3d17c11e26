/*
 * Opens the email login screen by inflating its layout after the superclass setup, with no further
 * logic here.
 */
package com.tormevia.nmg.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sundaymore.mobileapp.R;

public final class EmailLoginActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
    }
}
