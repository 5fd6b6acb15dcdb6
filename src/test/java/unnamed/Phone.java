package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.liu.game.GameCanvas;
import com.liu.game.MainMidlet;

/** The game on MicroEmulator's headless phone, and a player's thumb on its keys. */
final class Phone {
	/**
	 * Negative codes are the arrow, fire and soft keys. STAR and POUND are the character codes of
	 * * and #, as digits are in pressDigit.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final int STAR = 42, POUND = 35;

	private Phone() {
	}

	/** Starts the MIDlet once per JVM and waits for the title screen. */
	static void start() {
		// The MIDlet starts only once per JVM, so later test classes continue the game state
		// earlier ones left.
		if (MainMidlet.instance == null) {
			Headless.main(new String[] { "--usesystemclassloader", "com.liu.game.MainMidlet" });
		}
		waitFor("the title screen", () -> MainMidlet.getGameCanvas() != null && MainMidlet.menu != null);
	}

	/** Collects what the game asks the phone to open (the headless phone shows it as a message). */
	static Vector<String> websiteRequests() {
		Vector<String> requests = new Vector<>();
		// The listener is never removed, so messages from later tests are added too.
		Message.addListener((level, title, text, throwable) -> requests.add(text));
		return requests;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A short press: down and up before the next frame. */
	static void press(int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			// Two frames let the game loop see each press before the next key.
			frames(2);
		}
	}

	static void pressDigit(int digit) {
		press('0' + digit);
	}

	/** Holds a key down for about the given number of frames. */
	static void hold(int key, int count) {
		display().keyPressed(key);
		frames(count);
		display().keyReleased(key);
		frames(2);
	}

	/** Holds a key down until the condition holds. */
	static void holdUntil(int key, String what, BooleanSupplier condition) {
		display().keyPressed(key);
		try {
			waitFor(what, condition);
		} finally {
			// The key is released in finally so a timeout does not leave it held for the next
			// test.
			display().keyReleased(key);
			frames(2);
		}
	}

	/** Walks the hero until its x is the given tile's (held key, then single steps). */
	static void walkToColumn(int tile) {
		// A tile's x is its middle and its y its bottom: tile 13 gives x 216 and y 224.
		walk(() -> MainMidlet.stage.hero.getWorldX(), (tile << 4) + 8, LEFT, RIGHT);
	}

	/** Walks the hero until its y is the given tile's. */
	static void walkToRow(int tile) {
		walk(() -> MainMidlet.stage.hero.getWorldY(), (tile << 4) + 16, UP, DOWN);
	}

	private static void walk(IntSupplier at, int target, int less, int more) {
		// Holding the key is coarse, so it stops within 24 px, a tile and a half, and single
		// presses finish the walk. Twenty presses without arriving count as stuck.
		if (Math.abs(at.getAsInt() - target) > 24) {
			holdUntil(at.getAsInt() > target ? less : more, "the hero to near " + target,
					() -> Math.abs(at.getAsInt() - target) <= 24);
		}
		for (int step = 0; at.getAsInt() != target; step++) {
			if (step == 20) {
				fail("the hero is stuck at " + at.getAsInt() + " on its way to " + target);
			}
			press(at.getAsInt() > target ? less : more);
		}
	}

	/** Starts a new game from the title screen and waits for the world of map 0. */
	static void newGame() {
		press(FIRE, FIRE, FIRE);
		waitFor("the story", () -> MainMidlet.menu.subState == 1);
		press(FIRE);
		waitForWorld();
	}

	/** Waits for the world to scroll in; a frame without keys then stops the hero's walk. */
	static void waitForWorld() {
		waitFor("the world", () -> GameScreen.state == 0);
		frames(2);
	}

	/** Takes the monsters off the map while the game is paused, to clear the hero's way. */
	static void clearMonsters() {
		// The loop is paused before the list is emptied so no frame is using it meanwhile.
		MainMidlet.getGameCanvas().paused = true;
		frames(2);
		((Vector<?>) field(MainMidlet.stage, "npcs")).removeAllElements();
		MainMidlet.getGameCanvas().paused = false;
		frames(2);
	}

	/** Pages through the dialog or story on screen (fire) and tells how many pages it had. */
	static int pagesToEnd() {
		int pages = 0;
		while (!GameScreen.storyPlayer.done) {
			press(FIRE);
			pages++;
		}
		return pages;
	}

	static String toast() {
		return field(GameScreen.class, "toastMessage");
	}

	static void frames(int count) {
		// Each frame gets 15 ms of slack: at a 50 ms delay, two frames wait 130 ms.
		sleep(count * (GameCanvas.frameDelay + 15L));
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 20 ms and fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a field the game keeps to itself. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// A Class argument reads a static field. getDeclaredField sees only fields declared on
			// that exact class, not inherited ones.
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
