package com.galrivio.backup.util;

import com.galrivio.ap.decryptor.rsa.IRSADecryptor;
import com.galrivio.ap.decryptor.rsa.RSADecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the main class which does the backup or restore of Analytics
 */
public class BackupRestoreUtil {

	private static final Logger logger = LogManager.getLogger(BackupRestoreUtil.class.getName());

	// Properties from app.properties
	Properties appProperties = new Properties();
	
	private String applicationDir = null;
	private String backupDirName = null;
	private File backupDir = null;
	private boolean isEnterpriseBackup = false;
	/**
	 * Holds the stderr lines of the last mysqldump or mysql run, so a failing exit status can log
	 * them.
	 */
	private List<String> savedOutput = new ArrayList<String>();
	/**
	 * Set when a configured directory is missing or the database command fails; main then ends
	 * with exit status 1 once the services are started again.
	 */
	private boolean failed = false;
	
	private static final String SEP = File.separator;
	
	// names of the database backup files
	private static final String ANALYTICS_DB_BACKUP = "Analytics_DB_backup";
	private static final String ENTERPRISE_DB_BACKUP = "Enterprise_DB_backup";
	
	/**
	 * Read once. Any name containing "Windows" selects the cmd form of the external commands;
	 * every other system runs them through sh.
	 */
	private static String osName = System.getProperty("os.name");
	
	// stuff for database variables
	IRSADecryptor decryptor = new RSADecryptor();
	/**
	 * Endpoint and port come from the installation's database properties file; user and the
	 * encrypted password come from app.properties. Each stays null if its key is missing.
	 */
	private String databaseEndpoint;
	private String databasePort;
	private String databaseUsername;
	private String databasePassword;
	
	/**
	 * Constructor for tool
	 */
	public BackupRestoreUtil() {
		// Order matters: loadAppProperties sets isEnterpriseBackup and backupDirName, which the
		// next steps read, and retriveDatabaseVariables also needs applicationDir from
		// setApplicationDir.
		loadAppProperties();
		setApplicationDir();
		createBackupDirectories();		
		retriveDatabaseVariables(); // from lda-properties or <install-dir>/config			
	}
	
	/**
	 * Set the directory of the application
	 */
	private void setApplicationDir  () {
		// Enterprise mode takes the install directory from ENT_USER_INSTALL_DIR, otherwise from
		// PA_USER_INSTALL_DIR. Every source and destination path is built under it.
		String installDirVariable = null;
		if (isEnterpriseBackup) {
			installDirVariable = "ENT_USER_INSTALL_DIR"; 
		} else {
			installDirVariable = "PA_USER_INSTALL_DIR"; 
		}			
		applicationDir = System.getenv(installDirVariable);
		// No path can be built without it, so the tool stops with exit status 99.
		if (applicationDir == null) {
			Utils.printError("Environent variable "+installDirVariable+" not available, exiting");
			System.exit(99);
		}				
	}
	
	/**
	 * Create the backup directory
	 */
	private void createBackupDirectories() {
		// backupDirName may be relative and then resolves against the working directory;
		// restoreDirectories resolves it the same way.
		backupDir = new File(backupDirName);
		if (!backupDir.exists())  backupDir.mkdirs();
	}
	
	/**
	 * Load the application properties
	 */
	private void loadAppProperties() {		
				
	    // The path is given as a JVM system property, for example -Dapp.properties.path=...; an
	    // unreadable file ends the process with status 1.
	    String appPropertiesPath = System.getProperty("app.properties.path");
		logger.info("appPropertiesPath: "+appPropertiesPath);
		
		try ( InputStream input = new FileInputStream( appPropertiesPath)) {
			appProperties.load(input);			 
		} catch (IOException e) {
			String message = "IO EXCEPTION loading "+appPropertiesPath;
			Utils.printError(message,e);
			System.exit(1);
		}
        
        // value for "Is Enterprise"
        String isEnterpriseBackupProp = appProperties.getProperty("is.enterprise.backup");
        // Without it, or without backup.directory, the tool ends with exit status 1.
        if (isEnterpriseBackupProp == null) {
        	String message = "Property \"is.enterprise.backup\" does not exist in app.properties";
			Utils.printError(message);
        	System.exit(1);
        }
        // Only "true", in any letter case, selects Enterprise mode; any other value means
        // Analytics.
        isEnterpriseBackup = (Boolean.parseBoolean(isEnterpriseBackupProp));		
		
		//
		// value for the "Backup Directory"
		//
		backupDirName = appProperties.getProperty("backup.directory") ;
		if (backupDirName == null) {
			String message = "backup.directory does not exist in app.properties";
			Utils.printError(message);
			System.exit(1);
		}
	}
	
	/**
	 *  run the backup of the configuration files
	 */
	private void runConfigurationBackup() throws IOException  {
		
		backupDirectories();
		backupFiles();
	}

	/**
	 * backup all the  configuration directories
	 */
	private void backupDirectories() throws IOException {
		
		// configuration directories
	    File destDir = null;		
	    // configuration.directories must be present. It is a comma-separated list of paths
	    // relative to the install directory, not trimmed, so "conf, data" yields " data". Each
	    // entry is mirrored under the backup directory, e.g. "conf" copies <install>/conf to
	    // <backup>/conf.
	    String[] values = appProperties.get("configuration.directories").toString().split(",");
	    List<String> configurationDirectories = Arrays.asList(values);	    
		  		    	
	    for(String dir : configurationDirectories) {
	    	logger.info("dir: "+dir);	    	
  		       		
			String sourceDirString = applicationDir+SEP+dir;
			logger.info("sourceDirString: "+sourceDirString);
			
			File sourceDir = new File(sourceDirString);
			if (!sourceDir.exists()) {
				String message = "Directory "+sourceDir.getAbsolutePath()+" does not exist";
				Utils.printError(message);
				failed = true;
				continue;
			}
			
			String backupDirPath = backupDir.getAbsolutePath();
			// Top-level files are first copied by copyFile, which only logs failures.
			// FileUtils.copyDirectory then copies the whole tree again and throws IOException,
			// which main turns into exit status 1.
			destDir = new File(backupDirPath+SEP+dir);
				        
			// backup the files in this directory
			backupConfigFiles(sourceDir,destDir);
	        	
            // backup the directory
			FileUtils.copyDirectory(sourceDir,destDir);    
            logger.info(dir+" backup is complete");
	    }			
	}
	
	/**
	 * backup all the  configuration files
	 */
	private void backupFiles() {		
		
	    logger.info("Backing up files");    
	        
		 // configuration.files is optional; without it only directories are backed up.
		 if (appProperties.get("configuration.files") == null) 
			 return;
			
	    String[] values = appProperties.get("configuration.files").toString().split(",");
	    List<String> configurationFiles = Arrays.asList(values);	    
	    
	    for(String file : configurationFiles) {
	    	logger.info("file: "+file);
	    	
  		    Path filePath = Paths.get(file);
  		    logger.info("file path: "+filePath);
		    // Each entry needs a directory part: "conf/server.xml" gives "conf", while a bare file
		    // name has no parent and getParent returns null.
		    String fileDirectory = filePath.getParent().toString();
		    logger.info("file directory: "+fileDirectory);
  		        		
			String sourceFileString = applicationDir+SEP+file;
			logger.info("sourceFileString: "+sourceFileString);
			
			// if the source file does not exist, skip it
			File sourceFile = new File(sourceFileString);
			// Missing files are skipped and reported only at debug level, so optional files may be
			// listed.
			if (!sourceFile.exists()) {
				String message = "File "+sourceFile.getAbsolutePath()+" does not exist";
				Utils.printDebug(message);
				continue;
			}
			
			// directory might not exist so create it here
			File destDir = new File(backupDir.getAbsolutePath()+SEP+fileDirectory);
			// The parent directory need not be in configuration.directories, so it is created
			// before copying.
			if (!destDir.exists() ) destDir.mkdirs();
							        
            // backup the sourcefile to the destination file
		    logger.info("start backup of: "+file);
            copyFile(sourceFile, destDir);
            logger.info(file+" backup is complete");
	    }		
	}

	/**
	 * Backup specific configuration file directories
	 */
	private void backupConfigFiles(File sourceDir, File destDir) {
		
		// copyDirectoryByFile writes straight into destDir, so it must exist first. Errors are
		// logged and swallowed so the recursive copy that follows still runs.
		if (!destDir.exists()) destDir.mkdirs();

        try {
            copyDirectoryByFile( sourceDir, destDir);
            
        } catch (Exception e) {
			String message = "Error in configuration file backup";
			Utils.printError(message,e);
        }    
    }

	/**
	 * Get the files from the directory and copy to the destindation
	 */
    private  void copyDirectoryByFile(File currentFolder, File outputFolder)  
    {    	   	
        // listFiles returns only direct children; subdirectories are skipped below and left to
        // FileUtils.copyDirectory.
        File[] files = currentFolder.listFiles();  
        List<File> fileList = Arrays.asList(files);
        for(File file : fileList) {
        	logger.info("file name to copy into folder is: "+file.getAbsolutePath());
        }
        
        // for each of the files in the directory, copy.
        for(File file : fileList)
        {	            	
        	if ( file.isDirectory() ) continue;        	
        	logger.info("coping config file: "+file.getAbsolutePath());        	
            copyFile(file, outputFolder);
        }
    }

    /**
     * Copy it, don't move it
     */
	private  void copyFile(File file, File outputFolder) {
		// Writes outputFolder/<same name>, replacing any existing file. Failures are logged, never
		// thrown, so callers go on with the next file. Both streams are closed in finally whether
		// or not the copy succeeded.
		InputStream input = null;
        OutputStream out = null;
        try {
			                   
            logger.info("Copying [" + file + "] to folder [" + outputFolder + "]");
            
            input = new FileInputStream(file);
                      
            out = new FileOutputStream(new File(outputFolder+ File.separator + file.getName()));
            
            byte[] data = new byte[input.available()];
            
            input.read(data);
            
            out.write(data);
            
            out.flush();            
        } catch (Exception e ) {
			String message = "File missing in config file copy, file path: "+file.getAbsolutePath();
			Utils.printError(message,e);
        } finally {
             try {
                if (input != null) input.close();
                if (out != null) out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
         }
		
	}

	/** 
	 * run the configuration files restore
	 */
	private void runConfigurationFileRestore() throws IOException {
				
		// Directories first, then single files, the same order as the backup.
		restoreDirectories();
		restoreFiles();
		logger.info("Configuration file restore is complete");
	}
	
	/**
	 * restore all the  configuration directories
	 * @throws IOException 
	 */
	private void restoreDirectories() throws IOException {
		
		// configuration directories
		File sourceDir = null;

	    // Restore reads the same configuration.directories list as the backup, so it must be
	    // present here too.
	    String directoriesValue = appProperties.get("configuration.directories").toString();
	    logger.info("configuration.directories: "+directoriesValue);
		   
	    String[] values = directoriesValue.split(",");
	    List<String> configurationDirectories = Arrays.asList(values);	    
		  		    	
	    logger.info("Configuration files restore in progress...");
	    
	    for(String dir : configurationDirectories) {
	    	logger.info("dir: "+dir);
       		
			// the destination is the applicationDir plus the configuration Directory
			// this creates the base directory
		    String destDirString = applicationDir+SEP+dir;
		    logger.info("destDirString: "+destDirString);
		    File destDir = new File(destDirString);
			// The destination is created before the source is checked, so a missing backup
			// directory can still leave an empty directory behind.
			if (!destDir.exists())  destDir.mkdirs();
	
			// Resolves to the same place as backupDir, which was built from backupDirName.
			sourceDir = new File(backupDirName+SEP+dir);	
			if ( !sourceDir.exists()) {
				String message = "Directory "+sourceDir.getAbsolutePath()+" does not exist";
				Utils.printError(message);
				failed = true;
				continue;
			}
			
            // restore the directory
		    logger.info("start restore of: "+dir);			
			// copyDirectory overwrites files present in the backup and leaves files that exist
			// only in the install directory.
			FileUtils.copyDirectory(sourceDir,destDir);    
	    }			
	}
	
	/**
	 * restore all the  configuration files
	 */
	private void restoreFiles() {
		
		// used as the source for restoring the file
		File sourceFile = null;
		
		// configuration files are optional
		if (appProperties.getProperty("configuration.files") == null) {
			return;
		}
			    
	    String filesValue = appProperties.getProperty("configuration.files");
	    logger.info("configuration.files: "+filesValue);
		   
	    String[] values = filesValue.split(",");
	    List<String> configurationFiles = Arrays.asList(values);	    		  		    	
	    
	    logger.info("Configuration files restore in progress...");
	    
	    for(String file : configurationFiles) {
	    	logger.info("file: "+file);	            		 
	    	 	    	    
	    	// get the directory from the file name
	    	Path path = Paths.get(file);
	    	// As in backupFiles, each entry must contain a directory part.
	    	String directory = path.getParent().toString();
	    	logger.info("directory: "+directory);
	    	
			// the destination is the applicationDir plus the configuration Directory
			// this creates the base directory
		    String destDirString = applicationDir+SEP+directory;
		    logger.info("destDirString: "+destDirString);
		    File destDir = new File(destDirString);
			if (!destDir.exists())  destDir.mkdirs();
			
 		    // source is always relative to the backup
			sourceFile = new File(backupDir.getAbsolutePath()+SEP+file);			
			// A file absent from the backup is skipped with a debug message, so a backup taken
			// without it still restores.
			if ( !sourceFile.exists()) {
				String message = "Source file "+sourceFile.getAbsolutePath()+" does not exist";
				Utils.printDebug(message);
				continue;
			}
			
            // restore the sourcefile to the destination directory
		    logger.info("start restore of: "+file);
		    
		    try {
            	copyFile(sourceFile,destDir); 
		    } catch (Exception e) {
				String message = "ERROR IN CONFIGURATION FILE RESTORE";
				Utils.printError(message,e);		    			    	
		    }

	    }			
	}
	
    /**
     *  This method performs backup by executing the mysqldump command via  the OS
     */
	private void backupDatabase() {

		Process p = null;				
		String decryptedPassword = null;
		
        // Checked again here; without the flag the database step is skipped.
        String isEnterpriseBackupProp = appProperties.getProperty("is.enterprise.backup");
        if (isEnterpriseBackupProp == null) {
        	String message = "Property \"is.enterprise.backup\" does not exist in app.properties";
			Utils.printError(message);
        	return;
        }
		
		// The stored password is RSA-encrypted and is decrypted right before the command is built.
		decryptedPassword = getDBpassword();		
		char[] userPasswordChars = decryptedPassword.toCharArray();
		
		// value for the "database list"
        String dbProp = appProperties.getProperty("backup.databases");
        // The value is passed verbatim after --databases, so several database names are separated
        // by spaces.
        if (dbProp == null) {
        	String message = "database properties must be in app.properties";
			Utils.printError(message);
        	return;
        }
		
		// The name of the file that is created containing the backup sql.
		String dbBackupFileName = backupDir.getAbsolutePath()+SEP+
				(isEnterpriseBackup?ENTERPRISE_DB_BACKUP:ANALYTICS_DB_BACKUP)+".sql";
		// The name depends only on the mode, e.g. <backup>/Analytics_DB_backup.sql, and
		// restoreDatabase rebuilds the same name. A new backup replaces the previous file.
		logger.info("dbBackupFileName: "+dbBackupFileName);		
		
		try {
		    logger.info("Started mysql backup to "+dbBackupFileName);
		    File passwordFile = Utils.writePasswordFile(userPasswordChars);
		       		    
            // build the backup command
			String cmd = null;
            // Output is written through the shell redirection ">", which exec alone does not
            // interpret, hence cmd on Windows and sh -c elsewhere. With --databases the dump
            // carries CREATE DATABASE and USE, so restore needs no database name.
            if (osName.matches("^.*Windows.*$")) {                    	
            	cmd = "cmd start /c mysqldump --defaults-extra-file=\""+passwordFile+"\" -u "+databaseUsername+ " -h "+databaseEndpoint+" -P "+databasePort+
            			" --opt --quick --routines --default-character-set=utf8 --add-drop-database --compress  --databases "+
            			dbProp+" > "+dbBackupFileName;
            	
            	p = Runtime.getRuntime().exec(cmd);
            	// stderr is read to the end before waitFor, so the child cannot block on a full
            	// error pipe; stdout goes to the dump file.
            	savedOutput = saveCommandOutput(p);
            	
            } else {            		
               	p = Runtime.getRuntime().exec(new String[] {"sh","-c",
               			"mysqldump --defaults-extra-file=\""+passwordFile+"\" -u "+databaseUsername+ " -h "+databaseEndpoint+" -P "+databasePort+
               			" --opt --quick --routines  --default-character-set=utf8 --add-drop-database --compress  --databases "+
               			dbProp+" > "+dbBackupFileName});
               	savedOutput = saveCommandOutput(p);
            }
            
            // wait until the backup completes
  			int status = p.waitFor();
  			passwordFile.delete();
  			// Only exit status 0 counts as success; otherwise the captured stderr is logged and the
  			// run fails.
  			if (status == 0) {
  	  		    logger.info("Backup is complete.");            				
  			} else {		    		      
  				String errMessage = "ERROR - MYSQL Backup unsuccessful, status: "+status;
  				Utils.printErrorMysql(errMessage, savedOutput);
  				failed = true;
  			}						
		} catch ( Exception e) {
			String message = "Exception running database backup";
			Utils.printError(message, e);
			failed = true;
		}	
	}	
	
    /**
     *  This method performs restore by executing the mysql command via  the OS
     */
	private void restoreDatabase() {
		
		Process p = null;
		
		// Must match the name backupDatabase writes for the same mode.
		String dbBackupFileName = backupDir.getAbsolutePath()+SEP+
				(isEnterpriseBackup?ENTERPRISE_DB_BACKUP:ANALYTICS_DB_BACKUP)+".sql";		
		File dbBackupFile = new File(dbBackupFileName);
		if (!dbBackupFile.exists()) {
			String message = "The backup file "+dbBackupFile.getAbsolutePath()+" does not exist";
			Utils.printError(message);
			return;
		}

		String decryptedPassword = getDBpassword();
		char[] userPasswordChars = decryptedPassword.toCharArray();
		
		try {
			logger.info("Started mysql restore");
			File passwordFile = Utils.writePasswordFile(userPasswordChars);
             
			// build the restore command
            if (osName.matches("^.*Windows.*$")) {
            	// --force keeps mysql going after SQL errors in the dump. The dump carries its own
            	// database names, so none is given here.
            	String cmd = "cmd start /c mysql --defaults-extra-file=\""+passwordFile+"\" -u "+databaseUsername+" -h "+databaseEndpoint+" -P "+databasePort+
                			" --force < "+dbBackupFile.getAbsolutePath();            	
                p = Runtime.getRuntime().exec(cmd);
                savedOutput = saveCommandOutput(p);                
            } else {                		
              	p = Runtime.getRuntime().exec(new String[] {"sh","-c",
              			"mysql --defaults-extra-file=\""+passwordFile+"\" -u "+databaseUsername+" -h "+databaseEndpoint+" -P "+databasePort+
              			" --force < "+dbBackupFile.getAbsolutePath()});
              	savedOutput = saveCommandOutput(p);                
            }	        
            
            // saveCommandOutput has already drained stderr, so waitFor returns once mysql exits.
            int status = p.waitFor();
            passwordFile.delete();
  			if (status == 0) {
  	  		    logger.info("Restore is complete.");            				
  			} else {
  				String message = "Restore unsuccessful, status of process: "+status;
  				Utils.printErrorMysql(message,savedOutput);
  				failed = true;
  			}            			    
        } catch ( Exception  e ) {  
			String message = "Failed to run database restore";
			Utils.printError(message, e);
			failed = true;
        }
		
	}
	     
    /**
     *  Get the properties
     */
	private void retriveDatabaseVariables() {
    					
		String path = null;
		
		// the enterprise version is a little different
		if (isEnterpriseBackup) {
			// Enterprise reads config/mysqldb.properties and Analytics reads
			// lda-properties/aap_database.properties, both under the install directory.
			path = applicationDir+File.separator+"config"+File.separator+"mysqldb.properties"; 
		} else {
			path = applicationDir+File.separator+"lda-properties"+File.separator+"aap_database.properties"; 
		}
		
		
		try (InputStream input = new FileInputStream(path)) {
            Properties prop = new Properties();

            // load a properties file
            prop.load(input);


            databaseEndpoint = prop.getProperty("database.endpoint");
            databasePort = prop.getProperty("database.port");

                        
    		// username and password are always from the app.properties
            databaseUsername = appProperties.getProperty("database.user");
            databasePassword = appProperties.getProperty("database.password");
    	    
        } catch (IOException ex) {
            // Without the file no database command can be built, so the tool ends with exit status 1.
            ex.printStackTrace();
            System.exit(1);
        } 
				
	}
	
    /**
     *  Run the password through the decryptor
     */
	private String getDBpassword() {

		// Receives the encrypted value taken from database.password.
		return decryptor.rsaDecrypt(databasePassword,false);
	}
	   
	/**
	 *  Save off the command output.  Print it only when there is a failure
	 */
	private  List<String> saveCommandOutput(Process p) throws IOException {
		
		// Reads the error stream until the process closes it, so this blocks until the command
		// ends or closes stderr. Standard output is not read here.
		List<String> list = new ArrayList<String>();
		
        // read any errors from the attempted command
        BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        String s=null;
        while ((s = stdError.readLine()) != null) {
		    list.add(s);
        }
        return list;
	}
	  
	
    /**
     * Main method, has options to run backup and restore
     */
	public static void main(String[] args)  {
		
		// The constructor runs before the arguments are parsed, so missing settings end the
		// process even when only the help text would be printed.
		BackupRestoreUtil backupRestoreUtil = new BackupRestoreUtil();
		  		
		Options options = new Options();
		 
        // Add backup and restore options
        options.addOption("b", "backup", false, "Backup Analytics")
               .addOption("r", "restore",false,  "Restore Analytics" );
 
        CommandLineParser parser = new DefaultParser();
        
        CommandLine cmd = null;
		try {
			cmd = parser.parse( options, args);
		} catch (ParseException e)	{
			String message = "ERROR PARSING COMMAND LINE ARGUMENTS";
			Utils.printError(message,e);
			System.exit(1);
		}
 
        // -b is checked first, so it wins when both options are given; with neither option, usage
        // is printed.
        if( cmd.hasOption( "b") ) {
        	
			Utils.startStopServices("stop", backupRestoreUtil.isEnterpriseBackup);
			logger.info("Starting backup of Analytics Configuration files");
			// A failing configuration copy exits with status 1 before the database backup starts.
			try {
				backupRestoreUtil.runConfigurationBackup();		
			} catch (IOException e) {
				String message = "Error copying properities directory";
				Utils.printError(message,e);
				Utils.startStopServices("start", backupRestoreUtil.isEnterpriseBackup);
				System.exit(1);
			}
			logger.info("Completed backup of Analytics Configuration files");
			
			// do the database backup
			logger.info("Starting backup of database");
			backupRestoreUtil.backupDatabase();	
			Utils.startStopServices("start", backupRestoreUtil.isEnterpriseBackup);
        } else if ( cmd.hasOption( "r")) {
        		   		
			Utils.startStopServices("stop", backupRestoreUtil.isEnterpriseBackup);
			logger.info("Starting restore of Analytics");
			// Configuration files are restored before the database; an IOException here stops
			// both.
			try {
				backupRestoreUtil.runConfigurationFileRestore();
			} catch (IOException e) {
				String message = "Error restoring properties directory";
				Utils.printError(message,e);
				Utils.startStopServices("start", backupRestoreUtil.isEnterpriseBackup);
				System.exit(1);
			}
        	
        	// do the database restore
			logger.info("Starting restore of database");
			backupRestoreUtil.restoreDatabase();       	
			Utils.startStopServices("start", backupRestoreUtil.isEnterpriseBackup);
        	
        } else {
        	HelpFormatter formatter = new HelpFormatter();
        	formatter.printHelp( "BackupRestoreUtil", options );
        }
        if (backupRestoreUtil.failed) System.exit(1);
        
	}
}
