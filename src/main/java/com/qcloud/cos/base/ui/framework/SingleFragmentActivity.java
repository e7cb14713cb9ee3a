package com.qcloud.cos.base.ui.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qcloud.cos.base.ui.R;

import java.util.LinkedList;

/**
 * Hosts one fragment per instance, taken from the static stack that startFragment fills just
 * before this activity is launched.
 */
public class SingleFragmentActivity extends BaseActivity {

    // Fragments waiting to be hosted; the last one belongs to the newest activity instance.
    static LinkedList<Fragment> fragmentStack = new LinkedList<>();

    static int requestCode = 10000;

    /**
     * Pushes the fragment first, so the new instance finds it in initViews. Args are attached only
     * when non-null.
     */
    public static void startFragment(Activity context, Fragment fragment, Bundle args) {
        fragmentStack.addLast(fragment);
        if (args != null) {
            fragment.setArguments(args);
        }
        context.startActivityForResult(new Intent(context, SingleFragmentActivity.class), requestCode);
    }

    /**
     * The callback lives on the parent fragment because the parent starts the activity and
     * receives its result. Args are attached even when null.
     */
    public static void startFragmentForResult(BaseFragment parent, BaseFragment fragment, Bundle args, NavigationResultCallback callback) {
        fragmentStack.addLast(fragment);
        fragment.setArguments(args);
        parent.setNavigationResultCallback(callback);
        parent.startActivityForResult(new Intent(parent.getContext(), SingleFragmentActivity.class), requestCode);
    }

    @Override
    protected int layoutId() {
        return R.layout.single_fragment_activity;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Fragment fragment = null;
        if (!fragmentStack.isEmpty()) {
            fragment = fragmentStack.getLast();
        }
        // With an empty stack, the activity shows only its layout. A recreated instance gets its
        // fragment back from the fragment manager.
        if (fragment != null && savedInstanceState == null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragmentContainer, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pops the entry pushed for this instance once it is finishing, not when it is recreated.
        // The guard keeps an empty stack from throwing NoSuchElementException.
        if (isFinishing() && !fragmentStack.isEmpty()) {
            fragmentStack.removeLast();
        }
    }
}
