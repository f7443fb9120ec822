/*
 * Pauses play with Back (GAME_A), checks Continue lets input through, opens the map view (menu
 * screen 6) and returns, and checks that the phone pausing the MIDlet brings up the pause menu.
 */
package app.towerdefense;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void backKeyPausesContinueMapViewAndThePhonePausing() {
		Phone phone = new Phone();
		MainMenu menu = phone.screen.menu;
		phone.toMainMenu();
		phone.newGame();

		phone.press(Phone.BACK, "the pause menu comes", () -> menu.active);
		phone.menuShows(5);
		phone.choose(1);
		Phone.waitFor("play goes on", () -> !menu.active && menu.transitionState == 0);
		assertTrue(phone.screen.gameStarted);
		phone.tap(Phone.LEFT);
		// One Left gives column 9, so the cursor sat in column 10.
		Phone.waitFor("the cursor moves", () -> phone.number("cellX") == 9);

		phone.press(Phone.BACK, "the pause menu comes", () -> menu.active);
		phone.menuShows(5);
		phone.choose(2);
		phone.menuShows(6);
		phone.press(Phone.FIRE, "the map slides away", () -> menu.transitionState != 0);
		phone.menuShows(5);
		phone.choose(1);
		Phone.waitFor("play goes on", () -> !menu.active && menu.transitionState == 0);

		// the phone pauses the MIDlet
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		phone.menuShows(5);
	}
}
