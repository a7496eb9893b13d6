/*
 * Drives ClockTimer by hand with tick calls and real sleeps, checking that remaining starts at 30,
 * drops by whole seconds, stands still while paused, leaves out the paused time, grows by addTime
 * and resets on a new start.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClockTimerTest
{
	@Test
	public void countsWholeSecondsDownLeavingOutPausesAndAddingSeconds() throws Exception
	{
		ClockTimer clock = new ClockTimer();
		clock.start();
		assertEquals(30, clock.remaining);
		Thread.sleep(1100);
		clock.tick();
		assertEquals(29, clock.remaining);
		clock.pause();
		Thread.sleep(1000);
		clock.tick();
		assertEquals("still while paused", 29, clock.remaining);
		clock.resume();
		clock.tick();
		assertEquals("the paused second left out", 29, clock.remaining);
		clock.addTime(10);
		clock.tick();
		assertEquals(39, clock.remaining);
		clock.start();
		assertEquals("a new start forgets the added seconds", 30, clock.remaining);
		clock.tick();
		assertEquals(30, clock.remaining);
	}
}
