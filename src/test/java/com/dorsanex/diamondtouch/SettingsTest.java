/*
 * Writes DTBridgeParams.txt in the working directory before starting the bridge and checks how its
 * lines override the finger size and per-user colours. It also checks the messages printed to
 * System.out for lines that cannot be used.
 */
package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

public class SettingsTest {

	/**
	 * Capture starts with the test instance, so all of each test's output is caught.
	 */
	ByteArrayOutputStream Out = Touches.capture(false);

	@After
	public void remove() {
		// Removing the file after each test leaves later bridges with no params file.
		new File("DTBridgeParams.txt").delete();
	}

	@Test
	public void readsResourceThenParamsFile() throws Exception {
		Files.writeString(Path.of("DTBridgeParams.txt"), "FINGER_SIZE=30\nUSER_COLOR_1=0,0,255\n");
		Touches.start(0);
		assertFalse(Out.toString().contains("Cannot read the properties file."));
		assertEquals(30, DiamondTouch.getFingerSize());
		assertEquals(Color.BLUE, DiamondTouch.getColor(1));
	}

	@Test
	public void paramsFileRules() throws Exception {
		// A "//" line is skipped without a message, while "no equals" and "UNKNOWN=1" are
		// reported. A key with other case and spaces still counts, and colour parts may be split
		// by spaces. The finger size ends at 25, so the later FINGER_SIZE=40 is not applied.
		Files.writeString(Path.of("DTBridgeParams.txt"), "//FINGER_SIZE=99\nno equals\nUNKNOWN=1\n finger_size = 25 \n"
				+"USER_COLOR_2 = 1 2 3\nUSER_COLOR_9=1,2,3\nFINGER_SIZE=40\n");
		Touches.start(0);
		String Text = Out.toString();
		assertTrue(Text.contains("bad line in config file : no = in no equals\n"));
		assertTrue(Text.contains("Cannot understand line in param file : UNKNOWN=1\n"));
		assertFalse(Text.contains("//"));
		assertTrue(Text.contains("Cannot read your DTBridgeParams.txt."));
		assertEquals(25, DiamondTouch.getFingerSize());
		assertEquals(new Color(1, 2, 3), DiamondTouch.getColor(2));
	}
}
