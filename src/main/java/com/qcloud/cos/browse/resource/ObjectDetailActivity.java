/*
 * Shows the details of one stored object in a two-page pager, with a details page and an
 * access-control page, plus a bottom sheet for deleting or downloading the object. onCreate reads
 * the object's fields from the "cosUri" extra into this activity's fields. It must do that before
 * initViews, which hands those fields to both fragments. Tab taps go through setCurrentItem and
 * page swipes through onPageSelected, and both keep the two page indicators in step with the
 * pager.
 */
package com.qcloud.cos.browse.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.coslib.db.bucket.CosObject;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.util.ScreenUtils;
import com.qcloud.cos.base.ui.util.SizeUtils;
import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;
import com.qcloud.cos.browse.component.OptionSheetDialog;
import com.qcloud.cos.browse.di.AppComponentHolder;
import com.qcloud.cos.browse.resource.detail.ObjectAclFragment;
import com.qcloud.cos.browse.resource.detail.ObjectDetailFragment;

import app.track.event.DomainOption;
import app.track.event.TrackHelper;
import f.d.a.a.l.util.TimeUtils;

import java.text.ParseException;

public class ObjectDetailActivity extends AppCompatActivity {

  private ViewPager pager;
  private View detailPage;
  private View fileInfoPage;
  private TextView detailTabButton;
  private TextView fileTabButton;
  private SimpleToolbar toolbar;
  private View moreButton;
  private OptionSheetDialog moreOptionsDialog;

  private COSUri cosUri;

  private String region;
  private String bucket;
  private String key;
  private String versionId;
  private String etag;
  private long size;
  private String storageClass;
  private String lastModified;

  /**
   * False for an older version of the object; the access-control page is then made read-only and
   * the details page is told so.
   */
  private boolean latestVersion;

  ObjectDetailFragment detailFragment = null;
  ObjectAclFragment secondaryFragment = null;

  /**
   * The indicators use INVISIBLE rather than GONE, so the hidden one still keeps its space in the
   * layout.
   */
  private void showDetailPage() {
    detailPage.setVisibility(View.VISIBLE);
    fileInfoPage.setVisibility(View.INVISIBLE);
  }

  private void initViews() {
    pager = findViewById(R.id.objectDetailPager);
    detailPage = findViewById(R.id.objectDetailPage);
    fileInfoPage = findViewById(R.id.objectFileInfoPage);
    detailTabButton = findViewById(R.id.objectDetailTab);
    fileTabButton = findViewById(R.id.objectFileTab);
    toolbar = findViewById(R.id.objectDetailToolbar);

    showDetailPage();

    // After the activity is recreated, the fragment manager already holds the restored fragments,
    // and FragmentPagerAdapter reuses those by tag instead of calling getItem. Picking them up
    // here makes the object info set below reach the fragments actually shown, not new ones that
    // would never be attached.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof ObjectDetailFragment) {
        detailFragment = (ObjectDetailFragment) fragment;
      } else if (fragment instanceof ObjectAclFragment) {
        secondaryFragment = (ObjectAclFragment) fragment;
      }
    }

    if (detailFragment == null) {
      detailFragment = new ObjectDetailFragment();
    }

    if (secondaryFragment == null) {
      secondaryFragment = new ObjectAclFragment();
    }

    // The size is turned into display text before it reaches the details page.
    secondaryFragment.setReadOnly(!latestVersion);
    detailFragment.setObjectInfo(region, bucket, key, etag, SizeUtils.formatFileSize(size),
        lastModified, storageClass, versionId, latestVersion);
    secondaryFragment.setTarget(region, bucket, key);

    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        // Position 0 is the details page and any other position is the access-control page;
        // getCount keeps positions to 0 and 1.
        return position == 0 ? detailFragment : secondaryFragment;
      }

      @Override
      public int getCount() {
        return 2;
      }
    });

    // Keeps the indicators right when the user swipes, since a swipe does not pass through
    // setCurrentItem.
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        if (position == 0) {
          showDetailPage();
        } else {
          showFileInfoPage();
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    fileTabButton.setOnClickListener(this::onFileTabClicked);
    detailTabButton.setOnClickListener(this::onDetailTabClicked);
    // Starts on the details page whatever page the pager may have restored.
    setCurrentItem(0);
    toolbar.setOnBackClickListener(this::onToolbarBack);
  }

  private void onFileTabClicked(View view) {
    setCurrentItem(1);
  }

  private void onDetailTabClicked(View view) {
    setCurrentItem(0);
  }

  private void onToolbarBack() {
    onBackPressed();
  }

  /**
   * Reports the tap to tracking before showing the options sheet.
   */
  private void onMoreClicked(View view) {
    TrackHelper.reportFileDetailOperation(DomainOption.MORE_OPTION);
    showMoreOptions();
  }

  /**
   * Requires a "cosUri" extra. If the UTC time cannot be parsed, the exception is only printed and
   * lastModified keeps its earlier value, which is null on a first read.
   */
  private void readIntentExtras() {
    cosUri = getIntent().getParcelableExtra("cosUri");
    LogHelper.info(ObjectDetailActivity.class, "cosUri is " + cosUri);
    region = cosUri.region;
    bucket = cosUri.bucket;
    key = cosUri.key;
    etag = cosUri.etag;
    size = cosUri.size;
    try {
      lastModified = TimeUtils.parseUtc(cosUri.lastModify);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    storageClass = cosUri.storageClass;

    versionId = cosUri.versionId;
    latestVersion = cosUri.isLatestVersion;
  }

  private void showMoreOptions() {
    DialogFragmentUtils.show(getSupportFragmentManager(), "more_options", moreOptionsDialog);
  }


  /**
   * Index 0 selects the details page; any other value selects the access-control page at position
   * 1.
   */
  private void setCurrentItem(int index) {
    if (index == 0) {
      showDetailPage();
      pager.setCurrentItem(0);
    } else {
      showFileInfoPage();
      pager.setCurrentItem(1);
    }
  }

  private void showFileInfoPage() {
    detailPage.setVisibility(View.INVISIBLE);
    fileInfoPage.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A child activity that returns result code -10000 closes this screen as well.
    if (resultCode == -10000) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_object_detail);
    ScreenUtils.applyTranslucentStatus(this);

    // The listener is set before the dialog exists, but a tap cannot arrive before onCreate
    // returns, and by then moreOptionsDialog is built.
    moreButton = findViewById(R.id.objectMoreButton);
    moreButton.setOnClickListener(this::onMoreClicked);

    readIntentExtras();
    initViews();

    moreOptionsDialog = new OptionSheetDialog();
    moreOptionsDialog.setActionListener(new OptionSheetDialog.OptionActionListener() {
      @Override
      public void onFirstAction() {
        // Deletes this exact version, using the versionId from the intent, then closes the screen.
        AppComponentHolder.get().objectActions()
            .deleteObject(region, bucket, key, versionId);
        finish();
      }

      @Override
      public void onSecondAction() {
        // Builds the object to download from the fields read in readIntentExtras, including the
        // formatted-back lastModified text, then closes the screen.
        AppComponentHolder.get().objectActions()
            .downloadEntity(CosObject.createFromPath(region, bucket, key, lastModified, etag, size,
                storageClass), false);
        finish();
      }
    });
  }
}
