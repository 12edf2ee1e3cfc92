package com.galrivio.ap.decryptor.rsa;

/**
 * Decrypts a value that was encrypted with the public half of the installation's RSA key pair,
 * such as the database.password stored in the properties files.
 */
public interface IRSADecryptor {

	/**
	 * @param encrypted Base64 of the RSA ciphertext
	 * @param throwOnFailure true to throw IllegalStateException when the value cannot be
	 *            decrypted; false to log why and return an empty string
	 * @return the plain text
	 */
	String rsaDecrypt(String encrypted, boolean throwOnFailure);
}
