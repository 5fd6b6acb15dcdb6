/*
 * Plays the last chapter in a new game from start to finish. Level 12 and chapter 9 at stage 1 are
 * set directly. The hero talks to the elder, walks east on row 12 into map 6, sits through the
 * boss's story, kills the boss and pages through its last words. Then the main menu must appear
 * without anything printed to System.err.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.liu.game.MainMidlet;

/** The last chapter's boss behind the town's east door; beating it ends the game. */
class EndingTest {

	@Test
	void beatingTheLastBossReturnsToTheMainMenu() {
		start();
		newGame();
		GameScreen stage = MainMidlet.stage;
		Hero hero = stage.hero;
		QuestDialog quest = stage.questLog;
		hero.stats.setLevel(12);
		quest.chapter = 9;
		quest.stages[9] = 1;
		walkToRow(8);
		walkToColumn(4);
		press(UP);
		pressDigit(1);
		// hero.talkingNpc shows who the hero spoke to last; here it is townNpcs[0].
		assertSame(stage.townNpcs[0], hero.talkingNpc, "the elder, whose quest this is, was talked to last");
		pagesToEnd();
		waitFor("the world", () -> GameScreen.state == 0);

		walkToRow(12);
		holdUntil(RIGHT, "hell", () -> hero.mapIndex == 6);
		waitFor("the boss's story", () -> GameScreen.state == 1);
		assertSame(hero.input.storyC, field(GameScreen.storyPlayer, "lines"));
		pagesToEnd();
		waitForWorld();
		Player boss = field(stage, "questNpc");
		assertEquals(8, boss.inventory.getJob());

		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// An autoflushing buffer catches anything printed to stderr during the fight and the
		// ending. The real stream is restored in finally, even when an assertion fails.
		System.setErr(new PrintStream(errors, true));
		try {
			clearMonsters();
			press(UP);
			for (int blow = 0; field(stage, "questNpc") != null && blow < 5; blow++) {
				// Converts the hero's world position to a tile with the walk helpers' formulas:
				// column (x-8)/16 and row (y-16)/16.
				boss.setPosition((hero.getWorldX() - 8) >> 4, (hero.getWorldY() - 16) >> 4);
				press(FIRE);
				frames(4);
			}
			assertSame(hero.input.storyD, field(GameScreen.storyPlayer, "lines"));
			assertEquals(2, quest.stages[9]);
			pagesToEnd();
			waitFor("the main menu", () -> GameScreen.state == 5);
			// Three more frames let the menu run before the error buffer is checked.
			frames(3);
		} finally {
			System.setErr(err);
		}
		assertEquals(1, MainMidlet.menu.screenState);
		assertEquals("", errors.toString(), "the ending runs without an error");
	}
}
