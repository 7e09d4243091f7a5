/*
 * Registers a JCA provider named AndroidKeyStore whose KeyGenerator and KeyStore share one static
 * map of keys. Generator takes the alias from a KeyGenParameterSpec, makes an AES key through
 * SunJCE and files it under that alias. Store looks up, lists, counts and deletes keys in the same
 * map. install adds this provider and BouncyCastle once each, so a key generated by alias can
 * later be fetched through KeyStore.getInstance("AndroidKeyStore"). Keys last only as long as the
 * JVM.
 */
package com.calsalia.ecloud;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The phone's Android Keystore on the host (Robolectric's JVM has none): secret keys kept in memory by
 * alias, AES keys made by the JVM; BouncyCastle gives the AES/CBC/PKCS7Padding cipher a phone has.
 */
public final class SoftAndroidKeyStore extends Provider {
    /**
     * Static, so every Store and Generator instance, and every test in the same JVM, sees the same
     * keys.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private SoftAndroidKeyStore() {
        super("AndroidKeyStore", 1.0, "in-memory stand-in of the Android Keystore");
        // The JCA maps "type.algorithm" to a class name and creates that class reflectively, which
        // is why both are public static nested classes with default constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static void install() {
        // The check by name keeps repeated calls from adding a second copy. addProvider appends at
        // the lowest priority, so plain KeyGenerator.getInstance("AES") still resolves to SunJCE,
        // and only a request naming AndroidKeyStore reaches Generator.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new SoftAndroidKeyStore());
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other parameter type throws ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Without a spec there is no alias to file the key under, so this form of init is
            // refused.
            throw new IllegalStateException("a KeyGenParameterSpec names the key");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec names the key");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Naming SunJCE ensures the request cannot resolve back to this Generator. If init
                // never ran, alias is null and the map's put throws NullPointerException, which
                // comes out wrapped in IllegalStateException.
                SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored, and an unknown alias gives null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // This enumerates a live view of the concurrent map, so keys added meanwhile may or
            // may not appear.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Any Key is accepted and replaces an entry with the same alias; the password and
            // chain are dropped.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // No certificates are kept, so every certificate query answers null or false.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Nothing is written, because the keys exist only in the map.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Does nothing, so the load(null) call that the KeyStore API requires before use succeeds.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
