/*
 * Opens the forgot-password screen by inflating its layout after the superclass setup, with no
 * further behaviour defined here.
 */
package com.tormevia.nmg.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sundaymore.mobileapp.R;

public final class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }
}
