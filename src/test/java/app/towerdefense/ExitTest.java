/*
 * Chooses Exit from the main menu and checks that the MIDlet asks the phone to open a page whose
 * query carries the screen's width and height, then ends.
 */
package app.towerdefense;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class ExitTest {

	@Test
	public void exitOpensThePageWithTheResolutionAndEnds() {
		Phone phone = new Phone();
		StringBuffer requests = new StringBuffer();
		// Every message text is appended, so the assertion below searches all requests at once.
		Message.addListener((level, title, text, error) -> requests.append(text));
		phone.toMainMenu();
		// One Up from item 1 wraps to item 5, Exit.
		phone.press(Phone.UP, "Exit is selected", () -> phone.screen.menu.selectedItem == 5);
		// the MIDlet ends while the key is down: let it go on the phone itself
		phone.display.keyPressed(phone.screen.getKeyCode(Phone.FIRE));
		Phone.waitFor("the phone is asked to open the page", () -> requests.length() > 0);
		phone.display.keyReleased(phone.screen.getKeyCode(Phone.FIRE));
		assertTrue(requests.toString(), requests.indexOf("http://downloads.example/dn.php?" + phone.screen.width + "x" + phone.screen.height + "&ts=") >= 0);
		Phone.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
	}
}
