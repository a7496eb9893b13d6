// the round clock: whole seconds counted down from 30, paused time left out
public final class ClockTimer
{
	/**
	 * Changes only in start and tick; nothing stops it going below zero.
	 */
	public int remaining;
	private long startMillis;
	private long pauseMillis;
	private boolean paused;
	private int addedSeconds;

	public final void start()
	{
		startMillis = System.currentTimeMillis();
		addedSeconds = 0;
		paused = false;
		remaining = 30;
	}

	public final void tick()
	{
		if (!paused)
		{
			// Elapsed time is truncated to whole seconds: after 12.9 s with 5 added it reads 30 +
			// 5 - 12 = 23.
			remaining = 30 + addedSeconds - (int) ((System.currentTimeMillis() - startMillis) / 1000L);
		}
	}

	public final void pause()
	{
		if (!paused)
		{
			pauseMillis = System.currentTimeMillis();
			paused = true;
		}
	}

	public final void resume()
	{
		if (paused)
		{
			// Moving the start later by the paused span leaves that span out of the elapsed time.
			startMillis += System.currentTimeMillis() - pauseMillis;
			paused = false;
		}
	}

	public final void addTime(int seconds)
	{
		addedSeconds += seconds;
	}
}
