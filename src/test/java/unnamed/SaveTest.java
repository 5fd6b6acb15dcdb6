/*
 * Ordered tests share one game. The first checks continue with no save. The second starts a game,
 * saves in slot 2, changes the hero, and loads the slot back. Later tests load or continue from
 * that same save through the game over menu and the main menu, so they rely on the order and on
 * the saved gold 345 and HP 30.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.liu.game.MainMidlet;

/** Continue, the pause menu with its saves and loads, the phone's pause. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveTest {

	@BeforeAll
	static void boot() {
		start();
	}

	private static Hero hero() {
		return MainMidlet.stage.hero;
	}

	/** Opens the pause menu (right soft in the world) unless it is open, and chooses the given item. */
	private static void pauseMenu(int item) {
		// Opens the pause menu only from the world (state 0), then presses DOWN until the wanted
		// item is selected.
		if (GameScreen.state == 0) {
			press(RIGHT_SOFT);
		}
		assertEquals(2, GameScreen.state);
		while ((int) field(MainMidlet.stage, "pauseMenuIndex") != item) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	@Order(1)
	void continueWithoutASaveSaysSo() {
		MainMenuScreen menu = MainMidlet.menu;
		// FIRE leaves the title, FIRE opens the first item, and DOWN and FIRE pick continue, which
		// finds no save.
		press(FIRE, FIRE, DOWN, FIRE);
		assertEquals(2, menu.subState, "无保存记录");
		press(RIGHT_SOFT);
		assertEquals(0, menu.subState);
		// UP undoes the DOWN so the selection is back where it was before newGame.
		press(UP);
	}

	@Test
	@Order(2)
	void aSaveOnThePlainLoadsBackEverything() {
		newGame();
		holdUntil(UP, "the plain", () -> hero().mapIndex == 1);
		waitForWorld();
		Hero hero = hero();
		QuestDialog quest = MainMidlet.stage.questLog;
		// Distinctive values are set so each one can be checked after loading.
		hero.stats.setLevel(4);
		hero.stats.setExp(7);
		hero.stats.setGold(345);
		hero.stats.setHp(30);
		hero.stats.setMp(20);
		hero.potions.counts[6] = 2;
		// Gear table row 8 is the 木剑, as the later check on items[2][2] shows.
		hero.potions.addItem(hero.input.getGearTable()[8]);
		quest.stages[0] = 1;
		quest.progress = 3;

		pauseMenu(0);
		assertEquals(10, GameScreen.state, "the three slots");
		// DOWN twice selects slot 2, and left soft saves there and returns to the pause menu.
		press(DOWN, DOWN, LEFT_SOFT);
		assertEquals(2, GameScreen.state);
		pauseMenu(0);
		assertFalse(MainMidlet.stage.slotEmpty[2]);
		assertEquals("4", MainMidlet.stage.slotLevels[2], "人物等级:4");
		assertTrue(MainMidlet.stage.slotEmpty[0], "无存储");
		press(RIGHT_SOFT, RIGHT_SOFT);

		// These values are changed after saving so that only a load can bring them back.
		hero.stats.setGold(0);
		hero.potions.counts[6] = 0;
		quest.progress = 0;
		pauseMenu(1);
		assertEquals(18, GameScreen.state);
		// Item 1 opens the load list (state 18), and DOWN twice picks slot 2.
		press(DOWN, DOWN, LEFT_SOFT);
		waitForWorld();
		hero = hero();
		quest = MainMidlet.stage.questLog;
		assertEquals(1, hero.mapIndex, "back on the plain");
		// The saved spot is column 18, row 17: x = 18*16+8 = 296 and y = 17*16+16 = 288.
		assertEquals((18 << 4) + 8, hero.getWorldX());
		assertEquals((17 << 4) + 16, hero.getWorldY());
		assertEquals(4, hero.stats.getLevel());
		assertEquals(7, hero.stats.getExp());
		assertEquals(345, hero.stats.getGold());
		assertEquals(30, hero.stats.getHp());
		assertEquals(20, hero.stats.getMp());
		assertEquals(2, hero.potions.counts[6]);
		assertEquals("木剑", hero.potions.items[2][2]);
		assertEquals(1, quest.stages[0]);
		assertEquals(3, quest.progress);

		// Left soft opens the status menu, and DOWN twice and FIRE open the gear list (state 16).
		press(LEFT_SOFT, DOWN, DOWN, FIRE);
		assertEquals(16, GameScreen.state, "装备一览");
		assertEquals("60", hero.input.getGearTable()[8][11], "the list of worn gear leaves the shop's price alone");
		press(RIGHT_SOFT, RIGHT_SOFT);
	}

	@Test
	@Order(3)
	void thePauseMenuShowsTheHelpAndLeaves() {
		pauseMenu(2);
		assertEquals(9, GameScreen.state);
		press(DOWN);
		// The pause menu's help uses MainMenuScreen's helpScroll, which starts at 1, so one DOWN
		// gives 2.
		assertEquals(2, MainMidlet.menu.helpScroll);
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.state);
		press(RIGHT_SOFT);
		assertEquals(0, GameScreen.state);
	}

	@Test
	@Order(4)
	void thePhonesPauseHoldsTheGameUntilRightSoft() {
		Display display = Display.getDisplay(MainMidlet.instance);
		// Showing another screen makes the canvas pause, as a phone does on an incoming call.
		display.setCurrent(new Form("来电"));
		waitFor("the pause", () -> MainMidlet.getGameCanvas().paused);
		display.setCurrent(MainMidlet.getGameCanvas());
		waitFor("the game to show again", () -> display.getCurrent() == MainMidlet.getGameCanvas());
		int x = hero().getWorldX();
		// Arrow keys must not move the hero while paused. The first right soft resumes, and the
		// second opens the pause menu.
		press(LEFT, LEFT);
		assertTrue(MainMidlet.getGameCanvas().paused, "游戏已暂停");
		assertEquals(x, hero().getWorldX());
		press(RIGHT_SOFT);
		assertFalse(MainMidlet.getGameCanvas().paused);
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.state, "the game goes on: right soft opens the pause menu");
		press(RIGHT_SOFT);
	}

	@Test
	@Order(5)
	void theGameOverMenuLoadsASave() {
		// Gold 0 before dying lets the loaded 345 prove the load. FIRE shows the slots, and left
		// soft loads the selected slot.
		hero().stats.setGold(0);
		hero().stats.setHp(0);
		waitFor("the game over menu", () -> GameScreen.state == 6);
		press(FIRE);
		press(LEFT_SOFT);
		waitForWorld();
		assertEquals(345, hero().stats.getGold());
		assertEquals(30, hero().stats.getHp());
	}

	@Test
	@Order(6)
	void backToTheMainMenuThenContinueLoadsTheSave() {
		// Item 3 asks about returning to the main menu (state 8), and right soft cancels it.
		pauseMenu(3);
		assertEquals(8, GameScreen.state, "是否要返回主菜单");
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.state, "right soft goes back to the pause menu");
		pauseMenu(3);
		press(LEFT_SOFT);
		assertEquals(5, GameScreen.state);
		MainMenuScreen menu = MainMidlet.menu;
		assertEquals(1, menu.screenState);
		press(FIRE, DOWN, FIRE);
		// Continue lists all three slots even with slot 0 empty, and DOWN twice reaches slot 2.
		assertEquals(3, menu.subState, "the three slots, though the first is empty");
		press(DOWN, DOWN, LEFT_SOFT);
		waitForWorld();
		assertEquals(1, hero().mapIndex);
		assertEquals(345, hero().stats.getGold());
	}
}
