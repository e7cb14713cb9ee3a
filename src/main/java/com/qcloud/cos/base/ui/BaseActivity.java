/*
 * Registers every activity derived from this class with the CosApplication singleton in onCreate
 * and removes it again in onDestroy, each time after the superclass call.
 */
package com.qcloud.cos.base.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CosApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CosApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
