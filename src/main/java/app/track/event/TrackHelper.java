/*
 * Wraps the Beacon analytics SDK behind static calls for tracked page views, clicks and flow
 * steps. A report method picks a fixed event code and, where there is a choice, a parameter key
 * and value, often the getLabel text of one of this package's enums. trackSimpleEvent and
 * trackEvent turn that into a one-entry map, and reportEvent builds, logs and submits the
 * BeaconEvent. State shared across calls is the Beacon singleton, the channel ID and the
 * page-timing start mark. reportAccountIsExists and clearBeaconUserId only set the SDK user ID and
 * send nothing.
 */
package app.track.event;

import android.content.Context;
import android.os.SystemClock;

import com.qcloud.cos.base.ui.log.LogHelper;
import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.beacon.event.open.EventType;
import com.tencent.qcloud.core.logger.QCloudLogger;
import com.tencent.qimei.sdk.QimeiSDK;

import app.login.model.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Static front for Beacon reporting. Every report method ends in one event carrying a single
 * key/value pair. Event codes are sent exactly as spelled here, so editing one changes what the
 * reports group under. initBeacon must run first to configure and start the reporter.
 */
public class TrackHelper {
    /**
     * Tag used for both the LogHelper and QCloudLogger output below.
     */
    private final static String TAG = "TrackHelper";

    /**
     * Written only by initBeacon, and null until initBeacon has run.
     */
    private static String channelId;

    /**
     * Returns the channel passed to the most recent initBeacon call, or null if it has not run.
     */
    public static String getChannelId() {
        return channelId;
    }

    // ==================================================== 用户信息 ===================================================
    public static void reportAccountIsExists(String cusTag, long cusId) {
        // Sets cusTag as the Beacon user ID on the shared instance; no event is reported here.
        BeaconReport.getInstance().setUserID(cusTag);
    }

    public static void clearBeaconUserId() {
        // Passing null resets the ID set by reportAccountIsExists.
        BeaconReport.getInstance().setUserID(null);
    }

    /**
     * Milliseconds from SystemClock.elapsedRealtime, which counts since boot. It stays 0 until
     * beginPageCreate runs, and each call overwrites it, so overlapping page builds share one
     * mark.
     */
    private static long pageCreateStart;

    /**
     * Marks the start of building a page; endPageCreate logs the time taken since. No event is
     * sent.
     */
    public static void beginPageCreate() {
        pageCreateStart = SystemClock.elapsedRealtime();
    }

    public static void endPageCreate() {
        // Subtracts the stored mark from the current clock: a begin at 10000 and an end at 10350
        // log 350 ms. Without an earlier begin the mark is 0, so the whole time since boot is
        // logged.
        LogHelper.debug(TAG, "page created in %d ms", SystemClock.elapsedRealtime() - pageCreateStart);
    }

    // =========================================== 后台管理 =====================================================
    public static void reportBucketFunctionPageView() {
        /*后台管理tab页面*/
        trackSimpleEvent("BucketFunctionPageView");
    }

    public static void reportBucketFunctionVersionClick() {
        /*后台管理页面，版本号控件点击*/
        trackSimpleEvent("bucketFunctionPage_version_click");
    }

    // =========================================== bucket列表页面 ===============================================
    public static void reportBucketPageView() {
        /*bucket列表tab页面*/
        trackSimpleEvent("BucketPageView");
    }

    public static void reportBucketRightItemClick() {
        /*bucket列表页面，右上角控件点击*/
        trackSimpleEvent("bucketPage_rightItem_click");
    }

    public static void reportBucketMoreClick() {
        /*bucket列表页面，更多操作控件点击*/
        trackSimpleEvent("bucketPage_more_click");
    }

    public static void reportBucketMonitor() {
        trackSimpleEvent("bucket_monitor");
    }

    // =========================================== bucket详情页面 ===============================================
    public static void reportBucketDetailPageView() {
        /*bucket详情页面*/
        trackSimpleEvent("BucketDetailPageView");
    }

    /**
     * getLabel is called before anything is built, so a null step throws NullPointerException and
     * no event is reported. MODIFY_AUTHORITY_SUCCESS, for example, sends status "修改权限成功".
     */
    public static void reportBucketDetailStatus(AuthorityStep authorityStep) {
        /*bucket详情页面，操作流程状态 */
        trackEvent("bucket_detail", "status", authorityStep.getLabel());
    }

    // =========================================== 1. 创建bucket页面 ===============================================
    public static void reportCreateBucketPageShow() {
        /*创建bucket页面*/
        trackSimpleEvent("BucketCreatePageView");
    }

    // =========================================== 2. 存储桶授权页面 ===============================================
    public static void reportBucketAuthPageView() {
        /*存储桶授权页面*/
        trackSimpleEvent("BucketAuthPageView");
    }

    public static void reportBucketAuthPublicClick() {
        /*存储桶授权页面，公有控件点击*/
        trackSimpleEvent("bucketAuth_public_click");
    }

    // =========================================== 3. 存储桶访问域名页面 ===============================================
    public static void reportBucketAddVisitPathPageView() {
        /*存储桶访问域名页面*/
        trackSimpleEvent("BucketAddVisitPathPageView");
    }

    // =========================================== 4. 存储桶用户鉴权页面 ===============================================
    public static void trackBucketUserAuthPageView() {
        /*存储桶用户鉴权页面*/
        trackSimpleEvent("BucketUserAuthPageView");
    }

    // =========================================== 5. 存储桶详情页面 ===============================================
    public static void reportBucketDomainInfoPageView() {
        /*存储桶详情页面*/
        trackSimpleEvent("BucketDomainInfoPageView");
    }

    public static void reportBucketDomainInfoDownloadClick() {
        /*存储桶详情页面，下载控件点击*/
        trackSimpleEvent("bucketDomainInfoPage_download_click");
    }

    // =========================================== 7.0 设置存储桶安全加速页面，存储桶加速 ===============================================
    public static void reportBucketAccelerateInfoPageView() {
        trackSimpleEvent("BucketAccelerateInfoPageView");
    }

    /**
     * The switch state becomes the "type" value: true sends "open" and false sends "close", both
     * under one event code.
     */
    public static void reportBucketAccelerateStateChange(boolean isChecked) {
        /* 存储桶加速页面，开启安全加速控件点击 */
        trackEvent("bucketAcceleratePage_changeState_click", "type", isChecked ? "open" : "close");
    }

    public static void reportBucketAccelerateUploadClick() {
        /* 存储桶加速页面，上传控件点击 */
        trackSimpleEvent("bucketAcceleratePage_upload_click");
    }

    // =========================================== 8.0 批量操作结果页面  ===============================================
    public static void reportBatchFileOperation(FileOperation fileOperation) {
        /* 批量操作页面，菜单选择 */
        trackEvent("batch_file_operation", "type", fileOperation.getLabel());
    }

    public static void reportBatchResultPageView() {
        trackSimpleEvent("BatchResultPageView");
    }

    /**
     * Retry and ignore on the batch result page are two separate codes, not one code with a type
     * value as in reportBatchFileOperation.
     */
    public static void reportBatchResultRetryClick() {
        /*批量操作结果页面，重试 */
        trackSimpleEvent("batchResultPag_retry_click");
    }

    public static void reportBatchResultIgnoreClick() {
        /*批量操作结果页面，忽略 */
        trackSimpleEvent("batchResultPag_ignore_click");
    }

    // =========================================== 9. 文件列表页面 ===============================================
    public static void reportFileListPageView() {
        trackSimpleEvent("FileListPageView");
    }

    public static void reportFolderShareClick() {
        /*文件列表页面，分享控件点击 */
        trackSimpleEvent("fileListPage_floder_share_click");
    }

    public static void reportFolderDeleteClick() {
        /*文件列表页面，删除控件点击 */
        trackSimpleEvent("fileListPage_floder_delete_click");
    }

    public static void reportFileAddToAlbumClick() {
        /* 文件列表页面，添加到相册 */
        trackSimpleEvent("fileListPage_file_addToAlbum_click");
    }

    public static void reportFileUnarchiveClick() {
        /*  文件列表页面，解压文件 */
        trackSimpleEvent("fileListPage_file_unarchive_click");
    }

    public static void reportFileRenameClick() {
        /*  文件列表页面，重命名 */
        trackSimpleEvent("fileListPage_file_rename_click");
    }

    // =========================================== 10. 文件搜索详情页面 ===============================================
    public static void reportFileListSearchDetailPageView() {
        trackSimpleEvent("FileListSearchDetailPageView");
    }

    /**
     * Each search category has its own method and code; there is no enum as there is for upload
     * types, so a new category needs a new method here.
     */
    public static void reportSearchDocClick() {
        trackSimpleEvent("fileListSearchPage_doc_click");
    }

    public static void reportSearchAudioClick() {
        trackSimpleEvent("fileListSearchPage_audio_click");
    }

    public static void reportSearchVideoClick() {
        trackSimpleEvent("fileListSearchPage_video_click");
    }

    public static void reportSearchFolderClick() {
        trackSimpleEvent("fileListSearchPage_folder_click");
    }

    public static void reportSearchImageClick() {
        trackSimpleEvent("fileListSearchPage_image_click");
    }

    public static void reportSearchOtherClick() {
        trackSimpleEvent("fileListSearchPage_other_click");
    }

    public static void reportSearchCustomClick() {
        trackSimpleEvent("fileListSearchPage_custom_click");
    }

    // =========================================== 11. 文件搜索页面 ===============================================
    public static void reportFileListSearchPageView() {
        trackSimpleEvent("FileListSearchPageView");
    }

    // =========================================== 12. 创建文件夹页面 ===============================================
    public static void reportFolderCreatePageView() {
        trackSimpleEvent("FolderCreatePageView");
    }

    // =========================================== 13. 文件详情页 ===============================================
    public static void reportFileDetailPageView() {
        trackSimpleEvent("FileDetailPageView");
    }

    public static void reportFileDetailCopyUrlClick() {
        /*文件详情页面，复制文件链接控件点击*/
        trackSimpleEvent("fileDetailPage_copyURL_click");
    }

    public static void reportFileDetailEffectiveTimeClick() {
        /*文件详情页面，有效期控件点击*/
        trackSimpleEvent("fileDetailPage_effectiveTime_click");
    }

    public static void reportFileDetailDomainClick() {
        /*文件详情页面，域名控件点击*/
        trackSimpleEvent("fileDetailPage_domain_click");
    }

    /**
     * The duration string is sent exactly as the caller formats it; no unit or parsing is applied
     * here.
     */
    public static void reportFileDetailUrlCopied(String duration) {
        trackEvent("file_detail_copy_link", "duration", duration);
    }

    /**
     * Uses key "action" rather than "type": CHECK_DOMAIN sends "指定域名" and MORE_OPTION sends
     * "菜单选择".
     */
    public static void reportFileDetailOperation(DomainOption domainOption) {
        trackEvent("file_detail_operation", "action", domainOption.getLabel());
    }

    /**
     * Shares FileOperation labels with reportBatchFileOperation, so only the event code tells
     * single from batch. DELETE, for example, sends {"type": "删除"} under either code.
     */
    public static void reportSingleFileOperation(FileOperation fileOperation) {
        /* 单个文件操作 */
        trackEvent("single_file_operation", "type", fileOperation.getLabel());
    }

    /**
     * Unlike the fileDetailPage_ codes around it, this code and the next four start with file_,
     * which matters when reports are grouped by prefix.
     */
    public static void reportFileDownloadClick() {
        /*文件详情页面，下载控件点击 */
        trackSimpleEvent("file_download_click");
    }

    public static void reportFileDeleteClick() {
        /*文件详情页面，删除控件点击 */
        trackSimpleEvent("file_delete_click");
    }

    public static void reportFileCopyLinkClick() {
        /*文件详情页面，复制链接控件点击 */
        trackSimpleEvent("file_copyLink_click");
    }

    public static void reportFileCopyClick() {
        /* 文件详情页面，复制控件点击 */
        trackSimpleEvent("file_copy_click");
    }

    public static void reportFileMoveClick() {
        /* 文件详情页面，移动控件点击 */
        trackSimpleEvent("file__move_click");
    }

    public static void reportFileDetailPreviewClick() {
        /*文件详情页面，预览控件点击 */
        trackSimpleEvent("fileDetailPage_preview_click");
    }

    public static void reportFileDetailMetaClick() {
        /*文件详情页面，元数据控件点击 */
        trackSimpleEvent("fileDetailPage_meta_click");
    }

    public static void reportFileDetailTagClick() {
        /*文件详情页面，标签控件点击 */
        trackSimpleEvent("fileDetailPage_tag_click");
    }

    // =========================================== 14. 文件版本历史 ===============================================
    public static void reportFileHistoryVersionPageView() {
        trackSimpleEvent("FileHistoryVersionPageView");
    }

    // =========================================== 15. 文件权限页面 ===============================================
    public static void reportFileAuthPageView() {
        trackSimpleEvent("FileAuthPageView");
    }

    public static void reportFileAuthPublicClick() {
        /* 文件权限页面，公有读写 */
        trackSimpleEvent("fileAuthPage_public_click");
    }

    // =========================================== 16. 文件用户鉴权页面 ===============================================
    public static void trackFileUserAuthPageView() {
        trackSimpleEvent("FileUserAuthPageView");
    }

    // =========================================== 17. 图片预览页面 ===============================================
    public static void reportImagePreviewPageView() {
        trackSimpleEvent("ImagePreviewPageView");
    }

    // =========================================== 18. 视频预览页面 ===============================================
    public static void reportVideoPreviewPageView() {
        trackSimpleEvent("VedioPreviewPageView");
    }

    // =========================================== 19. 相册备份页面 ===============================================
    public static void reportPageShow() {
        // Despite the generic method name reportPageShow, this sends only the backup page view;
        // other pages have their own methods.
        trackSimpleEvent("BackupPageView");
    }

    public static void reportViewBackupList() {
        /*相册备份页面，查看明细控件点击*/
        trackSimpleEvent("backup_viewDetail_click");
    }

    public static void reportBackupVideoClick() {
        /*相册备份页面，视频控件点击*/
        trackSimpleEvent("backup_video_click");
    }

    public static void reportBackupPhotoClick() {
        /*相册备份页面，照片控件点击*/
        trackSimpleEvent("backup_photo_click");
    }

    public static void reportEnterEdit() {
        /*相册备份页面，批量控件点击*/
        trackSimpleEvent("backupPage_batch_click");
    }

    // =========================================== 20. 设置页面 ===============================================
    public static void reportSettingPageView() {
        trackSimpleEvent("SettingPageView");
    }

    public static void reportSettingShowLogClick() {
        trackSimpleEvent("settingPage_showLog_click");
    }

    // =========================================== 22.1 上传 ===============================================
    public static void reportUploadCameraClick() {
        trackSimpleEvent("upload_camera_click");
    }

    public static void reportUploadFileClick() {
        trackSimpleEvent("upload_file_click");
    }

    public static void reportUploadShareClick() {
        trackSimpleEvent("upload_share_click");
    }

    public static void reportUploadLinkClick() {
        trackSimpleEvent("upload_link_click");
    }

    public static void reportUploadType(UploadType uploadType) {
        // One code covers all six UploadType outcomes, told apart by the "type" value;
        // SHARE_CANCEL, for example, sends "取消分享".
        trackEvent("upload", "type", uploadType.getLabel());
    }

    // =========================================== 23. 登录 ===============================================
    public static void reportLogin(LoginType loginType) {
        // The value comes from LoginType.getTypeName(), so the reported text follows that class
        // rather than a label here. A null loginType throws before reporting.
        trackEvent("login", "type", loginType.getTypeName());
    }

    // =========================================== 24. 我的 ===============================================
    public static void reportMinePageView() {
        trackSimpleEvent("MinePageView");
    }

    // =========================================== 25. 搜索充类 ===============================================
    public static void reportSearchBucket() {
        trackSimpleEvent("search_bucket");
    }

    public static void reportSearchFile() {
        trackSimpleEvent("search_file");
    }

    // =========================================== 24. 错误处理 ===============================================
    public static void reportCpDeleteErrorDetail(ErrorAction errorAction) {
        // The ErrorAction label becomes "type"; IGNORE, for example, sends "忽略".
        trackEvent("cp_dlt_error_detail", "type", errorAction.getLabel());
    }

    // =========================================== 24. 反馈 ===============================================
    public static void reportFeedbackProgress(FeedbackStep feedbackStep) {
        // Both stages share the feedback code and differ only in the "progress" value: START sends
        // "启动反馈页面" and FEEDBACK sends "确认反馈".
        trackEvent("feedback", "progress", feedbackStep.getLabel());
    }

    public static void reportFeedbackDialogResult(ConfirmAction confirmAction) {
        // CONFIRM sends "确认" and CANCEL sends "取消" as the "result" value.
        trackEvent("feedback_dialog", "result", confirmAction.getLabel());
    }

    /**
     * Code-only events get the same one-entry map shape as trackEvent, with key "key" and an empty
     * value, so the event code alone tells them apart.
     */
    private static void trackSimpleEvent(String eventId) {
        trackEvent(eventId, "key", "");
    }

    /**
     * Public, so callers can send codes not listed here. A fresh HashMap per call means no two
     * reports share a map, and HashMap accepts a null key or value, which is passed on as given.
     */
    public static void trackEvent(String eventId, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        reportEvent(eventId, params);
    }

    private static void reportEvent(String eventId, Map<String, String> params) {
        // Logged before the event is built, so the debug line appears even if reporting then
        // fails.
        LogHelper.debug(TAG, "eventID:" + eventId + ", params: " + params.toString());
        // Every event is typed NORMAL and carries the params map as given.
        final BeaconEvent.Builder builder = BeaconEvent.builder()
                .withAppKey("YOUR_BEACON_APP_KEY")
                .withCode(eventId)
                .withType(EventType.NORMAL)
                .withParams(params);

        // The returned EventResult is only logged, with its eventID, errorCode and errMsg; a
        // failed report does not reach the caller.
        EventResult result = BeaconReport.getInstance().report(builder.build());
        QCloudLogger.d(TAG, "EventResult{ eventID:" + result.eventID + ", errorCode: " + result.errorCode + ", errorMsg: " + result.errMsg + "}");
    }

    /**
     * Call this once at startup, before any report method. devEnable switches SDK logging, and
     * channel and version are set on the shared Beacon instance before start.
     */
    public static void initBeacon(Context context, boolean devEnable, boolean isDebug, String channel, String pkgVersionName) {
        // Stored first, so getChannelId returns the channel even if the SDK start below fails.
        channelId = channel;
        // Turns off the audit, bid, qmsp and page-path features; eventReportEnable follows
        // isDebug.
        BeaconConfig beaconConfig = BeaconConfig.builder()
                .auditEnable(false)
                .bidEnable(false)
                .qmspEnable(false)
                .pagePathEnable(false)
                .eventReportEnable(isDebug)
                .build();
        BeaconReport beaconReport = BeaconReport.getInstance();
        beaconReport.setLogAble(devEnable);
        beaconReport.setChannelID(channel);
        beaconReport.setAppVersion(pkgVersionName);
        // Catching NoSuchMethodError lets an SDK build without setCollectProcessInfo skip this
        // call and carry on with initialisation.
        try {
            beaconReport.setCollectProcessInfo(false); // 高版本才支持该api
        } catch (NoSuchMethodError error) {
            // nothing
        }

        try {
            // Turns off Qimei collection of OAID, IMEI, IMSI, Android ID, MAC, CID, process info
            // and build model before start. Because it shares the try with start, an exception
            // here skips start entirely.
            QimeiSDK.getInstance("YOUR_BEACON_APP_KEY")
                    .getStrategy()
                    .enableOAID(false)
                    .enableIMEI(false)
                    .enableIMSI(false)
                    .enableAndroidId(false)
                    .enableMAC(false)
                    .enableCid(false)
                    .enableProcessInfo(false)
                    .enableBuildModel(false);
            beaconReport.start(context, "YOUR_BEACON_APP_KEY", beaconConfig);
        } catch (Exception ex) {
            // Any Exception from the Qimei setup or start is only printed, so initBeacon returns
            // normally even when start did not complete. Errors such as NoSuchMethodError are not
            // caught here.
            ex.printStackTrace();
        }

        try {
            // Repeats the process-info setting after start has run, again ignoring
            // NoSuchMethodError from builds without the method.
            beaconReport.setCollectProcessInfo(false); // 高版本才支持该api
        } catch (NoSuchMethodError error) {
            // nothing
        }

    }
}
