package cn.rongcloud.rce.fingerprint;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * <p>
 * CryptObject帮助类
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class CryptoObjectHelper {
    /**
     * Fixed alias, so the key stays in AndroidKeyStore and is reused across calls until it is
     * deleted.
     */
    private static final String KEY_NAME = "com.rongcloud.rce.fingerprint_authentication_key";
    /**
     * Must match the block mode and padding the key is generated with in createKey, or cipher init
     * rejects the key.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" +
            KeyProperties.BLOCK_MODE_CBC + "/" +
            KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private static final String KEY_STORE_NAME = "AndroidKeyStore";
    private KeyStore mKeyStore = null;
    private CancellationSignal mCancellationSignal = new CancellationSignal();

    private CryptoObjectHelper() throws Exception {
        mKeyStore = KeyStore.getInstance(KEY_STORE_NAME);
        // AndroidKeyStore takes no stream or password, but it has to be loaded before any lookup.
        mKeyStore.load(null);
    }

    /**
     * <p>
     * Provide an instance of CryptoObject
     */
    public static FingerprintManagerCompat.CryptoObject create() throws Exception {
        // Every call builds a new helper and a freshly initialised cipher.
        return new CryptoObjectHelper().createCryptoObject();
    }

    /**
     * 取消指纹验证
     */
    public void cancel() {
        mCancellationSignal.cancel();
    }

    /**
     * <p>
     * build CryptoObject
     *
     * @return 加密器
     * @throws Exception 创建或初始化Cipher实例时异常
     */
    private FingerprintManagerCompat.CryptoObject createCryptoObject() throws Exception {
        return new FingerprintManagerCompat.CryptoObject(createCipher(true));
    }

    private Cipher createCipher(boolean retry) throws Exception {
        Cipher cipher;
        try {
            Key key = getKey();
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            mKeyStore.deleteEntry(KEY_NAME);
            if (retry) {
                cipher = createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    /**
     * 获取密钥
     *
     * @return 指纹信息的密钥
     * @throws Exception 获取密钥异常 or 创建密钥异常
     */
    private Key getKey() throws Exception {
        if (!mKeyStore.isKeyEntry(KEY_NAME)) {
            createKey();
        }
        // AndroidKeyStore keys have no password.
        return mKeyStore.getKey(KEY_NAME, null);
    }

    /**
     * 创建密钥
     *
     * @throws Exception 创建密钥异常
     */
    private void createKey() throws Exception {
        KeyGenerator keyGenerator;
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_NAME);
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT
                        | KeyProperties.PURPOSE_DECRYPT);
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true);
        KeyGenParameterSpec param = builder.build();
        keyGenerator.init(param);
        keyGenerator.generateKey();
    }
}
