/*
 * Base activity that can act as a View click listener; its onClick ignores every click until a
 * subclass overrides it.
 */
package com.lantavo.spark.dpweb.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity 基类，实现公共点击监听
 */
public class BaseWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {

    }
}
