/*
 * Answers two yes/no questions about a bucket as bolts Tasks. Each method turns a LiveData result
 * from the bucket or COS API into the outcome of a TaskCompletionSource. A result wrapped in
 * Wrapper is read as a response; any other emitted value completes the task with false.
 */
package app.backup.bucket;

import app.bucket.ComponentHolder;

import com.qcloud.cos.base.ui.value.Wrapper;
import com.tencent.cos.xml.model.bucket.GetBucketIntelligentTieringResult;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public class BucketFeatureQuery {
    public static Task<Boolean> isIntelligentTieringEnabled(String region, String bucket) {
        final TaskCompletionSource<Boolean> deferred = new TaskCompletionSource<>();
        ComponentHolder.getInstance().getBucketApi().getBucketIntelligent(region, bucket).observeForever(result -> {
            if (result instanceof Wrapper) {
                GetBucketIntelligentTieringResult response = (GetBucketIntelligentTieringResult) ((Wrapper) result).getValue();
                // True only when the configuration status is exactly "Enabled"; the comparison is
                // case-sensitive.
                deferred.setResult("Enabled".equals(response.getConfiguration().status));
            } else {
                deferred.setResult(false);
            }
        });
        return deferred.getTask();
    }

    public static Task<Boolean> isMultiAzBucket(String region, String bucket) {
        final TaskCompletionSource<Boolean> deferred = new TaskCompletionSource<>();
        ComponentHolder.getInstance().getCosApi().headBucket(region, bucket).observeForever(result -> {
            if (result instanceof Wrapper) {
                HeadBucketResult response = (HeadBucketResult) ((Wrapper) result).getValue();
                // True only when the first value of this header is "MAZ"; a missing or empty
                // header list gives false.
                List<String> azTypes = response.headers.get("x-cos-bucket-az-type");
                if (azTypes == null || azTypes.isEmpty()) {
                    deferred.setResult(false);
                } else {
                    deferred.setResult("MAZ".equals(azTypes.get(0)));
                }
            } else {
                deferred.setResult(false);
            }
        });
        return deferred.getTask();
    }
}
