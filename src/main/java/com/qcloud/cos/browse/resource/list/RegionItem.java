/*
 * Builds a list row for a bucket or a path resource. It chooses a display label and the text that
 * search matches against, and records where a query hits that text. Ordering puts path resources
 * first, then loaded before unloaded, then listed regions by their position, then unlisted
 * regions, and finally falls back to bucket name. Identity is bucket plus region, plus path for
 * path resources.
 */
package com.qcloud.cos.browse.resource.list;

import android.text.TextUtils;

import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.coslib.db.bucket.PathResource;
import com.qcloud.cos.base.ui.util.PathUtils;

import java.util.Arrays;
import java.util.List;

public class RegionItem extends BaseListItem<RegionItem> {

    // 存储桶地域优先级，值小的优先展示
    private static final List<String> PRIORITY_REGIONS = Arrays.asList(
            "ap-chengdu",
            "ap-beijing-1", "ap-beijing",
            "ap-shanghai", "ap-nanjing",
            "ap-guangzhou", "ap-guangzhou2", "ap-chongqing",
            "ap-shanghai-fsi", "ap-shenzhen-fsi", "ap-beijing-fsi",
            "ap-hongkong", "ap-singapore", "ap-tokyo",
            "ap-mumbai", "ap-seoul", "ap-bangkok",
            "na-toronto", "na-siliconvalley", "na-ashburn",
            "eu-moscow", "eu-frankfurt");

    public CosResource region;
    public int level;
    public String displayName;
    public int maxItems;
    public boolean checked;
    // 需要匹配的文本
    public String searchText;
    // 命中范围
    public int[] matchRange = new int[]{0, 0};

    public RegionItem(CosResource region) {
        this.region = region;
        // 0 为存储桶，1、2 为路径资源（1 的名称末尾带分隔符）
        int type = region.getPathType();
        // Buckets show the region label from RegionsManager and match on the bucket name. Any type
        // other than 0, 1 or 2 leaves both displayName and searchText null.
        if (type == 0) {
            displayName = RegionsManager.getInstance().getLabel(region.region);
            searchText = region.bucket;
        } else if (type == 1 || type == 2) {
            PathResource res = (PathResource) region;
            String parentName = PathUtils.getParentPath(res.path);
            // Path resources show the bucket name joined with the parent path and match on the
            // file name. For type 1, the name's trailing separator is dropped.
            String label = res.bucket.concat(parentName);
            displayName = label;
            String fileName = PathUtils.getFileName(res.path);
            searchText = type == 1
                    ? fileName.substring(0, fileName.length() - 1) : fileName;
        }
    }

    public static RegionItem of(CosResource region) {
        return new RegionItem(region);
    }

    @Override
    public Object payload(RegionItem o) {
        return null;
    }

    @Override
    public boolean areContentsTheSame(RegionItem o) {
        if (o == null) return false;
        boolean isPathSame = true;
        // Paths are compared only when both sides are path resources; mixed kinds rely on the
        // other fields alone.
        if ((this.region instanceof PathResource) && (o.region instanceof PathResource)) {
            PathResource res1 = (PathResource) this.region;
            PathResource res2 = (PathResource) o.region;
            isPathSame = res1.path.equals(res2.path);
        }
        // Including matchRange means a changed highlight rebinds the row.
        return this.region.bucket.equals(o.region.bucket)
                && this.region.region.equals(o.region.region)
                && this.region.appId.equals(o.region.appId)
                && checked == o.checked
                && level == o.level
                && matchRange[0] == o.matchRange[0]
                && matchRange[1] == o.matchRange[1]
                && isPathSame;
    }

    @Override
    public boolean areItemsTheSame(RegionItem o) {
        if (o == null) return false;
        // A bucket row never matches a path row, even when the bucket and region are the same.
        if (!(this.region instanceof PathResource) && (o.region instanceof PathResource)) return false;
        if ((this.region instanceof PathResource) && !(o.region instanceof PathResource)) return false;
        boolean isPathSame = this.region.bucket.equals(o.region.bucket)
                && this.region.region.equals(o.region.region);
        if (this.region instanceof PathResource) {
            PathResource res1 = (PathResource) this.region;
            PathResource res2 = (PathResource) o.region;
            isPathSame = isPathSame && res1.path.equals(res2.path);
        }
        return isPathSame;
    }

    public int compareTo(RegionItem region) {
        // A null argument sorts before this item.
        if (region == null) return 1;
        if (!(this.region instanceof PathResource) && (region.region instanceof PathResource))
            return 1;
        if ((this.region instanceof PathResource) && !(region.region instanceof PathResource))
            return -1;

        int pos1 = 0, pos2 = 0;
        // Loaded resources sort ahead of unloaded ones before region priority is consulted.
        if (this.region.loaded && !region.region.loaded) return -1;
        if (!this.region.loaded && region.region.loaded) return 1;
        pos1 = PRIORITY_REGIONS.indexOf(this.region.region);
        pos2 = PRIORITY_REGIONS.indexOf(region.region.region);
        // For example, ap-beijing (index 2) against ap-hongkong (index 11) gives -9, so Beijing
        // sorts first. Any listed region beats an unlisted one.
        if (pos1 >= 0 && pos2 >= 0) return pos1 - pos2;
        if (pos1 >= 0) return -1;
        if (pos2 >= 0) return 1;
        return this.region.bucket.compareTo(region.region.bucket);
    }

    public void highlightMatch(String text) {
        // An empty query leaves the previous range in place.
        if (TextUtils.isEmpty(text)) return;
        int pos = searchText.indexOf(text);
        // Only the first occurrence is marked, and a miss keeps the old range. For example,
        // searchText "photos" with "to" gives [3, 5].
        if (pos >= 0) {
            matchRange[0] = pos;
            matchRange[1] = pos + text.length();
        }
    }
}
