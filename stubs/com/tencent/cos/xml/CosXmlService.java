// Stand-in for the object-storage SDK's full service class (stubs/, see README).
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

/**
 * Only the constructor exists here; the SDK's CosXmlService also adds bucket-level and
 * service-level operations beyond CosXmlSimpleService.
 */
public class CosXmlService extends CosXmlSimpleService {

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        super(context, config, credentialProvider);
    }
}
