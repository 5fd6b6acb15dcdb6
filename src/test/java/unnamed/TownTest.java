/*
 * Ordered tests share one new game in the town. They walk the hero to townspeople, page through
 * dialogs and check quest and shop state through the game's fields. The quest moves from none, to
 * accepted, to its goal, to handed in. Gold moves through the smith, the apothecary and the bag's
 * sale, and each later test expects the gold and items left by the one before.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.liu.game.MainMidlet;

/** The town people, their dialogs and quests, the shops, the status menu and the bag. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TownTest {

	@BeforeAll
	static void boot() {
		start();
		newGame();
	}

	private static GameScreen stage() {
		return MainMidlet.stage;
	}

	/** Walks below a town person, faces it and presses 1. */
	private static void talkTo(int person) {
		// townNpcSpawns holds each person's tile column and row. The hero stands one row below and
		// presses UP to face the person.
		int[] at = stage().hero.input.townNpcSpawns[person];
		walkToRow(at[1] + 1);
		walkToColumn(at[0]);
		press(UP);
		pressDigit(1);
		assertEquals(1, GameScreen.state, "the dialog opens");
	}

	/** Opens the status menu (left soft in the world) and chooses the given item. */
	private static void statusMenu(int item) {
		// Left soft opens the status menu (state 15) from the world, and DOWN is pressed until the
		// wanted item is selected.
		if (GameScreen.state == 0) {
			press(LEFT_SOFT);
		}
		assertEquals(15, GameScreen.state);
		while ((int) field(stage(), "statusMenuIndex") != item) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	@Order(1)
	void theQuestLogSaysNoQuestBeforeAccepting() {
		QuestDialog quest = stage().questLog;
		statusMenu(1);
		assertEquals(13, GameScreen.state);
		// Stage 0 for the current chapter means that no quest has been accepted.
		assertEquals(0, quest.stages[quest.chapter], "没有接到任务");
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(0, GameScreen.state);
	}

	@Test
	@Order(2)
	void talkingToTheHunterShowsHisPortraitAndAcceptsTheFirstQuest() throws Exception {
		QuestDialog quest = stage().questLog;
		// taskState goes 0 (offers a quest), 1 (quest accepted), 3 (handed in), as the tests below
		// check.
		assertEquals(0, (int) field(stage().townNpcs[1], "taskState"), "the hunter offers a quest");
		talkTo(1);
		Image portrait = field(GameScreen.storyPlayer, "portraitRight");
		int[] shown = new int[1];
		int[] file = new int[1];
		// Only the top-left pixel is compared, taken from the shown portrait and from /128/1.png.
		portrait.getRGB(shown, 0, 1, 0, 0, 1, 1);
		Image.createImage("/128/1.png").getRGB(file, 0, 1, 0, 0, 1, 1);
		assertEquals(file[0], shown[0], "the hunter's portrait");
		assertEquals(3, pagesToEnd(), "he, the hero, he");
		waitFor("the world", () -> GameScreen.state == 0);
		assertEquals("获得任务", toast());
		assertEquals(1, quest.stages[0]);
		assertEquals(1, (int) field(stage().townNpcs[1], "taskState"));

		statusMenu(1);
		assertEquals(13, GameScreen.state);
		// questLines is joined into one string and must contain both text lines for chapter 0.
		String log = String.join("", (String[]) field(stage(), "questLines"));
		assertTrue(log.contains(stage().hero.input.questTexts[0][0]), log);
		assertTrue(log.contains(stage().hero.input.questTexts[0][1]), log);
		assertEquals(10, quest.targets[quest.chapter], "progress 0/10");
		press(RIGHT_SOFT, RIGHT_SOFT);
	}

	@Test
	@Order(3)
	void theQuestReachesItsGoalAndIsHandedIn() {
		QuestDialog quest = stage().questLog;
		quest.progress = 11; // a step past the goal, as with kills before accepting or gold
		// The game notices the progress on its own frames and moves stage 0 to 2, the goal.
		waitFor("the goal", () -> quest.stages[0] == 2);
		assertEquals("已达到任务条件", toast());
		talkTo(1);
		pagesToEnd();
		// Handing in moves to chapter 1, resets progress, and leaves the new chapter at stage 0.
		waitFor("the hand-in", () -> quest.chapter == 1);
		assertEquals("任务完成", toast());
		assertEquals(0, quest.progress);
		assertEquals(0, quest.stages[1]);
		assertEquals(3, (int) field(stage().townNpcs[1], "taskState"));
		assertEquals(0, (int) field(stage().townNpcs[0], "taskState"), "the elder offers the next quest");
	}

	@Test
	@Order(4)
	void theSmithSellsGearThatIsWornAndRaisesAttack() {
		Hero hero = stage().hero;
		talkTo(2);
		assertEquals(2, pagesToEnd(), "the hero greets first");
		waitFor("the equipment shop", () -> GameScreen.state == 12);
		int attack = hero.stats.getAttack();
		// Eight DOWNs reach the sword row. Left soft opens its detail, and a second left soft buys
		// it.
		for (int i = 0; i < 8; i++) {
			press(DOWN);
		}
		press(LEFT_SOFT);
		ItemPanel shop = field(stage(), "shopWindow");
		assertTrue(shop.isShowDetail());
		press(DOWN);
		assertEquals(0, shop.detailScroll, "a detail that fits the screen stays in place");
		press(LEFT_SOFT);
		assertEquals("成功购买:木剑", field(shop, "message"));
		// The sword costs 60, so 100 gold becomes 40; selling it later gives 60 back.
		assertEquals(40, hero.stats.getGold());
		assertEquals("木剑", hero.potions.items[2][2], "worn as the best sword");
		assertEquals(attack + 3, hero.stats.getAttack());

		press(RIGHT_SOFT);
		// Eight UPs return to the top row, whose item costs more than the 40 gold left.
		for (int i = 0; i < 8; i++) {
			press(UP);
		}
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals("钱不够 无法购买", field(shop, "message"));
		assertEquals(40, hero.stats.getGold());
		assertNull(hero.potions.items[0][2], "no armour");
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(0, GameScreen.state);
	}

	@Test
	@Order(5)
	void theApothecarySellsPotionsIntoTheBag() {
		Hero hero = stage().hero;
		talkTo(3);
		pagesToEnd();
		waitFor("the potion shop", () -> GameScreen.state == 12);
		// Six DOWNs reach 小红药水, and buying it takes gold from 40 to 30.
		for (int i = 0; i < 6; i++) {
			press(DOWN);
		}
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals(1, hero.potions.counts[6], "小红药水");
		assertEquals(30, hero.stats.getGold());
		press(RIGHT_SOFT, RIGHT_SOFT);
	}

	@Test
	@Order(6)
	void theStatusMenuShowsTheWornGearAndSellsFromTheBag() {
		Hero hero = stage().hero;
		statusMenu(2);
		assertEquals(16, GameScreen.state);
		// Column 11 of the worn-gear rows shows 无 where no armour is worn.
		String[][] worn = field(field(stage(), "equipWindow"), "items");
		assertEquals("木剑", worn[2][2]);
		assertEquals("无", worn[0][11], "no armour worn");
		press(RIGHT_SOFT);
		statusMenu(3);
		assertEquals(17, GameScreen.state);
		ItemPanel bag = field(stage(), "bagWindow");
		String[][] items = field(bag, "items");
		// The bag lists the potion and the worn sword, so it has two rows.
		assertEquals(2, items.length, "the bag counts the worn sword too");
		assertEquals("小红药水", items[0][2]);
		assertEquals("1", items[0][11], "the count");
		assertEquals("木剑", items[1][2]);
		// Two DOWNs on two rows stop at the sword. Selling it takes gold from 30 to 90, and the
		// selection then moves up to the potion, which sells for 10, giving 100.
		press(DOWN, DOWN);
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals("获得金币60", field(bag, "message"), "the selection stops at the last row");
		assertEquals(90, hero.stats.getGold());
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals("获得金币10", field(bag, "message"), "the selection follows the shorter list");
		assertEquals(0, hero.potions.counts[6]);
		assertEquals(100, hero.stats.getGold());
		press(LEFT_SOFT, LEFT_SOFT);
		assertEquals("没有物品出售!", field(bag, "message"), "the bag is empty");
		assertEquals(0, hero.potions.counts[6]);
		assertEquals(100, hero.stats.getGold());
	}
}
