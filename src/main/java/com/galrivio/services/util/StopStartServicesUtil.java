/*
 * Stops or starts a fixed set of operating-system services, picked by platform and by enterprise
 * mode, by running the platform's service command for each name in list order. main parses the
 * flags, builds one instance, whose constructor loads app.properties from the working directory,
 * and then runs stop, start or both, with stop first. Both paths decrypt the configured database
 * password before any command runs. Stopping walks the service list and then shuts the database
 * down, while starting brings the database up before walking the list. Each command is a child
 * process that is waited on before the next one begins.
 */
package com.galrivio.services.util;

import com.galrivio.ap.decryptor.rsa.IRSADecryptor;
import com.galrivio.ap.decryptor.rsa.RSADecryptor;
import com.galrivio.backup.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopStartServicesUtil {

    private static final Logger logger = LoggerFactory.getLogger(StopStartServicesUtil.class);

    //Non-Enterprise Services
    private static final String[] STOP_SERVICES_WINDOWS = {"lda-dacq", "lda-aap", "lda-services", "sick-bip-is", "artemis-service", "influx-service", "sick-nodered", "lda-dd", "mysqllda", "lda-native-access", "lda-maxwell-connect", "sick-telegraf", "sick-telegraf"};

    /**
     * Each start list begins with the database service, while the stop lists reach it only after
     * the services named before it.
     */
    private static final String[] START_SERVICES_WINDOWS = {"mysqllda", "sick-telegraf", "artemis-service", "lda-services", "influx-service", "sick-nodered", "lda-aap", "sick-bip-is", "lda-dd", "lda-dacq", "lda-native-access", "lda-maxwell-connect"};

    /**
     * Linux entries are systemd unit names, passed to systemctl as they stand.
     */
    private static final String[] STOP_SERVICES_LINUX = {"SICK_An_DACQ.service", "SICK_An_AAP.service", "SICK_An_Services.service", "SICK_An_Mediaserver.service", "SICK_An_Artemis.service", "SICK_An_InfluxDB.service", "SICK_An_Nodered.service", "SICK_An_DynamicDashboard.service", "SICK_An_MySQL.service", "SICK_An_NativeAccess.service", "SICK_An_Bridge.service", "SICK_An_Telegraf.service", "SICK_An_Telegraf.service"};

    private static final String[] START_SERVICES_LINUX = {"SICK_An_MySQL.service", "SICK_An_Artemis.service", "SICK_An_Services.service", "SICK_An_InfluxDB.service", "SICK_An_Nodered.service", "SICK_An_AAP.service", "SICK_An_Mediaserver.service", "SICK_An_DynamicDashboard.service", "SICK_An_DACQ.service", "SICK_An_NativeAccess.service", "SICK_An_Bridge.service", "SICK_An_Telegraf.service", "SICK_An_Telegraf.service"};

    //Enterprise Services
    private static final String[] STOP_SERVICES_WINDOWS_ENTERPRISE = {"sick-enterprise", "artemis-service", "influx-service", "mysqllda"};

    /**
     * The enterprise lists hold four services each; the enterprise service is stopped first and
     * started last, and the database is started first.
     */
    private static final String[] STOP_SERVICES_LINUX_ENTERPRISE = {"SICK_An_Enterprise.service", "SICK_An_Artemis.service", "SICK_An_InfluxDB.service", "SICK_An_MySQL.service"};

    private static final String[] START_SERVICES_WINDOWS_ENTERPRISE = {"mysqllda", "artemis-service", "influx-service", "sick-enterprise"};

    private static final String[] START_SERVICES_LINUX_ENTERPRISE = {"SICK_An_MySQL.service", "SICK_An_Artemis.service", "SICK_An_InfluxDB.service", "SICK_An_Enterprise.service"};

    /**
     * Filled once by the constructor and read only by getDBpassword, for the database.password
     * key.
     */
    Properties appProperties = new Properties();
    private String applicationDir = null;
    private List<String> savedOutput = new ArrayList<>();
    private static final String SEP = File.separator;
    /**
     * Read once when the class loads; a substring "Windows" anywhere in the name selects the
     * Windows commands, and the contains checks and the regex matches agree on every input.
     */
    private static String osName = System.getProperty("os.name");
    IRSADecryptor decryptor = new RSADecryptor();

    /**
     * Fixed at construction; it selects the enterprise lists in both stopServices and
     * startServices.
     */
    private boolean isEnterprise = false;

    /**
     * Because the properties load here, a missing or unreadable file ends the JVM with status 1
     * before any service command runs.
     */
    public StopStartServicesUtil(boolean isEnterprise) {
        this.isEnterprise = isEnterprise;
        loadAppProperties();
    }

    private void loadAppProperties() {
        String currentDirectory = System.getProperty("user.dir");
        // The file is looked up in the process's working directory, so the tool must be launched
        // from the directory that holds app.properties.
        String appPropertiesPath = currentDirectory + "/app.properties";
        
        logger.info("Using app properties path: " + appPropertiesPath);

        try (InputStream input = new FileInputStream(appPropertiesPath)) {
            appProperties.load(input);
        } catch (IOException e) {
            printError(e.getMessage());
            System.exit(1);
        }
    }
    
    /**
     * The password is fetched outside the try, so an IllegalStateException from getDBpassword is
     * not caught here and propagates out of main. Inside the try, the first exception from any
     * command skips the remaining services and the database shutdown, and it is only logged.
     */
    private void stopServices() {
        String decryptedPassword = getDBpassword();
        char[] userPasswordChars = decryptedPassword.toCharArray();
    
        try {
            String[] stopServices;
            if (isEnterprise) {
                stopServices = osName.contains("Windows") ? STOP_SERVICES_WINDOWS_ENTERPRISE : STOP_SERVICES_LINUX_ENTERPRISE;
            } else {
                stopServices = osName.contains("Windows") ? STOP_SERVICES_WINDOWS : STOP_SERVICES_LINUX;
            }
    
            for (String service : stopServices) {
                if (osName.matches("^.*Windows.*$")) {
                    stopServiceWindows(service);
                } else {
                    stopServiceLinux(service);
                }
            }
    
            // Runs after every listed service has stopped; on Linux it issues another systemctl
            // stop for the MySQL unit, which the stop lists already name.
            shutdownDatabase(userPasswordChars);
    
        } catch (Exception e) {
            printError(e.getMessage());
        } finally {
            // Blanks the char array copy of the password whether the stop sequence finished or
            // threw.
            Arrays.fill(userPasswordChars, ' ');
        }
    }
    
    private void startServices() {
        String decryptedPassword = getDBpassword();
        char[] userPasswordChars = decryptedPassword.toCharArray();
    
        try {
            // The database comes up before the list; the start lists also name the database
            // service, so it receives a second start command.
            startDatabase(userPasswordChars);
    
            String[] startServices;
            if (isEnterprise) {
                startServices = osName.contains("Windows") ? START_SERVICES_WINDOWS_ENTERPRISE : START_SERVICES_LINUX_ENTERPRISE;
            } else {
                startServices = osName.contains("Windows") ? START_SERVICES_WINDOWS : START_SERVICES_LINUX;
            }
    
            for (String service : startServices) {
                if (osName.matches("^.*Windows.*$")) {
                    startServiceWindows(service);
                } else {
                    startServiceLinux(service);
                }
            }
    
        } catch (Exception e) {
            printError(e.getMessage());
        }
    }

    /**
     * On Windows, mysqladmin shuts the server down as root, reading the password from the option
     * file written by Utils; the file is deleted only after the process has exited. On Linux, the
     * password is not used and the unit is stopped through systemctl.
     */
    private void shutdownDatabase(char[] userPasswordChars) throws IOException, InterruptedException {
        if (osName.matches("^.*Windows.*$")) {
            // The password goes in an option file, which must be the first option, not on the
            // command line.
            File passwordFile = Utils.writePasswordFile(userPasswordChars);
            ProcessBuilder pb = new ProcessBuilder("mysqladmin", "--defaults-extra-file=" + passwordFile, "-u", "root", "shutdown");
            logger.info("Starting shutdown MySQL server");
            executeProcess(pb);
            // Skipped if executeProcess throws, since the exception leaves this method before this
            // line.
            passwordFile.delete();
        } else {
            
            ProcessBuilder pb = new ProcessBuilder("systemctl", "stop", "SICK_An_MySQL.service").redirectErrorStream(true);
            executeProcess(pb);
          
        }
        logger.info("Completed shutdown of MySQL server");
    }

    /**
     * On Windows this is the same net start used for every other service; on Linux it is a
     * systemctl start of the MySQL unit.
     */
    private void startDatabase(char[] userPasswordChars) throws IOException, InterruptedException {
        if (osName.matches("^.*Windows.*$")) {
            // mysqladmin cannot start a server, so the service is started like the others.
            logger.info("Starting MySQL server");
            startServiceWindows("mysqllda");
        } else {
            ProcessBuilder pb = new ProcessBuilder("systemctl", "start", "SICK_An_MySQL.service").redirectErrorStream(true);
            executeProcess(pb);
        }
        logger.info("Completed starting MySQL server");
    }

    private void stopServiceWindows(String service) throws IOException, InterruptedException {
        logger.info("Stopping service: " + service);
        ProcessBuilder pb = new ProcessBuilder("net", "stop", service).redirectErrorStream(true);
        executeProcess(pb);
    }
    
    private void stopServiceLinux(String service) throws IOException, InterruptedException {
        logger.info("Stopping service: " + service);
        ProcessBuilder pb = new ProcessBuilder("systemctl", "stop", service).redirectErrorStream(true);
        executeProcess(pb);
    }
    
    private void startServiceWindows(String service) throws IOException, InterruptedException {
        logger.info("Starting service: " + service);
        ProcessBuilder pb = new ProcessBuilder("net", "start", service).redirectErrorStream(true);
        executeProcess(pb);
    }
    
    private void startServiceLinux(String service) throws IOException, InterruptedException {
        logger.info("Starting service: " + service);
        ProcessBuilder pb = new ProcessBuilder("systemctl", "start", service).redirectErrorStream(true);
        executeProcess(pb);
    }

    /**
     * Blocks until the child exits. The exit code is not read, so a command that fails still
     * returns normally; only a failure to launch throws IOException, and an interrupt during the
     * wait throws InterruptedException.
     */
    private void executeProcess(ProcessBuilder pb) throws IOException, InterruptedException {
        
        pb.redirectErrorStream(true);
        Process p = pb.start();
        p.waitFor();
     
    }

    /**
     * Reads the process's error stream line by line until it closes and returns the lines in
     * order, or an empty list if nothing was written there.
     */
    private List<String> saveCommandOutput(Process p) throws IOException {
        List<String> list = new ArrayList<>();
        BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        String s;
        while ((s = stdError.readLine()) != null) {
            list.add(s);
        }
        return list;
    }
    
    /**
     * Throws IllegalStateException when the key is absent; otherwise the stored value is passed to
     * the RSA decryptor, and the plain text it returns is the result.
     */
    private String getDBpassword() {
        String encryptedPassword = appProperties.getProperty("database.password");
        if (encryptedPassword == null) {
            throw new IllegalStateException("Database password is not configured.");
        }
        return decryptor.rsaDecrypt(encryptedPassword, true);
    }

    /**
     * Uses a logger placeholder rather than string concatenation, so a null message is logged as
     * the text "null".
     */
    static void printError(String message) {
        logger.error("An issue occurred: {}", message);
    }

    /**
     * Flags are -t/--stop, -r/--start, -e/--enterprise and -p/--non-enterprise. Only -e decides
     * the mode, so without it the non-enterprise lists apply, even when -p is absent. With both -t
     * and -r, the services are stopped and then started in one run; with neither, only the
     * completion message is logged.
     */
    public static void main(String[] args) {
        Options options = new Options();
        options.addOption("t", "stop", false, "Stop Services")
               .addOption("r", "start", false, "Start Services")
               .addOption("e", "enterprise", false, "Enterprise Mode")
               .addOption("p", "non-enterprise", false, "Non-Enterprise Mode");

        CommandLineParser parser = new DefaultParser();

        try {
            CommandLine cmd = parser.parse(options, args);

            boolean isEnterprise = cmd.hasOption("e");
            StopStartServicesUtil util = new StopStartServicesUtil(isEnterprise);

            if (cmd.hasOption("t")) {
                logger.info("Executing stop services");
                util.stopServices();
            }

            if (cmd.hasOption("r")) {
                logger.info("Executing start services");
                util.startServices();
            }

        } catch (ParseException e) {
            printError(e.getMessage());
            System.exit(1);
        }
        // Also reached when stopServices or startServices has logged a failure internally, so this
        // message does not mean every command succeeded.
        logger.info("Process is complete.");
    }
}
