package com.galrivio.ap.decryptor.rsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.security.PublicKey;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galrivio.TestSupport;

class RSADecryptorTest {

	private final IRSADecryptor decryptor = new RSADecryptor();
	private PublicKey publicKey;

	@BeforeEach
	void writeKey(@TempDir Path dir) throws Exception {
		Path pem = dir.resolve("private.pem");
		publicKey = TestSupport.writeKey(pem);
		System.setProperty("rsa.private.key.path", pem.toString());
	}

	@Test
	void decryptsWhatThePublicKeyEncrypted() throws Exception {
		assertEquals("s3cret Pässword", decryptor.rsaDecrypt(TestSupport.encrypt(publicKey, "s3cret Pässword"), false));
	}

	@Test
	void failureGivesEmptyOrThrows(@TempDir Path other) throws Exception {
		String otherKeysValue = TestSupport.encrypt(TestSupport.writeKey(other.resolve("other.pem")), "secret");
		for (String bad : new String[] { null, "not base64!", otherKeysValue }) {
			assertEquals("", decryptor.rsaDecrypt(bad, false));
			assertThrows(IllegalStateException.class, () -> decryptor.rsaDecrypt(bad, true));
		}
		String good = TestSupport.encrypt(publicKey, "secret");
		System.setProperty("rsa.private.key.path", other.resolve("missing.pem").toString());
		assertEquals("", decryptor.rsaDecrypt(good, false));
		System.clearProperty("rsa.private.key.path");
		assertThrows(IllegalStateException.class, () -> decryptor.rsaDecrypt(good, true));
	}
}
