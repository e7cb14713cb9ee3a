/*
 * Hosts one settings screen at a time in fragment_container and applies the choices made in it.
 * onCreate reads FRAGMENT_TYPE and the PERSION_SETTING parcel from the launching intent and shows
 * the matching fragment. SettingFragment and UploadOptionsFragment report through the listener
 * methods here, which write toggles straight to ComponentHolder's settings or swap fragments with
 * commitNow. Back is offered to the current BaseFragment first. Cache clearing chains a background
 * step, a main-thread step and a disk-executor step.
 */
package com.qcloud.cos.setting;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.activity.BaseActivity;
import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.base.ui.util.FileUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;

import app.bucket.ComponentHolder;
import app.util.MessageUtils;

public class UIActivity extends BaseActivity implements SettingFragment.OnSettingInteractionListener, UploadOptionsFragment.OnUploadOptionsChangeListener {
  private AccountSettings settings;
  /**
   * Progress dialog for cache clearing, found by or shown under the tag CLEAR_LOCAL_CACHE. The
   * main-thread step dismisses whichever instance this field holds at that moment.
   */
  private MessageDialog clearCacheDialog;

  @Override
  protected int layoutId() {
    return R.layout.activity_ui;
  }

  @Override
  protected void findViews(){

  }

  /**
   * Type 0 shows SettingFragment with the intent's settings, and 2 shows AboutFragment with the
   * app version. Type 1 leaves the container empty. Any other value, including the -1 default for
   * a missing extra, finishes the activity. commitNow applies each change before returning.
   */
  private void showFragment(int type) {
    int containerId = R.id.fragment_container;

    findViewById(containerId);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    switch (type) {
      case 0:
        transaction.replace(containerId, SettingFragment.newInstance(settings));
        transaction.commitNow();
        break;
      case 1:
        break;
      case 2:
        transaction.replace(containerId, AboutFragment.newInstance(CosApplication.getInstance().getAppVersion()));
        transaction.commitNow();
        break;
      default:
        finish();
        break;
    }
  }

  @Override
  public void onShakeChanged(boolean shake) {
    // The flag is stored as the download-only-over-Wi-Fi setting.
    ComponentHolder.getInstance().getSettings().setDownloadOnlyWifi(shake);
  }

  @Override
  public void onPrivacyClicked() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    clearCacheDialog = (MessageDialog) fragmentManager.findFragmentByTag("CLEAR_LOCAL_CACHE");
    // An existing dialog under the tag that is not visible is shown again. If none exists or it is
    // already visible, a new dialog that ignores outside touches replaces the field and is shown.
    if (clearCacheDialog != null && clearCacheDialog.isVisible() == false) {
      clearCacheDialog.show(transaction, "CLEAR_LOCAL_CACHE");
    } else {
      clearCacheDialog = new MessageDialog();
      clearCacheDialog.setMessage(getString(R.string.clearing_cache));
      clearCacheDialog.setCancelOnTouchOutside(false);
      clearCacheDialog.show(transaction, "CLEAR_LOCAL_CACHE");
    }

    // Downloads are cleared on the background executor, then the dialog is dismissed on the main
    // thread. The disk executor then drops the bucket rows, all repository tables, Glide's disk
    // cache and the cache directory before the cache_cleared toast. The dialog therefore closes
    // before the disk cleanup finishes.
    CosApplication.getInstance().getExecutors().getBackgroundExecutor().execute(new Runnable() {
      @Override
      public void run() {
        ComponentHolder.getInstance().getSettings().clearDownloads();
        CosApplication.getInstance().getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            clearCacheDialog.dismiss();

            CosApplication.getInstance().getExecutors().getDiskExecutor().execute(new Runnable() {
              @Override
              public void run() {
                ComponentHolder.getInstance().getDatabase().getBucketDao().deleteAll();
                com.qcloud.cos.base.ui.RepositoryProvider.getRepository().getDatabase().clearAllTables();
                // Glide requires clearDiskCache to run off the main thread, and running it on the
                // disk executor meets that requirement.
                Glide.get(getApplicationContext()).clearDiskCache();
                FileUtils.deletePathRecursively(getCacheDir().getAbsolutePath());

                MessageUtils.showMessage(CosApplication.getInstance().getContext(), getString(R.string.cache_cleared),
                        Toast.LENGTH_SHORT);
              }
            });
          }
        });
      }
    });
  }

  /**
   * Replaces the upload options screen with a fresh SettingFragment built from the same intent
   * settings.
   */
  @Override
  public void onReturnToSettings() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, SettingFragment.newInstance(settings));
    transaction.commitNow();
  }

  @Override
  public void onAccountClicked() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // The toggle starts from the current upload-override setting.
    transaction.replace(R.id.fragment_container, UploadOptionsFragment.newInstance(ComponentHolder.getInstance().getSettings().isUploadOverride()));
    transaction.commitNow();
  }

  @Override
  public void onSoundChanged(boolean sound) {
    // The flag is stored as the domain switch setting.
    ComponentHolder.getInstance().getSettings().setDomainSwitch(sound);
  }

  @Override
  public void onOverwriteToggled(boolean overwrite) {
    ComponentHolder.getInstance().getSettings().setUploadOverride(overwrite);
  }

  @Override
  public void onNotifyChanged(boolean notify) {
    // The flag is stored as the image preview setting.
    ComponentHolder.getInstance().getSettings().setImagePreview(notify);
  }

  @Override
  public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // The fragment's boolean result is ignored, so while a BaseFragment is shown it alone decides
    // what back does. UploadOptionsFragment, for example, returns to the settings screen.
    if (fragment != null && fragment instanceof BaseFragment) {
      ((BaseFragment)fragment).onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ui);
    ScreenUtils.applyTranslucentStatus(this);

    int type = getIntent().getIntExtra("FRAGMENT_TYPE", -1);
    // May be null when the extra is absent. It is passed unchanged to SettingFragment.
    settings = getIntent().getParcelableExtra("PERSION_SETTING");

    showFragment(type);
  }
}
