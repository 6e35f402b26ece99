/*
 * Shows the splash layout, then at once starts MainActivity and finishes itself, so going back
 * from the home screen does not return to the splash.
 */
package com.lantavo.en.sparkapp.ui.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantavo.en.sparkapp.R;

public final class SplashActivity extends AppCompatActivity {

    static {
        new Companion(null);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_splash);
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

}
