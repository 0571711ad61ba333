package com.dorsanex.diamondtouch;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** SimpleDraw on two screens, its input ending after a number with no screen. */
public class ScreenChoiceTest {

	@Test
	public void refusesANumberWithNoScreenThenTakesTheWidestAtTheEnd() throws Exception {
		ByteArrayOutputStream Out = Touches.capture(false);
		// Two screens, so 3 is refused, and the input ends before another answer.
		Touches.startSimpleDraw("3\n", 0);
		Touches.waitFor(() -> Out.toString().contains("By default the bigger is : 2"));
		assertTrue(Out.toString().contains("You have chosen 3\nInput not recognized. Retry please. \nBy default the bigger is : 2"));
	}
}
