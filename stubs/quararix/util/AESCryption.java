/* Stand-in for the platform's quararix.util.AESCryption: AES with the key of the setting "aes.key" (16 characters), Base64 text. */
package quararix.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import quararix.framework.FrameworkConfiguration;

public class AESCryption {
	public static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] key = FrameworkConfiguration.getInstance().getProperty("aes.key").getBytes(StandardCharsets.UTF_8);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot decrypt", e);
		}
	}
}
