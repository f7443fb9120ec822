package app.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void titleScreenThenFireOpensTheMainMenu() {
		Phone phone = new Phone();
		phone.menuShows(1);
		phone.press(Phone.FIRE, "the title slides away", () -> phone.screen.timer.transitionState != 0);
		phone.menuShows(2);
		assertEquals(1, phone.screen.timer.selectedItem);
	}
}
