/*
 * Turns raw error codes and exception messages from storage requests into localized strings read
 * from the app's default resources. A lazily created singleton builds, once, a map from service
 * error codes to strings. serviceErrorTransform looks a code up in that map, first as given and
 * then after collapsing it to one capitalized word. clientErrorTransform and the private helpers
 * instead scan a message for known fragments in a fixed order. serviceErrorTransform,
 * clientErrorTransform and readableErrorMessage hand back unmatched text unchanged, while
 * readableTransferErrorMessage swaps it for the generic unknown-error string.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.res.Resources;
import android.text.TextUtils;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;

import com.qcloud.cos.base.ui.R;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessageTransfer {

    /**
     * volatile makes the double-checked locking in getInstance hold: a thread that sees a non-null
     * instance also sees its fully built map.
     */
    private static volatile ErrorMessageTransfer instance = null;

    /**
     * Keys are exact, case-sensitive service error codes, and values are already-localized
     * strings.
     */
    private Map<String,String> cosErrorCodeMap;
    /**
     * Returned for null or empty input by serviceErrorTransform and clientErrorTransform.
     */
    private String unknownError;

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from building two instances. The first call must come
     * after CosApplication has an instance, because the constructor reads its resources.
     */
    public static ErrorMessageTransfer getInstance() {
        if (instance == null) {
            synchronized (ErrorMessageTransfer.class) {
                if (instance == null) {
                    instance = new ErrorMessageTransfer();
                }
            }
        }
        return instance;
    }

    /**
     * All strings are resolved once here, in the locale the default resources have at that moment.
     * The singleton is never rebuilt, so a later language change shows up only in a new process.
     */
    private ErrorMessageTransfer() {
        Resources resources = CosApplication.getInstance().getDefaultResources();
        // get translation list
        unknownError = resources.getString(R.string.error_unknown);
        cosErrorCodeMap = new HashMap<String,String>();
        cosErrorCodeMap.put("AppendPositionErr", resources.getString(R.string.cos_error_append_position_err));
        cosErrorCodeMap.put("AttachmentFull", resources.getString(R.string.cos_error_attachment_full));
        cosErrorCodeMap.put("BadDigest",resources.getString(R.string.cos_error_bad_digest));
        cosErrorCodeMap.put("EntityTooLarge", resources.getString(R.string.cos_error_entity_too_large));
        cosErrorCodeMap.put("EntityTooSmall", resources.getString(R.string.cos_error_entity_too_small));
        cosErrorCodeMap.put("IncorrectNumberOfFilesInPostRequest", resources.getString(R.string.cos_error_incorrect_number_of_files_in_post_request));
        cosErrorCodeMap.put("InvalidArgument", resources.getString(R.string.cos_error_invalid_argument));
        cosErrorCodeMap.put("InvalidBucketName", resources.getString(R.string.cos_error_invalid_bucket_name));
        cosErrorCodeMap.put("InvalidCopySource", resources.getString(R.string.cos_error_invalid_copy_source));
        cosErrorCodeMap.put("InvalidDigest", resources.getString(R.string.cos_error_invalid_digest));
        cosErrorCodeMap.put("InvalidPart", resources.getString(R.string.cos_error_invalid_part));
        cosErrorCodeMap.put("InvalidPartOrder", resources.getString(R.string.cos_error_invalid_part_order));
        cosErrorCodeMap.put("InvalidRegionName", resources.getString(R.string.cos_error_invalid_region_name));
        cosErrorCodeMap.put("InvalidRequest", resources.getString(R.string.cos_error_invalid_request));
        cosErrorCodeMap.put("InvalidSHA1Digest", resources.getString(R.string.cos_error_invalid_sha1_digest));
        cosErrorCodeMap.put("InvalidURI", resources.getString(R.string.cos_error_invalid_uri));
        cosErrorCodeMap.put("KeyTooLong", resources.getString(R.string.cos_error_key_too_long));
        cosErrorCodeMap.put("LifeCycleIdNotUnique", resources.getString(R.string.cos_error_life_cycle_id_not_unique));
        cosErrorCodeMap.put("LifeCycleRuleConflicted", resources.getString(R.string.cos_error_life_cycle_rule_conflicted));
        cosErrorCodeMap.put("MalformedPOSTRequest", resources.getString(R.string.cos_error_malformed_post_request));
        cosErrorCodeMap.put("MalformedXML", resources.getString(R.string.cos_error_malformed_xml));
        cosErrorCodeMap.put("MissingAppid",resources.getString(R.string.cos_error_missing_appid));
        cosErrorCodeMap.put("MissingContentMD5", resources.getString(R.string.cos_error_missing_content_md5));
        cosErrorCodeMap.put("MissingHost",resources.getString(R.string.cos_error_missing_host));
        cosErrorCodeMap.put("MissingRequestBodyError",resources.getString(R.string.cos_error_missing_request_body_error));
        cosErrorCodeMap.put("MultiBucketNotSupport", resources.getString(R.string.cos_error_multi_bucket_not_support));
        cosErrorCodeMap.put("NoSuchVersion", resources.getString(R.string.cos_error_no_such_version));
        cosErrorCodeMap.put("NotSupportedStorageClass",resources.getString(R.string.cos_error_not_supported_storage_class));
        cosErrorCodeMap.put("ObjectNotAppendable",resources.getString(R.string.cos_error_object_not_appendable));
        cosErrorCodeMap.put("PolicyFull",resources.getString(R.string.cos_error_policy_full));
        cosErrorCodeMap.put("RequestTimeOut",resources.getString(R.string.cos_error_request_time_out));
        cosErrorCodeMap.put("TooManyBuckets", resources.getString(R.string.cos_error_too_many_buckets));
        cosErrorCodeMap.put("UnexpectedContent", resources.getString(R.string.cos_error_unexpected_content));
        cosErrorCodeMap.put("VerifyAlgorithmNotSupported", resources.getString(R.string.cos_error_verify_algorithm_not_supported));
        cosErrorCodeMap.put("WebsiteURLInvalid", resources.getString(R.string.cos_error_website_url_invalid));
        cosErrorCodeMap.put("XMLSizeLimit", resources.getString(R.string.cos_error_xml_size_limit));
        cosErrorCodeMap.put("AccessDenied",resources.getString(R.string.cos_error_access_denied));
        cosErrorCodeMap.put("ExpiredToken", resources.getString(R.string.cos_error_expired_token));
        cosErrorCodeMap.put("InvalidAccessKeyId", resources.getString(R.string.cos_error_invalid_access_key_id));
        cosErrorCodeMap.put("InvalidObjectState", resources.getString(R.string.cos_error_invalid_object_state));
        cosErrorCodeMap.put("InvalidObjectStorage", resources.getString(R.string.cos_error_invalid_object_storage));
        cosErrorCodeMap.put("RequestTimeTooSkewed", resources.getString(R.string.cos_error_request_time_too_skewed));
        cosErrorCodeMap.put("SignatureDoesNotMatch", resources.getString(R.string.cos_error_signature_does_not_match));
        cosErrorCodeMap.put("NotFound",resources.getString(R.string.cos_error_not_found));
        // "Not Found" with a space maps to the same string as NotFound, so that text matches on
        // the exact lookup without needing formatServiceError.
        cosErrorCodeMap.put("Not Found", resources.getString(R.string.cos_error_not_found));
        cosErrorCodeMap.put("NoSuchBucket", resources.getString(R.string.cos_error_no_such_bucket));
        cosErrorCodeMap.put("NoSuchCopySource",resources.getString(R.string.cos_error_no_such_copy_source));
        cosErrorCodeMap.put("NoSuchCORSConfiguration", resources.getString(R.string.cos_error_no_such_cors_configuration));
        cosErrorCodeMap.put("NoSuchKey", resources.getString(R.string.cos_error_no_such_key));
        cosErrorCodeMap.put("NoSuchLifecycleConfiguration", resources.getString(R.string.cos_error_no_such_lifecycle_configuration));
        cosErrorCodeMap.put("NoSuchTagSet",resources.getString(R.string.cos_error_no_such_tag_set));
        cosErrorCodeMap.put("NoSuchUpload", resources.getString(R.string.cos_error_no_such_upload));
        cosErrorCodeMap.put("NoSuchWebsiteConfiguration", resources.getString(R.string.cos_error_no_such_website_configuration));
        cosErrorCodeMap.put("MethodNotAllowed", resources.getString(R.string.cos_error_method_not_allowed));
        cosErrorCodeMap.put("RestoreNonArchiveObject", resources.getString(R.string.cos_error_restore_non_archive_object));
        cosErrorCodeMap.put("BucketAlreadyExists", resources.getString(R.string.cos_error_bucket_already_exists));
        cosErrorCodeMap.put("BucketAlreadyOwnedByYou", resources.getString(R.string.cos_error_bucket_already_owned_by_you));
        cosErrorCodeMap.put("BucketNotEmpty", resources.getString(R.string.cos_error_bucket_not_empty));
        cosErrorCodeMap.put("InvalidBucketState",resources.getString(R.string.cos_error_invalid_bucket_state));
        cosErrorCodeMap.put("PathConflict", resources.getString(R.string.cos_error_path_conflict));
        cosErrorCodeMap.put("RestoreAlreadyInProgress", resources.getString(R.string.cos_error_restore_already_in_progress));
        cosErrorCodeMap.put("MissingContentLength", resources.getString(R.string.cos_error_missing_content_length));
        cosErrorCodeMap.put("PreconditionFailed", resources.getString(R.string.cos_error_precondition_failed));
        cosErrorCodeMap.put("InvalidRange", resources.getString(R.string.cos_error_invalid_range));
        cosErrorCodeMap.put("UnavailableForLegalReasons", resources.getString(R.string.cos_error_unavailable_for_legal_reasons));
        cosErrorCodeMap.put("InternalError", resources.getString(R.string.cos_error_internal_error));
        cosErrorCodeMap.put("NotImplemented", resources.getString(R.string.cos_error_not_implemented));
        cosErrorCodeMap.put("ServiceUnavailable",resources.getString(R.string.cos_error_service_unavailable));
        cosErrorCodeMap.put("SlowDown",resources.getString(R.string.cos_error_slow_down));
    }

    /**
     * Collapses a space-separated phrase into one word: the first letter of each piece is
     * upper-cased and every period is removed, matching the style of the map keys. Example: "no
     * such key." splits into no, such and key., becomes NoSuchKey., then NoSuchKey. Empty pieces
     * from repeated spaces are skipped, and null or empty input returns an empty string.
     */
    private String formatServiceError(String message) {
        if(TextUtils.isEmpty(message)) {
            return "";
        }
        StringBuilder errorBuilder = new StringBuilder();
        String[] array = message.split(" ");
        for(int i = 0; i < array.length; i++) {
            if(array[i].length() > 0) {
                errorBuilder.append(array[i].substring(0, 1).toUpperCase().concat(array[i].substring(1)));
            }
        }
        return errorBuilder.toString().replace(".", "");
    }

    /**
     * Logs the raw code at error level, then looks it up in order. Null or empty gives the
     * unknown-error string; next comes an exact key match, then a match on the formatServiceError
     * form. Anything else returns the original code unchanged, so the caller still has something
     * to show.
     */
    public String serviceErrorTransform(String code) {
        LogHelper.error(ErrorMessageTransfer.class, "origin service error code " + code);
        if(TextUtils.isEmpty(code)) {
            return unknownError;
        }
        if(cosErrorCodeMap.containsKey(code)) {
            return cosErrorCodeMap.get(code);
        }
        String errorCode = formatServiceError(code);
        if(cosErrorCodeMap.containsKey(errorCode)) {
            return cosErrorCodeMap.get(errorCode);
        }
        return code;
    }

    /**
     * Tests fixed English fragments in order and returns the localized string for the first match.
     * Order matters where fragments overlap: the bucket and key-id messages are checked before the
     * broad Access Denied and Not Found. Null or empty input gives an empty string, and an
     * unmatched message is logged as a warning and returned unchanged.
     */
    private static String readableErrorMessage(String message) {
        if(TextUtils.isEmpty(message)) {
            return "";
        }
        Resources resources = CosApplication.getInstance().getDefaultResources();
        if (message.contains("The bucket you tried to delete is not empty")) {
            return resources.getString(R.string.message_bucket_not_empty);
        }

        if (message.contains("Your previous request to create the named bucket succeeded and you already own it")) {
            return resources.getString(R.string.message_bucket_already_owned);
        }

        if (message.contains("The requested bucket has already existed in other region")) {
            return resources.getString(R.string.message_bucket_exists_in_other_region);
        }

        if (message.contains("java.net.UnknownHostException")) {
            return resources.getString(R.string.message_network_unavailable);
        }

        if (message.contains("The Access Key Id you provided does not exist in our records")) {
            return resources.getString(R.string.message_access_key_id_not_exist);
        }

        if (message.contains("Access Denied")) {
            return resources.getString(R.string.message_access_denied);
        }

        if (message.contains("The Signature you specified is invalid")) {
            return resources.getString(R.string.message_signature_invalid);
        }

        if (message.contains("Not Found")) {
            return resources.getString(R.string.message_not_found);
        }

        // For these four client exception messages the result is null rather than a string, so
        // callers must handle null. readableTransferErrorMessage turns that null into the generic
        // unknown-error string.
        if (message.contains("QCloudClientException: 登录态失效") || message.contains("QCloudClientException: Credentials is null")
                || message.contains("QCloudClientException: INVALID LOGIN") || message.contains("QCloudClientException: LOGGED OUT")) {
            return null;
        }

        if (message.contains("The specified key is unavailable for legal reasons")) {
            return resources.getString(R.string.message_unavailable_for_legal_reasons);
        }
        LogHelper.warn(ErrorMessageTransfer.class, "unknown error : %s", message);
        return message;
    }

    /**
     * The transfer-specific checks run first, so an unknown host here yields the transfer message
     * instead of the network-unavailable one that readableErrorMessage would give. A result from
     * readableErrorMessage that is null, empty or equal to the input ignoring case ends as the
     * generic unknown-error string.
     */
    private static String readableTransferErrorMessage(String message) {
        if(TextUtils.isEmpty(message)) {
            return "";
        }
        String translateError;
        Resources resources = CosApplication.getInstance().getDefaultResources();
        if (message.contains("java.net.UnknownHostException")) {
            return resources.getString(R.string.message_transfer_unknown_host);
        }

        if (message.contains("java.io.IOException: CANCELED")) {
            return resources.getString(R.string.message_canceled);
        }

        translateError = readableErrorMessage(message);
        if(TextUtils.isEmpty(translateError) || translateError.equalsIgnoreCase(message)) {
            LogHelper.warn(ErrorMessageTransfer.class, "unknown error %s", message);
            translateError = resources.getString(R.string.error_unknown);
        }
        return translateError;
    }

    /**
     * Logs the raw message, then tests fragments in this order: network failures (unknown host,
     * connection failure, not connected), cancellation, the two login states, then the source-path
     * and MD5 failures, which both read as not found. The first match wins, so a message naming
     * both a network failure and a login problem reads as a network failure. Unmatched messages
     * come back as given, and null or empty gives the unknown-error string.
     */
    public String clientErrorTransform(String message) {
        LogHelper.error(ErrorMessageTransfer.class, "origin client error " + message);
        if(TextUtils.isEmpty(message)) {
            return unknownError;
        }
        String translateError = "";
        Resources resources = CosApplication.getInstance().getDefaultResources();
        if (message.contains("java.net.UnknownHostException")
                || message.contains("java.net.ConnectException")
                || message.contains("NetworkNotConnected")) {
            return resources.getString(R.string.message_network_unavailable);
        }

        if (message.contains("java.io.IOException: CANCELED")) {
            return resources.getString(R.string.message_canceled);
        }

        if (message.contains("INVALID LOGIN")) {
            return resources.getString(R.string.message_invalid_login);
        }

        if (message.contains("LACK LOGIN")) {
            return resources.getString(R.string.message_lack_login);
        }

        if (message.contains("srcPath is is invalid")) {
            return resources.getString(R.string.message_not_found);
        }

        if(message.contains("calculate md5 error")) {
            return resources.getString(R.string.message_not_found);
        }
        translateError = message;
        return translateError;
    }

    public String errorTransfer(String message) {
        if(TextUtils.isEmpty(message)) {
            return unknownError;
        }
        String translateError = "";
        return translateError;
    }

}
