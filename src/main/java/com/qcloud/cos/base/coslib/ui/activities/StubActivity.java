/*
 * Builds an IPluginActivity by reflection from the class name in the intent, then calls setIntent,
 * touch with itself and onCreate, in that order, so the plugin has the intent and its host before
 * its own setup runs. Destroy, resume, start and stop run the activity's own handling first and
 * then the plugin's. When creation fails the plugin stays null, and the activity runs as an empty
 * AppCompatActivity.
 */
package com.qcloud.cos.base.coslib.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 用该类转发Plugin Activity的生命周期。
 * Intent中的 pluginActivityName 字段表明待启动的plugin activity
 */
public class StubActivity extends AppCompatActivity {

    private IPluginActivity pluginActivity;

    /**
     * The named class needs a public no-argument constructor. A missing extra, an unknown class, a
     * failed instantiation or a class that does not implement IPluginActivity all land in the
     * catch and yield null.
     */
    private IPluginActivity createPluginActivity(Intent intent) {
        String pluginActivityName = intent.getStringExtra("pluginActivityName");
        try {
            return (IPluginActivity) Class.forName(pluginActivityName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginActivity = createPluginActivity(getIntent());
        if (pluginActivity != null) {
            pluginActivity.setIntent(getIntent());
            pluginActivity.touch(this);
            pluginActivity.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // When a plugin exists, this and the following lifecycle calls go to super and then to
        // the plugin.
        if (pluginActivity == null) {
            super.onDestroy();
        } else {
            super.onDestroy();
            pluginActivity.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        if (pluginActivity == null) {
            super.onResume();
        } else {
            super.onResume();
            pluginActivity.onResume();
        }
    }


    @Override
    protected void onStart() {
        if (pluginActivity == null) {
            super.onStart();
        } else {
            super.onStart();
            pluginActivity.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (pluginActivity == null) {
            super.onStop();
        } else {
            super.onStop();
            pluginActivity.onStop();
        }
    }
}
