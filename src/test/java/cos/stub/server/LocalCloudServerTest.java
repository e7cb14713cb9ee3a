package cos.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qcloud.cos.base.coslib.api.cloudAPI.ResponseJsonConverter;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoRequest;
import com.qcloud.cos.base.coslib.api.cloudAPI.model.AccountInfoResult;
import com.qcloud.cos.base.coslib.api.cloudAPI.sign.CloudApiSigner;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.http.QCloudHttpClient;
import com.tencent.qcloud.core.http.QCloudHttpRequest;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's cloud API signature, checked by the local server against its configured key pairs. */
@RunWith(RobolectricTestRunner.class)
public class LocalCloudServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LocalCloudServer.start(folder.newFolder("store"), Collections.singletonMap("id-1", "key-1"));
    }

    @After
    public void tearDown() {
        LocalCloudServer.stop();
    }

    /** Signs and sends the account lookup the way the app's cloud API client does. */
    private AccountInfoResult accountInfo(String secretId, String secretKey) throws Exception {
        AccountInfoRequest request = new AccountInfoRequest();
        new CloudApiSigner().sign(request, new SessionQCloudCredentials(secretId, secretKey, null, System.currentTimeMillis() / 1000 + 600));
        QCloudHttpRequest<AccountInfoResult> httpRequest = new QCloudHttpRequest.Builder<AccountInfoResult>()
                .method(request.getMethod())
                .body(request.getBodySerializer())
                .scheme("https")
                .host(request.getHost())
                .path(request.getPath())
                .converter(new ResponseJsonConverter<>(new AccountInfoResult()))
                .build();
        return QCloudHttpClient.getDefault().resolveRequest(httpRequest, null).executeNow().content();
    }

    @Test
    public void configuredKeyPairIsAnswered() throws Exception {
        AccountInfoResult result = accountInfo("id-1", "key-1");

        assertEquals(200, result.code);
        assertEquals(LocalCloudServer.appId(), result.appid);
    }

    @Test
    public void wrongSecretKeyIsRefused() throws Exception {
        AccountInfoResult result = accountInfo("id-1", "key-2");

        assertEquals(-1000, result.code);
        assertTrue(result.message, result.message.contains("signature"));
    }

    @Test
    public void unknownSecretIdIsRefused() throws Exception {
        AccountInfoResult result = accountInfo("id-2", "key-1");

        assertEquals(-1000, result.code);
        assertTrue(result.message, result.message.contains("SecretId"));
    }
}
