/*
 * Measures upload and download throughput against a COS bucket and publishes the results as
 * LiveData for a screen to observe. A run starts on the main thread in startSpeedTest, which
 * resets every LiveData and moves to a worker thread. There a generated 50 MiB cache file is
 * uploaded; on success the same object is downloaded, and afterwards it is deleted. Both transfers
 * use clients from createCosService, whose region, endpoint and credentials depend on sessionMode
 * and on the accelerate modes and hosts set beforehand. In session mode these come from a
 * DetectCode that parseDetectCode must have filled; otherwise the logged-in account and the region
 * and bucket setters are used, with fetchBuckets and fetchBucketDomains filling the lists to
 * choose from.
 */
package com.qcloud.cos.networkprobing;

import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.qcloud.cos.base.coslib.api.ApiService;
import com.qcloud.cos.base.coslib.api.RegionsManager;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.db.bucket.CosResource;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.util.LiveDataUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketAccelerateResult;
import com.tencent.cos.xml.model.bucket.GetBucketDomainResult;
import com.tencent.cos.xml.model.tag.DomainConfiguration;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;

import app.bucket.ComponentHolder;
import cos.login.credential.LoginCredentialProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class SpeedTestViewModel extends ViewModel {

    private String region;
    private String bucket;
    private String uploadHost;
    private String downloadHost;
    /**
     * 1 turns on the SDK accelerate option, 2 sends requests to uploadHost, and any other value
     * keeps the default regional endpoint; downloadAccelerateMode works the same way with
     * downloadHost.
     */
    private int uploadAccelerateMode;
    private int downloadAccelerateMode;
    /**
     * Set by fetchBucketDomains: true only when the bucket's accelerate status equals "Enabled"
     * ignoring case, false before the answer arrives and after a failed lookup.
     */
    private boolean accelerate;
    /**
     * When true, region, bucket and credentials all come from detectCode instead of the region and
     * bucket fields and the login provider.
     */
    private boolean sessionMode;
    private ApiService apiService;
    /**
     * Region name to bucket names, filled by fetchBuckets and read by getRegionBuckets and
     * getTerritoryRegions.
     */
    private Map<String, List<String>> regionBuckets = new HashMap<>();
    private ArrayList<String> bucketDomains = new ArrayList<>();
    private ArrayList<String> cdnDomains = new ArrayList<>();
    /**
     * Set only by a successful parseDetectCode and read in session mode by the credential
     * provider, createCosService and both tests, so it must be non-null before a session-mode run.
     */
    private DetectCode detectCode;

    /**
     * Wall-clock time in ms of the last published progress sample; it is zero after a reset, so
     * the first callback of a phase always passes the 200 ms throttle.
     */
    private AtomicLong lastUpdateTime = new AtomicLong();
    /**
     * Bytes transferred at the last published sample, the base for the instantaneous speed.
     */
    private AtomicLong lastTransferred = new AtomicLong();
    private long startTimeMillis;
    /**
     * Peak and minimum are shared by both phases and reset before each; minSpeed starts at
     * Long.MAX_VALUE so the first positive sample replaces it.
     */
    private long peakSpeed = 0L;
    private long minSpeed = Long.MAX_VALUE;

    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<String> uploadStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> uploadProgress = new MutableLiveData<>();
    private MutableLiveData<Long> uploadSpeed = new MutableLiveData<>();
    private MutableLiveData<Long> uploadAverageSpeed = new MutableLiveData<>();
    private MutableLiveData<Long> uploadPeakSpeed = new MutableLiveData<>();
    private MutableLiveData<Long> uploadMinSpeed = new MutableLiveData<>();
    private MutableLiveData<String> uploadError = new MutableLiveData<>();
    private MutableLiveData<String> downloadStatus = new MutableLiveData<>();
    private MutableLiveData<Integer> downloadProgress = new MutableLiveData<>();
    private MutableLiveData<Long> downloadSpeed = new MutableLiveData<>();
    private MutableLiveData<Long> downloadAverageSpeed = new MutableLiveData<>();
    private MutableLiveData<Long> downloadPeakSpeed = new MutableLiveData<>();
    private MutableLiveData<Long> downloadMinSpeed = new MutableLiveData<>();
    private MutableLiveData<String> downloadError = new MutableLiveData<>();
    /**
     * 0 before any run, 1 while a run is in progress, 2 once the download ends or either phase
     * fails; upload success leaves it at 1 because the download follows.
     */
    private MutableLiveData<Integer> testState = new MutableLiveData<>(0);

    public SpeedTestViewModel() {
        // The api service is used by fetchBuckets and fetchBucketDomains for bucket lists, domains
        // and accelerate status.
        apiService = ComponentHolder.getInstance().getApiService();
    }

    /**
     * A new provider is built for every client. In session mode the detectCode fields are read
     * when the provider fetches, not when it is built; otherwise fetching is delegated to the
     * login provider, whose QCloudClientException passes on to the SDK.
     */
    private QCloudCredentialProvider createCredentialProvider() {
        QCloudCredentialProvider credentialProvider;
        if (sessionMode) {
            credentialProvider = new BasicLifecycleCredentialProvider() {
                @Override
                protected QCloudLifecycleCredentials fetchNewCredentials() {
                    return new SessionQCloudCredentials(detectCode.secretId,
                            detectCode.secretKey,
                            detectCode.sessionToken,
                            detectCode.expiredTime);
                }
            };
        } else {
            LoginCredentialProvider loginCredentialProvider =
                    ComponentHolder.getInstance().getCredentialProvider();
            credentialProvider = new BasicLifecycleCredentialProvider() {
                @Override
                protected QCloudLifecycleCredentials fetchNewCredentials()
                        throws QCloudClientException {
                    return loginCredentialProvider.fetchCredentials();
                }
            };
        }

        return credentialProvider;
    }

    /**
     * Each call wraps a freshly built client with a default TransferConfig, so upload and download
     * use separately configured endpoints.
     */
    private TransferManager createTransferManager(boolean forUpload) {
        CosXmlService service = createCosService(forUpload);
        TransferManager transferManager = new TransferManager(service,
                new TransferConfig.Builder().build());
        return transferManager;
    }

    /**
     * Called from the SDK progress listener with bytes done and total bytes; speeds are in bytes
     * per second.
     */
    private void onDownloadProgress(long progress, long max) {
        long currentTimeMillis = System.currentTimeMillis();
        // Samples less than 200 ms after the last published one are dropped, except the final one
        // (progress equal to max), so the summary values are always published.
        if (progress != max && currentTimeMillis - lastUpdateTime.get() < 200L) {
            return;
        }
        int progressPercentage = (int) (100 * progress / max);
        // Example: 300,000 minus 100,000 bytes over 250 ms gives 200,000 / 250 = 800, times 1000 =
        // 800,000 bytes per second; the division is integer and comes before the multiply, and the
        // max with 1 keeps a zero interval from dividing by zero.
        long currentSpeed = (progress - lastTransferred.get()) /
                Math.max(1L, currentTimeMillis - lastUpdateTime.get()) * 1000;
        // Averaged over the whole phase: 5,000,000 bytes after 2,000 ms gives 2,500 times 1000 =
        // 2,500,000 bytes per second.
        long averageSpeed = progress / Math.max(1L, currentTimeMillis - startTimeMillis) * 1000;
        peakSpeed = Math.max(peakSpeed, currentSpeed);
        // Only positive speeds can lower the minimum; a zero sample, when fewer bytes than elapsed
        // milliseconds arrived, leaves it unchanged.
        if (Math.min(minSpeed, currentSpeed) > 0) {
            minSpeed = Math.min(minSpeed, currentSpeed);
        }
        // Stored after the speeds are computed so the next interval is measured from this sample.
        lastUpdateTime.set(currentTimeMillis);
        lastTransferred.set(progress);
        // The final sample publishes average, peak and minimum and leaves the instantaneous speed
        // at its last value; other samples publish progress and current speed only.
        if (progress == max) {
            LiveDataUtils.setValue(downloadStatus, "下载测速完成");
            LiveDataUtils.setValue(downloadProgress, progressPercentage);
            LiveDataUtils.setValue(downloadAverageSpeed, averageSpeed);
            LiveDataUtils.setValue(downloadPeakSpeed, peakSpeed);
            LiveDataUtils.setValue(downloadMinSpeed, minSpeed);
        } else {
            LiveDataUtils.setValue(downloadStatus, "下载测速中：");
            LiveDataUtils.setValue(downloadProgress, progressPercentage);
            LiveDataUtils.setValue(downloadSpeed, currentSpeed);
        }
    }

    /**
     * 监听文件上传进度
     * @param progress 当前进度
     * @param max      最大进度
     */
    private void onUploadProgress(long progress, long max) {
        // Same throttling, formulas and shared speed fields as onDownloadProgress, but publishing
        // to the upload LiveData.
        long currentTimeMillis = System.currentTimeMillis();
        if (progress != max && currentTimeMillis - lastUpdateTime.get() < 200L) {
            return;
        }
        // Example: 26,214,400 of 52,428,800 bytes gives 100 * 26,214,400 / 52,428,800 = 50
        // percent; multiplying first keeps the integer division from rounding to zero.
        int progressPercentage = (int) (100 * progress / max);
        long currentSpeed = (progress - lastTransferred.get()) /
                Math.max(1L, currentTimeMillis - lastUpdateTime.get()) * 1000;
        long averageSpeed = progress / Math.max(1L, currentTimeMillis - startTimeMillis) * 1000;
        peakSpeed = Math.max(peakSpeed, currentSpeed);
        if (Math.min(minSpeed, currentSpeed) > 0) {
            minSpeed = Math.min(minSpeed, currentSpeed);
        }
        lastUpdateTime.set(currentTimeMillis);
        lastTransferred.set(progress);
        if (progress == max) {
            // On the final upload sample the summary is published here; the download phase is
            // started separately by the upload result listener.
            LiveDataUtils.setValue(uploadStatus, "上传测速完成");
            LiveDataUtils.setValue(uploadProgress, progressPercentage);
            LiveDataUtils.setValue(uploadAverageSpeed, averageSpeed);
            LiveDataUtils.setValue(uploadPeakSpeed, peakSpeed);
            LiveDataUtils.setValue(uploadMinSpeed, minSpeed);
        } else {
            LiveDataUtils.setValue(uploadStatus, "上传测速中：");
            LiveDataUtils.setValue(uploadProgress, progressPercentage);
            LiveDataUtils.setValue(uploadSpeed, currentSpeed);
        }
    }

    /**
     * The atomics are replaced with new instances; startTimeMillis stays zero until the test sets
     * it after creating its task.
     */
    private void resetSpeedStats() {
        startTimeMillis = 0L;
        lastUpdateTime = new AtomicLong();
        lastTransferred = new AtomicLong();
        peakSpeed = 0L;
        minSpeed = Long.MAX_VALUE;
    }

    /**
     * Started only from the upload success callback; it downloads the object just uploaded into
     * the app cache directory under the same file name.
     */
    private void startDownloadTest() {

        resetSpeedStats();

        TransferManager transferManager = createTransferManager(false);

        // 实际的存储桶名。
        String bucketReal = sessionMode ? detectCode.bucket : bucket;
        COSXMLTask cosxmlTask = transferManager.download(CosApplication.getInstance(), bucketReal,
                "cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data",
                CosApplication.getInstance().getCacheDir().getAbsolutePath());

        // The average speed of this phase is measured from this moment.
        startTimeMillis = System.currentTimeMillis();
        cosxmlTask.setCosXmlProgressListener((progress, max) -> {
            onDownloadProgress(progress, max);
        });
        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // Success ends the run, then the remote object is deleted through an
                // upload-configured client, so the delete goes to the upload endpoint; a failed
                // delete does not change the state shown.
                LiveDataUtils.setValue(testState, 2);
                try {
                    CosXmlService cosXmlService = createCosService(true);
                    cosXmlService.deleteObject(bucketReal,
                            "cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data");
                } catch (CosXmlClientException ex) {
                } catch (CosXmlServiceException ex) {
                }
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest,
                               CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // On failure the status, a message from getErrorMessage and the final state are
                // published before the same delete is tried.
                LiveDataUtils.setValue(downloadStatus, "下载测速失败：");
                LiveDataUtils.setValue(downloadError, getErrorMessage(clientException, serviceException));
                LiveDataUtils.setValue(testState, 2);
                try {
                    CosXmlService cosXmlService = createCosService(true);
                    cosXmlService.deleteObject(bucketReal,
                            "cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data");
                } catch (CosXmlClientException ex) {
                } catch (CosXmlServiceException ex) {
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by startSpeedTest; its success chains into
     * startDownloadTest.
     */
    private void startUploadTest() {

        resetSpeedStats();

        TransferManager transferManager = createTransferManager(true);
        // 实际的存储桶名。
        String bucketReal = sessionMode ? detectCode.bucket : bucket;
        // The local file and the remote key share one name, so the download later overwrites this
        // cache file.
        String srcPath = CosApplication.getInstance().getCacheDir().getAbsolutePath()
                .concat("/")
                .concat("cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data");
        try {
            // 50 * 1024 * 1024 = 52,428,800 bytes; an existing file of exactly that size is
            // reused.
            createRandomFile(srcPath, 50 * 1024 * 1024L);
        } catch (IOException e) {
            // This runs on a worker thread started by startSpeedTest, so values are set through
            // LiveDataUtils.
            LiveDataUtils.setValue(uploadStatus, "上传测速失败：");
            LiveDataUtils.setValue(uploadError, "创建上传文件失败");
            LiveDataUtils.setValue(testState, 2);
            return;
        }
        COSXMLTask cosxmlTask = transferManager.upload(bucketReal,
                "cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data",
                srcPath, null);

        // The average speed of the upload is measured from this moment.
        startTimeMillis = System.currentTimeMillis();
        cosxmlTask.setCosXmlProgressListener((progress, max) -> {
            onUploadProgress(progress, max);
        });

        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                // The download starts on the SDK callback thread and reuses the speed fields after
                // resetting them; testState stays 1.
                startDownloadTest();
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest,
                               CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // A failed upload ends the run here: the download never starts, and the partially
                // uploaded object is deleted if possible.
                LiveDataUtils.setValue(uploadStatus, "上传测速失败：");
                LiveDataUtils.setValue(uploadError, getErrorMessage(clientException, serviceException));
                LiveDataUtils.setValue(testState, 2);
                try {
                    CosXmlService cosXmlService = createCosService(true);
                    cosXmlService.deleteObject(bucketReal,
                            "cosbrowser_gcloud_cos_detect_transfer_speed_tempfile.data");
                } catch (CosXmlClientException ex) {
                } catch (CosXmlServiceException ex) {
                }
            }
        });
    }

    /**
     * Returns true whenever it returns normally; an IOException from creating or writing the file
     * propagates to the caller.
     */
    private boolean createRandomFile(String filePath, long fileSize)
            throws IOException {
        File oldFile = new File(filePath);
        File parentFile = oldFile.getParentFile();
        // Only the length is checked, not the contents, so repeated runs skip regenerating the
        // file.
        if (oldFile.exists() && oldFile.length() == fileSize) {
            return true;
        }
        // A file of the wrong size is deleted and recreated, with missing parent directories made
        // first.
        oldFile.delete();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!oldFile.exists()) {
            oldFile.createNewFile();
        }

        FileOutputStream fileOutputStream = new FileOutputStream(oldFile);
        // Seeded with the current time, so each regeneration writes different bytes.
        Random random = new Random(System.currentTimeMillis());
        // 分段循环写入文件
        long bytesWritten = 0;
        while (bytesWritten < fileSize) {
            // 一次写入1KB的数据
            long bytesLeft = fileSize - bytesWritten;
            // 52,428,800 bytes take 51,200 chunks of 1,024 bytes; a size not divisible by 1024
            // ends with one shorter chunk.
            int bytesToWrite = (int) Math.min(1024, bytesLeft);
            byte[] data = new byte[bytesToWrite];
            random.nextBytes(data);
            fileOutputStream.write(data);
            bytesWritten += bytesToWrite;
        }
        fileOutputStream.close();
        return true;
    }

    /**
     * Uses LiveData.setValue, so it must be called on the main thread; it issues the domain, CDN
     * domain and accelerate requests without waiting between them.
     */
    private void fetchBucketDomains() {
        loading.setValue(true);
        // three requests run in parallel; loading ends once all of them have answered
        AtomicInteger atomicInteger = new AtomicInteger(0);
        final LiveData<ValueFactory<GetBucketDomainResult>> domainLiveData =
                apiService.getBucketDomains(region, bucket);
        final Observer<ValueFactory<GetBucketDomainResult>> domainObserver = new Observer<ValueFactory<GetBucketDomainResult>>() {
            @Override
            public void onChanged(final ValueFactory<GetBucketDomainResult> value) {
                // Each observer detaches itself on its first value, so only that value is used.
                domainLiveData.removeObserver(this);
                bucketDomains.clear();
                // Any value that is not a Wrapper counts as no result and leaves the list empty;
                // names that are null or empty are skipped.
                if (value instanceof Wrapper) {
                    GetBucketDomainResult result = ((Wrapper<GetBucketDomainResult>) value).getValue();
                    for (DomainConfiguration.DomainRule domain :
                            result.domainConfiguration.domainRules) {
                        if (!TextUtils.isEmpty(domain.name)) {
                            bucketDomains.add(domain.name);
                        }
                    }
                }
                // Whichever of the three answers arrives last turns loading off.
                if (atomicInteger.addAndGet(1) == 3) {
                    loading.setValue(false);
                }
            }
        };
        domainLiveData.observeForever(domainObserver);

        final LiveData<ValueFactory<GetBucketCDNDomainsResult>> cdnLiveData =
                apiService.getBucketCDNDomains(region, bucket);
        final Observer<ValueFactory<GetBucketCDNDomainsResult>> cdnObserver = new Observer<ValueFactory<GetBucketCDNDomainsResult>>() {
            @Override
            public void onChanged(final ValueFactory<GetBucketCDNDomainsResult> value) {
                cdnLiveData.removeObserver(this);
                cdnDomains.clear();
                if (value instanceof Wrapper) {
                    GetBucketCDNDomainsResult result = ((Wrapper<GetBucketCDNDomainsResult>) value).getValue();
                    for (String domain : result.mDomains) {
                        if (!TextUtils.isEmpty(domain)) {
                            cdnDomains.add(domain);
                        }
                    }
                }
                if (atomicInteger.addAndGet(1) == 3) {
                    loading.setValue(false);
                }
            }
        };
        cdnLiveData.observeForever(cdnObserver);

        final LiveData<ValueFactory<GetBucketAccelerateResult>> accelerateLiveData =
                apiService.getBucketAccelerate(region, bucket);
        final Observer<ValueFactory<GetBucketAccelerateResult>> accelerateObserver = new Observer<ValueFactory<GetBucketAccelerateResult>>() {
            @Override
            public void onChanged(final ValueFactory<GetBucketAccelerateResult> value) {
                accelerateLiveData.removeObserver(this);
                accelerate = false;
                if (value instanceof Wrapper) {
                    GetBucketAccelerateResult result = ((Wrapper<GetBucketAccelerateResult>) value).getValue();
                    // A missing accelerate configuration counts as not enabled.
                    accelerate =
                            result.accelerateConfiguration != null && "Enabled".equalsIgnoreCase(result.accelerateConfiguration.status);
                }
                if (atomicInteger.addAndGet(1) == 3) {
                    loading.setValue(false);
                }
            }
        };
        accelerateLiveData.observeForever(accelerateObserver);
    }

    /**
     * A client exception wins when both are given and becomes its class name and message; a
     * service exception without a request id gives its plain message, otherwise error code, error
     * message and request id; with neither, "Unknown Error".
     */
    public static String getErrorMessage(QCloudClientException clientException,
                                         QCloudServiceException serviceException) {
        if (clientException != null) {
            String errorMsg = clientException.getClass().getSimpleName() + " : "
                    + clientException.getMessage();
            return errorMsg;
        }
        if (serviceException != null) {
            if (TextUtils.isEmpty(serviceException.getRequestId())) {
                return serviceException.getMessage();
            }
            String errorMsg = serviceException.getErrorCode() + " : "
                    + serviceException.getErrorMessage()
                    + " " + serviceException.getRequestId();
            return errorMsg;
        }
        return "Unknown Error";
    }


    /**
     * Builds a new client on each call; every request carries the channel header, uses HTTPS, and
     * debug logging follows isFourPartVersion of the app.
     */
    private CosXmlService createCosService(boolean isUploading) {
        CosXmlServiceConfig.Builder builder = new CosXmlServiceConfig.Builder()
                .addHeader("x-cos-channel-id", "cosbrowser_android")
                .setRegion(sessionMode ? detectCode.region : region)
                .setDebuggable(CosApplication.getInstance().isFourPartVersion())
                .setDomainSwitch(
                        ComponentHolder.getInstance().getSettings().isDomainSwitch())
                .isHttps(true);
        // Upload and download choose their endpoint independently from their own mode and host
        // fields.
        if (isUploading) {
            if (uploadAccelerateMode == 1) {
                builder.setAccelerate(true);
            } else if (uploadAccelerateMode == 2) {
                builder.setHost(uploadHost);
            }
        } else {
            if (downloadAccelerateMode == 1) {
                builder.setAccelerate(true);
            } else if (downloadAccelerateMode == 2) {
                builder.setHost(downloadHost);
            }
        }
        CosXmlServiceConfig config = builder.builder();
        // Each client gets its own credential provider from createCredentialProvider.
        CosXmlService cosXmlService = new CosXmlService(CosApplication.getInstance(), config, this.createCredentialProvider());
        return cosXmlService;
    }

    public LiveData<Long> getDownloadAverageSpeed() {
        return downloadAverageSpeed;
    }

    /**
     * Returns a new list, bucket domains first and CDN domains after, keeping duplicates; changing
     * it does not touch the stored lists.
     */
    public ArrayList<String> getAllDomains() {
        ArrayList<String> allDomains = new ArrayList<>();
        allDomains.addAll(bucketDomains);
        allDomains.addAll(cdnDomains);
        return allDomains;
    }

    public LiveData<Long> getDownloadSpeed() {
        return downloadSpeed;
    }

    public LiveData<String> getDownloadError() {
        return downloadError;
    }

    public LiveData<Long> getDownloadPeakSpeed() {
        return downloadPeakSpeed;
    }

    public LiveData<Long> getDownloadMinSpeed() {
        return downloadMinSpeed;
    }

    public LiveData<Integer> getDownloadProgress() {
        return downloadProgress;
    }

    public LiveData<String> getDownloadStatus() {
        return downloadStatus;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Filters the keys of regionBuckets with RegionsManager; order follows HashMap iteration, and
     * the list is empty before fetchBuckets answers.
     */
    public ArrayList<String> getTerritoryRegions() {
        ArrayList<String> list = new ArrayList<String>();
        Set<String> allReginos = regionBuckets.keySet();
        for (String allReginoItem : allReginos) {
            if (RegionsManager.getInstance().isTerritoryRegion(allReginoItem)) {
                list.add(allReginoItem);
            }
        }
        return list;
    }

    /**
     * Returned as MutableLiveData, so callers can also write the state.
     */
    public MutableLiveData<Integer> getTestState() {
        return testState;
    }

    public LiveData<Long> getUploadAverageSpeed() {
        return uploadAverageSpeed;
    }

    /**
     * Returns the stored list itself, which fetchBucketDomains clears and refills.
     */
    public ArrayList<String> getBucketDomains() {
        return bucketDomains;
    }

    public LiveData<Long> getUploadSpeed() {
        return uploadSpeed;
    }

    public LiveData<String> getUploadError() {
        return uploadError;
    }

    public LiveData<Long> getUploadPeakSpeed() {
        return uploadPeakSpeed;
    }

    public LiveData<Long> getUploadMinSpeed() {
        return uploadMinSpeed;
    }

    public LiveData<Integer> getUploadProgress() {
        return uploadProgress;
    }

    public LiveData<String> getUploadStatus() {
        return uploadStatus;
    }

    public boolean isAccelerate() {
        return accelerate;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    /**
     * A non-empty bucket clears the domain lists and accelerate flag and fetches them again; an
     * empty or null bucket is stored but leaves the previous lists in place.
     */
    public void setBucket(String bucket) {
        this.bucket = bucket;
        if (!TextUtils.isEmpty(bucket)) {
            bucketDomains.clear();
            cdnDomains.clear();
            accelerate = false;
            fetchBucketDomains();
        }
    }

    public void setDownloadHost(String host) {
        this.downloadHost = host;
    }

    public void setDownloadAccelerateMode(int accelerateMode) {
        this.downloadAccelerateMode = accelerateMode;
    }


    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Same reset as setBucket without starting any request, so the lists stay empty until fetched.
     */
    public void setBucketWithoutFetch(String bucket) {
        this.bucket = bucket;
        if (!TextUtils.isEmpty(bucket)) {
            bucketDomains.clear();
            cdnDomains.clear();
            accelerate = false;
        }
    }

    public void setUploadHost(String host) {
        this.uploadHost = host;
    }

    public void setUploadAccelerateMode(int accelerateMode) {
        this.uploadAccelerateMode = accelerateMode;
    }

    public void setSessionMode(boolean sessionMode) {
        this.sessionMode = sessionMode;
    }

    /**
     * Must run on the main thread because of setValue; -1 marks speeds not measured yet and null
     * clears old errors before the worker thread starts the upload.
     */
    public void startSpeedTest() {
        testState.setValue(1);
        uploadStatus.setValue("开始测速，请稍等...");
        downloadStatus.setValue("");
        uploadProgress.setValue(0);
        uploadSpeed.setValue(-1L);
        uploadAverageSpeed.setValue(-1L);
        uploadPeakSpeed.setValue(-1L);
        uploadMinSpeed.setValue(-1L);
        uploadError.setValue(null);
        downloadProgress.setValue(0);
        downloadSpeed.setValue(-1L);
        downloadAverageSpeed.setValue(-1L);
        downloadPeakSpeed.setValue(-1L);
        downloadMinSpeed.setValue(-1L);
        downloadError.setValue(null);
        new Thread(this::startUploadTest).start();
    }

    /**
     * Returns null on success and a user-facing error string otherwise; on failure detectCode
     * keeps its previous value.
     */
    public String parseDetectCode(String shareUrl) {
        if (TextUtils.isEmpty(shareUrl)) {
            return "请输入正确的测速链接";
        }
        try {
            URL url = new URL(shareUrl);
            String query = url.getQuery();
            // Expects a query of the form detect_code=value; a URL without a query throws, and
            // that exception is caught below like any other.
            String[] split = query.split("=");
            if (split[0].equals("detect_code")) {
                String detectCodeStr = split[1];
                // The value is Base64-decoded to UTF-8 text, parsed by JSONObject so non-JSON
                // fails early, then mapped by Gson onto DetectCode.
                byte[] decode = Base64.decode(detectCodeStr, Base64.DEFAULT);
                String detectCode = new String(decode, StandardCharsets.UTF_8);
                JSONObject jsonObject = new JSONObject(detectCode);
                Gson gson = new Gson();
                this.detectCode = gson.fromJson(jsonObject.toString(), DetectCode.class);
                return null;
            } else {
                return "请输入正确的测速链接";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "请输入正确的测速链接";
        }
    }

    /**
     * Uses setValue, so it must run on the main thread; bucket names are appended to the existing
     * map, which is not cleared first.
     */
    public void fetchBuckets() {
        loading.setValue(true);
        final LiveData<ValueFactory<List<CosResource>>> liveData = apiService.cloudApiAllListBucket();
        final Observer<ValueFactory<List<CosResource>>> observer =
                new Observer<ValueFactory<List<CosResource>>>() {
                    @Override
                    public void onChanged(final ValueFactory<List<CosResource>> value) {
                        liveData.removeObserver(this);
                        if (value instanceof Wrapper) {
                            List<CosResource> data =
                                    ((Wrapper<List<CosResource>>) value).getValue();
                            for (CosResource cosResource : data) {
                                // A list is created the first time a region is seen, so every key
                                // has a non-null list.
                                if (!regionBuckets.containsKey(cosResource.region)) {
                                    regionBuckets.put(cosResource.region,
                                            new ArrayList<>());
                                }
                                regionBuckets.get(cosResource.region).add(cosResource.bucket);
                            }
                        }
                        // Loading ends for any value, whether a result or not.
                        loading.setValue(false);
                    }
                };
        liveData.observeForever(observer);
    }

    public String getBucket() {
        return bucket;
    }

    /**
     * Returns null for a region that has no fetched buckets.
     */
    public List<String> getRegionBuckets(String region) {
        return regionBuckets.get(region);
    }

    /**
     * Filled by Gson, so the field names must match the JSON keys. expiredTime is in epoch seconds.
     */
    public static class DetectCode {
        /**
         * Together with secretKey and sessionToken these form the temporary credentials built by
         * createCredentialProvider in session mode.
         */
        public String secretId;
        public String secretKey;
        public String sessionToken;
        /**
         * In session mode this bucket and region replace the bucket and region fields for every
         * request.
         */
        public String bucket;
        public String region;
        public long expiredTime;
    }
}
