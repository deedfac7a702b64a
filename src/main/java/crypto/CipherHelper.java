package crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.actions.StringTriple;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AES-GCM with one key kept in the AndroidKeyStore. Ciphertext is Base64 (no wrap) of the 12-byte
 * IV followed by the encrypted bytes and tag.
 */
public final class CipherHelper {
    private static final String ALIAS = "qreveal_session_key";
    private static final String PREFS = "qreveal_native_session";

    private static Key key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        final KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        final Key key = store.getKey(ALIAS, null);
        if (key != null) {
            return key;
        }
        final KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build());
        return generator.generateKey();
    }

    public static String encrypt(String text) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The cipher picks a fresh random IV for every encryption.
        cipher.init(Cipher.ENCRYPT_MODE, key());
        final byte[] iv = cipher.getIV();
        final byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        final byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] data = Base64.decode(text, Base64.NO_WRAP);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    /** Same file and key as NativeWebBridge.saveSession, so either writer replaces the other. */
    public static void saveSession(Context context, StringTriple session) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final String text = new JSONObject().put("access", session.first).put("refresh", session.second).put("user", session.third).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("ciphertext", encrypt(text)).apply();
    }

    public static StringTriple loadSession(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ciphertext", null);
        if (stored == null) {
            return null;
        }
        final JSONObject value = new JSONObject(decrypt(stored));
        // The page's bridge may store a null user, which JSONObject drops.
        return new StringTriple(value.getString("access"), value.getString("refresh"), value.optString("user", null));
    }

    /** Read back by NativeConsoleActivity.activatePendingLicense. */
    public static void savePendingLicense(Context context, String email, String key, String username) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        final String text = new JSONObject().put("email", email).put("key", key).put("username", username).put("activated", false).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("pending_license", encrypt(text)).apply();
    }
}
