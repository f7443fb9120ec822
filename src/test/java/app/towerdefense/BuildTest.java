package app.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuildTest {

	@Test
	public void cursorTowerMenuBuildCancelAndNextWave() {
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.newGame();
		TileMap map = phone.screen.tileMap;

		// fire on the base opens nothing
		phone.tap(Phone.FIRE);
		assertFalse(Phone.flag(phone.screen, "placingTower"));

		// the cursor stops at the map's edges
		phone.moveTo(0, 0);
		phone.tap(Phone.LEFT);
		phone.tap(Phone.UP);
		assertEquals(0, phone.number("cellX"));
		assertEquals(0, phone.number("cellY"));
		phone.moveTo(19, 19);
		phone.tap(Phone.RIGHT);
		phone.tap(Phone.DOWN);
		assertEquals(19, phone.number("cellX"));
		assertEquals(19, phone.number("cellY"));

		// a tower costing more than the 200 credits is not built
		assertEquals(192, map.getTile(12, 8));
		phone.towerMenu(12, 8, 4);
		assertEquals(200, phone.number("credits"));
		assertEquals(0, phone.number("towerCount"));

		// towers are built and their cost taken; the cell is no longer buildable
		phone.towerMenu(12, 8, 1);
		// A type 1 tower costs 50: 200 - 50 = 150.
		assertEquals(150, phone.number("credits"));
		assertEquals(0, map.getTile(12, 8));
		phone.towerMenu(12, 7, 2);
		// A type 2 tower costs 100: 150 - 100 = 50.
		assertEquals(50, phone.number("credits"));
		assertEquals(2, phone.number("towerCount"));

		// cancel builds nothing
		phone.towerMenu(12, 6, 0);
		assertEquals(50, phone.number("credits"));
		assertEquals(2, phone.number("towerCount"));

		// the next wave is called early: it starts within seconds, not the minute between waves
		long called = phone.screen.clock;
		phone.towerMenu(12, 6, 5);
		Phone.waitFor("the wave starts", () -> Phone.flag(phone.screen, "waveActive"));
		// Both readings come from the screen's clock, so the 10000 bound is in its units, not wall
		// time.
		assertTrue(phone.screen.clock - called < 10000);
	}
}
