/*
 * Starts a new game and checks the first stage: the loading screen counts up to its total, the
 * tile map is loaded, fire starts play with 200 credits on level 1, and the road runs without gaps
 * from the start tile to the base.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void loadingScreenLoadsTheStageAndFireStartsIt() {
		Phone phone = new Phone();
		phone.toMainMenu();
		phone.choose(1);
		LoadingScreen loading = (LoadingScreen) phone.get("loadingScreen");
		Phone.waitFor("the loading screen shows Ready", () -> phone.screen.visible && loading.loaded >= loading.total);
		assertTrue(phone.screen.tileMap.loaded);
		phone.press(Phone.FIRE, "the stage starts", () -> phone.screen.gameStarted);

		assertEquals(200, phone.number("credits"));
		assertEquals(1, phone.screen.level);
		// the road runs tile by tile from the start tile (190) to the base (189)
		int[][] road = (int[][]) phone.get("path");
		int[] start = phone.screen.tileMap.findTile(190), base = phone.screen.tileMap.findTile(189);
		// Tile coordinates become pixel positions as tile * 15 + 8, so a start tile in column 3
		// gives 3 * 15 + 8 = 53.
		assertEquals(start[0] * 15 + 8, road[0][0]);
		assertEquals(start[1] * 15 + 8, road[0][1]);
		assertEquals(base[0] * 15 + 8, road[road.length - 1][0]);
		assertEquals(base[1] * 15 + 8, road[road.length - 1][1]);
		for (int i = 1; i < road.length; i++) {
			assertTrue(Math.abs(road[i][0] - road[i - 1][0]) <= 15 && Math.abs(road[i][1] - road[i - 1][1]) <= 15);
		}
		assertTrue(road.length > 2);
	}
}
