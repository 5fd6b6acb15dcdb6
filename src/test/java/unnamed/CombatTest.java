/*
 * Plays one game through ordered combat tests that share a single hero, map and monster list, so
 * each test starts where the one before it left off. The tests drive the game with key presses and
 * check state through the game's own fields. Some tests set stats or quest fields directly to
 * reach a case quickly, and some read private fields by reflection.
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

/** On the plain and beyond: fights, skills, potions, levels, the first boss, death. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CombatTest {

	@BeforeAll
	static void toThePlain() {
		start();
		newGame();
		// Holding UP from the town's start leads onto the plain, map 1.
		holdUntil(UP, "the plain", () -> MainMidlet.stage.hero.mapIndex == 1);
		waitForWorld();
	}

	private static Hero hero() {
		return MainMidlet.stage.hero;
	}

	private static Vector<Player> monsters() {
		return field(MainMidlet.stage, "npcs");
	}

	/** Puts a monster on the tile above the hero. */
	private static Player inFrontOfTheHero(Player monster) {
		// Reverses the walk helpers' formulas x = col*16+8 and y = row*16+16; for example, x 296
		// and y 288 give column 18 and row 17.
		monster.setPosition((hero().getWorldX() - 8) >> 4, (hero().getWorldY() - 16) >> 4);
		return monster;
	}

	/** Clears the map but for one monster, which the other tests then place themselves. */
	private static Player loneMonster() {
		// Keeps the first monster and clears the list while the game is paused, then puts that
		// monster back as the only one.
		Player monster = monsters().firstElement();
		clearMonsters();
		monsters().addElement(monster);
		return monster;
	}

	/** Fights the monster in front until it is gone. */
	private static void kill(Player monster) {
		// Allows at most five blows and re-places the monster before each one; the loop stops once
		// the monster leaves the list.
		for (int blow = 0; monsters().contains(monster) && blow < 5; blow++) {
			inFrontOfTheHero(monster);
			press(UP);
			press(FIRE);
			frames(4);
		}
		assertFalse(monsters().contains(monster), "the monster dies and is removed");
	}

	@Test
	@Order(1)
	void aKillGivesExpGoldAndQuestProgressAndANewMonsterAppears() {
		int gold = hero().stats.getGold();
		Player wolf = monsters().firstElement();
		kill(wolf);
		// Exp 1 holds only because this is the first test on a fresh hero.
		assertEquals(1, hero().stats.getExp());
		assertEquals(gold + 1, hero().stats.getGold());
		assertEquals(1, MainMidlet.stage.questLog.progress, "a wolf of the plain counts for chapter 0");
		assertEquals(5, monsters().size(), "a new one spawns");
	}

	@Test
	@Order(2)
	void aMonsterHurtsTheHeroUntilTheShieldIsUp() {
		// The hero is turned left first, so the later facing check shows that the bite turned it.
		press(LEFT);
		Player wolf = inFrontOfTheHero(monsters().firstElement());
		int hp = hero().stats.getHp();
		waitFor("the wolf to bite", () -> hero().stats.getHp() < hp);
		assertEquals(hp - 5, hero().stats.getHp(), "attack 5 against defence 3");
		assertEquals(0, hero().facing, "the hero turns to the attacker");
		int mp = hero().stats.getMp();
		// Skill 3 costs 15 MP. The wolf is then pinned in front for 25 frames while HP must not
		// change.
		pressDigit(3);
		assertEquals(mp - 15, hero().stats.getMp());
		int shielded = hero().stats.getHp();
		for (int i = 0; i < 25; i++) {
			inFrontOfTheHero(wolf);
			frames(1);
		}
		assertEquals(shielded, hero().stats.getHp(), "no damage behind the shield");
	}

	@Test
	@Order(3)
	void skillsSpendManaOrSayItIsNotEnough() {
		Hero hero = hero();
		// 10 MP is too little for skills 3, 7 and 9. The toast is cleared between tries so each
		// assertion sees that skill's own message.
		hero.stats.setMp(10);
		pressDigit(3);
		assertEquals("法力不足", toast());
		GameScreen.showToast("");
		pressDigit(7);
		assertEquals("法力不足", toast(), "healing needs more than 10");
		GameScreen.showToast("");
		pressDigit(9);
		assertEquals("法力不足", toast());
		assertEquals(10, hero.stats.getMp());

		hero.stats.setMp(hero.stats.getMaxMp());
		hero.stats.setHp(20);
		pressDigit(7);
		// Skill 7 costs 10 MP and heals 5 HP, taking 20 to 25.
		assertEquals(hero.stats.getMaxMp() - 10, hero.stats.getMp());
		assertEquals(25, hero.stats.getHp(), "healed by 5");

		Player wolf = inFrontOfTheHero(monsters().firstElement());
		int exp = hero.stats.getExp();
		pressDigit(9);
		// Skill 9 costs 25 more, so MP goes from maxMp-10 to maxMp-35.
		assertEquals(hero.stats.getMaxMp() - 35, hero.stats.getMp());
		waitFor("the strike on every monster in sight", () -> !monsters().contains(wolf));
		assertTrue(hero.stats.getExp() > exp);
	}

	@Test
	@Order(4)
	void potionsComeFromTheBag() {
		Hero hero = hero();
		ItemStore bag = hero.potions;
		pressDigit(0);
		assertEquals("没有全回复药水", toast());
		press(STAR);
		assertEquals("没有红药水", toast());
		press(POUND);
		assertEquals("没有蓝药水", toast());

		int maxHp = hero.stats.getMaxHp();
		int maxMp = hero.stats.getMaxMp();
		// Each potion is put in the bag one at a time, and its slot must be empty again after use.
		bag.counts[7] = 1;
		hero.stats.setHp(1);
		press(STAR);
		// Integer halving: with maxHp 101 the hero goes from 1 to 1+50.
		assertEquals(1 + maxHp / 2, hero.stats.getHp(), "中红药水 gives half");
		assertEquals(0, bag.counts[7]);
		bag.counts[0] = 1;
		hero.stats.setMp(0);
		press(POUND);
		assertEquals(maxMp / 5, hero.stats.getMp(), "小蓝药水 gives a fifth");
		bag.counts[5] = 1;
		hero.stats.setHp(1);
		hero.stats.setMp(0);
		pressDigit(0);
		// The full potion restores 80 percent of each maximum; with maxHp 100, HP goes from 1 to
		// 81.
		assertEquals(1 + maxHp * 80 / 100, hero.stats.getHp());
		assertEquals(maxMp * 80 / 100, hero.stats.getMp());
		assertEquals(0, bag.counts[5]);
	}

	@Test
	@Order(5)
	void enoughExpRaisesTheLevelAndRefills() {
		Hero hero = hero();
		// One kill from exp 5 must raise the level. HP is lowered first so the refill can be seen.
		hero.stats.setExp(5);
		hero.stats.setHp(20);
		kill(loneMonster());
		assertEquals(2, hero.stats.getLevel());
		assertEquals("已升至第2级!", toast());
		assertEquals(hero.stats.getMaxHp(), hero.stats.getHp());
		assertEquals(hero.stats.getMaxMp(), hero.stats.getMp());
	}

	@Test
	@Order(6)
	void aMonsterPushingTheHeroIntoAWallDoesNotFreezeTheGame() {
		Hero hero = hero();
		Player wolf = loneMonster();
		// The wolf is parked far away while the hero walks to column 13, row 22. Then the wolf is
		// dropped at row 23.
		wolf.setPosition(1, 2);
		walkToRow(22);
		walkToColumn(13);
		press(UP);
		wolf.setPosition(13, 23);
		frames(3);
		hero.stats.setMp(hero.stats.getMaxMp());
		int mp = hero.stats.getMp();
		pressDigit(7);
		// MP dropping by the heal's 10 proves that frames still run after the push.
		waitFor("the next frames", () -> hero.stats.getMp() == mp - 10);
		assertFalse(hero.isBlocked(), "the hero stands on open ground");
	}

	@Test
	@Order(7)
	void theValleyBossTellsItsStoryFightsAndFalls() {
		Hero hero = hero();
		QuestDialog quest = MainMidlet.stage.questLog;
		// Level 20 and chapter 4 at stage 1 (accepted) make entering the valley, map 3, start the
		// boss's story.
		hero.stats.setLevel(20);
		quest.chapter = 4;
		quest.stages[4] = 1;
		quest.progress = 0;
		clearMonsters();
		walkToColumn(11);
		holdUntil(UP, "the forest", () -> hero.mapIndex == 2);
		waitForWorld();
		clearMonsters();
		holdUntil(UP, "the valley", () -> hero.mapIndex == 3);
		waitFor("the boss's story", () -> GameScreen.state == 1);
		// assertSame checks that the story player holds the very storyA array.
		assertSame(hero.input.storyA, field(GameScreen.storyPlayer, "lines"));
		Player boss = field(MainMidlet.stage, "questNpc");
		assertEquals(7, boss.inventory.getJob());
		assertEquals(3, pagesToEnd(), "the boss, the hero, the boss");
		waitForWorld();
		// Leaving and coming back checks that the boss is dropped off-map and that its story plays
		// again.
		holdUntil(DOWN, "the forest", () -> hero.mapIndex == 2);
		assertNull(field(MainMidlet.stage, "questNpc"), "the boss stays in its valley");
		waitForWorld();
		clearMonsters();
		holdUntil(UP, "the valley again", () -> hero.mapIndex == 3);
		waitFor("the boss's story again", () -> GameScreen.state == 1);
		boss = field(MainMidlet.stage, "questNpc");
		pagesToEnd();
		waitForWorld();

		clearMonsters();
		int exp = hero.stats.getExp();
		for (int blow = 0; field(MainMidlet.stage, "questNpc") != null && blow < 5; blow++) {
			inFrontOfTheHero(boss);
			press(FIRE);
			frames(4);
		}
		assertEquals(1, GameScreen.state, "the boss's last words");
		assertSame(hero.input.storyB, field(GameScreen.storyPlayer, "lines"));
		// The boss gives 1000 exp and moves the quest to stage 2.
		assertEquals(exp + 1000, hero.stats.getExp());
		assertEquals(2, quest.stages[4], "the quest's goal is reached");
		pagesToEnd();
		waitForWorld();
		assertEquals(3, hero.mapIndex);
	}

	@Test
	@Order(8)
	void deathLeadsToTheGameOverMenuAndBackToTheMainMenu() {
		// HP 0 plays the death (hero state 24) and then opens the game over menu (screen state 6).
		hero().stats.setHp(0);
		waitFor("the game over menu", () -> GameScreen.state == 6);
		assertEquals(24, hero().state, "the death was played");
		press(FIRE);
		assertEquals(1, (int) field(MainMidlet.stage, "subState"), "读取档案 shows the slots");
		// Right soft leaves the slot list, DOWN and FIRE pick return to main menu, and left soft
		// confirms.
		press(RIGHT_SOFT, DOWN, FIRE);
		assertEquals(2, (int) field(MainMidlet.stage, "subState"), "回到主菜单 asks");
		press(LEFT_SOFT);
		assertEquals(5, GameScreen.state);
		assertEquals(1, MainMidlet.menu.screenState, "the main menu");
	}
}
