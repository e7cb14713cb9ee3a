/*
 * Hosts any fragment class named in its launch intent. The static start helpers put the class
 * name, the data converted to JSON by Gson and an optional argument bundle into the intent.
 * onCreate reads them back, creates the fragment by reflection and places it in the container. A
 * BaseFragment receives the JSON string before it is created and gets the first chance at back
 * presses. A request code of 0 starts the activity without expecting a result.
 */
package com.qcloud.cos.base.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.qcloud.cos.base.ui.R;

public class FragmentContainerActivity extends AppCompatActivity {
    /**
     * Only loadFragmentFromIntent sets this. It stays null when the class cannot be created, and
     * back presses then go straight to the activity.
     */
    private Fragment currentFragment;

    ///////////////////////////////////////////////////////////////////////////
    // region private method.
    ///////////////////////////////////////////////////////////////////////////
    private void loadFragmentFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // These keys must match the ones written by the start helpers below.
        String fragmentName = intent.getStringExtra("fragmentClass");
        String initData = intent.getStringExtra("initData");
        Bundle arguments = intent.getBundleExtra("arguments");

        currentFragment = null;
        try {
            // The class needs a public no-argument constructor. Any of the three caught reflection
            // failures is only printed and leaves currentFragment null, so no fragment is shown.
            currentFragment = (Fragment) Class.forName(fragmentName).newInstance();
            if (currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).setInitData(initData);
            }
            if (arguments != null) {
                currentFragment.setArguments(arguments);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        if (currentFragment != null) {
            final FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            // replace removes whatever fragment is already in the container before adding this
            // one.
            fragmentTransaction.replace(R.id.fragmentContainer, currentFragment);
            fragmentTransaction.commit();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region public static method.
    ///////////////////////////////////////////////////////////////////////////
    public static void startFragment(Fragment fromFragment,
                                     Class destClass,
                                     Bundle arguments) {
        // Passes -1 as the request code; since that is not 0, the launch goes through
        // startActivityForResult, and the null data is sent as an empty string.
        startFromFragmentWithArgs(fromFragment, destClass, null, arguments, -1);
    }

    public static void startFromActivity(Activity activity, Class fragmentClass,
                                         Object data,
                                         int requestCode) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // Null data is sent as an empty string rather than JSON, so the fragment's onInit then
        // receives "".
        intent.putExtra("initData", data != null ? new Gson().toJson(data) : "");
        intent.putExtra("fragmentClass", fragmentClass.getName());
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Works like startFromActivity but also forwards the bundle, which the hosted fragment gets
     * through setArguments.
     */
    public static void startFromActivityWithArgs(Activity activity, Class fragmentClass,
                                                 Object data,
                                                 Bundle arguments,
                                                 int requestCode) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("initData", data != null ? new Gson().toJson(data) : "");
        intent.putExtra("fragmentClass", fragmentClass.getName());
        if (arguments != null) {
            intent.putExtra("arguments", arguments);
        }
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startFromFragment(Fragment fromFragment,
                                         Class fragmentClass,
                                         Object initData,
                                         int requestCode) {
        startFromFragmentWithArgs(fromFragment, fragmentClass, initData, null, requestCode);
    }

    public static void startFromFragmentWithArgs(Fragment fromFragment,
                                                 Class destClass,
                                                 Object initData,
                                                 Bundle args,
                                                 int requestCode) {
        if (fromFragment == null) {
            return;
        }

        // The fragment's context builds the intent, but the fragment itself starts the activity,
        // so a result goes back to that fragment's onActivityResult.
        Intent intent = new Intent(fromFragment.getContext(),
                FragmentContainerActivity.class);
        intent.putExtra("initData", initData != null ? new Gson().toJson(initData) : "");
        intent.putExtra("fragmentClass", destClass.getName());
        if (args != null) {
            intent.putExtra("arguments", args);
        }
        if (requestCode != 0) {
            fromFragment.startActivityForResult(intent, requestCode);
        } else {
            fromFragment.startActivity(intent);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // End region
    ///////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////
    // region override
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // A BaseFragment can consume the press by returning true. Otherwise, and for any other
        // fragment type, the activity's default handling runs.
        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) this.currentFragment;
            if (baseFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the fragmentContainer id before loadFragmentFromIntent commits
        // its transaction.
        setContentView(R.layout.fragment_container_activity);

        loadFragmentFromIntent(getIntent());
    }
    /////////////////////////////////////////////////////////////////////////////////
    // endregion
    /////////////////////////////////////////////////////////////////////////////////
}
