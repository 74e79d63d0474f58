package com.health.walking.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's shared protocol with its server: AES/CBC/PKCS5Padding, the key and the IV being the
 * UTF-8 bytes of the two given strings (16 bytes each: AES-128), the text's UTF-8 bytes encrypted
 * and written as standard Base64 with padding and no line breaks (the same as
 * java.util.Base64.getEncoder()). Values go out as form parameters, which their senders encode.
 */
public class StringEncrypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;

	public StringEncrypter(String key, String iv) {
		keySpec = new SecretKeySpec(key.getBytes(UTF_8), "AES");
		ivSpec = new IvParameterSpec(iv.getBytes(UTF_8));
	}

	public String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public String decrypt(String encryptedText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
		return new String(decrypted, UTF_8);
	}
}
