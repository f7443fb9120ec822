package app.towerdefense;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator with no window, as a phone does, and plays it through its keys
final class Phone {

	/**
	 * Game action A serves as the game's back key.
	 */
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE, BACK = Canvas.GAME_A;

	final TowerDefense midlet;
	final GameScreen screen;
	final DisplayAccess display;

	Phone() {
		// The system class loader puts the MIDlet's classes in the test's own loader, so the casts
		// to TowerDefense and GameScreen hold.
		Headless.main(new String[] {"--appclassloader", "system", "app.towerdefense.TowerDefense"});
		// The menu is set up after the screen is shown, so both are waited for before any field is
		// read.
		waitFor("the game shows its menu", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen
				&& ((GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()).menu != null);
		midlet = (TowerDefense) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Each condition gets two minutes, checked every 20 ms.
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			GameScreen2.sleep(20);
		}
	}

	// Holds the key until the game shows its effect, then lets it go
	void press(int gameAction, String effect, BooleanSupplier shown) {
		int code = screen.getKeyCode(gameAction);
		display.keyPressed(code);
		try {
			waitFor(effect, shown);
		} finally {
			display.keyReleased(code);
		}
		// Waits until the game has seen the release, so the next press counts as a new one.
		waitFor("the key is let go", () -> screen.keyStates == 0);
	}

	// Presses the key once and lets it go as soon as the game has read it
	void tap(int gameAction) {
		// The game updates lastInputTime when it reads a key, so a change means this tap was
		// taken.
		long before = screen.lastInputTime;
		press(gameAction, "the key is read", () -> screen.lastInputTime != before);
	}

	void menuShows(int menuScreen) {
		// Also waits for the slide to end and the menu's assets to load, so the next key reaches a
		// settled screen.
		waitFor("menu screen " + menuScreen + " shows", () -> screen.menu.active && screen.menu.currentScreen == menuScreen
				&& screen.menu.transitionState == 0 && flag(screen.menu, "assetsLoaded"));
	}

	void select(int item) {
		// Only moves down and relies on wrapping; the item must exist in the menu, or the loop
		// never ends.
		while (screen.menu.selectedItem != item) {
			int before = screen.menu.selectedItem;
			press(DOWN, "the next item is selected", () -> screen.menu.selectedItem != before);
		}
	}

	// Chooses the item of the menu on screen
	void choose(int item) {
		select(item);
		// Depending on the item, either a slide starts or the menu closes.
		press(FIRE, "the menu acts", () -> screen.menu.transitionState != 0 || !screen.menu.active);
	}

	void toMainMenu() {
		menuShows(1);
		press(FIRE, "the title slides away", () -> screen.menu.transitionState != 0);
		menuShows(2);
	}

	// From the main menu: New Game, the loading screen, then fire to start the stage
	void newGame() {
		choose(1);
		waitFor("the stage is loaded", () -> screen.visible && flag(screen, "running"));
		press(FIRE, "the stage starts", () -> screen.gameStarted);
	}

	void moveTo(int x, int y) {
		while (number("cellX") != x) tap(number("cellX") < x ? RIGHT : LEFT);
		while (number("cellY") != y) tap(number("cellY") < y ? DOWN : UP);
	}

	// Opens the tower menu on the cell, picks the entry (0 cancel, 1-4 towers, 5 next wave) and fires
	void towerMenu(int x, int y, int entry) {
		moveTo(x, y);
		press(FIRE, "the tower menu opens", () -> flag(screen, "placingTower"));
		// The menu opens on tower 1; up reaches cancel (0), down reaches next wave (5), and towers
		// 2 to 4 are stepped to with right.
		if (entry == 0 || entry == 5) tap(entry == 0 ? UP : DOWN);
		while (number("selectedTower") < entry && entry < 5) tap(RIGHT);
		press(FIRE, "the tower menu closes", () -> !flag(screen, "placingTower"));
	}

	// Calls the next wave from the tower menu on the cell and plays it out, until the base has taken its hits
	void playWave(int x, int y) {
		Sprite explosion = (Sprite) get("enemyExplosionSprite");
		towerMenu(x, y, 5);
		waitFor("the wave starts", () -> flag(screen, "waveActive"));
		waitFor("the wave is over", () -> !flag(screen, "waveActive") && explosion.sequenceIndex == 13);
	}

	static Object get(Object owner, String name) {
		try {
			// Walks up the superclasses to find inherited fields. An unknown name reaches null
			// above Object, and that exception becomes the AssertionError.
			for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return field.get(owner);
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static boolean flag(Object owner, String name) {
		// A field that is not a boolean throws ClassCastException here.
		return ((Boolean) get(owner, name)).booleanValue();
	}

	Object get(String name) {
		return get(screen, name);
	}

	int number(String name) {
		// A field that is not an int throws ClassCastException here.
		return ((Integer) get(screen, name)).intValue();
	}
}
