package app.backup.bucket;

import app.bucket.ComponentHolder;

import com.qcloud.cos.base.ui.value.Wrapper;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;

import d.h_2;
import d.i_2;

import java.util.List;

/**
 * Both queries give false on any failure, so a failed query looks the same as a disabled feature.
 */
public class BucketFeatureQuery {
    public static h_2<Boolean> isIntelligentTieringEnabled(String region, String bucket) {
        final i_2<Boolean> deferred = new i_2<>();
        ComponentHolder.getInstance().getBucketApi().getBucketIntelligent(region, bucket).i(result -> {
            if (result instanceof Wrapper) {
                GetBucketIntelligentTieringResult response = (GetBucketIntelligentTieringResult) ((Wrapper) result).getData();
                // True only when the status is exactly "Enabled"; the comparison is
                // case-sensitive.
                deferred.d("Enabled".equals(response.getConfiguration().status));
            } else {
                // Anything other than a Wrapper result gives false.
                deferred.d(false);
            }
        });
        return deferred.a();
    }

    public static h_2<Boolean> isMultiAzBucket(String region, String bucket) {
        final i_2<Boolean> deferred = new i_2<>();
        ComponentHolder.getInstance().getCosApi().headBucket(region, bucket).i(result -> {
            if (result instanceof Wrapper) {
                HeadBucketResult response = (HeadBucketResult) ((Wrapper) result).getData();
                // A missing or empty header gives false. Only the first value is checked, and it
                // must equal "MAZ".
                List<String> azTypes = response.headers.get("x-cos-bucket-az-type");
                if (azTypes == null || azTypes.isEmpty()) {
                    deferred.d(false);
                } else {
                    deferred.d("MAZ".equals(azTypes.get(0)));
                }
            } else {
                deferred.d(false);
            }
        });
        return deferred.a();
    }
}
