/*
 * Ordered tests share one running MainMenuScreen. Each test leaves the menu at screen state 1 with
 * a known selection for the next test. They cover title input, item wrap-around, scroll limits in
 * help and about, and whether settings store the frame delay.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Phone.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.liu.game.GameCanvas;
import com.liu.game.MainMidlet;

/** Start, main menu, help, about, settings (menu mode 0, with 更多游戏). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainMenuTest {

	@BeforeAll
	static void boot() {
		start();
	}

	@Test
	@Order(1)
	void startShowsTheTitleAndAnyKeyOpensTheMainMenu() {
		MainMenuScreen menu = MainMidlet.menu;
		frames(3);
		assertEquals(0, menu.screenState);
		// Any key works on the title screen; '5' is just one of them.
		press('5');
		assertEquals(1, menu.screenState);
		press(DOWN, DOWN);
		assertEquals(2, menu.selectedIndex);
		press(UP, UP, UP);
		// From index 2, UP goes to 1, then 0, then wraps to 5, so the menu has six items.
		assertEquals(5, menu.selectedIndex, "up from the first item wraps to 退出游戏");
		press(DOWN);
		assertEquals(0, menu.selectedIndex);
	}

	@Test
	@Order(2)
	void helpScrollsWithinItsTextAndReturns() {
		MainMenuScreen menu = MainMidlet.menu;
		press(DOWN, DOWN, FIRE);
		assertEquals(3, menu.screenState);
		press(UP);
		// The scroll starts at 1, and UP cannot go lower.
		assertEquals(1, menu.helpScroll, "the first line stays on top");
		for (int i = 0; i < menu.helpLines.length; i++) {
			press(DOWN);
		}
		// Pressing DOWN once per line clamps the scroll at length minus 7, which keeps seven lines
		// on screen.
		assertEquals(menu.helpLines.length - 7, menu.helpScroll, "scrolls no further than the last seven lines");
		press(RIGHT_SOFT);
		assertEquals(1, menu.screenState);
	}

	@Test
	@Order(3)
	void aboutScrollsWithinItsTextAndReturns() {
		MainMenuScreen menu = MainMidlet.menu;
		String[] aboutLines = field(menu, "aboutLines");
		// The selection is 0 again after the last test. Two DOWNs reach the help item, where left
		// soft opens about instead.
		press(DOWN, DOWN, LEFT_SOFT);
		assertEquals(6, menu.screenState);
		for (int i = 0; i < aboutLines.length; i++) {
			press(DOWN);
		}
		assertEquals(aboutLines.length - 7, (int) field(menu, "aboutScroll"));
		for (int i = 0; i < aboutLines.length; i++) {
			press(UP);
		}
		assertEquals(1, (int) field(menu, "aboutScroll"));
		press(RIGHT_SOFT);
		assertEquals(1, menu.screenState);
	}

	@Test
	@Order(4)
	void settingsStoreTheSpeedOnlyWhenConfirmed() {
		MainMenuScreen menu = MainMidlet.menu;
		// UP from index 2 selects item 1, the settings.
		press(UP, FIRE);
		assertEquals(4, menu.screenState);
		press(LEFT);
		press(LEFT_SOFT);
		assertEquals(1, menu.screenState);
		// frameDelay also sets how long Phone.frames waits, so every later test in this JVM runs
		// at the chosen speed.
		assertEquals(200, GameCanvas.frameDelay, "慢");
		press(FIRE, RIGHT, RIGHT);
		press(RIGHT_SOFT);
		assertEquals(1, menu.screenState);
		assertEquals(200, GameCanvas.frameDelay, "returning without confirming keeps the speed");
		press(FIRE, LEFT);
		press(LEFT_SOFT);
		assertEquals(50, GameCanvas.frameDelay, "快");
	}
}
