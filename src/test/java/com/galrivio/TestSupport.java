package com.galrivio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Keys, child JVMs and database rows for the tests. The database user and its password are
 * created by .ci/run on the MariaDB server at 127.0.0.1:8406.
 */
public final class TestSupport {

	public static final String DB_USER = "sick_ap_user";
	public static final String DB_PASSWORD = "ci-db-password";
	/** Table that the tests keep their one row in, in each database they use */
	private static final String TABLE = "maintenance_test";

	private TestSupport() {
	}

	/** Writes a new private key as PKCS#8 PEM and returns its public half */
	public static PublicKey writeKey(Path pem) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		String body = Base64.getMimeEncoder(64, "\n".getBytes(UTF_8)).encodeToString(pair.getPrivate().getEncoded());
		Files.writeString(pem, "-----BEGIN PRIVATE KEY-----\n" + body + "\n-----END PRIVATE KEY-----\n");
		return pair.getPublic();
	}

	/** What `openssl pkeyutl -encrypt -pubin | base64 -w0` makes */
	public static String encrypt(PublicKey key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
	}

	public record Result(int exitCode, String output) {
	}

	/**
	 * Runs a main class in a child JVM from workDir, with stdout and stderr together. An
	 * environment entry with a null value is removed.
	 */
	public static Result runJava(Path workDir, Map<String, String> env, List<String> jvmArgs, String mainClass,
			String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(jvmArgs);
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true);
		env.forEach((name, value) -> {
			if (value == null) {
				builder.environment().remove(name);
			} else {
				builder.environment().put(name, value);
			}
		});
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), UTF_8);
		return new Result(process.waitFor(), output);
	}

	/**
	 * The lines of the systemctl stand-in's log, once it holds count lines or after ten seconds:
	 * the tools may start it without waiting for it.
	 */
	public static List<String> waitForLines(Path log, int count) throws Exception {
		for (int i = 0; i < 100 && (!Files.exists(log) || Files.readAllLines(log).size() < count); i++) {
			Thread.sleep(100);
		}
		return Files.exists(log) ? Files.readAllLines(log) : List.of();
	}

	/**
	 * Asserts that the client ran since the last call, by the log of the wrappers in src/test/bin,
	 * and that no logged command line held the password; then empties the log.
	 */
	public static void assertClientRanWithoutPasswordOnCommandLine(String client) throws Exception {
		Path log = Paths.get(System.getenv("DB_CLIENT_LOG"));
		String lines = Files.exists(log) ? Files.readString(log) : "";
		Files.deleteIfExists(log);
		assertTrue(lines.contains(client + " ") && !lines.contains(DB_PASSWORD), lines);
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:8406/?sslMode=disable", DB_USER, DB_PASSWORD);
	}

	/** Makes the test row of the database hold name */
	public static void putRow(String database, String name) throws Exception {
		try (Connection connection = connect()) {
			connection.createStatement().execute(
					"CREATE TABLE IF NOT EXISTS " + database + "." + TABLE + " (id INT PRIMARY KEY, name VARCHAR(64))");
			try (PreparedStatement statement = connection.prepareStatement("REPLACE INTO " + database + "." + TABLE + " VALUES (?, ?)")) {
				statement.setInt(1, 1);
				statement.setString(2, name);
				statement.executeUpdate();
			}
		}
	}

	/** The name in the test row of the database */
	public static String readRow(String database) throws Exception {
		try (Connection connection = connect();
				PreparedStatement statement = connection.prepareStatement("SELECT name FROM " + database + "." + TABLE + " WHERE id = ?")) {
			statement.setInt(1, 1);
			ResultSet result = statement.executeQuery();
			return result.next() ? result.getString(1) : null;
		}
	}
}
