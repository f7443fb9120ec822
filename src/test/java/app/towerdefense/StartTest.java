/*
 * Checks that fire on the title screen opens the main menu with item 1 selected, and that paint
 * draws on whatever Graphics it is handed.
 */
package app.towerdefense;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void titleScreenThenFireOpensTheMainMenu() {
		Phone phone = new Phone();
		phone.menuShows(1);
		phone.press(Phone.FIRE, "the title slides away", () -> phone.screen.menu.transitionState != 0);
		phone.menuShows(2);
		assertEquals(1, phone.screen.menu.selectedItem);

		// Each frame is drawn on the graphics that the platform passes for it
		Image frame = Image.createImage(phone.screen.getWidth(), phone.screen.getHeight());
		int[] pixel = new int[1];
		Phone.waitFor("a frame is drawn on new graphics", () -> {
			phone.screen.paint(frame.getGraphics());
			frame.getRGB(pixel, 0, 1, 0, 0, 1, 1);
			// A new mutable image is white, so a non-white top-left pixel shows paint drew onto
			// this image.
			return pixel[0] != 0xffffffff;
		});
	}
}
