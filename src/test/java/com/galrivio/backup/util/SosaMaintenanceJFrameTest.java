package com.galrivio.backup.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galrivio.TestSupport;

/**
 * The maintenance window under Xvfb, started from <install>/maintenance and driven in this JVM;
 * Exit, which ends its JVM, in a child JVM whose main is {@link #main(String[])}.
 */
class SosaMaintenanceJFrameTest {

	/** Where the surefire configuration points the systemctl stand-in */
	private static final Path SERVICES_LOG = Paths.get(System.getenv("SYSTEMCTL_LOG"));
	private static final List<String> SERVICE_CALLS = List.of("stop SICK_An_DACQ", "stop SICK_An_AAP",
			"stop SICK_An_Services", "start SICK_An_Services", "start SICK_An_AAP", "start SICK_An_DACQ");

	@TempDir
	static Path dir;
	private static Path properties;
	private static SosaMaintenanceJFrame frame;
	private static String userDir;
	/** The two path fields as the opened window filled them */
	private static List<String> openedPaths;

	@BeforeAll
	static void openWindow() throws Exception {
		Path maintenance = makeInstallation(dir.resolve("install"));
		properties = dir.resolve("install/lda-properties");
		userDir = System.getProperty("user.dir");
		System.setProperty("rsa.private.key.path", dir.resolve("install/private.pem").toString());
		System.setProperty("user.dir", maintenance.toString());
		openFrame(new String[0]);
		openedPaths = List.of(text("jTextFieldBackupToFolder"), text("jTextFieldBackupDBtoFile"));
	}

	@AfterAll
	static void closeWindow() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
		System.setProperty("user.dir", userDir);
	}

	@BeforeEach
	void clearServicesLog() throws Exception {
		Files.deleteIfExists(SERVICES_LOG);
	}

	/** An install directory with its lda-properties and private.pem; returns its maintenance folder */
	private static Path makeInstallation(Path install) throws Exception {
		Path key = install.resolve("private.pem");
		Files.createDirectories(install.resolve("lda-properties/nested"));
		Files.writeString(install.resolve("lda-properties/services_database.properties"),
				"database.password=" + TestSupport.encrypt(TestSupport.writeKey(key), TestSupport.DB_PASSWORD) + "\n");
		Files.writeString(install.resolve("lda-properties/a.properties"), "k=v\n");
		Files.writeString(install.resolve("lda-properties/keystore.p12"), "p12");
		Files.writeString(install.resolve("lda-properties/notes.txt"), "notes");
		Files.writeString(install.resolve("lda-properties/nested/deep.properties"), "deep");
		return Files.createDirectories(install.resolve("maintenance"));
	}

	/** Starts the window as its user does and waits until it has filled its path fields */
	private static void openFrame(String[] args) throws Exception {
		SosaMaintenanceJFrame.main(args);
		for (int i = 0; i < 100; i++) {
			for (Frame shown : Frame.getFrames()) {
				if (shown instanceof SosaMaintenanceJFrame && shown.isShowing()) {
					frame = (SosaMaintenanceJFrame) shown;
				}
			}
			if (frame != null && !text("jTextFieldBackupToFolder").isEmpty()) {
				SwingUtilities.invokeAndWait(() -> { });
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the window did not open");
	}

	@SuppressWarnings("unchecked")
	private static <T> T part(String name) throws Exception {
		Field field = SosaMaintenanceJFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(frame);
	}

	private static String text(String field) throws Exception {
		return SosaMaintenanceJFrameTest.<JTextField>part(field).getText();
	}

	private static void setText(String field, String text) throws Exception {
		JTextField textField = part(field);
		SwingUtilities.invokeAndWait(() -> textField.setText(text));
	}

	private static String click(String button) throws Exception {
		AbstractButton clicked = part(button);
		SwingUtilities.invokeAndWait(clicked::doClick);
		return text("jLabelStatus");
	}

	/** Clicks Browse and answers the chooser it opens; returns the chooser's filter */
	private static FileFilter browse(String button, File selection) throws Exception {
		AbstractButton clicked = part(button);
		JFileChooser chooser = part("jFileChooserBrowse");
		SwingUtilities.invokeLater(clicked::doClick);
		for (int i = 0; i < 100 && !chooser.isShowing(); i++) {
			Thread.sleep(100);
		}
		FileFilter filter = chooser.getFileFilter();
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(selection);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });
		return filter;
	}

	@Test
	void openingFillsTheBackupPathsWithTodaysDate() throws Exception {
		String backups = "/home/engineering/analyticsBackups/";
		assertEquals(List.of(backups + "Analytics_Config_Backup_" + LocalDate.now(),
				backups + "Analytics_DB_backup_" + LocalDate.now() + ".sql"), openedPaths);
	}

	@Test
	void configurationBackupCopiesPropertiesAndP12Files() throws Exception {
		Path target = dir.resolve("config-backup");
		setText("jTextFieldBackupToFolder", target.toString());

		assertEquals("Configuration backup is complete.", click("jButtonBackup"));
		assertEquals("k=v\n", Files.readString(target.resolve("a.properties")));
		assertTrue(Files.exists(target.resolve("keystore.p12")));
		assertTrue(Files.exists(target.resolve("services_database.properties")));
		assertFalse(Files.exists(target.resolve("notes.txt")));
		assertFalse(Files.exists(target.resolve("nested")));
		assertFalse(Files.exists(target.resolve("deep.properties")));
	}

	@Test
	void configurationRestoreCopiesTheChosenFolderBackWithServicesStopped() throws Exception {
		Path chosen = Files.createDirectories(dir.resolve("chosen-backup"));
		Files.writeString(chosen.resolve("restored.properties"), "restored\n");

		browse("jButtonBrowseToBackup", chosen.toFile());
		assertEquals(chosen.toString(), text("jTextFieldRestoreFromFolder"));
		assertEquals("Configuration files restore complete.", click("jButtonRestore"));
		assertEquals("restored\n", Files.readString(properties.resolve("restored.properties")));
		assertEquals(SERVICE_CALLS, Files.readAllLines(SERVICES_LOG));
	}

	@Test
	void databaseBackupDumpsTheThreeDatabasesWithServicesStopped() throws Exception {
		TestSupport.putRow("sick_il_services", "frame backup row");
		Path dump = dir.resolve("new-folder/dump.sql");
		setText("jTextFieldBackupDBtoFile", dump.toString());

		assertEquals("Database backup complete.", click("jButtonDatabaseBackup"));
		String sql = Files.readString(dump);
		for (String database : List.of("sick_il_aap", "sick_il_dacq", "sick_il_services")) {
			assertTrue(sql.contains("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `" + database + "`"), database);
		}
		assertTrue(sql.contains("frame backup row"));
		TestSupport.assertClientRanWithoutPasswordOnCommandLine("mysqldump");
		assertEquals(SERVICE_CALLS, Files.readAllLines(SERVICES_LOG));
	}

	@Test
	void databaseRestoreLoadsTheChosenSqlFile() throws Exception {
		TestSupport.putRow("sick_il_aap", "before restore");
		Path sql = dir.resolve("restore.sql");
		Files.writeString(sql, "REPLACE INTO sick_il_aap.maintenance_test VALUES (1, 'restored row');\n");

		FileFilter filter = browse("jButtonBrowseToDatabaseBackup", sql.toFile());
		assertTrue(filter.accept(sql.toFile()));
		assertFalse(filter.accept(new File("notes.txt")));
		assertEquals(sql.toString(), text("jTextFieldRestoreFromFile"));
		assertEquals("Restore is complete.", click("jButtonDatabaseRestore"));
		assertEquals("restored row", TestSupport.readRow("sick_il_aap"));
		TestSupport.assertClientRanWithoutPasswordOnCommandLine("mysql");
		assertEquals(SERVICE_CALLS, Files.readAllLines(SERVICES_LOG));
	}

	@Test
	void failedCopiesAreReportedAndServicesStartAgain() throws Exception {
		Path target = Files.createDirectories(dir.resolve("blocked-backup/a.properties")).getParent();
		setText("jTextFieldBackupToFolder", target.toString());
		assertEquals("Configuration backup failed.", click("jButtonBackup"));

		Path chosen = Files.createDirectories(dir.resolve("blocked-restore"));
		Files.writeString(chosen.resolve("blocked.properties"), "x");
		Path blocked = Files.createDirectories(properties.resolve("blocked.properties"));
		setText("jTextFieldRestoreFromFolder", chosen.toString());
		try {
			assertEquals("Configuration files restore failed.", click("jButtonRestore"));
		} finally {
			Files.delete(blocked);
		}
		assertEquals(SERVICE_CALLS, Files.readAllLines(SERVICES_LOG));
	}

	@Test
	void failedDatabaseCommandsAreReported() throws Exception {
		Path key = dir.resolve("other.pem");
		Path dbProperties = properties.resolve("services_database.properties");
		String stored = Files.readString(dbProperties);
		Files.writeString(dbProperties, "database.password=" + TestSupport.encrypt(TestSupport.writeKey(key), "wrong") + "\n");
		String storedKey = System.setProperty("rsa.private.key.path", key.toString());
		try {
			setText("jTextFieldBackupDBtoFile", dir.resolve("failed.sql").toString());
			assertEquals("Database backup unsuccessful, status: 2", click("jButtonDatabaseBackup"));
			setText("jTextFieldRestoreFromFile", dir.resolve("failed.sql").toString());
			assertEquals("Restore unsuccessful, status: 1", click("jButtonDatabaseRestore"));
		} finally {
			Files.writeString(dbProperties, stored);
			System.setProperty("rsa.private.key.path", storedKey);
		}
	}

	@Test
	void handlersRefuseWhatTheyCannotUse() throws Exception {
		setText("jTextFieldBackupToFolder", "");
		assertEquals("Please browse to the valid backup folder path.", click("jButtonBackup"));
		setText("jTextFieldBackupToFolder", "C:\\");
		assertEquals("Please browse to the valid backup folder path.", click("jButtonBackup"));
		setText("jTextFieldRestoreFromFolder", "");
		assertEquals("Please browse to a valid backup folder path.", click("jButtonRestore"));
		setText("jTextFieldBackupDBtoFile", dir.resolve("dump.sql.old").toString());
		assertEquals("Please browse to a valid backup file path", click("jButtonDatabaseBackup"));
		setText("jTextFieldRestoreFromFile", "");
		assertEquals("Please browse to backup file to restore from", click("jButtonDatabaseRestore"));
		assertFalse(Files.exists(SERVICES_LOG));

		Path moved = dir.resolve("moved-properties");
		Files.move(properties, moved);
		try {
			String missing = "Directory " + properties + " does not exist";
			setText("jTextFieldBackupToFolder", dir.resolve("unused").toString());
			assertEquals(missing, click("jButtonBackup"));
			assertEquals(missing, click("jButtonRestore"));
		} finally {
			Files.move(moved, properties);
		}
	}

	@Test
	void exitDeletesSqlQueryAndEndsWith0(@TempDir Path other) throws Exception {
		Path maintenance = makeInstallation(other);
		Files.writeString(maintenance.resolve("SqlQuery.sql"), "SELECT 1;");

		TestSupport.Result result = TestSupport.runJava(maintenance, Map.of(), List.of(),
				SosaMaintenanceJFrameTest.class.getName());

		assertEquals(0, result.exitCode(), result.output());
		assertFalse(Files.exists(maintenance.resolve("SqlQuery.sql")));
	}

	/** Child JVM for the Exit test: opens the window in the working directory and clicks Exit */
	public static void main(String[] args) throws Exception {
		openFrame(args);
		click("jButtonExit");
		System.exit(3);
	}
}
