/*
 * Plays a round and exercises the pause screen. The clock resumes where it stopped, and the help
 * and the exit question both return to the pause screen. The fourth entry goes to the main menu,
 * where the ranking then lists the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseMenuTest
{
	private static int clock()
	{
		return ((ClockTimer) Phone.get("clockTimer")).remaining;
	}

	@Test
	public void pausesTheRoundShowsHelpAsksTheExitQuestionAndSavesTheScore() throws Exception
	{
		Phone.startToMenu();
		// Startup answered the sound question with BACK, so the music player exists but is not
		// started.
		assertTrue("the title's no leaves the music off", ((Player) Phone.get("gameMusic")).getState() != Player.STARTED);
		Phone.startRound();
		int score = Phone.catchScoringFlower();

		Phone.press(Phone.SELECT);
		Phone.waitState(8);
		int paused = clock();
		Thread.sleep(2500);
		Phone.press(Phone.SELECT);
		Phone.waitState(4);
		// One second of slack allows for a tick due just as the pause began; the 2.5 s spent
		// paused must not be counted.
		assertTrue("the clock goes on where it stopped", clock() >= paused - 1);

		Phone.press(Phone.SELECT);
		Phone.waitState(8);
		Phone.pressTimes(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitState(62);
		Phone.press(Phone.SELECT);
		Phone.waitState(8);
		Phone.press(Phone.BACK);
		Phone.waitState(71);
		Phone.press(Phone.BACK);
		Phone.waitState(8);

		Phone.pressTimes(Phone.DOWN, 3);
		Phone.press(Phone.SELECT);
		Phone.waitState(3);
		Phone.pressTimes(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitState(61);
		assertEquals("B        " + score, ((String[]) Phone.get("menuItems"))[0]);
	}
}
