/*
 * Walks the Options screen (menu screen 3): fire toggles sound, music and vibrate, and sound
 * creates or drops its five effect players. Listeners then check that calling a wave plays the
 * alarm and its start the music, and in a game Options returns to the pause menu.
 */
package app.towerdefense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void soundMusicVibrateAndBackToTheMenuItCameFrom() {
		Phone phone = new Phone();
		GameScreen screen = phone.screen;
		phone.toMainMenu();
		phone.choose(2);
		phone.menuShows(3);

		phone.press(Phone.FIRE, "sound is on", () -> screen.soundOn);
		for (int i = 0; i < 5; i++) assertNotNull("effect " + (i + 1), screen.soundPlayers[i]);
		phone.press(Phone.FIRE, "sound is off", () -> !screen.soundOn);
		for (int i = 0; i < 5; i++) assertNull(screen.soundPlayers[i]);
		// Sound is switched back on so the effect players exist when listeners are attached below.
		phone.press(Phone.FIRE, "sound is on", () -> screen.soundOn);
		phone.select(2);
		phone.press(Phone.FIRE, "music is on", () -> screen.musicOn);
		assertNotNull(screen.musicPlayers[0]);
		phone.select(3);
		phone.press(Phone.FIRE, "vibrate is on", () -> screen.vibrateOn);
		phone.press(Phone.FIRE, "vibrate is off", () -> !screen.vibrateOn);
		phone.choose(4);
		phone.menuShows(2);

		// in play, calling a wave sounds the alarm and its start plays the music
		boolean[] played = new boolean[2];
		// Slots count from 1, hence the - 1; END_OF_MEDIA marks a clip that played through.
		screen.soundPlayers[GameScreen.SLOT_WAVE - 1].addPlayerListener((player, event, data) -> played[0] |= PlayerListener.END_OF_MEDIA.equals(event));
		screen.musicPlayers[GameScreen.SLOT_SPAWN - 1].addPlayerListener((player, event, data) -> played[1] |= PlayerListener.END_OF_MEDIA.equals(event));
		phone.newGame();
		phone.towerMenu(12, 8, 5);
		Phone.waitFor("the alarm plays", () -> played[0]);
		Phone.waitFor("the music plays", () -> played[1]);

		// during a game, Options' Main Menu goes back to the pause menu
		phone.press(Phone.BACK, "the pause menu comes", () -> screen.menu.active);
		phone.menuShows(5);
		phone.choose(3);
		phone.menuShows(3);
		phone.choose(4);
		phone.menuShows(5);
		assertTrue(screen.gameStarted);
		// The game stays started while its pause menu shows.
		assertFalse(screen.visible);
	}
}
