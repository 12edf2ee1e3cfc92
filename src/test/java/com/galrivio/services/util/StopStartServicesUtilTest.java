package com.galrivio.services.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galrivio.TestSupport;
import com.galrivio.TestSupport.Result;

/**
 * StopStartServicesUtil as its user runs it: a child JVM in the folder of app.properties, with
 * the systemctl stand-in first on PATH
 */
class StopStartServicesUtilTest {

	private static final List<String> STOP_LIST = List.of("SICK_An_DACQ", "SICK_An_AAP", "SICK_An_Services",
			"SICK_An_Mediaserver", "SICK_An_Artemis", "SICK_An_InfluxDB", "SICK_An_Nodered", "SICK_An_DynamicDashboard",
			"SICK_An_MySQL", "SICK_An_NativeAccess", "SICK_An_Bridge", "SICK_An_Telegraf", "SICK_An_Telegraf");
	private static final List<String> START_LIST = List.of("SICK_An_MySQL", "SICK_An_Artemis", "SICK_An_Services",
			"SICK_An_InfluxDB", "SICK_An_Nodered", "SICK_An_AAP", "SICK_An_Mediaserver", "SICK_An_DynamicDashboard",
			"SICK_An_DACQ", "SICK_An_NativeAccess", "SICK_An_Bridge", "SICK_An_Telegraf", "SICK_An_Telegraf");

	@TempDir
	Path dir;
	private PublicKey publicKey;

	@BeforeEach
	void writeAppProperties() throws Exception {
		publicKey = TestSupport.writeKey(dir.resolve("private.pem"));
		Files.writeString(dir.resolve("app.properties"), "database.password=" + TestSupport.encrypt(publicKey, "secret") + "\n");
	}

	private Result run(String... args) throws Exception {
		return TestSupport.runJava(dir, Map.of("SYSTEMCTL_LOG", dir.resolve("systemctl.log").toString()),
				List.of("-Drsa.private.key.path=" + dir.resolve("private.pem")), StopStartServicesUtil.class.getName(), args);
	}

	private List<String> calls() throws Exception {
		return Files.readAllLines(dir.resolve("systemctl.log"));
	}

	private static List<String> units(String action, List<String> services) {
		List<String> lines = new ArrayList<>();
		services.forEach(service -> lines.add(action + " " + service + ".service"));
		return lines;
	}

	@Test
	void stopStopsTheListThenTheDatabase() throws Exception {
		assertEquals(0, run("-t").exitCode());
		List<String> expected = units("stop", STOP_LIST);
		expected.add("stop SICK_An_MySQL.service");
		assertEquals(expected, calls());
	}

	@Test
	void startStartsTheDatabaseThenTheList() throws Exception {
		assertEquals(0, run("-r").exitCode());
		List<String> expected = new ArrayList<>(List.of("start SICK_An_MySQL.service"));
		expected.addAll(units("start", START_LIST));
		assertEquals(expected, calls());
	}

	@Test
	void enterpriseStartStartsTheDatabaseFirstAndTheEnterpriseServiceLast() throws Exception {
		assertEquals(0, run("-e", "-r").exitCode());
		assertEquals(units("start", List.of("SICK_An_MySQL", "SICK_An_MySQL", "SICK_An_Artemis", "SICK_An_InfluxDB",
				"SICK_An_Enterprise")), calls());
	}

	@Test
	void enterpriseStopUsesTheEnterpriseList() throws Exception {
		assertEquals(0, run("-e", "-t").exitCode());
		List<String> expected = units("stop", List.of("SICK_An_Enterprise", "SICK_An_Artemis", "SICK_An_InfluxDB", "SICK_An_MySQL"));
		expected.add("stop SICK_An_MySQL.service");
		assertEquals(expected, calls());
	}

	@Test
	void passwordMissingOrNotDecryptableTouchesNoService() throws Exception {
		Files.writeString(dir.resolve("app.properties"), "database.user=root\n");
		run("-t", "-r");
		Files.writeString(dir.resolve("app.properties"), "database.password=not-encrypted\n");
		run("-t", "-r");
		assertFalse(Files.exists(dir.resolve("systemctl.log")));
	}

	@Test
	void unknownOptionEndsWith1() throws Exception {
		assertEquals(1, run("-x").exitCode());
		assertFalse(Files.exists(dir.resolve("systemctl.log")));
	}
}
