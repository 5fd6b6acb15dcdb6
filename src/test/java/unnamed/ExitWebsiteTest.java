/*
 * Goes from the exit dialog to the closing pictures, where left soft must send a link request to
 * the phone and then quit.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import com.liu.game.MainMidlet;

/** Left soft on the closing pictures opens the website, then quits. */
class ExitWebsiteTest {

	@Test
	void leftSoftOnTheClosingPicturesOpensTheWebsiteAndQuits() {
		// The listener is added before start, so no message from this run is missed.
		Vector<String> requests = websiteRequests();
		start();
		press(FIRE, UP, FIRE, RIGHT_SOFT);
		assertEquals(1, (int) field(MainMidlet.menu, "exitState"), "the closing pictures");
		// Nothing has been requested before left soft is pressed.
		assertEquals(0, requests.size());
		press(LEFT_SOFT);
		waitFor("the website request", () -> requests.toString().contains("http://"));
		waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != MainMidlet.instance);
	}
}
