/*
 * Keeps the single credential provider used to sign requests, built from either a secret id/key
 * pair or a login credential, and keeps both kinds in the private "credential" preferences file.
 * loadCredentialFromDisk restores the provider and prefers the pair. The setters replace the
 * provider in memory only, saveCredentialEntity persists a pair, and clear wipes both memory and
 * the whole file.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.qcloud.cos.base.coslib.db.entity.SecretCredential;
import com.qcloud.cos.base.coslib.db.entity.LoginCredential;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;
import com.tencent.qcloud.core.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

@Deprecated
public class CredentialProviderService {
    private SecretCredential credentialEntity;
    private LoginCredential sessionCredentialEntity;
    private QCloudCredentialProvider credentialProvider;
    private SharedPreferences sharedPreferences;

    @Inject
    public CredentialProviderService(Context context) {
        sharedPreferences = context.getSharedPreferences("credential", Context.MODE_PRIVATE);
    }

    private QCloudCredentialProvider getCredentialProviderWithIdAndKey(SecretCredential entity) {
        return new ShortTimeCredentialProvider(entity.secretId, entity.secretKey, 300);
    }

    private QCloudCredentialProvider getCredentialProviderWithSessionCredential(LoginCredential entity) {
        URL url = null;
        try {
            url = new URL("");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpRequest<String> request = new HttpRequest.Builder().url(url).method("GET").build();
        return new SessionCredentialProvider(request);
    }

    /**
     * Missing keys read as empty strings. SecretCredential.isValid decides whether the pair is
     * usable, and an unusable pair yields null.
     */
    private SecretCredential loadCredentialEntity() {
        String secretId = sharedPreferences.getString("secretId", "");
        String secretKey = sharedPreferences.getString("secretKey", "");
        SecretCredential entity = new SecretCredential(secretId, secretKey);
        if (entity.isValid()) {
            return entity;
        }
        return null;
    }

    private LoginCredential loadSessionCredentialEntity() {
        String uin = sharedPreferences.getString("uin", "");
        String sKey = sharedPreferences.getString("sKey", "");
        String psKey = sharedPreferences.getString("psKey", "");
        LoginCredential entity = new LoginCredential(uin, sKey, psKey);
        if(entity.isValid()) {
            return entity;
        }
        return null;
    }

    private void saveSessionCredentialEntity(LoginCredential entity) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("uin", entity.uin);
        edit.putString("sKey", entity.sKey);
        edit.putString("psKey", entity.psKey);
        edit.apply();
    }

    public void clear() {
        credentialProvider = null;
        credentialEntity = null;
        sessionCredentialEntity = null;
        clearCredentialInDisk();
    }

    /**
     * Removes every key in the file, pair and login credential alike, but leaves the in-memory
     * provider as it is; clear does both.
     */
    public void clearCredentialInDisk() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
    }

    public QCloudCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    /**
     * Prefers the secret id, then the login uin, then the literal "unknownUser".
     */
    public String getUserId() {
        if (credentialEntity != null) {
            return credentialEntity.secretId;
        }
        if (sessionCredentialEntity != null) {
            return sessionCredentialEntity.uin;
        }
        return "unknownUser";
    }

    /**
     * A valid stored pair wins, and the login credential is then never read. If the stored pair is
     * missing or invalid, a provider set earlier by a setter still causes the early return, so the
     * login credential loads only when no provider exists yet. credentialEntity is overwritten
     * even with null.
     */
    public void loadCredentialFromDisk() {
        credentialEntity = loadCredentialEntity();
        if (credentialEntity != null && credentialEntity.isValid()) {
            credentialProvider = getCredentialProviderWithIdAndKey(credentialEntity);
        }
        if(credentialProvider != null) {
            return;
        }
        sessionCredentialEntity = loadSessionCredentialEntity();
        if (sessionCredentialEntity != null && sessionCredentialEntity.isValid()) {
            credentialProvider = getCredentialProviderWithSessionCredential(sessionCredentialEntity);
        }

    }

    public void saveCredentialEntity(SecretCredential entity) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("secretId", entity.secretId);
        edit.putString("secretKey", entity.secretKey);
        // apply updates the in-memory preferences at once and writes the file in the background.
        // The current provider is not changed, so pair this with setCredentialEntity.
        edit.apply();
    }

    /**
     * Null or invalid input is ignored and keeps the previous state. A valid pair replaces the
     * provider but leaves any earlier login credential in place, which getUserId ranks below the
     * secret id.
     */
    public void setCredentialEntity(SecretCredential entity) {
        if (entity != null && entity.isValid()) {
            credentialEntity = entity;
            credentialProvider = getCredentialProviderWithIdAndKey(entity);
        }
    }

    public void setSessionCredentialEntity(LoginCredential entity) {
        if (entity != null && entity.isValid()) {
            sessionCredentialEntity = entity;
            credentialProvider = getCredentialProviderWithSessionCredential(entity);
        }
    }


}
