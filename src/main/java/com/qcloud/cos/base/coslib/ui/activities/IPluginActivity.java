/*
 * Lifecycle contract for a plugin class, so that StubActivity can create it by name, hand itself
 * over through touch and forward its callbacks.
 */
package com.qcloud.cos.base.coslib.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public interface IPluginActivity {

    void touch(AppCompatActivity activity);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onResume();

    void onStart();

    void onStop();

    void setIntent(Intent intent);
}
