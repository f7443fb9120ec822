/*
 * Loses the first stage on purpose: with no towers, waves are called until the base has taken five
 * hits, then DEFEATED and fire lead back to the main menu.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DefeatTest {

	@Test
	public void fiveTanksAtTheBaseDestroyItAndTheStageCanBeTriedAgain() {
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.newGame();
		// no towers: call the waves until the base falls
		while (phone.number("baseHits") < 5) phone.playWave(12, 8);
		Phone.waitFor("DEFEATED shows", () -> "DEFEATED".equals(phone.get("centerMessage")));
		phone.press(Phone.FIRE, "the menu comes", () -> phone.screen.menu.active);
		phone.menuShows(2);
		assertFalse(phone.screen.gameStarted);
		assertEquals(1, phone.screen.level);
		// Try Again loads the same stage afresh
		phone.newGame();
		// Zero hits and 200 credits show the stage state is built afresh, not carried over.
		assertEquals(0, phone.number("baseHits"));
		assertEquals(200, phone.number("credits"));
		assertEquals(1, phone.screen.level);
	}
}
