package com.galrivio.backup.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galrivio.TestSupport;
import com.galrivio.TestSupport.Result;

/**
 * BackupRestoreUtil as its user runs it, in a child JVM, against the MariaDB server of .ci/run
 */
class BackupRestoreUtilTest {

	private static final Set<String> SERVICES = Set.of("SICK_An_DACQ", "SICK_An_AAP", "SICK_An_Services",
			"SICK_An_Mediaserver", "SICK_An_Reporting");

	@TempDir
	Path dir;
	private Path install;
	private Path backup;
	private Path servicesLog;
	private PublicKey publicKey;
	private final Map<String, String> env = new HashMap<>();

	@BeforeEach
	void makeInstallation() throws Exception {
		install = dir.resolve("install");
		backup = dir.resolve("backup");
		servicesLog = dir.resolve("systemctl.log");
		write(install.resolve("lda-properties/aap_database.properties"), "database.endpoint=127.0.0.1\ndatabase.port=8406\n");
		write(install.resolve("conf/app.conf"), "original");
		write(install.resolve("conf/sub/deep.txt"), "deep");
		write(install.resolve("etc/server.xml"), "server");
		publicKey = TestSupport.writeKey(dir.resolve("private.pem"));
		writeAppProperties(false, TestSupport.DB_PASSWORD);
		env.put("PA_USER_INSTALL_DIR", install.toString());
		env.put("SYSTEMCTL_LOG", servicesLog.toString());
	}

	private void writeAppProperties(boolean enterprise, String password) throws Exception {
		write(dir.resolve("app.properties"), "is.enterprise.backup=" + enterprise + "\nbackup.directory=" + backup
				+ "\nconfiguration.directories=lda-properties,conf\nconfiguration.files=etc/server.xml,etc/optional.xml"
				+ "\nbackup.databases=sick_il_aap sick_il_dacq\ndatabase.user=" + TestSupport.DB_USER
				+ "\ndatabase.password=" + TestSupport.encrypt(publicKey, password) + "\n");
	}

	private static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	private Result run(String... args) throws Exception {
		return TestSupport.runJava(dir, env, List.of("-Dapp.properties.path=app.properties",
				"-Drsa.private.key.path=" + dir.resolve("private.pem")), BackupRestoreUtil.class.getName(), args);
	}

	@Test
	void backupCopiesConfigurationAndDumpsDatabasesWithServicesStopped() throws Exception {
		TestSupport.putRow("sick_il_aap", "backed up row");
		Result result = run("-b");

		assertEquals(0, result.exitCode(), result.output());
		assertEquals("original", Files.readString(backup.resolve("conf/app.conf")));
		assertEquals("deep", Files.readString(backup.resolve("conf/sub/deep.txt")));
		assertEquals("server", Files.readString(backup.resolve("etc/server.xml")));
		assertTrue(Files.exists(backup.resolve("lda-properties/aap_database.properties")));
		String dump = Files.readString(backup.resolve("Analytics_DB_backup.sql"));
		assertTrue(dump.contains("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `sick_il_dacq`"), dump);
		assertTrue(dump.contains("backed up row"), dump);
		assertTrue(!dump.contains("`sick_il_services`"), dump);
		TestSupport.assertClientRanWithoutPasswordOnCommandLine("mysqldump");

		String out = result.output();
		assertTrue(out.indexOf("stopping SICK_An_Reporting") < out.indexOf("Copying ["), out);
		assertTrue(out.indexOf("Backup is complete.") < out.indexOf("starting SICK_An_DACQ"), out);
		List<String> calls = TestSupport.waitForLines(servicesLog, 10);
		assertEquals(10, calls.size(), calls.toString());
		for (String service : SERVICES) {
			assertTrue(calls.subList(0, 5).contains("stop " + service), calls.toString());
			assertTrue(calls.subList(5, 10).contains("start " + service), calls.toString());
		}
	}

	@Test
	void restorePutsConfigurationAndDatabaseBack() throws Exception {
		TestSupport.putRow("sick_il_dacq", "backed up row");
		assertEquals(0, run("-b").exitCode());
		Files.writeString(install.resolve("conf/app.conf"), "changed");
		Files.delete(install.resolve("etc/server.xml"));
		TestSupport.putRow("sick_il_dacq", "changed row");

		Result result = run("-r");

		assertEquals(0, result.exitCode(), result.output());
		assertTrue(result.output().contains("Restore is complete."), result.output());
		assertEquals("original", Files.readString(install.resolve("conf/app.conf")));
		assertEquals("server", Files.readString(install.resolve("etc/server.xml")));
		assertEquals("backed up row", TestSupport.readRow("sick_il_dacq"));
		TestSupport.assertClientRanWithoutPasswordOnCommandLine("mysql");
		List<String> calls = TestSupport.waitForLines(servicesLog, 20);
		assertTrue(calls.get(10).startsWith("stop ") && calls.get(19).startsWith("start "), calls.toString());
	}

	@Test
	void missingDirectorySkipsOnlyItselfAndFailsTheRun() throws Exception {
		Path app = dir.resolve("app.properties");
		Files.writeString(app, Files.readString(app).replace("=lda-properties,conf", "=missing,lda-properties,conf"));
		Result backedUp = run("-b");
		Files.writeString(install.resolve("conf/app.conf"), "changed");
		Result restored = run("-r");

		assertEquals(1, backedUp.exitCode(), backedUp.output());
		assertTrue(Files.exists(backup.resolve("Analytics_DB_backup.sql")));
		assertEquals(1, restored.exitCode(), restored.output());
		assertEquals("original", Files.readString(install.resolve("conf/app.conf")));
	}

	@Test
	void enterpriseModeUsesItsOwnInstallDirAndDatabaseFile() throws Exception {
		Path enterprise = dir.resolve("enterprise");
		write(enterprise.resolve("config/mysqldb.properties"), "database.endpoint=127.0.0.1\ndatabase.port=8406\n");
		Files.move(install.resolve("conf"), enterprise.resolve("conf"));
		Files.move(install.resolve("lda-properties"), enterprise.resolve("lda-properties"));
		writeAppProperties(true, TestSupport.DB_PASSWORD);
		env.put("ENT_USER_INSTALL_DIR", enterprise.toString());

		Result result = run("-b");

		assertEquals(0, result.exitCode(), result.output());
		assertEquals("original", Files.readString(backup.resolve("conf/app.conf")));
		assertTrue(Files.readString(backup.resolve("Enterprise_DB_backup.sql")).contains("`sick_il_aap`"));
	}

	@Test
	void noOptionPrintsUsage() throws Exception {
		Result result = run();

		assertEquals(0, result.exitCode(), result.output());
		assertTrue(result.output().contains("usage: BackupRestoreUtil"), result.output());
		assertTrue(!Files.exists(servicesLog));
	}

	@Test
	void missingInstallDirEndsWith99() throws Exception {
		env.put("PA_USER_INSTALL_DIR", null);
		Result result = run("-b");

		assertEquals(99, result.exitCode(), result.output());
		assertTrue(result.output().contains("PA_USER_INSTALL_DIR not available"), result.output());
	}

	@Test
	void failedDumpLogsCommandOutputWithoutPassword() throws Exception {
		writeAppProperties(false, "wrong password");
		Result result = run("-b");

		assertEquals(1, result.exitCode(), result.output());

		assertTrue(result.output().contains("ERROR - MYSQL Backup unsuccessful"), result.output());
		assertTrue(result.output().contains("!! Command output shown below"), result.output());
		assertTrue(result.output().lines().noneMatch(line -> line.contains("password")), result.output());
	}
}
