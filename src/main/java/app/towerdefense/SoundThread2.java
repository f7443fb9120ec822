package app.towerdefense;

import javax.microedition.media.Player;

public final class SoundThread2 extends Thread {

	private final GameScreen2 game;

	protected SoundThread2(GameScreen2 game) {
		this.game = game;

		// Use a lower priority than the main thread
		setPriority(MIN_PRIORITY);
		start();
	}

	// Thread to update the game sounds
	public final void run() {
		// Continuously run the thread
		while (isAlive()) {

			if (game.soundOn) 
			{
				// Look for sound slots that were requested recently
				for (int i = 0; i < game.soundStart.length; i++) 
				{
					// If a sound was requested but is not playing, restart it, and
					// remove it from the pending start list.
					if ((game.clock - game.soundStart[i]) < 400) 
					{
						try 
						{
							if (game.soundPlayers[i] != null && game.soundPlayers[i].getState() != Player.STARTED) 
							{
								game.soundPlayers[i].stop();
								game.soundPlayers[i].setMediaTime(0);
								game.soundPlayers[i].start();
							}

						} 
						catch (Exception e) 
						{ 
						}
						game.soundStart[i] = 0;
					}
				}
			}

			GameScreen2.sleep(2);
		}
	}
}
