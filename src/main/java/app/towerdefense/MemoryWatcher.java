package app.towerdefense;

public final class MemoryWatcher extends Thread
{
	private final GameScreen2 main;
	
	protected MemoryWatcher(GameScreen2 main)
	{
		this.main = main;
		start();
	}
	
	public final void run()
	{
		long minMemory = 30;
		while(this.isAlive())
		{
			// Free heap as a percentage of the currently allocated heap: 20 MB free of 100 MB
			// gives 20, which is below 30, so collection is requested.
			long memoryPercent = 100l * Runtime.getRuntime().freeMemory() / Runtime.getRuntime().totalMemory();
			if(memoryPercent < minMemory)
			{
				System.gc();
			}
			GameScreen2.sleep(10000L);
		}
	}
}
