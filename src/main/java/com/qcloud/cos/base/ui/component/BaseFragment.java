/*
 * Base fragment that takes an initial data string before it is created and passes it to onInit
 * during onCreate, so setInitData has to be called before the fragment reaches onCreate. It also
 * gives the hosting activity a back-press hook, which declines the event by default.
 */
package com.qcloud.cos.base.ui.component;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected String initData;

    public BaseFragment() {
        super();
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Public method.
    ///////////////////////////////////////////////////////////////////////////
    public boolean onBackPressed() {
        // Returning false lets the host run its own back handling; a subclass returns true to
        // consume the press.
        return false;
    }

    public boolean handleBackPressed() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Returns true as soon as an activity is attached and its back handling has been
            // called; it does not report what that handling did.
            activity.onBackPressed();
            return true;
        }
        return false;
    }


    public void setInitData(String data) {
        this.initData = data;
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion
    ///////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////
    // region override.
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit(initData);
    }

    /**
     * 初始化一些操作
     *
     * @param data
     */
    protected void onInit(String data) {
        // Do nothing by default.
    }

    /////////////////////////////////////////////////////////////////////////////////
    // endregion
    /////////////////////////////////////////////////////////////////////////////////
}
