// Stand-in for the log-service uploader's LogConfig: region, credentials, global params and policies of the uploader.
package sdk.cls;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.util.Map;

public class LogConfig {
    final ParamsProvider paramsProvider;
    final String region;
    final QCloudCredentialProvider credentialProvider;
    final DiscardPolicy discardPolicy;
    final UploadCallback uploadCallback;

    private LogConfig(Builder builder) {
        this.paramsProvider = builder.paramsProvider;
        this.region = builder.region;
        this.credentialProvider = builder.credentialProvider;
        this.discardPolicy = builder.discardPolicy;
        this.uploadCallback = builder.uploadCallback;
    }

    public interface ParamsProvider {

        Map<String, String> getParams();
    }

    public static class Builder {
        private ParamsProvider paramsProvider;
        private String region;
        private QCloudCredentialProvider credentialProvider;
        private DiscardPolicy discardPolicy;
        private UploadCallback uploadCallback;

        public Builder setParamsProvider(ParamsProvider paramsProvider) {
            this.paramsProvider = paramsProvider;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setCredentialProvider(QCloudCredentialProvider credentialProvider) {
            this.credentialProvider = credentialProvider;
            return this;
        }

        public Builder setDiscardPolicy(DiscardPolicy discardPolicy) {
            this.discardPolicy = discardPolicy;
            return this;
        }

        public Builder setUploadCallback(UploadCallback uploadCallback) {
            this.uploadCallback = uploadCallback;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
