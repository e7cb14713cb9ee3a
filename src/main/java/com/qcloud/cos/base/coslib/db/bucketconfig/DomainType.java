/*
 * Lists the five domain kinds a bucket can use, each with a fixed integer code and a localized
 * label. fromCode turns a stored integer back into a constant. fromString matches a label against
 * the Chinese strings first and then the English ones. getDisplayName returns the label from the
 * default resources. Both lookups return DEFAULT_SOURCE for an unmatched code or label.
 */
package com.qcloud.cos.base.coslib.db.bucketconfig;

import android.content.res.Resources;

import com.qcloud.cos.base.ui.CosApplication;

import com.qcloud.cos.base.ui.R;

import java.util.Locale;

public enum DomainType {
    DEFAULT_SOURCE(0),
    CUSTOM_SOURCE(1),
    DEFAULT_CDN(2),
    CUSTOM_CDN(3),
    ACCELERATE(4);

    /**
     * Codes run 0 to 4, one per constant; fromCode depends on them staying distinct.
     */
    private int code;
    DomainType(int code) {
        this.code = code;
    }

    /**
     * Checks each constant's code in turn. For example, 3 returns CUSTOM_CDN, while 7 or -1 match
     * nothing and fall through to DEFAULT_SOURCE.
     */
    public static DomainType fromCode(int code) {
        if (code == DEFAULT_SOURCE.getCode()) {
            return DEFAULT_SOURCE;
        }

        if (code == CUSTOM_SOURCE.getCode()) {
            return CUSTOM_SOURCE;
        }

        if (code == DEFAULT_CDN.getCode()) {
            return DEFAULT_CDN;
        }

        if (code == CUSTOM_CDN.getCode()) {
            return CUSTOM_CDN;
        }

        if (code == ACCELERATE.getCode()) {
            return ACCELERATE;
        }

        // 防御性返回
        return DEFAULT_SOURCE;
    }

  /**
   * Checks the same five string resources in Chinese, then in English, so a label in either
   * language maps back. The English text of domain_custom_cdn misses all five Chinese checks and
   * returns CUSTOM_CDN in the second block. A null name throws NullPointerException at the first
   * equals.
   */
  public static DomainType fromString(String domainTypeName) {
    Resources cnResources = CosApplication.getInstance().getLocalizedResources(Locale.CHINESE);
    if (domainTypeName.equals(cnResources.getString(R.string.domain_default_source))) {
      return DomainType.DEFAULT_SOURCE;
    }
    if (domainTypeName.equals(cnResources.getString(R.string.domain_default_cdn))) {
      return DomainType.DEFAULT_CDN;
    }
    if (domainTypeName.equals(cnResources.getString(R.string.domain_custom_source))) {
      return DomainType.CUSTOM_SOURCE;
    }
    if (domainTypeName.equals(cnResources.getString(R.string.domain_custom_cdn))) {
      return DomainType.CUSTOM_CDN;
    }
    if (domainTypeName.equals(cnResources.getString(R.string.domain_accelerate))) {
      return DomainType.ACCELERATE;
    }

    // Reached only when none of the Chinese labels matched.
    Resources enResources = CosApplication.getInstance().getLocalizedResources(Locale.ENGLISH);
    if (domainTypeName.equals(enResources.getString(R.string.domain_default_source))) {
      return DomainType.DEFAULT_SOURCE;
    }
    if (domainTypeName.equals(enResources.getString(R.string.domain_default_cdn))) {
      return DomainType.DEFAULT_CDN;
    }
    if (domainTypeName.equals(enResources.getString(R.string.domain_custom_source))) {
      return DomainType.CUSTOM_SOURCE;
    }
    if (domainTypeName.equals(enResources.getString(R.string.domain_custom_cdn))) {
      return DomainType.CUSTOM_CDN;
    }
    if (domainTypeName.equals(enResources.getString(R.string.domain_accelerate))) {
      return DomainType.ACCELERATE;
    }
    return DomainType.DEFAULT_SOURCE;
  }

    public int getCode() {
        return code;
    }

    /**
     * Reads labels from getDefaultResources rather than a fixed locale. Every constant has a case,
     * so the default branch is not reached with these five.
     */
    public String getDisplayName() {
        Resources resources = CosApplication.getInstance().getDefaultResources();
        switch (this) {
            case DEFAULT_SOURCE: return resources.getString(R.string.domain_default_source);
            case DEFAULT_CDN: return resources.getString(R.string.domain_default_cdn);
            case CUSTOM_SOURCE: return resources.getString(R.string.domain_custom_source);
            case CUSTOM_CDN: return resources.getString(R.string.domain_custom_cdn);
            case ACCELERATE: return resources.getString(R.string.domain_accelerate);
            default: return "unknown";
        }
    }
}
