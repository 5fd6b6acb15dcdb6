/*
 * Chooses item 1, 更多游戏, from the main menu. The test passes once a link request shows up and the
 * MIDlet is no longer current.
 */
package unnamed;

import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import com.liu.game.MainMidlet;

/** 更多游戏 asks the phone to open the website, then quits. */
class MoreGamesTest {

	@Test
	void moreGamesOpensTheWebsiteAndQuits() {
		Vector<String> requests = websiteRequests();
		start();
		// FIRE leaves the title, DOWN moves to item 1, and FIRE chooses it.
		press(FIRE, DOWN, FIRE);
		waitFor("the website request", () -> requests.toString().contains("http://"));
		waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != MainMidlet.instance);
	}
}
