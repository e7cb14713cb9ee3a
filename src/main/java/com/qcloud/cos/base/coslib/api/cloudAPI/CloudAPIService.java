/*
 * Sends typed requests to cloud API endpoints and returns parsed result objects. Every public
 * method hands its request and a newly created result object to execute. execute calls
 * buildRequest, which signs the request with credentials from the provider given at construction,
 * turns it into a QCloudHttpRequest and attaches a ResponseJsonConverter that fills that same
 * result object. execute then runs the request on the shared default QCloudHttpClient and returns
 * the converted content. The signer and the credential provider are the only state the calls
 * share, and no result is cached between calls.
 */
package com.qcloud.cos.base.coslib.api.cloudAPI;

import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AddAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AddOrDeleteAccessPathResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiListBucketResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CloudApiResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CreateScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.CreateScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.DeleteAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketStatForWidgetRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketStatForWidgetResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetBucketCDNDomainsResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetCLSUploadConfigRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetCLSUploadConfigResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetFederationTokenRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetFederationTokenResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourceByTagKeyResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourcePackageRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetResourcePackageResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetStsRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.GetStsResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.InvokeScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListAccessPathResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListScfRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListScfResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListUsersRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.ListUsersResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.UpdateScfCodeRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.UpdateScfCodeResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.sign.CloudApiSigner;
import com.qcloud.cos.base.ui.CosApplication;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.http.HttpResult;
import com.tencent.qcloud.core.http.QCloudHttpClient;
import com.tencent.qcloud.core.http.QCloudHttpRequest;
import com.tencent.qcloud.core.http.RequestBodySerializer;

/**
 * 访问 Cloud API 的客户端
 *
 */
public class CloudAPIService {
    /**
     * Label passed to the builder's tag call, so every request built here carries the same tag.
     */
    private String tag = "CloudAPI";

    private String signerType = "CloudAPISign";
    /**
     * Created once in the constructor and reused to sign every request this service sends.
     */
    private CloudApiSigner cloudApiSigner;
    /**
     * Used twice per call: buildRequest asks it for credentials to sign with, and execute passes
     * it to resolveRequest.
     */
    private QCloudCredentialProvider qCloudCredentialProvider;

    /**
     * The provider is only stored here; credentials are fetched from it each time a request is
     * built, not at construction.
     */
    public CloudAPIService(QCloudCredentialProvider credentialProvider) {
        this.qCloudCredentialProvider = credentialProvider;
        this.cloudApiSigner = new CloudApiSigner();
    }

    /**
     * Signing runs before anything is read from the request, so the method, body, host, path and
     * query used below are those present after the signer has run. If getCredentials throws
     * QCloudClientException, it propagates to the caller before any HTTP request is built. The
     * returned request is typed to the result class so that execute can hand back the converted
     * content.
     */
    private <T extends CloudApiResult> QCloudHttpRequest<T> buildRequest(
            CloudApiRequest request, T cloudApiResult) throws QCloudClientException {
        // 对请求进行签名
        cloudApiSigner.sign(request, qCloudCredentialProvider.getCredentials());

        // 1. 获取 UA 信息
        String userAgent = CosApplication.getInstance() == null ?
                "cosbrowser-android" : CosApplication.getInstance().getUserAgent();

        // The user agent chosen above comes from the application instance when one exists;
        // otherwise the fixed fallback string is sent.
        QCloudHttpRequest.Builder<T> builder = new QCloudHttpRequest.Builder<T>()
                .method(request.getMethod())
                .userAgent(userAgent)
                .tag(this.tag);

        // A body is set only when the request supplies a serializer; a request without one is
        // built with no body.
        RequestBodySerializer bodySerializer = request.getBodySerializer();
        if (bodySerializer != null) {
            builder.body(bodySerializer);
        }

        // 2. 设置域名信息
        builder.scheme(request.isHttps() ? "https" : "http")
                .host(request.getHost())
                .path(request.getPath())
                .query(request.getQueryMap());

        // 3. 设置 Json 返回解析方式
        builder.converter(new ResponseJsonConverter<>(cloudApiResult));

        // The converter holds the caller's result object, so the parsed response is written into
        // that instance and no new result is created.
        return builder.build();
    }

    /**
     * R is the type of the result object passed in, and the converter returns that same object, so
     * the unchecked cast of the content to R matches what was parsed.
     */
    private <T extends CloudApiRequest, R extends CloudApiResult> R execute(T request, R cloudApiResult)
            throws QCloudClientException, QCloudServiceException {
        // The raw QCloudHttpRequest type drops the generic parameter, which is why the content is
        // cast on return below.
        QCloudHttpRequest qCloudHttpRequest = this.buildRequest(request, cloudApiResult);

        // The process-wide default client is used, not a client owned by this service, so the
        // verified host is registered on that shared client.
        QCloudHttpClient httpClient = QCloudHttpClient.getDefault();
        // 添加可信任域名
        httpClient.addVerifiedHost(request.getHost());

        // resolveRequest pairs the built request with the credential provider, and executeNow runs
        // it and returns the result produced by the converter; client and service failures arrive
        // as the declared exceptions.
        HttpResult result = httpClient.resolveRequest(qCloudHttpRequest, qCloudCredentialProvider).executeNow();
        // A null HttpResult yields null rather than an exception, so callers of every public
        // method can receive null.
        return result != null ? (R) result.content() : null;
    }

    /**
     * 添加访问路径
     *
     * @param accessPathRequest  添加访问路径请求
     * @return AddOrDeleteAccessPathResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public AddOrDeleteAccessPathResult addAccessPath(AddAccessPathRequest accessPathRequest)
            throws QCloudClientException, QCloudServiceException {
        // A new result object is created on every call, and that same instance is what comes back
        // once the response has been converted.
        return this.execute(accessPathRequest, new AddOrDeleteAccessPathResult());
    }

    /**
     * 获取当前用户的 bucket 列表信息
     *
     *
     * @param request CloudApiListBucketRequest
     * @return CloudApiListBucketResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public CloudApiListBucketResult cloudApiListBucket(CloudApiListBucketRequest request)
            throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new CloudApiListBucketResult());
    }

    /**
     * 创建一个函数
     *
     *
     * @param request CreateScfRequest
     * @return CreateScfResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public CreateScfResult createScf(CreateScfRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new CreateScfResult());
    }

    /**
     * 删除一个访问路径
     *
     *
     * @param request DeleteAccessPathRequest
     * @return AddOrDeleteAccessPathResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public AddOrDeleteAccessPathResult deleteAccessPath(DeleteAccessPathRequest request)
            throws QCloudClientException, QCloudServiceException {
        // Deleting reuses AddOrDeleteAccessPathResult, the result type of addAccessPath, so both
        // operations are parsed into the same shape.
        return this.execute(request, new AddOrDeleteAccessPathResult());
    }


    /**
     * 获取当前用户账号的一些信息
     *
     *
     * @param request AccountInfoRequest
     * @return AccountInfoResult
     *
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public AccountInfoResult getAccountInfo(AccountInfoRequest request) throws QCloudClientException, QCloudServiceException {
       return this.execute(request, new AccountInfoResult());
    }

    /**
     * 获取CDN域名名字
     *
     * @param request GetBucketCDNDomainsRequest
     * @return GetBucketCDNDomainsResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetBucketCDNDomainsResult getBucketCdnDomains(GetBucketCDNDomainsRequest request)
            throws QCloudClientException, QCloudServiceException  {
        return execute(request, new GetBucketCDNDomainsResult());
    }

    /**
     * 获取 CLS 上传需要的配置信息
     *
     *
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetCLSUploadConfigResult getCLSUploadConfig() throws QCloudClientException, QCloudServiceException {
        // Takes no arguments: a default GetCLSUploadConfigRequest is built here, so the request
        // carries no caller-set fields.
        return execute(new GetCLSUploadConfigRequest(), new GetCLSUploadConfigResult());
    }

    /**
     * 获取临时密钥
     * @return GetFederationTokenResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetFederationTokenResult getFederationTokenRequest(GetFederationTokenRequest request)
            throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new GetFederationTokenResult());
    }

    /**
     * 查询标签键关联的资源
     *
     *
     * @param request GetResourceByTagKeyRequest
     * @return GetResourceByTagKeyResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */

    public GetResourceByTagKeyResult getResourceByTagKey(GetResourceByTagKeyRequest request)
            throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new GetResourceByTagKeyResult());
    }

    /**
     * 获取函数信息
     *
     *
     * @param request GetScfRequest
     * @return GetScfResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetScfResult getScf(GetScfRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new GetScfResult());
    }

    /**
     * 获取一个临时密钥
     *
     *
     * @param request GetStsRequest
     * @return GetStsResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetStsResult getSts(GetStsRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new GetStsResult());
    }

    /**
     * 触发一个函数的执行
     *
     *
     * @param request InvokeScfRequest
     * @return InvokeScfResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public InvokeScfResult invokeScf(InvokeScfRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new InvokeScfResult());
    }

    /**
     * 获取某一个桶的访问路径列表
     *
     *
     * @param request ListAccessPathRequest
     * @return ListAccessPathResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public ListAccessPathResult listAccessPath(ListAccessPathRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new ListAccessPathResult());
    }

    /**
     * 用于列举函数列表
     *
     *
     * @param request ListScfRequest
     * @return ListScfResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public ListScfResult listScf(ListScfRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new ListScfResult());
    }

    /**
     * 返回子账户列表
     *
     *
     * @param request ListUsersRequest
     * @return ListUsersResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public ListUsersResult listUsers(ListUsersRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new ListUsersResult());
    }

    /**
     * 该接口用于更新函数代码
     *
     *
     * @param request UpdateScfCodeRequest
     * @return UpdateScfCodeResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public UpdateScfCodeResult updateScfCode(UpdateScfCodeRequest request) throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new UpdateScfCodeResult());
    }

    /**
     * 获取资源包列表
     *
     * @param request GetResourcePackageRequest
     * @return GetResourcePackageResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetResourcePackageResult getResourcePackage(GetResourcePackageRequest request)
            throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new GetResourcePackageResult());
    }

    /**
     * 获取存储桶的统计数据
     *
     * @param request GetBucketStatForWidgetRequest
     * @return GetBucketStatForWidgetResult
     * @throws QCloudClientException QCloudClientException
     * @throws QCloudServiceException QCloudServiceException
     */
    public GetBucketStatForWidgetResult getBucketStatForWidget(GetBucketStatForWidgetRequest request)
            throws QCloudClientException, QCloudServiceException {
        return this.execute(request, new GetBucketStatForWidgetResult());
    }

}
