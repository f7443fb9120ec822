package app.towerdefense;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Polls input and drives ticks. It starts itself from the constructor.
 */
public final class InputThread extends Thread {

	private final GameScreen2 game;

	protected InputThread(GameScreen2 game) {
		this.game = game;

		start();
	}

	public final void run() {
		// Make sure that the game is initialized
		// before processing potential input
		while (!game.initialized) GameScreen2.sleep(100);


		long lastTime = game.clock;

		int periodSince = 0;

		// Continuously run the thread
		while (isAlive()) 
		{
			while (!game.frameReady) GameScreen2.sleep(2); // Wait until frame is cleared

			// Obtain the user's input keys
			game.keyStates = game.getKeyStates();

			// An active touch replaces the key state entirely.
			if (game.touching) {
				game.keyStates = GameScreen2.computeTouchZone(game);
			}
			else {
				game.buttonLatched = false;
			}

			// Directions repeat every third pass. FIRE and GAME_A pass every time.
			if (game.keyStates != 0 && 
					(GameScreen2.isPeriod(periodSince, 90) || (game.keyStates & GameCanvas.FIRE_PRESSED) != 0 ||  (game.keyStates & GameCanvas.GAME_A_PRESSED) != 0)) {
				// Accepts input held past 150 units since the last release, or 150 units after the
				// last accepted input.
				if (game.clock - game.lastReleaseTime > 150 || game.clock - game.lastInputTime > 150) {
					game.lastInputTime = game.clock;
					game.onInput(GameScreen2.updateKeys(game, game.keyStates));
				}
			}
			if (game.keyStates == 0) {
				game.lastReleaseTime = game.clock;
			}

			// Advance the game every tick
			if (GameScreen2.isPeriod(periodSince, 30)) {
				// Receives the pass counter, not the elapsed time.
				game.onTick(periodSince);
				game.repaintRequested = true;
			}
			if (GameScreen2.isPeriod(periodSince, 300)) 
			{
				game.animFrame = (game.animFrame +1) % 100;
			}
			// Counts passes in steps of 30, not real time. It returns to 0 after passing 120000.
			periodSince += 30;
			if (periodSince > 120000) 
			{
				periodSince = 0;
			}
			// Wait for the remaining time in the frame
			long wait = Math.max(30 - (game.clock - lastTime), 0);

			lastTime = game.clock;

			if (wait > 0) 
			{
				GameScreen2.sleep(wait);
			}
		}
	}
}
