/*
 * Copies one object to a destination endpoint as a chain of asynchronous COS API calls. Each call
 * is started from the previous call's observer, and all are registered on the one MediatorLiveData
 * that execute() returns. The fields for the source headers, ACL, tagging and the two Maz flags
 * carry data between steps, so each step relies on the earlier ones having filled them. The task
 * ends with a wrapper of true on success or a string value on failure. When a cross-bucket
 * comparison fails or its lookup errors, the copied target is deleted before the failure is
 * posted.
 */
package com.qcloud.cos.browse.resource.objectcopy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.coslib.api.COSUri;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.browse.resource.content.repository.objectcopy.rename.RenameObjectViewModel;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.cos.xml.model.tag.Tagging;

import app.cos.lib.core.BrowserEndpoint;
import app.bucket.ComponentHolder;

import java.util.List;
import java.util.Map;

/**
 *
 * 复制对象的逻辑如下：
 * 1.未指定目标key时根据前缀拼出目标key，并按设置决定是否解析名称
 * 2.获取源对象头信息并发起复制
 * 3.复制后把源对象的ACL和标签设置到目标对象
 * 4.不在同一存储桶时，比对源对象和目标对象的头信息、ACL和标签，如果不一致则删除目标对象并返回失败
 */
public class ObjectCopyTask extends BaseObjectTask {

    private final COSUri source;
    private final BrowserEndpoint destination;
    /**
     * Either given by the caller or built in execute(); resolveDestKey may replace it, and every
     * destination call reads its current value, so it must be settled before the source headers
     * are loaded.
     */
    private String destKey;

    /**
     * Both are set from bucketIsMaz only on the cross-bucket path; compareHeaders checks storage
     * class only when the two are equal.
     */
    private boolean sourceMultiAz;
    private boolean targetMultiAz;
    /**
     * Taken from the source head request, sent as the copy request's headers, and later used as
     * the reference in compareHeaders, which compares only the first value of each header list.
     */
    private Map<String, List<String>> sourceHeaders;
    /**
     * Stays null when the source ACL lookup fails; compareAcl then accepts the target only if its
     * ACL is also null.
     */
    private AccessControlPolicy sourceAcl;
    /**
     * Stays null when the source tagging lookup fails, and compareTagging then compares against
     * null.
     */
    private Tagging sourceTagging;

    /**
     * Carries every outcome; failures are string values, and success is the single wrapper of true
     * set by succeed().
     */
    private final MediatorLiveData<ValueFactory<Boolean>> result;

    public ObjectCopyTask(COSUri source, BrowserEndpoint destination, String destKey) {
        this.source = source;
        this.destination = destination;
        this.destKey = destKey;
        this.result = new MediatorLiveData<>();
    }

    /**
     * Reached after the ACL and tagging steps whatever their outcome; in one bucket the copy
     * succeeds with no check, otherwise the two Maz lookups, headers, ACL and tagging are compared
     * in that order.
     */
    private void finishOrCheckBuckets() {
        if (sameBucket) {
            succeed();
        } else {
            checkSourceMultiAz();
        }
    }

    /**
     * ACLs are compared by their toString text, so they match when both are null or both render
     * identically. A mismatch deletes the target with no error text, while a failed lookup deletes
     * it and passes the lookup error on.
     */
    private void compareAcl() {
        LiveData<ValueFactory<AccessControlPolicy>> data = api.getObjectPermission(
                destination.region, destination.bucket, destKey);
        result.addSource(data, new Observer<ValueFactory<AccessControlPolicy>>() {
            @Override
            public void onChanged(ValueFactory<AccessControlPolicy> value) {
                if (value instanceof Wrapper) {
                    AccessControlPolicy dest = ((Wrapper<AccessControlPolicy>) value).getValue();
                    boolean same = dest == null && sourceAcl == null ||
                            (dest != null && sourceAcl != null &&
                            dest.toString().equals(sourceAcl.toString()));
                    if (same) {
                        compareTagging();
                    } else {
                        deleteTarget();
                    }
                } else if (value instanceof StringValue) {
                    deleteObject(((StringValue<AccessControlPolicy>) value).getValue());
                }
            }
        });
    }

    /**
     * Any presence on one side only, or any differing first value, deletes the target and returns.
     * That skips the remaining checks and compareAcl; a failed head request deletes the target
     * with the request's error.
     */
    private void compareHeaders() {
        LiveData<ValueFactory<Map<String, List<String>>>> data = api.headHeaderObject(
                destination.region, destination.bucket, destKey);
        result.addSource(data, new Observer<ValueFactory<Map<String, List<String>>>>() {
            @Override
            public void onChanged(ValueFactory<Map<String, List<String>>> value) {
                if (value instanceof Wrapper) {
                    Map<String, List<String>> destHeaders =
                            ((Wrapper<Map<String, List<String>>>) value).getValue();
                    // When the two Maz flags differ, storage class is not compared at all; only
                    // encryption and metadata are checked.
                    if (sourceMultiAz == targetMultiAz) {
                        if (sourceHeaders.containsKey("x-cos-storage-class") &&
                                !destHeaders.containsKey("x-cos-storage-class")
                        ) {
                            deleteTarget();
                            return;
                        } else if (
                                !sourceHeaders.containsKey("x-cos-storage-class") &&
                                        destHeaders.containsKey("x-cos-storage-class")) {
                            deleteTarget();
                            return;
                        } else if (
                                sourceHeaders.containsKey("x-cos-storage-class") &&
                                        destHeaders.containsKey("x-cos-storage-class")) {
                            if (!sourceHeaders.get("x-cos-storage-class").get(0).equals(
                                    destHeaders.get("x-cos-storage-class").get(0))) {
                                deleteTarget();
                                return;
                            }
                        }

                    }
                    // Server-side encryption must be present on both sides or neither; when
                    // present on both, the KMS key ID follows the same rule and, if present on
                    // both, must have equal first values.
                    if (
                            sourceHeaders.containsKey("x-cos-server-side-encryption") &&
                                    !destHeaders.containsKey("x-cos-server-side-encryption")) {
                        deleteTarget();
                        return;
                    } else if (
                            !sourceHeaders.containsKey("x-cos-server-side-encryption") &&
                                    destHeaders.containsKey("x-cos-server-side-encryption")) {
                        deleteTarget();
                        return;
                    } else if (
                            sourceHeaders.containsKey("x-cos-server-side-encryption") &&
                                    destHeaders.containsKey("x-cos-server-side-encryption")) {
                        if (sourceHeaders.containsKey("x-cos-server-side-encryption-cos-kms-key-id") &&
                                !destHeaders.containsKey("x-cos-server-side-encryption-cos-kms-key-id")) {
                            deleteTarget();
                            return;
                        } else if (
                                !sourceHeaders.containsKey("x-cos-server-side-encryption-cos-kms-key-id") &&
                                        destHeaders.containsKey("x-cos-server-side-encryption-cos-kms-key-id")) {
                            deleteTarget();
                            return;
                        } else if (
                                sourceHeaders.containsKey("x-cos-server-side-encryption-cos-kms-key-id") &&
                                        destHeaders.containsKey("x-cos-server-side-encryption-cos-kms-key-id") &&
                                !(sourceHeaders.get(
                                        "x-cos-server-side-encryption-cos-kms-key-id").get(0).equals(
                                        destHeaders.get("x-cos-server-side-encryption-cos-kms-key-id").get(0)))
                        ) {
                            deleteTarget();
                            return;
                        }
                    }

                    // When both sides carry a customer algorithm header, only the first key-MD5
                    // values are compared, not the algorithm values; the key-MD5 header is read on
                    // both sides, so it is expected whenever the algorithm header is present.
                    if (
                            sourceHeaders.containsKey("x-cos-server-side-encryption-customer-algorithm")
                                    && !destHeaders.containsKey("x-cos-server-side-encryption-customer-algorithm")
                    ) {
                        deleteTarget();
                        return;
                    } else if (
                            !sourceHeaders.containsKey("x-cos-server-side-encryption-customer-algorithm")
                                    && destHeaders.containsKey("x-cos-server-side-encryption-customer-algorithm")
                    ) {
                        deleteTarget();
                        return;
                    } else if (
                            sourceHeaders.containsKey("x-cos-server-side-encryption-customer-algorithm") &&
                                    destHeaders.containsKey("x-cos-server-side-encryption-customer-algorithm")) {
                        if (!sourceHeaders.get(
                                "x-cos-server-side-encryption-customer-key-MD5").get(0).equals(
                                destHeaders.get("x-cos-server-side-encryption-customer-key-MD5").get(0))) {
                            deleteTarget();
                            return;
                        }
                    }

                    // Every user metadata key on the source must exist on the target with an equal
                    // first value; metadata keys present only on the target are not checked.
                    for (String key : sourceHeaders.keySet()) {
                        if (key.startsWith("x-cos-meta-")) {
                            if (!destHeaders.containsKey(key) ||
                                    !sourceHeaders.get(key).get(0).equals(destHeaders.get(key).get(0))) {
                                deleteTarget();
                                return;
                            }
                        }
                    }
                    compareAcl();
                } else if (value instanceof StringValue) {
                    deleteObject(((StringValue<Map<String, List<String>>>) value).getValue());
                }
            }
        });
    }

    /**
     * Tagging.equals alone decides the match, so the copy succeeds only when the destination
     * tagging equals sourceTagging, which may be null.
     */
    private void compareTagging() {
        LiveData<ValueFactory<Tagging>> data =
                api.getObjectTagging(destination.region, destination.bucket ,destKey);
        result.addSource(data, new Observer<ValueFactory<Tagging>>() {
            @Override
            public void onChanged(ValueFactory<Tagging> value) {
                if (value instanceof Wrapper) {
                    Tagging dest = ((Wrapper<Tagging>) value).getValue();
                    if (dest.equals(sourceTagging)) {
                        succeed();
                    } else {
                        deleteTarget();
                    }
                } else if (value instanceof StringValue) {
                    deleteObject(((StringValue<Tagging>) value).getValue());
                }
            }
        });
    }

    /**
     * The source's own head headers are passed into the copy request. A successful copy moves on
     * to the source ACL; a failed copy ends the task with its error text, with no delete
     * attempted.
     */
    private void copyObject(Map<String, List<String>> headers) {
        LiveData<ValueFactory<Boolean>> data = api.copyObject(
                source.region,
                source.bucket,
                source.key,
                source.versionId,
                destination.region,
                destination.bucket,
                destKey,
                headers);
        result.addSource(data, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> value) {
                if (value instanceof Wrapper) {
                    loadSourceAcl();
                } else if (value instanceof StringValue) {
                    result.setValue(ValueFactory.ofString(((StringValue<Boolean>) value).getValue()));
                }
            }
        });
    }

    /**
     * Shared by the comparison mismatches, which have no API error text to pass on.
     */
    private void deleteTarget() {
        deleteObject("");
    }

    /**
     * Always ends the task as a failure: after a successful delete the given message is posted,
     * and if the delete itself fails its error text is posted instead.
     */
    private void deleteObject(String message) {
        LiveData<ValueFactory<Boolean>> data = api.deleteObject(
                destination.region, destination.bucket, destKey, null);
        result.addSource(data, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> value) {
                if (value instanceof Wrapper) {
                    result.setValue(ValueFactory.ofString(message));
                } else if (value instanceof StringValue) {
                    result.setValue(ValueFactory.ofString(((StringValue<Boolean>) value).getValue()));
                }
            }
        });
    }

    /**
     * Looks up the ACL by source key without the version ID. A failed lookup is not fatal: null is
     * passed on, which skips the ACL put.
     */
    private void loadSourceAcl() {
        LiveData<ValueFactory<AccessControlPolicy>> data =
                api.getObjectPermission(source.region, source.bucket, source.key);
        result.addSource(data, new Observer<ValueFactory<AccessControlPolicy>>() {
            @Override
            public void onChanged(ValueFactory<AccessControlPolicy> value) {
                if (value instanceof Wrapper) {
                    sourceAcl = ((Wrapper<AccessControlPolicy>) value).getValue();
                    applyAcl(sourceAcl);
                } else if (value instanceof StringValue) {
                    applyAcl(null);
                }
            }
        });
    }

    /**
     * Like the ACL step, a failed source tagging lookup passes null on and skips the tagging put
     * instead of ending the task.
     */
    private void loadSourceTagging() {
        LiveData<ValueFactory<Tagging>> data =
                api.getObjectTagging(source.region, source.bucket, source.key);
        result.addSource(data, new Observer<ValueFactory<Tagging>>() {
            @Override
            public void onChanged(ValueFactory<Tagging> value) {
                if (value instanceof Wrapper) {
                    sourceTagging = ((Wrapper<Tagging>) value).getValue();
                    applyTagging(sourceTagging);
                } else if (value instanceof StringValue) {
                    applyTagging(null);
                }
            }
        });
    }

    /**
     * This is the only source request that includes the version ID; its failure is posted with
     * postValue, which queues the value for the main thread instead of setting it at once.
     */
    private void loadSourceHeaders() {
        LiveData<ValueFactory<Map<String, List<String>>>> data = api.headHeaderObject(
                source.region, source.bucket, source.key, source.versionId);
        result.addSource(data, new Observer<ValueFactory<Map<String, List<String>>>>() {
            @Override
            public void onChanged(ValueFactory<Map<String, List<String>>> value) {
                if (value instanceof Wrapper) {
                    sourceHeaders = ((Wrapper<Map<String, List<String>>>) value).getValue();
                    copyObject(sourceHeaders);
                } else if (value instanceof StringValue) {
                    result.postValue(ValueFactory.ofString(((StringValue<Map<String, List<String>>>) value).getValue()));
                }
            }
        });
    }

    /**
     * The target check runs only after the source flag is stored, and compareHeaders runs only
     * after both are set. A failed lookup ends the task with the error text, and the copied target
     * is left in place.
     */
    private void checkTargetMultiAz() {
        LiveData<ValueFactory<Boolean>> data =
                api.bucketIsMaz(destination.region, destination.bucket);
        result.addSource(data, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> value) {
                if (value instanceof Wrapper) {
                    targetMultiAz = ((Wrapper<Boolean>) value).getValue();
                    compareHeaders();
                } else if (value instanceof StringValue) {
                    result.postValue(ValueFactory.ofString(((StringValue<Boolean>) value).getValue()));
                }
            }
        });
    }

    /**
     * First cross-bucket step, called only from finishOrCheckBuckets when sameBucket is false.
     */
    private void checkSourceMultiAz() {
        LiveData<ValueFactory<Boolean>> data =
                api.bucketIsMaz(source.region, source.bucket);
        result.addSource(data, new Observer<ValueFactory<Boolean>>() {
            @Override
            public void onChanged(ValueFactory<Boolean> value) {
                if (value instanceof Wrapper) {
                    sourceMultiAz = ((Wrapper<Boolean>) value).getValue();
                    checkTargetMultiAz();
                } else if (value instanceof StringValue) {
                    result.postValue(ValueFactory.ofString(((StringValue<Boolean>) value).getValue()));
                }
            }
        });
    }

    /**
     * The put's outcome is ignored: whether putObjectAcl succeeds or fails, the chain moves on to
     * loadSourceTagging, and a null ACL skips the put entirely.
     */
    private void applyAcl(AccessControlPolicy acl) {
        if (acl == null) {
            loadSourceTagging();
        } else {
            LiveData<ValueFactory<Boolean>> data =
                    api.putObjectAcl(destination.region, destination.bucket, destKey, acl);
            result.addSource(data, new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> value) {
                    loadSourceTagging();
                }
            });
        }
    }

    /**
     * As with the ACL, the put's outcome is ignored and finishOrCheckBuckets runs either way; a
     * null tagging skips the put.
     */
    private void applyTagging(Tagging tagging) {
        if (tagging == null) {
            finishOrCheckBuckets();
        } else {
            LiveData<ValueFactory<Boolean>> data =
                    api.putObjectTagging(destination.region, destination.bucket, destKey, tagging);
            result.addSource(data, new Observer<ValueFactory<Boolean>>() {
                @Override
                public void onChanged(ValueFactory<Boolean> value) {
                    finishOrCheckBuckets();
                }
            });
        }
    }

    /**
     * Asks RenameObjectViewModel for a name for destKey in the destination bucket. The returned
     * name replaces destKey before any source request, and a failure ends the task before anything
     * is copied.
     */
    private void resolveDestKey() {
        RenameObjectViewModel renamer =
                new RenameObjectViewModel(destination.region, destination.bucket, destKey);
        LiveData<ValueFactory<String>> data = renamer.resolveName();
        result.addSource(data, new Observer<ValueFactory<String>>() {
            @Override
            public void onChanged(ValueFactory<String> value) {
                if (value instanceof Wrapper) {
                    destKey = ((Wrapper<String>) value).getValue();
                    loadSourceHeaders();
                } else if (value instanceof StringValue) {
                    result.setValue(ValueFactory.ofString(((StringValue<String>) value).getValue()));
                }
            }
        });
    }

    /**
     * The only place the task reports success; both the same-bucket path and a matching tagging
     * comparison end here.
     */
    private void succeed() {
        result.setValue(ValueFactory.ofWrapper(true));
    }

    /**
     * Replaces the source prefix with the destination prefix by cutting sourcePrefix.length()
     * characters off the key without checking that the key starts with it. For prefix a/,
     * destination b/c/ and key a/x.txt, the length is 2, the remainder is x.txt, and the result is
     * b/c/x.txt.
     */
    public String buildTargetKey(String sourcePrefix, String finalPrefix, String key) {
        int length = sourcePrefix.length();
        return finalPrefix.concat(key.substring(length));
    }

    /**
     * Returns at once; the steps continue through observers. Only a key built here goes through
     * name resolution, and only while isUploadOverride is off; a key passed by the caller, or a
     * built key with the setting on, is used as it is.
     */
    public LiveData<ValueFactory<Boolean>> execute() {
        if (destKey == null) {
            destKey = buildTargetKey(source.getPrefix(), destination.prefix, source.key);
            boolean clearAll = ComponentHolder.getInstance().getSettings().isUploadOverride();
            if (clearAll) {
                loadSourceHeaders();
            } else {
                resolveDestKey();
            }
        } else {
            loadSourceHeaders();
        }
        return result;
    }

}
