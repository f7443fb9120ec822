/*
 * Wins the first stage by building type 1 towers on listed cells whenever credits reach 100 and
 * calling waves until five are done, then checks VICTORY, that fire loads stage 2 afresh, and that
 * ending stage 10's waves shows WAR FINISHED and returns to stage 1.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class VictoryTest {

	@Test
	public void survivingTheLastWaveWinsAndTheNextStageLoads() throws Exception {
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.newGame();
		int[][] cells = {{12, 8}, {12, 7}, {12, 6}, {12, 5}, {12, 4}, {8, 6}, {7, 6}, {6, 6}, {5, 6}, {4, 6}, {9, 2}, {8, 2}};
		int built = 0;
		while (phone.number("waveIndex") < 5) {
			// The last cell is kept free, so playWave always has a buildable cell to open the
			// tower menu on.
			while (phone.number("credits") >= 100 && built < cells.length - 1) {
				phone.towerMenu(cells[built][0], cells[built][1], 1);
				built++;
			}
			phone.playWave(cells[built][0], cells[built][1]);
		}
		Phone.waitFor("VICTORY shows", () -> "VICTORY".equals(phone.get("centerMessage")));
		assertTrue(phone.number("baseHits") < 5);

		// fire loads the next stage, and the key that was held through the loading starts it
		phone.press(Phone.FIRE, "the next stage loads", () -> phone.screen.level == 2);
		Phone.waitFor("the next stage starts", () -> phone.screen.gameStarted && !phone.screen.visible);
		assertEquals(200, phone.number("credits"));
		assertEquals(0, phone.number("waveIndex"));
		assertEquals(0, phone.number("baseHits"));

		// the tenth stage, its waves over, ends the game and returns to the first
		phone.screen.level = 10;
		// Setting waveIndex to 5, the count the loop above waited for, lets the tenth stage end
		// without playing it.
		Field waves = GameScreen.class.getDeclaredField("waveIndex");
		waves.setAccessible(true);
		waves.setInt(phone.screen, 5);
		Phone.waitFor("the war is finished", () -> "WAR FINISHED".equals(phone.get("centerMessage")));
		phone.press(Phone.FIRE, "the menu comes", () -> phone.screen.menu.active);
		phone.menuShows(2);
		assertEquals(1, phone.screen.level);
		assertFalse(phone.screen.gameStarted);
	}
}
