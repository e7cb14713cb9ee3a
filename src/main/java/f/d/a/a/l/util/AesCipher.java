/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The password bytes serve
 * directly as the key, one constant IV is used in both directions, and the ciphertext travels as
 * single-line Base64. decrypt undoes encrypt step by step, so text survives a round trip only when
 * both sides use the same password.
 */
package f.d.a.a.l.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    // A 128-bit initial vector.
    private final static String IV = "cosbrowser-share";

    /**
     * 对明文进行AES加密并Base64编码。
     *
     * @param value 需要加密的明文。
     * @param password 密码。
     * @return 返回Base64编码之后的密文。
     */
    public static String encrypt(String value, String password) throws Exception {
        // The password's bytes in the platform default charset become the raw key. They must be
        // 16, 24 or 32 bytes long, or cipher.init throws InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] result = cipher.doFinal(value.getBytes());

        // NO_WRAP keeps the Base64 text free of line breaks, so the ciphertext stays a single
        // token.
        return new String(Base64.encode(result, Base64.NO_WRAP));
    }

    /**
     * 对密文进行AES解密并Base64解码。
     *
     * @param value 需要解密的密文。
     * @param password 密码。
     * @return 返回解密后的明文。
     */
    public static String decrypt(String value, String password) throws Exception {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));

        SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

        // A wrong password or altered ciphertext usually fails the padding check in doFinal and
        // throws, rather than returning garbage.
        return new String(cipher.doFinal(bytes));
    }
}
