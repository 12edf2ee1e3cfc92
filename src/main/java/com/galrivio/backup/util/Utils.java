package com.galrivio.backup.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared utilities between classes
 */
public class Utils {
	
	// logging	
	private static final Logger logger = LogManager.getLogger(Utils.class.getName());
	
	/**
	 * Start or stop services
	 */
	static void startStopServices(String startStop, boolean isEnterpriseBackup) {
		
		// startStop is handed to startStopService unchanged. Windows uses sc service names and
		// other systems use systemd unit names. Analytics has five services, handled in this fixed
		// order for both start and stop.
		String serviceName = null;
		String osName = System.getProperty("os.name");

		if (isEnterpriseBackup) {
			// the "sick-enterprise" service
            if (osName.matches("^.*Windows.*$")) {
            	serviceName = "sick-enterprise";
            } else { 
               serviceName = "TODO_Linux_not_supported"; 
            }
			startStopService(startStop ,serviceName);
				
		} else {
			// the "lda-dacq" service
            if (osName.matches("^.*Windows.*$")) {
            	serviceName = "lda-dacq" ; 
            } else { 
               serviceName = "SICK_An_DACQ"; 
            }
			startStopService(startStop ,serviceName);                	    
				
            // the "lda-aap" service
            if (osName.matches("^.*Windows.*$")) {
            	serviceName = "lda-aap" ; 
            } else { 
               serviceName = "SICK_An_AAP"; 
            }
            startStopService(startStop ,serviceName);                	    
            
			// the services  "lda-services"
            if (osName.matches("^.*Windows.*$")) {
            	serviceName = "lda-services" ; 
            } else { 
               serviceName = "SICK_An_Services"; 
            }
			startStopService(startStop ,serviceName);
			
			// the sick-bip-is service
            if (osName.matches("^.*Windows.*$")) {
            	serviceName = "sick-bip-is" ; 
            } else { 
               serviceName = "SICK_An_Mediaserver"; 
            }
			startStopService(startStop ,serviceName);
				
			// the "lda-reporting" service
            if (osName.matches("^.*Windows.*$")) {
            	serviceName = "lda-reporting" ; 
            } else { 
               serviceName = "SICK_An_Reporting"; 
            }
			startStopService(startStop ,serviceName);  			
		}
	}
	
	/** 
	 * Start/Stop a service based on the name
	 */
	static void startStopService(String startOrStop, String serviceName)  {
		String displayAction = "starting";
		// Any value other than "stop" is logged as starting, but the value itself goes unchanged
		// to sc or systemctl.
		if ( startOrStop.equalsIgnoreCase("stop")) displayAction = "stopping";
		
	    logger.info(displayAction+" "+serviceName);    			
		
        String osName = System.getProperty("os.name");

		String cmd = "cmd start /c sc "+startOrStop+ " " +serviceName;
        
        // The process is started without waiting, so this returns before the command has finished.
        try {
        	if (osName.matches("^.*Windows.*$")) {            		
        		Runtime.getRuntime().exec(cmd);            		
        	} else {            		 
        		Runtime.getRuntime().exec(new String[] {"sh","-c","systemctl "+startOrStop+" "+serviceName});
        	}
        } catch ( IOException e ) {
        	e.printStackTrace();
        	logger.info(e.getMessage());
        }
	}
	  
	/**
	 * Write the database password to a client option file that only this user can read. mysql,
	 * mysqldump and mysqladmin take it as their first option, --defaults-extra-file=<file>, so the
	 * password never shows on a command line. The caller deletes the file once the command has
	 * ended; whatever is left goes when the JVM exits.
	 */
	public static File writePasswordFile(char[] password) throws IOException {
		File file = Files.createTempFile("db-client", ".cnf").toFile();
		file.deleteOnExit();
		String value = String.valueOf(password).replace("\\", "\\\\").replace("\"", "\\\"");
		Files.write(file.toPath(), ("[client]\npassword=\"" + value + "\"\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * get the current date time
	 * @return String
	 */
	public static String getCurrentDateTime() {
		// A new SimpleDateFormat is made per call because the class is not thread-safe. The
		// fixed-width result uses local time and sorts chronologically as plain text.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(new Date());
	}
	
	/**
	 * Print an error message and the exception
	 */
	static void printError(String message, Exception e) {
		// The stack trace goes to standard error through printStackTrace, not through the logger.
		logger.error("!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		logger.error("!! "+message);
		logger.error(e.getMessage());
		e.printStackTrace();
		logger.error("!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}	
	
	/**
	 * Print a debug message
	 */
	static void printDebug(String message) {
		// Shown only when the logger is enabled at debug level.
		logger.debug("============== debug message ===============================");
		logger.debug("== "+message);
		logger.debug("============== debug message ===============================");
	}	
	
	/**
	 * Print a error message, 
	 */
	static void printError(String message) {
		logger.error("!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		logger.error("!! "+message);
		logger.error("!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}		
	
	/**
	 * Print a mysql error message 
	 */
	static void printErrorMysql(String message, List<String> savedOutput) {
		logger.error("!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		logger.error("!! "+message);
		logger.error("!! Command output shown below");
		
		// Lines containing "password", matched case-sensitively, are dropped whole before logging.
		for(String str: savedOutput) {
			// let's not put password in logs
			if ( str.contains("password")) continue;
			logger.error(str);
		}
		logger.error("!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	}	
}
