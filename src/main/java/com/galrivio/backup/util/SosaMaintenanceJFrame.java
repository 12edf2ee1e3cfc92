/*
 * Provides a Swing window that backs up and restores a set of configuration files and the
 * application databases. Each button handler reads a path from its text field. It then either
 * copies top-level .properties and .p12 files between the configuration directory under
 * analyticsDir and a chosen folder, or runs mysqldump or mysql as a child process, using a
 * password read from a properties file and decrypted with the RSA decryptor. Both restores and the
 * database backup stop three services first and start them again once their result has been
 * reported. main must set the static appDir and analyticsDir before the frame is built, and all
 * handler work runs on the Swing event thread, with results shown in the red status field.
 */
package com.galrivio.backup.util;

import com.galrivio.ap.decryptor.rsa.IRSADecryptor;
import com.galrivio.ap.decryptor.rsa.RSADecryptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Backup & restore configuration files and database. <br>
 */
public class SosaMaintenanceJFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Working directory, assigned by main from user.dir; the constructor log line and the Windows
	 * branch of buildBackupDirName read it, and Exit looks for SqlQuery.sql in it.
	 */
	private static String appDir = null;
	/**
	 * Directory that holds lda-properties: normally the parent of appDir, or appDir itself when
	 * main receives the dev argument. Every configuration and password path is built from it.
	 */
	private static String analyticsDir = null;
	/**
	 * Default backup root, computed once in the constructor and then used to seed the two backup
	 * text fields and as the starting folder of both Browse choosers.
	 */
	private static String backupDirectoryName = null;

	/**
	 * One Properties instance kept for the frame's lifetime, so each getDBpassword call loads into
	 * it on top of whatever keys earlier loads left behind.
	 */
	Properties prop = new Properties();

	private static final String SEP = File.separator;

	/**
	 * Minimum bottom gap, in pixels, that every internal frame's vertical layout leaves below its
	 * row of components.
	 */
	public static final int VerticalSpacing = 10;

	/**
	 * Read once at class load; every platform branch tests it with the pattern ^.*Windows.*$,
	 * which matches any OS name containing Windows.
	 */
	private static String osName = System.getProperty("os.name");

	IRSADecryptor decryptor = new RSADecryptor();

	private JButton jButtonBackup;
	private JButton jButtonBrowseToBackup;
	private JButton jButtonBrowseToDatabaseBackup;
	private JButton jButtonDatabaseBackup;

	private JButton jButtonDatabaseRestore;
	private JButton jButtonExit;

	private JButton jButtonRestore;

	private JDialog jDialog1;
	private JFileChooser jFileChooserBrowse;
	private JInternalFrame jInternalFrame1;
	private JInternalFrame jInternalFrame2;
	private JInternalFrame jInternalFrame3;
	private JInternalFrame jInternalFrame4;

	private JLabel jLabel6;

	/**
	 * Status line, built as a read-only text field rather than a label; every handler reports
	 * progress, validation errors and results through it.
	 */
	private JTextField jLabelStatus;

	private JPasswordField jPasswordField;

	private JTextField jTextFieldBackupDBtoFile;
	private JTextField jTextFieldBackupToFolder;
	private JTextField jTextFieldRestoreFromFile;
	private JTextField jTextFieldRestoreFromFolder;

	/**
	 * main constructor
	 */
	public SosaMaintenanceJFrame() {
		System.out.println("Working Directory = " + appDir);
		// Components must exist before buildBackupDirName runs. backupDirectoryName is then ready
		// before formWindowOpened reads it, because the window-opened event only fires later, when
		// main calls setVisible.
		initComponents();
		buildBackupDirName();
	}

	/**
	 * Builds backup folder name
	 */
	private void buildBackupDirName() {
		// Windows keeps only the drive prefix of appDir. For appDir D:\apps\tool, substring(0, 2)
		// is D:, giving D:\analyticsBackups. Other systems always use a fixed folder under /home.
		if (osName.matches("^.*Windows.*$")) {
			backupDirectoryName = appDir.substring(0, 2) + SEP + "analyticsBackups";
		} else {
			backupDirectoryName = SEP + "home" + SEP + "engineering" + SEP + "analyticsBackups";
		}
	}

	/**
	 * Backup configuration files
	 * 
	 * @param evt
	 */
	private void jButtonBackupConfigurationActionPerformed(ActionEvent evt) {

		 // The configuration directory is the source of a backup; if it is missing, nothing is
		 // copied and only the status line changes.
		 File sourceDir = new File(analyticsDir + SEP + "lda-properties");

		if (!sourceDir.exists()) {
			jLabelStatus.setText("Directory " + sourceDir.getAbsolutePath() + " does not exist");
		} else {
			backupConfigFiles(sourceDir);
		}

	}

	/**
	 * Backup configuration files
	 * 
	 * @param sourceDir
	 */
	private void backupConfigFiles(File sourceDir) {
		File destDir;
		jLabelStatus.setText("");

		// Rejects an empty path and any path of three characters or fewer. A bare root such as C:\
		// (length 3) is refused, while C:\b (length 4) is accepted.
		if (jTextFieldBackupToFolder.getText().matches("^$") || jTextFieldBackupToFolder.getText().length() <= 3) {
			jLabelStatus.setText("Please browse to the valid backup folder path.");
		} else {
			jLabelStatus.setText("Please, wait for completion...");

			destDir = new File(jTextFieldBackupToFolder.getText());

			// Create backup directory if it doesn't exist
			if (!destDir.exists()) {
				// mkdirs also creates missing parent folders; a folder that still cannot be
				// created shows up as a copy failure in the catch below.
				destDir.mkdirs();
			}

			try {
				// Copies into the folder flat, replacing same-named files already present there.
				copyDirectoryByFile(sourceDir, destDir);
				jLabelStatus.setText("Configuration backup is complete.");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				jLabelStatus.setText("Configuration backup failed.");
			}
		}
	}

	/**
	 * Restore configuration files
	 * 
	 * @param evt
	 */
	private void jButtonRestoreConfigurationActionPerformed(ActionEvent evt) {

		 // For a restore, the configuration directory is the destination and must already exist;
		 // the folder chosen with Browse is the source.
		 File destDir = new File(analyticsDir + SEP + "lda-properties");

		if (!destDir.exists()) {
			jLabelStatus.setText("Directory " + destDir.getAbsolutePath() + " does not exist");
		} else {
			restoreConfigFiles(destDir);
		}

	}
	/**
	 * Restore configuration files
	 * 
	 * @param destDir
	 */
	private void restoreConfigFiles(File destDir) {

		File sourceDir = null;
		jLabelStatus.setText("");

		// Same length rule as backupConfigFiles. This field is read-only and filled only by the
		// Browse chooser, so it stays empty until a folder has been chosen.
		if ((jTextFieldRestoreFromFolder.getText().matches("^$")) || (jTextFieldRestoreFromFolder.getText().length() <= 3)) {
			jLabelStatus.setText("Please browse to a valid backup folder path.");

		} else {
			// Services are stopped before the copy and restarted after its catch block, so they
			// come back up even when the copy fails.
			jLabelStatus.setText("Configuration files restore in progress...");
			
			// Stop services
			stopServices();

			sourceDir = new File(jTextFieldRestoreFromFolder.getText());

			// Copy properties files from source to destination
			try {
				copyDirectoryByFile(sourceDir, destDir);
				jLabelStatus.setText("Configuration files restore complete.");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				jLabelStatus.setText("Configuration files restore failed.");
			}
			
			// Start services
			startServices();

		}
	}

	/**
	 * Backup database
	 * 
	 * @param evt
	 */
	private void jButtonDatabaseBackupActionPerformed(ActionEvent evt) {
		Process p = null;

		// matches needs the whole path to end in .sql, case-sensitively. D:\b\x.sql passes, while
		// x.SQL or x.sql.bak fail, and in that case no service is stopped and nothing runs.
		if (jTextFieldBackupDBtoFile.getText().matches("^.*\\.sql")) {

			String decryptedPassword = getDBpassword();
			// An empty decrypted password counts as failing to obtain it; that is checked before
			// any service is stopped.
			char[] userPassword = decryptedPassword.toCharArray();

			if (userPassword.length > 0) {
				File destFile = new File(jTextFieldBackupDBtoFile.getText());
				// getAbsoluteFile resolves a bare name such as x.sql against the working
				// directory, so getParent returns a real folder rather than null.
				String parent = destFile.getAbsoluteFile().getParent();

				File destDir = new File(parent);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				
				// Stop services
				stopServices();

				try {
					System.out.println("Started mysql backup to " + jTextFieldBackupDBtoFile.getText());
					// The password reaches mysqldump through a temporary option file returned by
					// Utils, not through the command line.
					File passwordFile = Utils.writePasswordFile(userPassword);

					if (osName.matches("^.*Windows.*$")) {

						// The password is in an option file, which must be the first option. On
						// Windows every database is dumped; elsewhere only the three listed ones are.
						p = new ProcessBuilder("mysqldump", "--defaults-extra-file=" + passwordFile, "-u", "sick_ap_user",
								"-P8406", "--opt", "--quick", "--routines", "--default-character-set=utf8",
								"--add-drop-database", "--compress", "--all-databases")
								.redirectOutput(destFile).start();

					} else {

						// redirectOutput streams the dump's standard output straight into
						// destFile, replacing any earlier contents of that file.
						p = new ProcessBuilder("mysqldump", "--defaults-extra-file=" + passwordFile, "-u", "sick_ap_user",
								"-P8406", "--opt", "--quick", "--routines", "--default-character-set=utf8",
								"--add-drop-database", "--compress", "--databases", "sick_il_aap", "sick_il_dacq",
								"sick_il_services")
								.redirectOutput(destFile).start();

					}

					// waitFor blocks the event thread until mysqldump exits. Exit status 0 is
					// reported as success; any other status is shown as a number.
					try {

						// Wait backup to complete
						int status = p.waitFor();
						// The option file is removed only after the process has exited.
						passwordFile.delete();

						jLabelStatus.setText(status == 0 ? "Database backup complete."
								: "Database backup unsuccessful, status: " + status);

					} catch (InterruptedException ex) {
						jLabelStatus.setText("The database backup was interrupted");
					}

				} catch (IOException e) {
					// Reached when the process or its option file cannot be created; services are
					// still restarted below.
					jLabelStatus.setText("Failed to run database backup");
				}
				
				// Start services
				startServices();
			} else {
				infoBox("Unable to obtain the password; please contact support", "Backup Message");
			}

		} else {
			jLabelStatus.setText("Please browse to a valid backup file path");
		}

	}

	/**
	 * Restore database
	 * 
	 * @param evt
	 */
	private void jButtonDatabaseRestoreActionPerformed(ActionEvent evt) {
		Process p = null;

		// Only an empty field is rejected here. The field is read-only and set by the database
		// Browse chooser, which offers a .sql filter.
		if (jTextFieldRestoreFromFile.getText().matches("^$")) {
			jLabelStatus.setText("Please browse to backup file to restore from");

		} else {

			String decryptedPassword = getDBpassword();
			char[] userPassword = decryptedPassword.toCharArray();

			if (userPassword.length > 0) {

				// Stop services
				stopServices();

				try {
					System.out.println("Started mysql restore");
					// As in the backup, the password goes to the client through a temporary option
					// file.
					File passwordFile = Utils.writePasswordFile(userPassword);

					// Both branches build the same mysql command. --force makes the client carry
					// on past SQL errors, and the chosen backup file is fed to it as standard
					// input.
					if (osName.matches("^.*Windows.*$")) {

						p = new ProcessBuilder("mysql", "--defaults-extra-file=" + passwordFile, "-u", "sick_ap_user", "-P8406",
								"--force")
								.redirectInput(new File(jTextFieldRestoreFromFile.getText())).start();

					} else {

						p = new ProcessBuilder("mysql", "--defaults-extra-file=" + passwordFile, "-u", "sick_ap_user", "-P8406",
								"--force")
								.redirectInput(new File(jTextFieldRestoreFromFile.getText())).start();

					}

					try {
						// Wait restore to complete
						int status = p.waitFor();
						passwordFile.delete();

						jLabelStatus.setText(status == 0 ? "Restore is complete." : "Restore unsuccessful, status: " + status);

					} catch (InterruptedException ex) {
						jLabelStatus.setText("The database restore was interrupted");
						// Unlike the backup handler, an interrupted restore is also reported in a
						// dialog box.
						infoBox("The database restore was interrupted", "Backup Message");
					}
				} catch (IOException e) {
					jLabelStatus.setText("Failed to run database restore");
				}
				
				// Start services
				startServices();
			} else {
				// An empty password leaves the services untouched, because the check comes before
				// stopServices.
				jLabelStatus.setText("Unable to retrive DB password - please contact support");
			}
		}

	}

	/**
	 * Exit maintenance utility
	 * 
	 * @param evt
	 */
	private void jButtonExitActionPerformed(ActionEvent evt) {

		// Removes a SqlQuery.sql left in the working directory, if one exists, before System.exit
		// ends the whole JVM.
		File sqlQuery = new File(appDir + "/SqlQuery.sql");

		if (sqlQuery.exists()) {
			sqlQuery.delete();
		}
		this.dispose();
		System.exit(0);
	}

	/**
	 * fill in the default backup paths when the main frame opens
	 * 
	 * @param evt
	 */
	private void formWindowOpened(java.awt.event.WindowEvent evt) {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Fills both editable backup targets with today's date in yyyy-MM-dd form, for example
		// backupDirectoryName plus \Analytics_DB_backup_ followed by the date and .sql. That name
		// ends in .sql, so it passes the database backup check as filled in.
		String curDate = sdf.format(cal.getTime());

		jTextFieldBackupToFolder.setText(backupDirectoryName + SEP + "Analytics_Config_Backup_" + curDate);
		jTextFieldBackupDBtoFile.setText(backupDirectoryName + SEP + "Analytics_DB_backup_" + curDate + ".sql");

	}

	/**
	 * launch chooser to select backup folder
	 * 
	 * @param evt
	 */
	private void jButtonBrowseToBackupActionPerformed(ActionEvent evt) {

		File defaultDir = new File(backupDirectoryName);
		// A single chooser instance is shared by both Browse buttons, so each handler sets its own
		// start folder and selection mode on every click.
		jFileChooserBrowse.setCurrentDirectory(defaultDir);

		jFileChooserBrowse.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// The .sql filter installed by the database Browse handler remains on the shared chooser;
		// this call keeps the accept-all filter offered alongside it.
		jFileChooserBrowse.setAcceptAllFileFilterUsed(true);

		int returnVal = jFileChooserBrowse.showOpenDialog(jFileChooserBrowse);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The chosen folder fills the configuration restore field, because this Browse button
			// sits in the restore panel.
			jTextFieldRestoreFromFolder.setText(jFileChooserBrowse.getSelectedFile().getPath());
		}
	}

	/**
	 * launch chooser to select backup file
	 * 
	 * @param evt
	 */
	private void jButtonBrowseToDatabaseBackupActionPerformed(ActionEvent evt) {

		File defaultDir = new File(backupDirectoryName);
		jFileChooserBrowse.setCurrentDirectory(defaultDir);

		jFileChooserBrowse.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Select the filter for SQL files only
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Database Files", "sql");
		// A new filter object is created on every click and made the chooser's current filter.
		jFileChooserBrowse.setFileFilter(filter);

		int returnVal = jFileChooserBrowse.showOpenDialog(jFileChooserBrowse);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextFieldRestoreFromFile.setText(jFileChooserBrowse.getSelectedFile().getPath());
		}
	}

	/**
	 * Show 'please wait' message on database backup button press
	 * 
	 * @param evt
	 */
	private void jButtonDatabaseBackupMousePressed(MouseEvent evt) {
		// mousePressed fires before the button's action event, which comes on release, so this
		// text is set before the blocking backup handler starts.
		jLabelStatus.setText("Please, wait for completion...");
	}

	/**
	 * retrieve the encrypted password from the database properties file and decrypt it
	 * @return the decrypted database password
	 */
	private String getDBpassword() {

		String encyptedPassword = null;
		
		 // The password is read from services_database.properties inside the configuration
		 // directory, the same folder that configuration backups copy.
		 String dbPropertiesPath = analyticsDir
		 + SEP + "lda-properties" + SEP + "services_database.properties";

		try (InputStream input = new FileInputStream(dbPropertiesPath)) {
			prop.load(input);
			encyptedPassword = prop.getProperty("database.password");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return decryptor.rsaDecrypt(encyptedPassword, false);

	}

	/**
	 * copy select files from the source to destination directories
	 * 
	 * @param currentFolder
	 * @param outputFolder
	 */
	private void copyDirectoryByFile(File currentFolder, File outputFolder) {
		// Only the top level of the source folder is read, and listFiles returns its entries in no
		// guaranteed order.
		File[] files = currentFolder.listFiles();

		List<File> fileList = Arrays.asList(files);

		for (File file : fileList) {
			if (file.isDirectory()) {
				// Nested folders are skipped
			} else {
				// only copy the following type of files from the source to
				// destination directories
				if (FilenameUtils.getExtension(file.getName()).equals("properties")) {
					// copy wraps any failure in a RuntimeException that this loop does not catch.
					// The first failing file therefore ends the loop, and the caller's catch logs it
					// and shows the failure in the status line.
					copy(file, outputFolder);
				}
				// Extension tests are exact and case-sensitive: a.properties and b.p12 are copied,
				// while a.PROPERTIES and c.txt are skipped.
				if (FilenameUtils.getExtension(file.getName()).equals("p12")) {
					copy(file, outputFolder);

				}
			}
		}

	}

	/**
	 * perform copy operation
	 * 
	 * @param file
	 * @param outputFolder
	 */
	private void copy(File file, File outputFolder) {
		System.out.println("\tCopying [" + file + "] to folder [" + outputFolder + "]...");
		// read this file into InputStream and write it to a FileOutputStream; both are closed on
		// every path
		try (InputStream input = new FileInputStream(file);
				OutputStream out = new FileOutputStream(new File(outputFolder + File.separator + file.getName()))) {

			// The buffer is sized from available() on the freshly opened stream, filled by a
			// single read and written out in one call.
			byte[] data = new byte[input.available()];
			input.read(data);
			out.write(data);
			out.flush();

		} catch (Exception e) {
			// Wrapping the exception in RuntimeException lets it pass unchecked through
			// copyDirectoryByFile to the caller's catch block.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stop services
	 */
	private void stopServices() {
		// Stops the three services one after another; each stop waits for its command to exit
		// before the next is issued.
		String serviceName = null;
		
		// DACQ
		if (osName.matches("^.*Windows.*$")) {
			serviceName = "lda-dacq";
		} else {
			serviceName = "SICK_An_DACQ";
		}
		startStopService("stop", serviceName);
		
		// AAP
		if (osName.matches("^.*Windows.*$")) {
			serviceName = "lda-aap";
		} else {
			serviceName = "SICK_An_AAP";
		}
		startStopService("stop", serviceName);
		
		// AppServices
		if (osName.matches("^.*Windows.*$")) {
			serviceName = "lda-services";
		} else {
			serviceName = "SICK_An_Services";
		}
		startStopService("stop", serviceName);
	}

	/**
	 * Start services
	 */
	private void startServices() {
		// Starts the services in the reverse of stopServices' order: the one stopped last is
		// started first.
		String serviceName = null;
		
		// AppServices
		if (osName.matches("^.*Windows.*$")) {
			serviceName = "lda-services";
		} else {
			serviceName = "SICK_An_Services";
		}
		startStopService("start", serviceName);
		
		// AAP
		if (osName.matches("^.*Windows.*$")) {
			serviceName = "lda-aap";
		} else {
			serviceName = "SICK_An_AAP";
		}
		startStopService("start", serviceName);
		
		// DACQ
		if (osName.matches("^.*Windows.*$")) {
			serviceName = "lda-dacq";
		} else {
			serviceName = "SICK_An_DACQ";
		}
		
		startStopService("start", serviceName);
	}	

	/**
	 * Start or stop the specified service
	 * @param startOrStop
	 * @param serviceName
	 */
	private void startStopService(String startOrStop, String serviceName){
		Process p = null;
		// Any action other than stop is logged as starting but is still passed to the command
		// unchanged.
		String displayAction = "starting";
		
		if(startOrStop.equals("stop")){
			displayAction = "stopping";
		}
		
		System.out.println(displayAction + " " + serviceName);
		try {
			if (osName.matches("^.*Windows.*$")) {
				// On Windows, the service control tool sc runs under cmd, and the action word
				// becomes sc's command.
				p = Runtime.getRuntime().exec("cmd start /c sc " + startOrStop + " " + serviceName);
			} else {
				// Elsewhere, systemctl runs through sh -c, so the action and the service name are
				// joined into one shell command string.
				p = Runtime.getRuntime().exec(new String[] {"sh","-c","systemctl " + startOrStop + " " + serviceName});
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			// If the command cannot be launched, the error is only printed and the caller moves on
			// to the next service.
			return;
		}
		// Wait for the service command to complete
		try {
			// Blocks until the command exits, so the services change state strictly one at a time.
			p.waitFor();
		} catch (InterruptedException ex) {
			infoBox("The " + startOrStop + " of " + serviceName + " was interupted", "Backup Message");
			jLabelStatus.setText("The " + startOrStop + " of " + serviceName + " was interupted");
		}
	}

	/**
	 * output information to a dialog box
	 * @param infoMessage
	 * @param titleBar
	 */
	public static void infoBox(String infoMessage, String titleBar) {
		// With a null parent, JOptionPane uses its default frame; the title always gets the prefix
		// InfoBox:.
		JOptionPane.showMessageDialog(null, infoMessage, "InfoBox: " + titleBar, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * display please wait message in bottom left corner
	 * 
	 * @param evt
	 */
	private void jButtonDatabaseRestoreMousePressed(MouseEvent evt) {
		// Same early wait message as the database backup button, set before the blocking restore
		// begins.
		jLabelStatus.setText("Please, wait for completion...");
	}

	/**
	 * display please wait message in bottom left corner
	 * 
	 * @param evt
	 */
	private void jButtonConfigRestoreMousePressed(MouseEvent evt) {
		// Sets the wait message before the configuration restore stops the services.
		jLabelStatus.setText("Please, wait for completion...");
	}

	/**
	 * initialize components on main window
	 */
	private void initComponents() {

		// Builds four stacked internal frames (configuration backup, configuration restore,
		// database backup and database restore) above a status field and an Exit button, and
		// connects each button to its handler.
		jFileChooserBrowse = new JFileChooser();
		jDialog1 = new JDialog();
		jInternalFrame1 = new JInternalFrame();
		jTextFieldBackupToFolder = new JTextField();
		jButtonBackup = new JButton();
		jInternalFrame2 = new JInternalFrame();
		jButtonBrowseToBackup = new JButton();
		jButtonRestore = new JButton();
		jTextFieldRestoreFromFolder = new JTextField();
		jInternalFrame3 = new JInternalFrame();
		jTextFieldBackupDBtoFile = new JTextField();
		jButtonDatabaseBackup = new JButton();
		jInternalFrame4 = new JInternalFrame();
		jButtonBrowseToDatabaseBackup = new JButton();
		jTextFieldRestoreFromFile = new JTextField();
		jButtonDatabaseRestore = new JButton();
		jLabel6 = new JLabel();
		jPasswordField = new JPasswordField();
		jButtonExit = new JButton();
		jLabelStatus = new JTextField();

		GroupLayout jDialog1Layout = new GroupLayout(jDialog1.getContentPane());
		jDialog1.getContentPane().setLayout(jDialog1Layout);
		jDialog1Layout.setHorizontalGroup(jDialog1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		jDialog1Layout.setVerticalGroup(jDialog1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));

		// Closing the window ends the JVM without the SqlQuery.sql cleanup that the Exit button
		// performs.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		setTitle("Maintenance, SICK");
		setLocationByPlatform(true);
		// The window-opened event fills in the default backup paths; it fires once, when the frame
		// is first shown.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		jInternalFrame1.setTitle("Configuration Files Backup");
		jInternalFrame1.setToolTipText("Edit the path to the backup folder if needed");
		jInternalFrame1.setVisible(true);

		jTextFieldBackupToFolder.setToolTipText("Edit the path to the backup folder if needed");

		jButtonBackup.setText("Backup");
		jButtonBackup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonBackupConfigurationActionPerformed(evt);
			}
		});

		GroupLayout jInternalFrame1Layout = new GroupLayout(jInternalFrame1.getContentPane());
		jInternalFrame1.getContentPane().setLayout(jInternalFrame1Layout);
		// The text field starts at its preferred 615 pixels and stretches with the window, while
		// the button keeps its own width.
		jInternalFrame1Layout.setHorizontalGroup(jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				jInternalFrame1Layout.createSequentialGroup().addContainerGap()
				.addComponent(jTextFieldBackupToFolder, GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(jButtonBackup)
				.addContainerGap()));
		jInternalFrame1Layout.setVerticalGroup(jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				jInternalFrame1Layout.createSequentialGroup().addContainerGap()
				.addGroup(jInternalFrame1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextFieldBackupToFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButtonBackup))
				.addContainerGap(VerticalSpacing, Short.MAX_VALUE)));

		jInternalFrame2.setTitle("Configuration Files Restore");
		jInternalFrame2.setToolTipText("Browse to the backup folder to restore from");
		jInternalFrame2.setVisible(true);

		jButtonBrowseToBackup.setText("Browse");
		jButtonBrowseToBackup.setToolTipText("Browse to the backup folder to restore from");
		jButtonBrowseToBackup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonBrowseToBackupActionPerformed(evt);
			}
		});

		jButtonRestore.setText("Restore");
		jButtonRestore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonRestoreConfigurationActionPerformed(evt);
			}
		});
		jButtonRestore.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jButtonConfigRestoreMousePressed(evt);
			}
		});

		// Read-only, so the restore folder can only come from the Browse chooser.
		jTextFieldRestoreFromFolder.setEditable(false);
		jTextFieldRestoreFromFolder.setToolTipText("Browse to the backup folder to restore from");

		GroupLayout jInternalFrame2Layout = new GroupLayout(jInternalFrame2.getContentPane());
		jInternalFrame2.getContentPane().setLayout(jInternalFrame2Layout);
		jInternalFrame2Layout.setHorizontalGroup(jInternalFrame2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				jInternalFrame2Layout.createSequentialGroup().addContainerGap()
				.addComponent(jButtonBrowseToBackup).addGap(18, 18, 18).addComponent(jTextFieldRestoreFromFolder, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
				.addGap(18, 18, 18).addComponent(jButtonRestore).addContainerGap()));
		jInternalFrame2Layout.setVerticalGroup(jInternalFrame2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				jInternalFrame2Layout.createSequentialGroup().addContainerGap()
				.addGroup(jInternalFrame2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonBrowseToBackup)
						.addComponent(jTextFieldRestoreFromFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButtonRestore)).addContainerGap(VerticalSpacing, Short.MAX_VALUE)));

		jInternalFrame3.setTitle("Database Backup");
		jInternalFrame3.setToolTipText("Edit the path to the backup file if needed");
		jInternalFrame3.setVisible(true);

		jTextFieldBackupDBtoFile.setToolTipText("Edit the path to the backup file if needed");

		jButtonDatabaseBackup.setText("Backup");
		// The press listener shows the wait message before the action listener starts its blocking
		// work.
		jButtonDatabaseBackup.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jButtonDatabaseBackupMousePressed(evt);
			}
		});
		jButtonDatabaseBackup.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDatabaseBackupActionPerformed(evt);
			}
		});

		GroupLayout jInternalFrame3Layout = new GroupLayout(jInternalFrame3.getContentPane());
		jInternalFrame3.getContentPane().setLayout(jInternalFrame3Layout);
		jInternalFrame3Layout.setHorizontalGroup(jInternalFrame3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				jInternalFrame3Layout.createSequentialGroup().addContainerGap()
				.addComponent(jTextFieldBackupDBtoFile, GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(jButtonDatabaseBackup)
				.addContainerGap()));
		jInternalFrame3Layout.setVerticalGroup(jInternalFrame3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				jInternalFrame3Layout.createSequentialGroup().addContainerGap()
				.addGroup(jInternalFrame3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jTextFieldBackupDBtoFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jButtonDatabaseBackup))
				.addContainerGap(VerticalSpacing, Short.MAX_VALUE)));

		jInternalFrame4.setTitle("Database Restore");
		jInternalFrame4.setToolTipText("Browse to the backup file to restore from");
		jInternalFrame4.setVisible(true);

		jButtonBrowseToDatabaseBackup.setText("Browse");
		jButtonBrowseToDatabaseBackup.setToolTipText("Browse to the backup file to restore from");
		jButtonBrowseToDatabaseBackup.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseToDatabaseBackupActionPerformed(evt);
			}
		});

		// Read-only, so the database restore file can only come from the Browse chooser.
		jTextFieldRestoreFromFile.setEditable(false);
		jTextFieldRestoreFromFile.setToolTipText("Browse to the backup file to restore from");

		jButtonDatabaseRestore.setText("Restore");
		jButtonDatabaseRestore.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jButtonDatabaseRestoreMousePressed(evt);
			}
		});
		jButtonDatabaseRestore.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDatabaseRestoreActionPerformed(evt);
			}
		});

		jLabel6.setText("");

		GroupLayout jInternalFrame4Layout = new GroupLayout(jInternalFrame4.getContentPane());
		jInternalFrame4.getContentPane().setLayout(jInternalFrame4Layout);
		jInternalFrame4Layout.setHorizontalGroup(jInternalFrame4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				jInternalFrame4Layout.createSequentialGroup().addContainerGap()
				.addGroup(jInternalFrame4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						jInternalFrame4Layout.createSequentialGroup().addComponent(jButtonBrowseToDatabaseBackup).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jTextFieldRestoreFromFile, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)).addGroup(
								jInternalFrame4Layout.createSequentialGroup()
								.addComponent(jLabel6)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 74, Short.MAX_VALUE)
								.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonDatabaseRestore).addContainerGap()));
		jInternalFrame4Layout.setVerticalGroup(jInternalFrame4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				jInternalFrame4Layout.createSequentialGroup().addContainerGap()
				.addGroup(jInternalFrame4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonBrowseToDatabaseBackup)
						.addComponent(jButtonDatabaseRestore).addComponent(jTextFieldRestoreFromFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18)
						.addGroup(jInternalFrame4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel6).addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(VerticalSpacing, Short.MAX_VALUE)));

		jButtonExit.setText("Exit");
		jButtonExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonExitActionPerformed(evt);
			}
		});

		jLabelStatus.setEditable(false);
		// Style 1 is Font.BOLD, so the status text is bold 14-point red.
		jLabelStatus.setFont(new java.awt.Font("Tahoma", 1, 14));
		jLabelStatus.setForeground(new java.awt.Color(255, 0, 0));
		jLabelStatus.setBorder(null);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Places all four internal frames in one left-aligned column, with the status field
		// stretching beside the Exit button beneath them.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jInternalFrame4).addComponent(jInternalFrame2).addComponent(jInternalFrame1).addComponent(jInternalFrame3).addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup().addComponent(jLabelStatus, GroupLayout.DEFAULT_SIZE, 652, Short.MAX_VALUE).addGap(33, 33, 33)
						.addComponent(jButtonExit))).addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
				.addComponent(jInternalFrame1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jInternalFrame2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(11, 11, 11)
				.addComponent(jInternalFrame3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jInternalFrame4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(31, 31, 31)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonExit)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// pack sizes the frame from the preferred sizes these layouts declare.
		pack();
	}

	public static void main(String args[]) {

		// appDir and analyticsDir must be assigned here, before the frame is created, because the
		// constructor and buildBackupDirName read them.
		appDir = System.getProperty("user.dir");
		analyticsDir = new File(appDir).getParent();
		
		// Each argument is printed, and the last one decides: dev points analyticsDir at appDir,
		// and anything else resets it to the parent. With the arguments dev x, analyticsDir ends
		// up as the parent.
		for (String s: args) {
            System.out.println(s);
            if (s.equals("dev")) {
            	analyticsDir = appDir;
            } else {
        		analyticsDir = new File(appDir).getParent();
            }
        }
		// The frame is created and shown on the Swing event thread, after the static directories
		// above are set.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new SosaMaintenanceJFrame().setVisible(true);
			}
		});
	}
}
