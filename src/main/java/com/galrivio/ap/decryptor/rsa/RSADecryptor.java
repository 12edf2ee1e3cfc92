package com.galrivio.ap.decryptor.rsa;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * RSA/ECB/PKCS1Padding decryption with the private key in the PKCS#8 PEM file
 * ("-----BEGIN PRIVATE KEY-----") named by the system property rsa.private.key.path.
 */
public class RSADecryptor implements IRSADecryptor {

	private static final Logger logger = LogManager.getLogger(RSADecryptor.class.getName());

	private static final String PRIVATE_KEY_PATH_PROPERTY = "rsa.private.key.path";

	@Override
	public String rsaDecrypt(String encrypted, boolean throwOnFailure) {
		try {
			if (encrypted == null) {
				throw new IllegalArgumentException("no encrypted value was given");
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, loadPrivateKey());
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			String message = "Unable to decrypt the value: " + e;
			if (throwOnFailure) {
				throw new IllegalStateException(message, e);
			}
			logger.error(message);
			return "";
		}
	}

	/**
	 * Read the PKCS#8 private key from the PEM file
	 */
	private PrivateKey loadPrivateKey() throws Exception {
		String keyPath = System.getProperty(PRIVATE_KEY_PATH_PROPERTY);
		if (keyPath == null) {
			throw new IllegalArgumentException("system property " + PRIVATE_KEY_PATH_PROPERTY + " is not set");
		}
		String pem = new String(Files.readAllBytes(Paths.get(keyPath)), StandardCharsets.US_ASCII);
		String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
	}
}
