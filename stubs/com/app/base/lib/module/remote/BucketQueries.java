// Stand-in for the Flutter-side module's bucket query used by the bucket monitor page: no query is made, the answer is false.
package com.app.base.lib.module.remote;

import bolts.Task;

public class BucketQueries {

    public static Task<Boolean> query(String region, String bucket) {
        return Task.forResult(Boolean.FALSE);
    }
}
