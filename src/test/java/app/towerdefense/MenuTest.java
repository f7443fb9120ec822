/*
 * Checks that Up and Down wrap around the main menu items, and that How to Play (menu screen 4)
 * returns to the main menu with item 1 selected.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

	@Test
	public void upAndDownWrapAndHowToPlayReturns() {
		Phone phone = new Phone();
		MainMenu menu = phone.screen.menu;
		phone.toMainMenu();
		phone.press(Phone.UP, "the selection wraps to the last item", () -> menu.selectedItem == 5);
		phone.press(Phone.DOWN, "the selection wraps to the first item", () -> menu.selectedItem == 1);
		phone.choose(3);
		phone.menuShows(4);
		phone.press(Phone.FIRE, "the page slides away", () -> menu.transitionState != 0);
		phone.menuShows(2);
		assertEquals(1, menu.selectedItem);
	}
}
