/*
 * Drives the game through the static Phone helpers to check a new game, walking in the town and
 * two of its doors. The tests run in the order of their Order values and share one game booted
 * once, so each starts where the one before left the hero: test 2 leaves him at the west wall,
 * test 3 walks east from there, and test 4 lines him up on column 11 again. State is read from
 * static fields of MainMidlet and GameScreen, and other fields are read by name through field.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.liu.game.MainMidlet;

/** A new game, walking the town, its doors. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldTest {

	@BeforeAll
	static void boot() {
		// Runs once before all tests, so every test continues the same game.
		start();
	}

	@Test
	@Order(1)
	void newGameScrollsTheStoryThenTheWorldOfTheTown() {
		MainMenuScreen menu = MainMidlet.menu;
		press(FIRE, FIRE, FIRE);
		assertEquals(1, menu.subState, "新的开始 plays the story");
		// Read before the frames pass, so a smaller value afterwards shows the text moved up.
		int storyY = field(menu, "storyTextY");
		frames(3);
		assertTrue((int) field(menu, "storyTextY") < storyY, "the story scrolls up");
		press(FIRE);
		assertEquals(11, GameScreen.state, "any key skips to the world, which scrolls in");
		waitForWorld();
		Hero hero = MainMidlet.stage.hero;
		assertEquals(0, hero.mapIndex);
		// Column 11 shifted by 4 is 176, plus 8 gives 184; the row check below gives 12 × 16 + 16
		// = 208.
		assertEquals((11 << 4) + 8, hero.getWorldX());
		assertEquals((12 << 4) + 16, hero.getWorldY());
		assertEquals(GameScreen.cameraX, GameScreen.mapView.scrollX);
		assertEquals(GameScreen.cameraY, GameScreen.mapView.scrollY);
	}

	@Test
	@Order(2)
	void arrowsTurnThenWalkAndTheCameraFollowsUntilAWall() {
		Hero hero = MainMidlet.stage.hero;
		int x = hero.getWorldX();
		int cameraX = GameScreen.cameraX;
		press(LEFT);
		assertEquals(2, hero.facing);
		assertEquals(x, hero.getWorldX(), "the first press only turns the hero");
		press(LEFT);
		assertEquals(x - 8, hero.getWorldX(), "the next walks 8 px");
		assertEquals(cameraX - 8, GameScreen.cameraX);
		assertEquals(GameScreen.cameraX, GameScreen.mapView.scrollX, "the tiles scroll with the camera");
		// Stops once x reaches 24; the five further held steps below then check that the wall
		// keeps him there.
		holdUntil(LEFT, "the west wall", () -> hero.getWorldX() == 24);
		hold(LEFT, 5);
		assertEquals(24, hero.getWorldX(), "the wall of column 0 stops the hero");
		assertEquals(0, GameScreen.cameraX);
		assertEquals(0, GameScreen.mapView.scrollX);
	}

	@Test
	@Order(3)
	void aDoorToAMapAboveTheHerosLevelRefuses() {
		Hero hero = MainMidlet.stage.hero;
		// Starts from the west wall left by the previous test and walks east until the refusal
		// message shows.
		holdUntil(RIGHT, "the east door to refuse", () -> "等级不够!".equals(toast()));
		assertEquals(0, hero.mapIndex, "the hero stays in the town");
	}

	@Test
	@Order(4)
	void theNorthDoorLeadsToThePlain() {
		Hero hero = MainMidlet.stage.hero;
		// Lines up under column 11 before walking north.
		walkToColumn(11);
		holdUntil(UP, "the plain", () -> hero.mapIndex == 1);
		assertEquals((11 << 4) + 8, hero.getWorldX());
		assertEquals((21 << 4) + 16, hero.getWorldY());
		waitForWorld();
		assertFalse(((Vector<?>) field(MainMidlet.stage, "npcs")).isEmpty(), "monsters live on the plain");
		holdUntil(DOWN, "the town again", () -> hero.mapIndex == 0);
		// Row 2 gives 2 × 16 + 16 = 48 on returning to the town.
		assertEquals((2 << 4) + 16, hero.getWorldY());
		assertEquals(0, (int) field(MainMidlet.stage.townNpcs[1], "taskState"), "the hunter still offers his quest");
	}
}
