/*
 * Checks that Exit shows the exit screen and that the MIDlet ends no sooner than 4.5 seconds
 * later.
 */
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitScreenThenTheMidletEnds() throws Exception {
		open();
		long millis = exit();
		assertTrue("ended after " + millis + " ms", millis >= 4500);
	}
}
