// Part of the stand-in for the app's backend (see Server): the server's side of the app's
// StringEncrypter protocol: AES/CBC/PKCS5Padding, key and IV the UTF-8 bytes of the shared key and
// IV strings (data.properties: security_key, security_iv), standard Base64.
package walkingserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public Crypto(String key, String iv) {
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
		this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
	}

	public String encrypt(String text) throws GeneralSecurityException {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** A value that is not Base64 throws IllegalArgumentException, a wrong key or IV a GeneralSecurityException. */
	public String decrypt(String base64) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}
}
