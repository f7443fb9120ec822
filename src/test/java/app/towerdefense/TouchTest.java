/*
 * Pointer taps on the on-screen pad: fire leaves the title with a Touchpad Activated hint, and
 * down moves the menu selection.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchTest {

	@Test
	public void pointerShowsThePadAndItsButtonsActAsKeys() {
		Phone phone = new Phone();
		MainMenu menu = phone.screen.menu;
		phone.menuShows(1);
		// The pad is sized from the shorter side: on 240x320, button is 40, the middle row is at
		// 320 - 60 = 260, fire and down at x = 240 - 80 = 160, down at y = 300.
		int button = Math.min(phone.screen.width, phone.screen.height) / 6;
		int row = phone.screen.height - button * 3 / 2;

		// the pad's fire button, between its arrows
		phone.display.pointerPressed(phone.screen.width - button * 2, row);
		Phone.waitFor("fire opens the main menu", () -> menu.transitionState != 0);
		phone.display.pointerReleased(phone.screen.width - button * 2, row);
		assertEquals("Touchpad Activated", Phone.get(phone.screen, "hint"));
		phone.menuShows(2);

		// the pad's down arrow
		phone.display.pointerPressed(phone.screen.width - button * 2, phone.screen.height - button / 2);
		Phone.waitFor("down selects the next item", () -> menu.selectedItem == 2);
		phone.display.pointerReleased(phone.screen.width - button * 2, phone.screen.height - button / 2);
	}
}
