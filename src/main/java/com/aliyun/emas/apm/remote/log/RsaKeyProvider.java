/*
 * Supplies the RSA public key used by the log engine, either the built-in default or one set
 * through setPublicKey. It also supplies the key's MD5 and an RSA-encrypted, encoded form of a
 * secret key. Both derived values are computed on first request and cached in fields, so later
 * calls return the same strings.
 */
package com.aliyun.emas.apm.remote.log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaKeyProvider {
    public static final Integer ZERO = 0;

    //默认公钥
    private final String defaultPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1cueeBrz4VMOr09PxnO7ILYh6jDhcZwEUgzjPfwy2apBZIHAfGagR8LzN35O0UhvoeN570mJP4g0nLm2KL1H/K1NGYqT254w0sdV51kzO/yu+WcfgPkPLosnR1kVaPqiYKT2Bl1Yi85ZJwApO2y8lPmFwpIrMmKiTYqR2Gmd9nQIDAQAB";

    private String customPublicKey = null;

    private String encryptedCache = null;

    private String publicKeyMd5 = null;

    public abstract static class KeyProviderHolder {
        private static RsaKeyProvider instance = new RsaKeyProvider();

        public static RsaKeyProvider getInstance() {
            return instance;
        }
    }


    public static synchronized RsaKeyProvider getInstance() {
        return KeyProviderHolder.getInstance();
    }

    private RsaKeyProvider() {
    }


    public String getPublicKeyMd5() {
        if (this.publicKeyMd5 == null) {
            // Computed from whichever key getPublicKey returns at the first call; a key set
            // afterwards does not change the cached value.
            publicKeyMd5 = Md5Utils.md5(getPublicKey().getBytes());
        }
        return publicKeyMd5;
    }

    public String getPublicKey() {
        return customPublicKey != null ? customPublicKey : this.defaultPublicKey;
    }

    public String encrypt(String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encryptedCache == null) {
            // The key bytes are RSA-encrypted with the current public key and then encoded to
            // text. Once this is cached, later calls return that string without using their
            // argument.
            encryptedCache = EncodeUtils.encode(RsaUtils.encrypt(key.getBytes(), getPublicKey()));
        }
        return encryptedCache != null ? encryptedCache : null;
    }

    /**
     * 设置自定义公钥，传入 null 时忽略，未设置时使用内置的默认公钥。
     */
    public void setPublicKey(String key) {
        if (key != null) {
            customPublicKey = key;
        }
    }
}
