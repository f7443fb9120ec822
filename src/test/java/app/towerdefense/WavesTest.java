/*
 * Builds three type 1 towers by the road and calls a wave, checking every moving tank stays on the
 * road until one is shot down and its reward paid.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WavesTest {

	// Is the point on the road between two of its points?
	static boolean onRoad(int[][] road, int x, int y) {
		// A point is on the road when it lies in the box spanned by two neighbouring points, e.g.
		// (53,38) between (53,23) and (53,53).
		for (int i = 1; i < road.length; i++) {
			if (x >= Math.min(road[i - 1][0], road[i][0]) && x <= Math.max(road[i - 1][0], road[i][0])
					&& y >= Math.min(road[i - 1][1], road[i][1]) && y <= Math.max(road[i - 1][1], road[i][1])) return true;
		}
		return false;
	}

	@Test
	public void tanksFollowTheRoadAndATowerShootsOneDownForItsReward() {
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.newGame();
		phone.towerMenu(12, 8, 1);
		phone.towerMenu(12, 7, 1);
		phone.towerMenu(12, 6, 1);
		phone.towerMenu(12, 5, 5);
		assertEquals(50, phone.number("credits"));
		int[][] road = (int[][]) phone.get("path");

		Phone.waitFor("a tank is shot down", () -> {
			for (StatusBadge tank : (StatusBadge[]) phone.get("tanks")) {
				if (tank.moving) assertTrue(onRoad(road, tank.positionX, tank.positionY));
				if (tank.health == 0 && tank.explosionTimer >= 0) return true;
			}
			return false;
		});
		// the reward, 35 less twice the wave's number, comes with the next round of shots
		Phone.waitFor("the credits rise", () -> phone.number("credits") > 50);
		// Wave 1 pays 35 - 2 * 1 = 33 on top of the 50 left after three 50-credit towers.
		assertEquals(50 + 35 - 2, phone.number("credits"));
		assertEquals(0, phone.number("baseHits"));
	}
}
