/*
 * Fires each of the four tower types at one target 101 pixels away, which must keep 1000 health,
 * then at 100 pixels, where one hit must take exactly that type's damage.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TowerTest {

	@Test
	public void eachTowerTypeReachesAHundredPixelsAndDealsItsDamage() {
		GameScreen screen = new Phone().screen;
		int[] damage = {120, 60, 3, 180};
		for (int type = 1; type <= 4; type++) {
			Tower tower = new Tower(200, 200, type, null, null, null, screen.clock);
			StatusBadge[] tanks = {new StatusBadge()};
			tanks[0].moving = true;
			tanks[0].positionX = 200;
			tanks[0].positionY = 301;
			// Sixty rounds 30 ms apart give a tower time to fire if it could reach.
			for (int round = 0; round < 60; round++) {
				tower.attackEnemies(screen, true, tanks, 0, 0);
				GameScreen2.sleep(30);
			}
			assertEquals("type " + type + " out of range", 1000, tanks[0].health);

			tanks[0].positionY = 300;
			Phone.waitFor("type " + type + " hits", () -> tower.attackEnemies(screen, true, tanks, 0, 0) >= 0 && tanks[0].health < 1000);
			assertEquals("type " + type, 1000 - damage[type - 1], tanks[0].health);
		}
	}
}
