/*
 * Waits about one second on its own thread, then hands the menu and game screen to
 * MainMenu.preload.
 */
package app.towerdefense;

public final class DelayedStarter extends Thread
{
	private final MainMenu menu;
	private GameScreen2 main;
	
	protected DelayedStarter(MainMenu menu, GameScreen2 main)
	{
		this.menu = menu;
		this.main = main;
		// Construction alone starts the thread, so callers must not call start again.
		start();
	}
	
	public final void run()
	{
		GameScreen2.sleep(1000L);
		MainMenu.preload(menu, main);
	}
}
