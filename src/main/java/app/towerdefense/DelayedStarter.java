package app.towerdefense;

public final class DelayedStarter extends Thread
{
	private final MainMenu startMIDlet;
	private GameScreen2 main;
	
	protected DelayedStarter(MainMenu startMIDlet, GameScreen2 main)
	{
		this.startMIDlet = startMIDlet;
		this.main = main;
		start();
	}
	
	public final void run()
	{
		GameScreen2.sleep(1000L);
		MainMenu.preload(startMIDlet, main);
	}
}
