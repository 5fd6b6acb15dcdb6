/*
 * Runs the in-game part of the program as a frame-driven state machine keyed on the static field
 * state. Each frame, update() reads GameCanvas.keysPressed and either moves to another state or
 * advances the current one. render() then draws only the screen for that state. In the world state
 * the hero, town NPCs, buildings, roaming NPCs and an optional boss are stepped in a fixed order,
 * and door triggers swap maps before a scroll-in animation (state 11) runs. Save and load use a
 * 16-string record per slot through MainMidlet.records, and restoreState rebuilds the world from
 * it. startGame must run before any render or update, because it creates hero, mapView, questLog
 * and storyPlayer.
 */
package unnamed;

import com.liu.game.GameCanvas;
import com.liu.game.ImageCache;
import com.liu.game.MainMidlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Besides the world objects, it owns every sub-screen widget. The shop, equipment and bag
 * ItemPanel windows are built lazily on their first render and set to null when their screen is
 * left, so each visit starts with freshly built contents.
 */
public final class GameScreen implements Drawable {
	/** Set when the quest log cannot scroll further; makes the scroll bar flash. */
	private static boolean blinking;
	/**
	 * Frame counter for the scroll-bar flash. drawQuestLog draws red on even values and black on
	 * odd ones, so a flash runs 4 (red), 3 (black), 2 (red), 1 (black) and then resets to 4.
	 */
	private static int blinkFrames = 4;
	/**
	 * Line of questLines that the scroll thumb points at. It is static and only the up and down
	 * handlers of state 13 change it, so reopening the quest log does not reset it.
	 */
	private static int questLineIndex = 0;
	/**
	 * Used as a pixel width: the HUD code compares MainMidlet.screenType with 128, 176 and 240.
	 */
	public static int screenWidth = MainMidlet.screenType;
	/**
	 * The world view leaves out the bottom 32 pixels, where drawWorld places the HUD bar anchored
	 * to the bottom edge of the full screen.
	 */
	public static int screenHeight = MainMidlet.screenHeight - 32;
	/**
	 * Pixel scroll position the map should reach. startScrollIn and state 11 scroll mapView until
	 * its scrollX and scrollY equal cameraX and cameraY. The same values are used to cull NPC
	 * updates.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;
	/**
	 * Replaced on every map change. The old view is dropped and System.gc is called before the
	 * next one is allocated.
	 */
	public static TileMap mapView;
	private MapLoader mapLoader;
	/** Remaining tile steps of the scroll-in animation after a map change. */
	private int tileStepsX;
	/**
	 * Vertical counterpart of tileStepsX. It is only counted down after tileStepsX reaches zero.
	 */
	private int tileStepsY;
	/**
	 * Sum of both step counts when the animation starts, never below 1 so the progress percentage
	 * in render cannot divide by zero.
	 */
	private int totalSteps;
	/**
	 * Door rectangles for the current map. Index 0 and index 1 are tested against hero.centerBox,
	 * and each pairs with row 0 or row 1 of hero.input.doors for the current map.
	 */
	private Rect[] triggers;
	/**
	 * Loaded only once. startGame reaches loadWorld again on a new game or a load, but the null
	 * check keeps the existing sprite.
	 */
	private SpriteData heroResource;
	/**
	 * Sprite shared by every roaming Player and the boss on the current map. loadNpcs reloads it
	 * whenever the map changes.
	 */
	private SpriteData npcResource;
	public Hero hero;
	/**
	 * Level text (record field 2) of each non-empty save slot, shown in the slot lists. It is
	 * refreshed before states 10 and 18 open and by updateSlots.
	 */
	String[] slotLevels = new String[3];
	/**
	 * Text of the banner shown in the world view. showToast sets it together with a 25-frame
	 * timer.
	 */
	private static String toastMessage = null;
	/**
	 * Counted down by drawWorld once per drawn world frame and also used as the banner's clip
	 * height. The banner therefore shrinks once the timer falls below its height, and toasts only
	 * advance while state is 0.
	 */
	private static int toastTimer = 0;
	/**
	 * Static so that the story state in render and update and the map-change code all drive the
	 * same player.
	 */
	public static StoryPlayer storyPlayer;
	private HudPanel hudPanel;
	/**
	 * Current screen: 0 world, 1 story, 2 pause menu, 5 main menu, 6 game over,
	 * 8 return confirmation, 9 help, 10 save, 11 map scroll-in, 12 shop,
	 * 13 quest log, 14 character stats, 15 status menu, 16 equipment, 17 bag,
	 * 18 load.
	 */
	public static byte state = 0;
	/**
	 * Non-null only on map 0. The array index doubles as npcId, and indexes 2, 3 and 4 are the
	 * shopkeepers whose index becomes shopType.
	 */
	public ItemDrop[] townNpcs;
	private Building[] buildings;
	/**
	 * Vector of Player. The same instance is handed to hero.setMonsters every world frame and is
	 * emptied and refilled by loadNpcs. Only startGame replaces it.
	 */
	private Vector npcs;
	/**
	 * Boss that exists only on map 3 in chapter 4 or on map 6 in chapter 9. It is set to null when
	 * killed, and the story checks on map entry require it to be non-null.
	 */
	private Player questNpc;
	public QuestDialog questLog;
	/**
	 * Number of spawn points on the current map and the population the respawn code refills to.
	 */
	private int npcCount;
	private Random random = new Random();
	private int gameOverMenuIndex;
	private int pauseMenuIndex;
	private int statusMenuIndex;
	/**
	 * Order matters: on confirm, index 0 opens saving (state 10), 1 loading (18), 2 help (9) and 3
	 * the return confirmation (8).
	 */
	private String[] pauseMenuItems = { "\u5b58\u50a8\u6863\u6848", "\u8bfb\u53d6\u6863\u6848",
			"\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355" };
	/**
	 * Index 0 leads to game-over sub-state 1 (slot list) and index 1 to sub-state 2 (return
	 * confirmation).
	 */
	private String[] gameOverMenuItems = { "\u8bfb\u53d6\u6863\u6848", "\u56de\u5230\u4e3b\u83dc\u5355" };
	/**
	 * Index 0 opens character stats (state 14), 1 the quest log (13), 2 equipment (16) and 3 the
	 * bag (17).
	 */
	private String[] statusMenuItems = { "\u4eba\u7269\u5c5e\u6027", "\u4efb\u52a1\u4e00\u89c8",
			"\u88c5\u5907\u4e00\u89c8", "\u80cc\u5305\u4e00\u89c8" };
	private ItemPanel shopWindow;
	/**
	 * Only the game-over screen uses this: 0 is its menu, 1 the save-slot list and 2 the return
	 * confirmation.
	 */
	private int subState;
	/**
	 * Index of the touched town NPC, only 2, 3 or 4. render maps it to the equipment, general and
	 * accessory shops.
	 */
	private int shopType = 0;
	private ItemPanel equipWindow;
	/**
	 * Pixel offset added to each quest line's y. It stays between 0 and minus seven line heights.
	 */
	private int questScrollY = 0;
	private int saveSelected = 0;
	private ItemPanel bagWindow;
	/**
	 * Shared by state 18 and game-over sub-state 1, so both slot lists open on the last slot
	 * picked.
	 */
	private int loadSelected = 0;
	/**
	 * True means the slot is empty, as reported by hasRecord.
	 */
	public boolean[] slotEmpty = new boolean[3];
	/**
	 * Wrapped quest text, built when the quest log is opened from the status menu.
	 */
	private String[] questLines;

	/**
	 * Builds the whole world at once. loadWorld ends in startScrollIn, which leaves state at 11.
	 */
	public GameScreen() {
		startGame();
	}

	/**
	 * Used both for a fresh game and before restoreState when a save is loaded. Exceptions from
	 * loadWorld are only printed, so a failure leaves whichever fields were already built.
	 */
	public final void startGame() {
		questLog = null;
		npcs = null;
		// A new Vector, so the hero created in loadWorld never sees the NPC list of a previous
		// game.
		npcs = new Vector();
		questLog = new QuestDialog();
		try {
			loadWorld();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always starts on map 0 with 16-pixel tiles and returns true whenever it finishes without
	 * throwing.
	 */
	private boolean loadWorld() {
		mapView = new TileMap(screenWidth, screenHeight, 16);
		mapLoader = new MapLoader();
		// Every map uses the same "/map0" resource and the same 10, 10 arguments. Only the data
		// from mapLoader.loadMap(index) changes.
		mapView.load("/map0", mapLoader.loadMap(0), 10, 10);

		try {
			if (heroResource == null) {
				heroResource = SpriteLoader.loadSprite("/hero/hero.anu", true,
						ImageCache.getInstance());
			}

			// The image cache is cleared after the sprite is built, the same order loadNpcs uses.
			ImageCache.clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		hero = new Hero(heroResource);
		// The hero keeps a reference to the shared npcs vector, which is filled later by loadNpcs.
		hero.setMonsters(npcs);
		hero.stats.setJob(0);
		loadTownNpcs(0);
		loadBuildings(0);
		hudPanel = new HudPanel(0, MainMidlet.screenHeight);
		// Needs questLog.chatMain, which is why startGame creates questLog before calling
		// loadWorld.
		storyPlayer = new StoryPlayer(questLog.chatMain);
		triggers = hero.input.loadTriggers(0);
		// Switches to state 11, so every new or reloaded game opens with the scroll-in animation.
		startScrollIn();
		return true;
	}

	/**
	 * Draws only the screen of the current state. States 3 and 4, 7 and any other unlisted value
	 * draw nothing.
	 */
	public final void render(Graphics graphics) {
		switch (state) {
		case 0:
			drawWorld(graphics);
			return;
		case 1:
			// Uses the full MainMidlet size, so the HUD strip is blanked too while a story plays.
			graphics.setColor(0);
			graphics.fillRect(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
			storyPlayer.paint(graphics);
			return;
		case 2:
			drawPauseMenu(graphics);
			return;
		case 3:
			return;
		case 5:
			MainMidlet.menu.render(graphics);
			return;
		case 6:
			drawEndMenu(graphics);
			return;
		case 8:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// Anchor 33 is HCENTER | BOTTOM, so the question's baseline sits on the vertical
			// middle.
			graphics.setColor(16777215);
			graphics.drawString("\u662f\u5426\u8981\u8fd4\u56de\u4e3b\u83dc\u5355", screenWidth >> 1,
					screenHeight >> 1, 33);
			MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
			return;
		case 9:
			MainMidlet.menu.drawHelp(graphics);
			return;
		case 10:
			drawSaveSlots(graphics);
			return;
		case 11:
			// The map is painted and then covered by the black fill, so only the map title,
			// percentage and line show during the scroll-in.
			mapView.draw(graphics, 0, 0);
			graphics.setColor(0);
			graphics.fillRect(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
			graphics.setColor(16777215);
			// The percentage is the share of tile steps already taken. For example, with
			// totalSteps 8 and 6 steps left it shows (8 - 6) * 100 / 8 = 25%.
			graphics.drawString(String.valueOf(hero.input.levelTitles[hero.mapIndex])
					+ (totalSteps - (tileStepsX + tileStepsY)) * 100 / totalSteps + "%",
					MainMidlet.screenType >> 1, MainMidlet.screenHeight >> 1, 33);
			graphics.drawLine(0, MainMidlet.screenHeight >> 1,
					MainMidlet.screenType, MainMidlet.screenHeight >> 1);
			// Colour 255 is pure blue in 0xRRGGBB form, drawn over the white line as the progress
			// part. With a 176-pixel screen and 2 of 8 steps taken, it reaches x = 2 * 176 / 8 =
			// 44.
			graphics.setColor(255);
			graphics.drawLine(0, MainMidlet.screenHeight >> 1,
					(totalSteps - (tileStepsX + tileStepsY))
							* MainMidlet.screenType / totalSteps,
					MainMidlet.screenHeight >> 1);
			return;
		case 12:
			// Each shop window is built from its item table the first time it is drawn. Update
			// state 12 clears shopWindow on leaving, so the next shop entered gets its own table.
			switch (shopType) {
			case 2:
				if (shopWindow == null) {
					shopWindow = new ItemPanel("\u88c5\u5907\u5e97", hero.input
							.getGearTable(), 3);
				}
				shopWindow.paint(graphics);
				return;
			case 3:
				if (shopWindow == null) {
					shopWindow = new ItemPanel("\u6742\u8d27\u5546", hero.input
							.getPotionTable(), 3);
				}
				shopWindow.paint(graphics);
				return;
			case 4:
				if (shopWindow == null) {
					shopWindow = new ItemPanel("\u9970\u54c1\u5546", hero.input
							.getAccessoryTable(), 3);
				}
				shopWindow.paint(graphics);
				break;
			default:
				break;
			}
			return;
		case 13:
			drawQuestLog(graphics);
			return;
		case 14:
			MainMidlet.menu.background.render(graphics);
			graphics.setColor(0);
			// Stat rows are spaced lineHeight + 3 pixels apart, starting one row down from the
			// top.
			graphics.drawString("\u7ea7\u522b:" + hero.stats.getLevel(), 10,
					(GameCanvas.lineHeight + 3), 0);
			graphics.drawString("\u7ecf\u9a8c:" + hero.stats.getExp(), 10,
					2 * (GameCanvas.lineHeight + 3), 0);
			graphics.drawString("\u91d1\u5e01:" + hero.stats.getGold(), 10,
					3 * (GameCanvas.lineHeight + 3), 0);
			graphics.drawString("\u653b\u51fb:" + hero.stats.getAttack(), 10,
					4 * (GameCanvas.lineHeight + 3), 0);
			graphics.drawString("\u9632\u5fa1:" + hero.stats.getDefense(), 10,
					5 * (GameCanvas.lineHeight + 3), 0);
			graphics.drawString("\u751f\u547d:" + hero.stats.getHp() + "/"
					+ hero.stats.getMaxHp(), 10,
					6 * (GameCanvas.lineHeight + 3), 0);
			graphics.drawString("\u6cd5\u529b:" + hero.stats.getMp() + "/"
					+ hero.stats.getMaxMp(), 10,
					7 * (GameCanvas.lineHeight + 3), 0);
			MainMidlet.menu.drawSoftKeys(graphics, "", "\u8fd4\u56de");
			return;
		case 15:
			drawStatusMenu(graphics);
			return;
		case 16:
			// The equipment list is built once per visit from the hero's equipped items. Its price
			// column label and buy label are replaced because this window only displays items.
			if (equipWindow == null) {
				equipWindow = new ItemPanel("\u88c5\u5907", 3);
				equipWindow.priceLabel = "\u4e2a\u6570";
				equipWindow.buyLabel = ".";
				equipWindow.setItems(buildEquipItems());
			}
			equipWindow.paint(graphics);
			return;
		case 17:
			// Built with the same layout as the equipment window but from buildBagItems. The sell
			// handler in update rebuilds its items after each sale.
			if (bagWindow == null) {
				bagWindow = new ItemPanel("\u80cc\u5305", 3);
				bagWindow.priceLabel = "\u4e2a\u6570";
				bagWindow.buyLabel = "\u5356\u51fa";
				bagWindow.setItems(buildBagItems());
			}
			bagWindow.paint(graphics);
			return;
		case 18:
			drawLoadSlots(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Called once per frame. Key bits are tested against GameCanvas.keysPressed, and a state
	 * change made here is drawn by the next render.
	 */
	public final void update() {
		switch (state) {
		case 0:
			// A negative death timer ends the game and opens the game-over menu at its first
			// sub-state.
			if (hero.deathTimer < 0) {
				state = 6;
				subState = 0;
				break;
			}

			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 2;
			}

			// Both menu keys are tested in the same frame, and the 0x8000 check comes second, so
			// it wins if both are set. The world still finishes this frame's logic after either
			// switch.
			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				state = 15;
			}

			hero.updateLogic();
			if (townNpcs != null) {
				for (int i = 0; i < townNpcs.length; ++i) {
					ItemDrop npc = townNpcs[i];
					// The collider is rebuilt from the NPC's pixel position every frame as a 15 by
					// 15 box starting 16 pixels above it, before hero.talkTo tests it.
					npc.collider.setBounds(npc.getPixelX(), npc.getPixelY() - 16, 15, 15);
					hero.talkTo(townNpcs[i]);
				}
			}

			if (buildings != null) {
				for (int i = 0; i < buildings.length; ++i) {
					buildings[i].update();
				}
			}

			// The boss is only updated while within 32 pixels of the visible area, so it freezes
			// when far off screen.
			if (questNpc != null
					&& questNpc.playerX > cameraX - 32
					&& questNpc.playerX < cameraX + screenWidth + 32
					&& questNpc.playerY > cameraY - 32
					&& questNpc.playerY < cameraY + screenHeight + 32) {
				questNpc.update();
				// Per-enemy order each frame: push the hero back, attack or else chase, free the
				// hero from overlaps, let the hero attack, then step the enemy back if its attack
				// box touches the hero.
				hero.pushBack(questNpc);
				if (questNpc.attackEnemy(hero)) {
					questNpc.attacking = false;
				} else {
					questNpc.chaseHero(hero);
				}

				// Repeats until the hero is no longer blocked. It exits early once HP is below
				// zero.
				while (hero.isBlocked()) {
					hero.resetPosition();
					hero.animator.release();
					if (hero.stats.getHp() < 0) {
						break;
					}
				}

				hero.attackMonster(questNpc);
				if (questNpc.attackBox.intersects(hero.centerBox)) {
					questNpc.stepBack();
				}

				// Rewards are given once: HP below zero and dyingTicks back at 0. Quest credit,
				// experience and gold all come from the enemy's inventory.
				if (questNpc.inventory.getHp() < 0
						&& questNpc.dyingTicks == 0) {
					questLog.handleAction(questNpc.inventory.getJob(),
							questNpc.inventory.getGold());
					hero.stats.addExp(questNpc.inventory.getExp());
					hero.stats.addGold(questNpc.inventory.getGold());
					// Killing the boss plays an after-fight story: storyB with portrait 6 on map 3
					// in chapter 4, storyD with portrait 7 on map 6 in chapter 9.
					if (hero.mapIndex == 3 && questLog.chapter == 4) {
						state = 1;
						storyPlayer.loadPortrait("/128/6.png");
						storyPlayer.setDialog(hero.input.storyB, 1);
					}

					if (hero.mapIndex == 6 && questLog.chapter == 9) {
						state = 1;
						storyPlayer.loadPortrait("/128/7.png");
						storyPlayer.setDialog(hero.input.storyD, 1);
					}

					// Clearing the boss stops its updates and drawing. It also disables the
					// map-entry and story-end checks that need questNpc to be non-null.
					questNpc = null;
				}
			}

			if (npcs.size() != 0 || npcs != null) {
				// Each roaming NPC within the 32-pixel margin of the view gets the same per-frame
				// sequence as the boss. A killed NPC is removed from the vector instead of being
				// set to null.
				for (int i = 0; i < npcs.size(); ++i) {
					if (((Player) npcs.elementAt(i)).playerX > cameraX - 32
							&& ((Player) npcs.elementAt(i)).playerX < cameraX + screenWidth + 32
							&& ((Player) npcs.elementAt(i)).playerY > cameraY - 32
							&& ((Player) npcs.elementAt(i)).playerY < cameraY + screenHeight + 32) {
						((Player) npcs.elementAt(i)).update();
						hero.pushBack((Player) npcs.elementAt(i));
						if (((Player) npcs.elementAt(i)).attackEnemy(hero)) {
							((Player) npcs.elementAt(i)).attacking = false;
						} else {
							((Player) npcs.elementAt(i)).chaseHero(hero);
						}

						while (hero.isBlocked()) {
							hero.resetPosition();
							hero.animator.release();
							if (hero.stats.getHp() < 0) {
								break;
							}
						}

						hero.attackMonster((Player) npcs.elementAt(i));
						if (((Player) npcs.elementAt(i)).attackBox
								.intersects(hero.centerBox)) {
							((Player) npcs.elementAt(i)).stepBack();
						}

						if (((Player) npcs.elementAt(i)).inventory.getHp() < 0
								&& ((Player) npcs.elementAt(i)).dyingTicks == 0) {
							questLog.handleAction(
									((Player) npcs.elementAt(i)).inventory.getJob(),
									((Player) npcs.elementAt(i)).inventory.getGold());
							hero.stats.addExp(((Player) npcs.elementAt(i)).inventory
									.getExp());
							hero.stats.addGold(((Player) npcs.elementAt(i)).inventory
									.getGold());
							npcs.removeElementAt(i);
						}

						// respawn a replacement at a random spawn point
						if (npcs.size() < npcCount) {
							npcs.addElement(new Player(npcResource));
							// The unsigned shift clears the sign bit, so the modulo is never
							// negative and spawn falls in 0 to npcCount - 1. For example, nextInt
							// 13 shifts to 6, and 6 % 4 gives spawn point 2.
							int spawn = (random.nextInt() >>> 1) % npcCount;
							// Maps 1 to 3 take positions from spawn table A and maps 4 to 6 from
							// table B. The new NPC's job is the map index, matching what loadNpcs
							// assigns.
							if (hero.mapIndex == 1
									|| hero.mapIndex == 2
									|| hero.mapIndex == 3) {
								((Player) npcs.lastElement()).setPosition(
										hero.input.npcSpawnsA[hero.mapIndex][spawn][0],
										hero.input.npcSpawnsA[hero.mapIndex][spawn][1]);
								((Player) npcs.lastElement()).inventory
										.setJob(hero.mapIndex);
							}

							if (hero.mapIndex == 4
									|| hero.mapIndex == 5
									|| hero.mapIndex == 6) {
								((Player) npcs.lastElement()).setPosition(
										hero.input.npcSpawnsB[hero.mapIndex][spawn][0],
										hero.input.npcSpawnsB[hero.mapIndex][spawn][1]);
								((Player) npcs.lastElement()).inventory
										.setJob(hero.mapIndex);
							}
						}
					}
				}
			}

			// Row 0 of doors for the current map holds the target map at [4] and the arrival tile
			// at [5] and [6]. If the hero's level is below levelReq of the target, a toast appears
			// and the frame ends early after the usual quest check and monster hand-off.
			if (hero.centerBox.intersects(triggers[0])) {
				int target = hero.input.doors[hero.mapIndex][0][4];
				if (hero.stats.getLevel() < hero.input.levelReq[target]) {
					showToast("\u7b49\u7ea7\u4e0d\u591f!");
					questLog.checkTask();
					hero.setMonsters(npcs);
					return;
				}

				// Building images are dropped so the buildings of the next map load their own.
				clearSpriteCache();
				int targetX = hero.input.doors[hero.mapIndex][0][5];
				int targetY = hero.input.doors[hero.mapIndex][0][6];
				// The old map is released and collected before the new one is allocated, so the
				// two never need to be held at the same time.
				mapView = null;
				System.gc();
				mapView = new TileMap(screenWidth, screenHeight, 16);
				mapView.load("/map0", mapLoader.loadMap(target), 10, 10);
				hero.setPosition(targetX, targetY);
				hero.updateHitBoxes();
				triggers = hero.input.loadTriggers(target);
				// mapIndex is updated before the NPC loaders and story checks, which read it or
				// the same target value.
				hero.mapIndex = target;
				loadTownNpcs(target);
				questLog.refreshPanels();
				loadBuildings(target);
				// loadNpcs may create the boss, which the story checks just below require.
				loadNpcs(target);
				// startScrollIn sets state 11. The story checks that follow may override it with
				// state 1, and when that story ends the state-1 handler calls startScrollIn again.
				startScrollIn();
				if (hero.mapIndex == 3 && questLog.chapter == 4
						&& questNpc != null) {
					state = 1;
					storyPlayer.loadPortrait("/128/6.png");
					storyPlayer.setDialog(hero.input.storyA, 1);
				}

				if (hero.mapIndex == 6 && questLog.chapter == 9
						&& questNpc != null) {
					state = 1;
					storyPlayer.loadPortrait("/128/7.png");
					storyPlayer.setDialog(hero.input.storyC, 1);
				}
			}

			// Same transition through door 1. It has no early return, so the quest check at the
			// end still runs when the level is too low.
			if (hero.centerBox.intersects(triggers[1])) {
				int target = hero.input.doors[hero.mapIndex][1][4];
				if (hero.stats.getLevel() < hero.input.levelReq[target]) {
					showToast("\u7b49\u7ea7\u4e0d\u591f!");
				} else {
					clearSpriteCache();
					int targetX = hero.input.doors[hero.mapIndex][1][5];
					int targetY = hero.input.doors[hero.mapIndex][1][6];
					mapView = null;
					System.gc();
					mapView = new TileMap(screenWidth, screenHeight, 16);
					mapView.load("/map0", mapLoader.loadMap(target), 10, 10);
					hero.setPosition(targetX, targetY);
					hero.updateHitBoxes();
					triggers = hero.input.loadTriggers(target);
					hero.mapIndex = target;
					loadTownNpcs(target);
					questLog.refreshPanels();
					loadBuildings(target);
					loadNpcs(target);
					startScrollIn();
					if (hero.mapIndex == 3 && questLog.chapter == 4
							&& questNpc != null) {
						state = 1;
						storyPlayer.loadPortrait("/128/6.png");
						storyPlayer.setDialog(hero.input.storyA, 1);
					}

					if (hero.mapIndex == 6 && questLog.chapter == 9
							&& questNpc != null) {
						state = 1;
						storyPlayer.loadPortrait("/128/7.png");
						storyPlayer.setDialog(hero.input.storyC, 1);
					}
				}
			}

			questLog.checkTask();
			hero.setMonsters(npcs);
			return;
		case 1:
			if ((GameCanvas.keysPressed & 0x4020) != 0) {
				storyPlayer.advance();
			}

			// The quest hand-in and pick-up below only run when the finished dialog came from
			// talking to an NPC.
			if (storyPlayer.done) {
				if (hero.talkingNpc != null) {
					QuestDialog quest = MainMidlet.stage.questLog;
					int npcIndex = hero.talkingNpc.npcId;
					// Handing in: when the NPC is linked to the current chapter and its stage is
					// 2, progress resets, the chapter advances and the new chapter's stage starts
					// at 0. From chapter 10 on, the game returns to the main menu instead.
					if (quest.chapter < 10) {
						if (quest.linkedSlots[quest.chapter] == npcIndex
								&& quest.stages[quest.chapter] == 2) {
							quest.progress = 0;
							quest.chapter++;
							showToast("\u4efb\u52a1\u5b8c\u6210");
							quest.stages[quest.chapter] = 0;
							quest.refreshPanels();
							quest.loadChat();
						}
					} else {
						MainMidlet.menu.screenState = 1;
						MainMidlet.menu.selectedIndex = 0;
						MainMidlet.menu.startChoice = 0;
						MainMidlet.menu.storyPageIndex = 0;
						MainMidlet.menu.subState = 0;
						state = 5;
					}

					// Accepting runs after handing in and uses the possibly advanced chapter. If
					// one NPC is linked to chapters 3 and 4, a single conversation finishes
					// chapter 3 and accepts chapter 4.
					quest = MainMidlet.stage.questLog;
					npcIndex = hero.talkingNpc.npcId;
					if (quest.linkedSlots[quest.chapter] == npcIndex
							&& quest.stages[quest.chapter] == 0) {
						quest.stages[quest.chapter] = 1;
						showToast("\u83b7\u5f97\u4efb\u52a1");
						quest.loadChat();
						quest.refreshPanels();
					}
					hero.talkingNpc = null;
				}

				// Reduces the hero's state to the range 0 to 3 once the dialog is over.
				hero.setState(hero.state % 4);
				// On the town map, ending a dialog while one of the hero's four side boxes
				// contains shopkeeper 2, 3 or 4 opens that shop. NPCs are checked in index order
				// and north, south, west, then east, and the first match wins.
				if (townNpcs != null && hero.mapIndex == 0) {
					// shopkeepers 2, 3 and 4 open a shop when touched
					boolean shopFound;
					// break search jumps past the shopFound = false line, so reaching the end of
					// the block means no shopkeeper matched.
					search: {
						if (townNpcs != null) {
							for (int i = 0; i < townNpcs.length; ++i) {
								if (hero.northBox.contains(townNpcs[i].collider)
										&& (i == 2 || i == 3 || i == 4)) {
									shopType = i;
									shopFound = true;
									break search;
								}

								if (hero.southBox.contains(townNpcs[i].collider)
										&& (i == 2 || i == 3 || i == 4)) {
									shopType = i;
									shopFound = true;
									break search;
								}

								if (hero.westBox.contains(townNpcs[i].collider)
										&& (i == 2 || i == 3 || i == 4)) {
									shopType = i;
									shopFound = true;
									break search;
								}

								if (hero.eastBox.contains(townNpcs[i].collider)
										&& (i == 2 || i == 3 || i == 4)) {
									shopType = i;
									shopFound = true;
									break search;
								}
							}
						}

						shopFound = false;
					}

					if (!shopFound) {
						state = 0;
						break;
					}

					state = 12;
				} else {
					// After the boss's arrival story, the map's scroll-in restarts instead of
					// going straight to the world.
					if (questLog.chapter == 4 && hero.mapIndex == 3
							&& questNpc != null) {
						startScrollIn();
						break;
					}

					if (questLog.chapter == 9 && hero.mapIndex == 6
							&& questNpc != null) {
						startScrollIn();
						break;
					}

					state = 0;
					// Closing a story on map 6 in chapter 9 with stage 2 reached returns to the
					// main menu.
					if (questLog.chapter == 9 && hero.mapIndex == 6
							&& questLog.stages[9] == 2) {
						MainMidlet.menu.screenState = 1;
						MainMidlet.menu.selectedIndex = 0;
						MainMidlet.menu.startChoice = 0;
						MainMidlet.menu.storyPageIndex = 0;
						MainMidlet.menu.subState = 0;
						state = 5;
					}
				}
			}

			return;
		case 2:
			// Selection wraps around. With four items, moving forward from index 3 goes to 0, and
			// moving back from 0 goes to 3.
			if ((GameCanvas.keysPressed & 0x900) != 0) {
				pauseMenuIndex++;
				if (pauseMenuIndex == pauseMenuItems.length) {
					pauseMenuIndex = 0;
				}
			}

			if ((GameCanvas.keysPressed & 0x404) != 0) {
				pauseMenuIndex--;
				if (pauseMenuIndex == -1) {
					pauseMenuIndex = pauseMenuItems.length - 1;
				}
			}

			// Before the save or load list opens, each slot's empty flag and level text are
			// re-read from the record stores.
			if ((GameCanvas.keysPressed & 0xc020) != 0) {
				if (pauseMenuIndex == 0) {
					for (int i = 0; i < 3; ++i) {
						slotEmpty[i] = hasRecord(i);
						if (!slotEmpty[i]) {
							slotLevels[i] = loadRecord(i)[2];
						}
					}
					state = 10;
				}

				if (pauseMenuIndex == 1) {
					for (int i = 0; i < 3; ++i) {
						slotEmpty[i] = hasRecord(i);
						if (!slotEmpty[i]) {
							slotLevels[i] = loadRecord(i)[2];
						}
					}
					state = 18;
				}

				if (pauseMenuIndex == 2) {
					state = 9;
					MainMidlet.menu.helpScroll = 1;
				}

				if (pauseMenuIndex == 3) {
					state = 8;
				}
			}

			// Checked after the confirm key, so if both are pressed the world state wins.
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 0;
			}

			return;
		case 3:
			return;
		case 5:
			MainMidlet.menu.update();
			return;
		case 6:
			switch (subState) {
			case 0:
				if ((GameCanvas.keysPressed & 0x900) != 0) {
					gameOverMenuIndex++;
					if (gameOverMenuIndex == gameOverMenuItems.length) {
						gameOverMenuIndex = 0;
					}
				}

				if ((GameCanvas.keysPressed & 0x404) != 0) {
					gameOverMenuIndex--;
					if (gameOverMenuIndex == -1) {
						gameOverMenuIndex = gameOverMenuItems.length - 1;
					}
				}

				if ((GameCanvas.keysPressed & 0xc020) != 0) {
					if (gameOverMenuIndex == 0) {
						subState = 1;
					}

					if (gameOverMenuIndex == 1) {
						subState = 2;
						return;
					}
				}

				break;
			case 1:
				// Slot status is re-read from the record stores on every frame this list is shown.
				updateSlots();
				// Only a non-empty slot can be loaded. startGame rebuilds everything and its
				// scroll-in replaces the state 0 set here before restoreState applies the record.
				if ((GameCanvas.keysPressed & 0x8000) != 0
						&& !slotEmpty[loadSelected]) {
					state = 0;
					startGame();
					restoreState(loadRecord(loadSelected));
				}

				if ((GameCanvas.keysPressed & 0x10000) != 0) {
					subState = 0;
				}

				if ((GameCanvas.keysPressed & 0x404) != 0) {
					loadSelected--;
					if (loadSelected < 0) {
						loadSelected = 2;
					}
				}

				if ((GameCanvas.keysPressed & 0x900) != 0) {
					loadSelected++;
					if (loadSelected > 2) {
						loadSelected = 0;
					}
				}

				return;
			case 2:
				// Backs out to the game-over menu. Confirming resets the main menu's fields and
				// switches to it.
				if ((GameCanvas.keysPressed & 0x10000) != 0) {
					pauseMenuIndex = 0;
					subState = 0;
				}

				if ((GameCanvas.keysPressed & 0x8000) != 0) {
					MainMidlet.menu.screenState = 1;
					MainMidlet.menu.selectedIndex = 0;
					MainMidlet.menu.startChoice = 0;
					MainMidlet.menu.storyPageIndex = 0;
					MainMidlet.menu.subState = 0;
					state = 5;
				}

				break;
			default:
				break;
			}

			return;
		case 8:
			// Going back reopens the pause menu on its first item.
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				pauseMenuIndex = 0;
				state = 2;
			}

			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				MainMidlet.menu.screenState = 1;
				MainMidlet.menu.selectedIndex = 0;
				MainMidlet.menu.startChoice = 0;
				MainMidlet.menu.storyPageIndex = 0;
				MainMidlet.menu.subState = 0;
				state = 5;
			}

			return;
		case 9:
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 2;
			}

			// The help scroll stays between 1 and helpLines.length - 7. With 20 help lines,
			// scrolling down from 12 gives 13, and 13 + 7 = 20 holds it at 13.
			if ((GameCanvas.keysPressed & 0x404) != 0) {
				MainMidlet.menu.helpScroll--;
				if (MainMidlet.menu.helpScroll < 1) {
					MainMidlet.menu.helpScroll = 1;
				}
			}

			if ((GameCanvas.keysPressed & 0x900) != 0) {
				MainMidlet.menu.helpScroll++;
				if (MainMidlet.menu.helpScroll + 7 >= MainMidlet.menu.helpLines.length) {
					MainMidlet.menu.helpScroll = MainMidlet.menu.helpLines.length - 7;
				}
			}

			return;
		case 10:
			// Record layout: 0 HP, 1 MP, 2 level, 3 experience, 4 gold, 5 chapter, 6 stage of that
			// chapter, 7 item counts, 8 onward the name column of each equipped item or "0", 14
			// quest progress, 15 map index. Equipment can use indexes 8 to 13 only, because 14 and
			// 15 are written afterwards.
			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				Level storage = MainMidlet.records;
				String[] record = new String[16];
				record[0] = String.valueOf(hero.stats.getHp());
				record[1] = String.valueOf(hero.stats.getMp());
				record[2] = String.valueOf(hero.stats.getLevel());
				record[3] = String.valueOf(hero.stats.getExp());
				record[4] = String.valueOf(hero.stats.getGold());
				record[5] = String.valueOf(questLog.chapter);
				record[6] = String.valueOf(questLog.stages[questLog.chapter]);

				// item counts joined with '|'
				for (int i = 0; i < 33; ++i) {
					if (record[7] == null) {
						record[7] = String.valueOf(hero.potions.counts[i]) + "|";
					} else if (i != 32) {
						record[7] = record[7] + String.valueOf(hero.potions.counts[i]) + "|";
					} else {
						record[7] = record[7] + String.valueOf(hero.potions.counts[i]);
					}
				}

				for (int i = 0; i < hero.potions.items.length; ++i) {
					if (hero.potions.items[i][2] != null) {
						record[i + 8] = hero.potions.items[i][2];
					} else {
						record[i + 8] = "0";
					}
				}

				record[14] = String.valueOf(questLog.progress);
				record[15] = String.valueOf(hero.mapIndex);
				// The record is written under the selected slot's store name, and the game returns
				// to the pause menu. slotLevels is not changed here but is read again the next
				// time a slot list is opened.
				storage.writeAllRecords(record, MainMidlet.levelNames[saveSelected]);
				state = 2;
			}

			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 2;
			}

			if ((GameCanvas.keysPressed & 0x404) != 0) {
				saveSelected--;
				if (saveSelected < 0) {
					saveSelected = 2;
				}
			}

			if ((GameCanvas.keysPressed & 0x900) != 0) {
				saveSelected++;
				if (saveSelected > 2) {
					saveSelected = 0;
				}
			}

			return;
		case 11:
			// One tile per frame horizontally, then one per frame vertically, then the leftover
			// pixels below one tile in a single scroll on each axis. For example, cameraX 85 with
			// 16-pixel tiles gives 5 tile steps (80 px) and then one 5-pixel step.
			if (tileStepsX != 0) {
				mapView.scroll(mapView.tileSize, 0);
				tileStepsX--;
				break;
			}

			if (tileStepsY != 0) {
				mapView.scroll(0, mapView.tileSize);
				tileStepsY--;
				break;
			}

			if (cameraX - mapView.scrollX != 0) {
				mapView.scroll(cameraX - mapView.scrollX, 0);
				break;
			}

			if (cameraY - mapView.scrollY != 0) {
				mapView.scroll(0, cameraY - mapView.scrollY);
				break;
			}

			state = 0;
			return;
		case 12:
			// While an item's detail is open, up and down scroll the detail text by 10. Otherwise
			// they move the selection.
			if ((GameCanvas.keysPressed & 0x404) != 0) {
				if (shopWindow.isShowDetail()) {
					shopWindow.scrollDetail(10);
				} else {
					shopWindow.moveSelection(-1);
				}
			}

			if ((GameCanvas.keysPressed & 0x900) != 0) {
				if (shopWindow.isShowDetail()) {
					shopWindow.scrollDetail(-10);
				} else {
					shopWindow.moveSelection(1);
				}
			}

			// Going back first closes the detail and resets its scroll. A second press discards
			// the window and returns to the world.
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				if (shopWindow.isShowDetail()) {
					shopWindow.setShowDetail(false);
					shopWindow.detailScroll = 0;
				} else {
					shopWindow = null;
					state = 0;
				}
			}

			// The first confirm opens the detail and a second confirm buys the item.
			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				if (shopWindow.isShowDetail()) {
					shopWindow.buyItem(hero);
					break;
				}
				shopWindow.setShowDetail(true);
			}

			return;
		case 13:
			// Going back returns to the status menu, not to the world.
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 15;
			}

			// At the first line the index stays put and the scroll bar flashes. The break means
			// the down key is not handled in the same frame.
			if ((GameCanvas.keysPressed & 0x404) != 0) {
				if (questLineIndex > 0) {
					questLineIndex--;
					blinking = false;
				} else {
					blinking = true;
				}

				questScrollY += GameCanvas.lineHeight;
				if (questScrollY > 0) {
					questScrollY = 0;
				}
				break;
			}

			if ((GameCanvas.keysPressed & 0x900) != 0) {
				if (questLineIndex < questLines.length - 1) {
					questLineIndex++;
					blinking = false;
				} else {
					blinking = true;
				}

				// The offset is floored at seven lines. With lineHeight 14, the lowest value is
				// -98.
				questScrollY -= GameCanvas.lineHeight;
				if (questScrollY < -GameCanvas.lineHeight * 7) {
					questScrollY = -(GameCanvas.lineHeight * 7);
				}
			}

			return;
		case 14:
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 15;
			}

			return;
		case 15:
			if ((GameCanvas.keysPressed & 0x900) != 0) {
				statusMenuIndex++;
				if (statusMenuIndex == statusMenuItems.length) {
					statusMenuIndex = 0;
				}
			}

			if ((GameCanvas.keysPressed & 0x404) != 0) {
				statusMenuIndex--;
				if (statusMenuIndex == -1) {
					statusMenuIndex = statusMenuItems.length - 1;
				}
			}

			if ((GameCanvas.keysPressed & 0xc020) != 0) {
				if (statusMenuIndex == 0) {
					state = 14;
				}

				// Name, goal and description are each a label plus text, every piece wrapped to
				// the screen width minus 10. They are concatenated in that order into questLines,
				// and the scroll offset is reset.
				if (statusMenuIndex == 1) {
					String nameLabel = "[\u4efb\u52a1\u540d\u79f0]";
					String nameText = hero.input.questTexts[questLog.chapter][0];
					String goalLabel = "[\u4efb\u52a1\u76ee\u6807]";
					String goalText = hero.input.questTexts[questLog.chapter][1];
					String descLabel = "[\u4efb\u52a1\u63cf\u8ff0]";
					String descText = hero.input.questTexts[questLog.chapter][2];
					String[] nameLabelLines = TextUtil.wrapText(nameLabel, GameCanvas.font,
							MainMidlet.screenType - 10);
					String[] nameTextLines = TextUtil.wrapText(nameText, GameCanvas.font,
							MainMidlet.screenType - 10);
					String[] goalLabelLines = TextUtil.wrapText(goalLabel, GameCanvas.font,
							MainMidlet.screenType - 10);
					String[] goalTextLines = TextUtil.wrapText(goalText, GameCanvas.font,
							MainMidlet.screenType - 10);
					String[] descLabelLines = TextUtil.wrapText(descLabel, GameCanvas.font,
							MainMidlet.screenType - 10);
					String[] descTextLines = TextUtil.wrapText(descText, GameCanvas.font,
							MainMidlet.screenType - 10);
					String[] nameLines = TextUtil.concat(nameLabelLines, nameTextLines);
					String[] goalLines = TextUtil.concat(goalLabelLines, goalTextLines);
					String[] descLines = TextUtil.concat(descLabelLines, descTextLines);
					String[] headLines = TextUtil.concat(nameLines, goalLines);
					questLines = TextUtil.concat(headLines, descLines);
					questScrollY = 0;
					state = 13;
				}

				if (statusMenuIndex == 2) {
					state = 16;
				}

				if (statusMenuIndex == 3) {
					state = 17;
				}
			}

			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 0;
			}

			return;
		case 16:
			// Selection only moves while the item detail is hidden. This window has no confirm
			// action beyond opening the detail.
			if ((GameCanvas.keysPressed & 0x404) != 0
					&& !equipWindow.isShowDetail()) {
				if (equipWindow.isShowDetail()) {
					equipWindow.scrollDetail(10);
				} else {
					equipWindow.moveSelection(-1);
				}
			}

			if ((GameCanvas.keysPressed & 0x900) != 0
					&& !equipWindow.isShowDetail()) {
				if (equipWindow.isShowDetail()) {
					equipWindow.scrollDetail(-10);
				} else {
					equipWindow.moveSelection(1);
				}
			}

			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				if (equipWindow.isShowDetail()) {
					equipWindow.setShowDetail(false);
					equipWindow.detailScroll = 0;
				} else {
					equipWindow = null;
					state = 15;
				}
			}

			if ((GameCanvas.keysPressed & 0x8000) != 0
					&& !equipWindow.isShowDetail()) {
				equipWindow.setShowDetail(true);
			}

			return;
		case 17:
			// Bag navigation works like the shop. Confirming inside the detail sells the item,
			// rebuilds the list from the new counts and closes the detail.
			if ((GameCanvas.keysPressed & 0x404) != 0) {
				if (bagWindow.isShowDetail()) {
					bagWindow.scrollDetail(10);
				} else {
					bagWindow.moveSelection(-1);
				}
			}

			if ((GameCanvas.keysPressed & 0x900) != 0) {
				if (bagWindow.isShowDetail()) {
					bagWindow.scrollDetail(-10);
				} else {
					bagWindow.moveSelection(1);
				}
			}

			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				if (bagWindow.isShowDetail()) {
					bagWindow.setShowDetail(false);
					bagWindow.detailScroll = 0;
				} else {
					bagWindow = null;
					state = 15;
				}
			}

			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				if (bagWindow.isShowDetail()) {
					bagWindow.sellItem(hero);
					bagWindow.setItems(buildBagItems());
					bagWindow.setShowDetail(false);
					bagWindow.detailScroll = 0;
					break;
				}
				bagWindow.setShowDetail(true);
			}

			return;
		case 18:
			// Same load path as game-over sub-state 1, except that going back returns to the pause
			// menu.
			if ((GameCanvas.keysPressed & 0x8000) != 0
					&& !slotEmpty[loadSelected]) {
				state = 0;
				startGame();
				restoreState(loadRecord(loadSelected));
			}

			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				state = 2;
			}

			if ((GameCanvas.keysPressed & 0x404) != 0) {
				loadSelected--;
				if (loadSelected < 0) {
					loadSelected = 2;
				}
			}

			if ((GameCanvas.keysPressed & 0x900) != 0) {
				loadSelected++;
				if (loadSelected > 2) {
					loadSelected = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	/** Resets the map view and starts the scroll-in animation towards the camera. */
	private void startScrollIn() {
		mapView.scrollX = 0;
		mapView.scrollY = 0;
		mapView.refresh();
		// Integer division counts whole tiles only. The leftover pixels are scrolled in state 11
		// after the tile steps finish.
		tileStepsX = cameraX / mapView.tileSize;
		tileStepsY = cameraY / mapView.tileSize;
		// For example, camera (80, 48) with 16-pixel tiles gives 5 and 3 steps, so totalSteps is
		// 8. A camera at (0, 0) gives 0 steps, and totalSteps is held at 1.
		totalSteps = Math.max(1, tileStepsX + tileStepsY);
		state = 11;
	}

	/**
	 * Only map 0 has town NPCs. Each one is built from its spawn row, with its array index passed
	 * both to the constructor and as npcId.
	 */
	private void loadTownNpcs(int map) {
		if (map == 0) {
			townNpcs = new ItemDrop[hero.input.townNpcSpawns.length];

			for (int i = 0; i < townNpcs.length; ++i) {
				townNpcs[i] = new ItemDrop(hero.input.townNpcSpawns[i][0],
						hero.input.townNpcSpawns[i][1], i);
				townNpcs[i].npcId = i;
			}

			return;
		}

		townNpcs = null;
	}

	/**
	 * Each row of buildingData for the map is [type, x, y]. A map with no rows gets an empty array
	 * rather than null, and drawWorld's first building loop depends on that.
	 */
	private void loadBuildings(int map) {
		buildings = null;
		int count = hero.input.buildingData[map].length;
		buildings = new Building[count];

		for (int i = 0; i < count; ++i) {
			int type = hero.input.buildingData[map][i][0];
			int x = hero.input.buildingData[map][i][1];
			int y = hero.input.buildingData[map][i][2];
			buildings[i] = new Building(x, y, type);
		}
	}

	/**
	 * Clears the boss and roaming NPCs, then fills the list for maps 1 to 3 from sprite npc0 and
	 * table A, or for maps 4 to 6 from sprite npc1 and table B. Other maps get no roaming NPCs.
	 */
	private void loadNpcs(int map) {
		npcResource = null;
		questNpc = null;
		npcs.removeAllElements();

		try {
			if (map == 1 || map == 2 || map == 3) {
				npcResource = SpriteLoader.loadSprite("/npc/npc0.anu",
						true, ImageCache.getInstance());
				npcCount = hero.input.npcSpawnsA[map].length;

				for (int i = 0; i < npcCount; ++i) {
					npcs.addElement(new Player(npcResource));
					byte x = hero.input.npcSpawnsA[map][i][0];
					byte y = hero.input.npcSpawnsA[map][i][1];
					((Player) npcs.lastElement()).setPosition(x, y);
					((Player) npcs.lastElement()).inventory.setJob(map);
				}

				// The boss appears only when the chapter matches its map, and gets job 7 on map 3
				// or job 8 on map 6.
				if (map == 3 && questLog.chapter == 4) {
					questNpc = new Player(npcResource);
					questNpc.makeBoss();
					byte x = hero.input.bossSpawns[0][0];
					byte y = hero.input.bossSpawns[0][1];
					questNpc.setPosition(x, y);
					questNpc.inventory.setJob(7);
				}
			}

			if (map == 4 || map == 5 || map == 6) {
				npcResource = SpriteLoader.loadSprite("/npc/npc1.anu",
						true, ImageCache.getInstance());
				npcCount = hero.input.npcSpawnsB[map].length;

				for (int i = 0; i < npcCount; ++i) {
					npcs.addElement(new Player(npcResource));
					byte x = hero.input.npcSpawnsB[map][i][0];
					byte y = hero.input.npcSpawnsB[map][i][1];
					((Player) npcs.lastElement()).setPosition(x, y);
					((Player) npcs.lastElement()).inventory.setJob(map);
				}

				if (map == 6 && questLog.chapter == 9) {
					questNpc = new Player(npcResource);
					questNpc.makeBoss();
					byte x = hero.input.bossSpawns[1][0];
					byte y = hero.input.bossSpawns[1][1];
					questNpc.setPosition(x, y);
					questNpc.inventory.setJob(8);
				}
			}

			// Any exception is only printed, leaving the list filled up to the point of failure.
			ImageCache.clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new message replaces any toast on screen and restarts the 25-frame timer.
	 */
	public static void showToast(String message) {
		toastMessage = message;
		toastTimer = 25;
	}

	private void drawPauseMenu(Graphics graphics) {
		MainMidlet.menu.background.render(graphics);
		graphics.setColor(0);

		for (int i = 0; i < pauseMenuItems.length; ++i) {
			// Items are spaced 20 pixels apart from y 35 with anchor 33 (HCENTER | BOTTOM). The
			// selected item is then drawn again in 0xFFFF00 over its plain copy.
			graphics.drawString(pauseMenuItems[i],
					screenWidth >> 1, 35 + i * 20, 33);
		}

		graphics.setColor(16776960);
		graphics.drawString(pauseMenuItems[pauseMenuIndex],
				screenWidth >> 1, 35 + pauseMenuIndex * 20, 33);
		MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}

	/**
	 * Draws one of the three game-over sub-states: the menu with its title at the top, the
	 * save-slot list in the same layout as drawLoadSlots, or the return confirmation.
	 */
	private void drawEndMenu(Graphics graphics) {
		switch (subState) {
		case 0:
			MainMidlet.menu.background.render(graphics);
			graphics.setColor(0);
			graphics.drawString("\u6e38\u620f\u7ed3\u675f", screenWidth >> 1, 5, 17);

			for (int i = 0; i < gameOverMenuItems.length; ++i) {
				graphics.drawString(gameOverMenuItems[i],
						screenWidth >> 1, screenHeight / 2 + i * 20, 33);
			}

			graphics.setColor(16776960);
			graphics.drawString(gameOverMenuItems[gameOverMenuIndex],
					screenWidth >> 1, screenHeight / 2 + gameOverMenuIndex * 20,
					33);
			MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "");
			return;
		case 1: {
			graphics.setColor(16711680);
			graphics.drawString("\u8bfb\u53d6\u6863\u6848", MainMidlet.screenType >> 1, 0, 17);
			int top = 22;
			// The slot labels start lower on screens wider than 128 pixels.
			if (MainMidlet.screenType > 128) {
				top = 30;
			}

			for (int i = 0; i < 3; ++i) {
				if (slotEmpty[i]) {
					graphics.drawString("\u65e0\u5b58\u50a8", MainMidlet.screenType >> 1,
							top + (MainMidlet.screenHeight / 4 - 5) * i, 17);
				} else {
					graphics.drawString("\u4eba\u7269\u7b49\u7ea7:" + slotLevels[i],
							MainMidlet.screenType >> 1,
							top + (MainMidlet.screenHeight / 4 - 5) * i, 17);
				}

				// Slot boxes are screenHeight / 4 - 10 high and step by screenHeight / 4 - 5. With
				// screenHeight 208 the step is 47, the height 42, and the boxes start at y 20, 67
				// and 114.
				graphics.drawRect(5, 20 + (MainMidlet.screenHeight / 4 - 5) * i,
						MainMidlet.screenType - 10,
						MainMidlet.screenHeight / 4 - 10);
			}

			graphics.setColor(16776960);
			graphics.drawRect(5, 20 + (MainMidlet.screenHeight / 4 - 5) * loadSelected,
					MainMidlet.screenType - 10,
					MainMidlet.screenHeight / 4 - 10);
			MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
			return;
		}
		case 2:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("\u662f\u5426\u8981\u8fd4\u56de\u4e3b\u83dc\u5355", screenWidth >> 1,
					screenHeight >> 1, 33);
			MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
			break;
		default:
			break;
		}
	}

	/**
	 * Depth is faked by drawing order: objects above the hero's y are drawn before the hero and
	 * those at or below it after. Roaming NPCs compare playerY directly, while the boss, buildings
	 * and town NPCs compare y minus 16.
	 */
	private void drawWorld(Graphics graphics) {
		mapView.draw(graphics, 0, 0);
		// objects above the hero are drawn first, those below it after the hero
		if (npcs.size() != 0 && npcs != null) {
			for (int i = 0; i < npcs.size(); ++i) {
				if (((Player) npcs.elementAt(i)).playerY < hero.getY()) {
					((Player) npcs.elementAt(i)).render(graphics);
				}
			}
		}

		if (questNpc != null && questNpc.playerY - 16 < hero.getY()) {
			questNpc.render(graphics);
		}

		for (int i = 0; i < buildings.length; ++i) {
			if (buildings[i].getY() - 16 < hero.getY()) {
				buildings[i].render(graphics);
			}
		}

		if (townNpcs != null) {
			for (int i = 0; i < townNpcs.length; ++i) {
				if (townNpcs[i].getPixelY() - 16 < hero.getY()) {
					townNpcs[i].draw(graphics);
				}
			}
		}

		hero.render(graphics);
		if (townNpcs != null) {
			for (int i = 0; i < townNpcs.length; ++i) {
				if (townNpcs[i].getPixelY() - 16 >= hero.getY()) {
					townNpcs[i].draw(graphics);
				}
			}
		}

		if (buildings != null) {
			for (int i = 0; i < buildings.length; ++i) {
				if (buildings[i].getY() - 16 >= hero.getY()) {
					buildings[i].render(graphics);
				}
			}
		}

		if (npcs.size() != 0 && npcs != null) {
			for (int i = 0; i < npcs.size(); ++i) {
				if (((Player) npcs.elementAt(i)).playerY >= hero.getY()) {
					((Player) npcs.elementAt(i)).render(graphics);
				}
			}
		}

		if (questNpc != null && questNpc.playerY - 16 >= hero.getY()) {
			questNpc.render(graphics);
		}

		// Anchor 36 is LEFT | BOTTOM, so the HUD bar's bottom edge sits on the bottom of the full
		// screen, below the world view.
		graphics.drawImage(hudPanel.barImage, 0, MainMidlet.screenHeight, 36);
		int hp = MainMidlet.stage.hero.stats.getHp();
		int maxHp = MainMidlet.stage.hero.stats.getMaxHp();
		int mp = MainMidlet.stage.hero.stats.getMp();
		int maxMp = MainMidlet.stage.hero.stats.getMaxMp();
		// Both ratios are in whole percent, so a max of zero would throw.
		int hpPercent = hp * 100 / maxHp;
		int mpPercent = mp * 100 / maxMp;
		if (MainMidlet.screenType == 128) {
			// The HP bar is 40 pixels wide and the clip keeps only its right part. For 30 of 120
			// HP, 25% gives width 10 and clip x 10 + 30 = 40. The MP clip starts at the bar's left
			// edge instead. Bar positions exist only for widths 128, 176 and 240.
			graphics.setClip(10 + (40 - hpPercent * 40 / 100), 95,
					hpPercent * 40 / 100, 7);
			graphics.drawImage(hudPanel.hpBar, 10, 95, 0);
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
			graphics.setClip(80, 95, mpPercent * 40 / 100, 7);
			graphics.drawImage(hudPanel.mpBar, 80, 95, 0);
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
		}

		if (MainMidlet.screenType == 176) {
			graphics.setClip(33 + (40 - hpPercent * 40 / 100), 175,
					hpPercent * 40 / 100, 7);
			graphics.drawImage(hudPanel.hpBar, 33, 175, 0);
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
			graphics.setClip(103, 175, mpPercent * 40 / 100, 7);
			graphics.drawImage(hudPanel.mpBar, 103, 175, 0);
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
		}

		if (MainMidlet.screenType == 240) {
			graphics.setClip(65 + (40 - hpPercent * 40 / 100), 287,
					hpPercent * 40 / 100, 7);
			graphics.drawImage(hudPanel.hpBar, 65, 287, 0);
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
			graphics.setClip(135, 287, mpPercent * 40 / 100, 7);
			graphics.drawImage(hudPanel.mpBar, 135, 287, 0);
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
		}

		if (toastMessage != null && toastTimer > 0) {
			graphics.setColor(0);
			// The clip height is the remaining timer. With lineHeight 14 the band is 19 pixels
			// high and fully visible until the timer drops below 19, and at 10 only its top 10
			// pixels show.
			graphics.setClip(0, screenHeight / 2, screenWidth, toastTimer);
			graphics.fillRect(0, screenHeight / 2, screenWidth,
					GameCanvas.lineHeight + 5);
			graphics.setColor(16777215);
			graphics.drawString(toastMessage, screenWidth >> 1,
					screenHeight / 2, 17);
			--toastTimer;
			graphics.setClip(0, 0, MainMidlet.screenType,
					MainMidlet.screenHeight);
		}
	}

	/**
	 * Lines are spaced lineHeight + 4 apart and offset by questScrollY. They are clipped to leave
	 * room for the progress line and soft keys, and when no quest has been taken a single notice
	 * is shown instead.
	 */
	private void drawQuestLog(Graphics graphics) {
		MainMidlet.menu.background.render(graphics);
		graphics.setColor(0);
		int lineHeight = GameCanvas.lineHeight;
		graphics.setClip(5, 5, MainMidlet.screenType,
				MainMidlet.screenHeight - 15 - 2 * GameCanvas.lineHeight);
		if (questLog.stages[questLog.chapter] != 0) {
			if (questLines != null) {
				for (int i = 0; i < questLines.length; ++i) {
					graphics.drawString(questLines[i], 5, 5 + (lineHeight + 4)
							* i + questScrollY, 0);
				}
			}
		} else {
			graphics.setColor(16711680);
			graphics.drawString("\u6ca1\u6709\u63a5\u5230\u4efb\u52a1", 5, 5 + questScrollY, 0);
		}

		graphics.setClip(0, 0, MainMidlet.screenType,
				MainMidlet.screenHeight);
		graphics.setColor(16711680);
		graphics.drawString("\u5b8c\u6210\u5ea6", 5, MainMidlet.screenHeight - 5
				- GameCanvas.lineHeight, 36);
		// Progress against the chapter's target is drawn at x 155 with anchor 40 (RIGHT | BOTTOM).
		graphics.drawString(String.valueOf(questLog.progress) + "/"
				+ questLog.targets[questLog.chapter], 155,
				MainMidlet.screenHeight - 5 - GameCanvas.lineHeight, 40);
		MainMidlet.menu.drawSoftKeys(graphics, "", "\u8fd4\u56de");

		// scroll bar
		int thumbStep = 170 / questLines.length;
		graphics.setColor(0);
		graphics.drawLine(168, 5, 168, 175);
		if (blinking) {
			if (blinkFrames % 2 == 0) {
				graphics.setColor(16711680);
			} else {
				graphics.setColor(0);
			}

			if (--blinkFrames == 0) {
				blinking = false;
				blinkFrames = 4;
			}
		}

		if (questLineIndex < questLines.length - 1) {
			graphics.fillRect(166, 5 + questLineIndex * thumbStep, 4, 16);
			return;
		}

		graphics.fillRect(166, 160, 4, 16);
	}

	/**
	 * Same slot layout as the load list, but the highlight follows saveSelected.
	 */
	private void drawSaveSlots(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.drawString("\u6e38\u620f\u5b58\u6863", MainMidlet.screenType >> 1, 0, 17);
		int top = 22;
		if (MainMidlet.screenType > 128) {
			top = 30;
		}

		for (int i = 0; i < 3; ++i) {
			if (slotEmpty[i]) {
				graphics.drawString("\u65e0\u5b58\u50a8", MainMidlet.screenType >> 1,
						top + (MainMidlet.screenHeight / 4 - 5) * i, 17);
			} else {
				graphics.drawString("\u4eba\u7269\u7b49\u7ea7:" + slotLevels[i],
						MainMidlet.screenType >> 1, top
								+ (MainMidlet.screenHeight / 4 - 5) * i, 17);
			}

			graphics.drawRect(5, 20 + (MainMidlet.screenHeight / 4 - 5) * i,
					MainMidlet.screenType - 10, MainMidlet.screenHeight / 4
							- 10);
		}

		graphics.setColor(16776960);
		graphics.drawRect(5, 20 + (MainMidlet.screenHeight / 4 - 5) * saveSelected,
				MainMidlet.screenType - 10, MainMidlet.screenHeight / 4 - 10);
		MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}

	private void drawStatusMenu(Graphics graphics) {
		MainMidlet.menu.background.render(graphics);
		graphics.setColor(0);

		for (int i = 0; i < statusMenuItems.length; ++i) {
			graphics.drawString(statusMenuItems[i],
					screenWidth >> 1, 35 + i * 20, 33);
		}

		graphics.setColor(16776960);
		graphics.drawString(statusMenuItems[statusMenuIndex],
				screenWidth >> 1, 35 + statusMenuIndex * 20, 33);
		MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}

	private void drawLoadSlots(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.drawString("\u8bfb\u53d6\u6863\u6848", MainMidlet.screenType >> 1, 0, 17);
		int top = 22;
		if (MainMidlet.screenType > 128) {
			top = 30;
		}

		for (int i = 0; i < 3; ++i) {
			if (slotEmpty[i]) {
				graphics.drawString("\u65e0\u5b58\u50a8", MainMidlet.screenType >> 1,
						top + (MainMidlet.screenHeight / 4 - 5) * i, 17);
			} else {
				graphics.drawString("\u4eba\u7269\u7b49\u7ea7:" + slotLevels[i],
						MainMidlet.screenType >> 1, top
								+ (MainMidlet.screenHeight / 4 - 5) * i, 17);
			}

			graphics.drawRect(5, 20 + (MainMidlet.screenHeight / 4 - 5) * i,
					MainMidlet.screenType - 10, MainMidlet.screenHeight / 4
							- 10);
		}

		graphics.setColor(16776960);
		graphics.drawRect(5, 20 + (MainMidlet.screenHeight / 4 - 5) * loadSelected,
				MainMidlet.screenType - 10, MainMidlet.screenHeight / 4 - 10);
		MainMidlet.menu.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}

	/**
	 * Returns every string stored under the slot's store name, in the save layout where index 2 is
	 * the level.
	 */
	public static String[] loadRecord(int slot) {
		return MainMidlet.records.readAllRecords(MainMidlet.levelNames[slot]);
	}

	/** Returns true when the record store of the slot cannot be opened, i.e. the slot is empty. */
	private static boolean hasRecord(int slot) {
		boolean empty = false;
		try {
			// The store is opened without creating it and closed at once. The two specific
			// exceptions are subclasses of RecordStoreException, so any failure to open marks the
			// slot empty.
			RecordStore.openRecordStore(MainMidlet.levelNames[slot], false).closeRecordStore();
		} catch (RecordStoreFullException e) {
			empty = true;
		} catch (RecordStoreNotFoundException e) {
			empty = true;
		} catch (RecordStoreException e) {
			empty = true;
		}

		return empty;
	}

	/**
	 * Reads the save layout back. The chapter has to be set before the stage because the stage is
	 * stored at stages[chapter].
	 */
	public final void restoreState(String[] record) {
		hero.stats.setHp(Integer.parseInt(record[0]));
		hero.stats.setMp(Integer.parseInt(record[1]));
		hero.stats.setLevel(Integer.parseInt(record[2]));
		hero.stats.setExp(Integer.parseInt(record[3]));
		hero.stats.setGold(Integer.parseInt(record[4]));
		questLog.chapter = Integer.parseInt(record[5]);
		questLog.stages[questLog.chapter] = Integer.parseInt(record[6]);
		// The count field must split into at least 33 parts, one per item count.
		String[] counts = TextUtil.split(record[7], '|');

		for (int i = 0; i < 33; ++i) {
			hero.potions.counts[i] = Integer.parseInt(counts[i]);
		}

		// A "0" entry leaves that equipment slot as it is. Slots 0 to 2 are matched by name
		// (column 2) against the gear table, the rest against the accessory table, and the last
		// matching row wins.
		for (int i = 0; i < hero.potions.items.length; ++i) {
			if (!record[i + 8].equals("0")) {
				if (i < 3) {
					for (int j = 0; j < hero.input.getGearTable().length; ++j) {
						if (record[i + 8].equals(hero.input.getGearTable()[j][2])) {
							hero.potions.items[i] = hero.input.getGearTable()[j];
						}
					}
					continue;
				}

				for (int j = 0; j < hero.input.getAccessoryTable().length; ++j) {
					if (record[i + 8].equals(hero.input.getAccessoryTable()[j][2])) {
						hero.potions.items[i] = hero.input.getAccessoryTable()[j];
					}
				}
			}
		}

		questLog.progress = Integer.parseInt(record[14]);
		hero.mapIndex = Integer.parseInt(record[15]);
		questLog.loadChat();
		questLog.refreshPanels();
		// Cleared before loadNpcs decides whether the boss exists on the saved map.
		questNpc = null;
		int map = hero.mapIndex;
		clearSpriteCache();
		// A save on map 0 keeps the town built by startGame. Any other map is rebuilt like a door
		// transition, but the hero is placed at the fixed tile from spawnFor.
		if (map > 0) {
			mapView = null;
			System.gc();
			mapView = new TileMap(screenWidth, screenHeight, 16);
			mapView.load("/map0", mapLoader.loadMap(map), 10, 10);
			hero.setPosition(spawnFor(map)[0], spawnFor(map)[1]);
			hero.updateHitBoxes();
			triggers = hero.input.loadTriggers(map);
			hero.mapIndex = map;
			loadTownNpcs(map);
			loadBuildings(map);
			loadNpcs(map);
			startScrollIn();
			if (hero.mapIndex == 3 && questLog.chapter == 4
					&& questNpc != null) {
				state = 1;
				storyPlayer.loadPortrait("/128/6.png");
				storyPlayer.setDialog(hero.input.storyA, 1);
			}

			if (hero.mapIndex == 6 && questLog.chapter == 9
					&& questNpc != null) {
				state = 1;
				storyPlayer.loadPortrait("/128/7.png");
				storyPlayer.setDialog(hero.input.storyC, 1);
			}
		}
	}

	/**
	 * Each item with a positive count becomes a 12-column copy of its itemRows entry, with the
	 * count in column 11. All three index ranges (0 to 8, 9 to 20, 21 to 32) do the same. Returns
	 * null when nothing is owned, and counts past index 32 are ignored.
	 */
	private String[][] buildBagItems() {
		String[][] items = null;
		Vector rows = new Vector();
		int count = hero.potions.counts.length;

		for (int i = 0; i < count; ++i) {
			if (hero.potions.counts[i] > 0) {
				if (i < 9) {
					String[] row = new String[12];
					rows.addElement(copyArray(hero.input.itemRows[i], row));
					((String[]) rows.lastElement())[11] = String
							.valueOf(hero.potions.counts[i]);
				} else if (i > 8 && i < 21) {
					String[] row = new String[12];
					rows.addElement(copyArray(hero.input.itemRows[i], row));
					((String[]) rows.lastElement())[11] = String
							.valueOf(hero.potions.counts[i]);
				} else if (i > 20 && i < 33) {
					String[] row = new String[12];
					rows.addElement(copyArray(hero.input.itemRows[i], row));
					((String[]) rows.lastElement())[11] = String
							.valueOf(hero.potions.counts[i]);
				}
			}
		}

		int size;
		if ((size = rows.size()) != 0) {
			items = new String[size][12];
		}

		for (int i = 0; i < size; ++i) {
			items[i] = (String[]) rows.elementAt(i);
		}

		return items;
	}

	/**
	 * Always returns 6 rows. An empty slot (column 1 null) shows typeNames[i + 3] in the name
	 * column with a placeholder count, and an equipped slot shows a copy of the item with count
	 * "1".
	 */
	private String[][] buildEquipItems() {
		String[][] items = new String[6][12];

		for (int i = 0; i < hero.potions.items.length; ++i) {
			if (hero.potions.items[i][1] == null) {
				items[i][2] = hero.potions.typeNames[i + 3];
				items[i][11] = "\u65e0";
			} else {
				items[i] = copyArray(hero.potions.items[i], items[i]);
				items[i][11] = "1";
			}
		}

		return items;
	}

	/**
	 * Same refresh as the pause menu does before opening a slot list: the empty flag per slot and,
	 * for used slots, the level field.
	 */
	public final void updateSlots() {
		for (int i = 0; i < 3; ++i) {
			slotEmpty[i] = hasRecord(i);
			if (!slotEmpty[i]) {
				slotLevels[i] = loadRecord(i)[2];
			}
		}
	}

	/**
	 * Copies source.length entries into target and returns target, so target must be at least as
	 * long as source, for example 12 for item rows.
	 */
	private static String[] copyArray(String[] source, String[] target) {
		for (int i = 0; i < source.length; ++i) {
			target[i] = source[i];
		}

		return target;
	}

	/**
	 * Five cached building images are dropped so that the buildings of the next map load their
	 * own.
	 */
	private static void clearSpriteCache() {
		Building.images[0] = null;
		Building.images[1] = null;
		Building.images[2] = null;
		Building.images[3] = null;
		Building.images[4] = null;
	}

	/** Tile position of the hero when a saved game starts on the given map. */
	private static int[] spawnFor(int map) {
		// Indexed by map 0 to 6, with a new array returned on each call. For example, map 4 places
		// the hero at tile (12, 3).
		int[][] spawns = new int[][] { { 11, 12 }, { 18, 17 }, { 18, 17 },
				{ 18, 17 }, { 12, 3 }, { 11, 2 }, { 5, 2 } };
		int[] spawn = new int[2];
		spawn[0] = spawns[map][0];
		spawn[1] = spawns[map][1];
		return spawn;
	}
}
