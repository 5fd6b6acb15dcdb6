/*
 * Opens the exit dialog from the main menu and cancels it with left soft. It opens the dialog
 * again and confirms with right soft, which shows the closing pictures. One more right soft must
 * stop the MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import com.liu.game.MainMidlet;

/** 退出游戏 asks, returns on left soft, and quits after the closing pictures on right soft. */
class ExitTest {

	@Test
	void exitAsksThenShowsTheClosingPicturesAndQuits() {
		start();
		MainMenuScreen menu = MainMidlet.menu;
		// FIRE leaves the title, UP wraps from the first item to the last, 退出游戏, and FIRE chooses
		// it.
		press(FIRE, UP, FIRE);
		assertEquals(7, menu.screenState, "确定退出?");
		press(LEFT_SOFT);
		assertEquals(1, menu.screenState, "left soft returns to the main menu");
		press(FIRE, RIGHT_SOFT);
		assertEquals(7, menu.screenState);
		assertEquals(1, (int) field(menu, "exitState"), "the closing pictures");
		frames(2);
		// After two frames on the closing pictures, the game is still the current MIDlet.
		assertEquals(MainMidlet.instance, MIDletBridge.getCurrentMIDlet());
		press(RIGHT_SOFT);
		waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != MainMidlet.instance);
	}
}
