/*
 * Answers the title's sound question with yes and checks that the music plays. It then turns the
 * second entry off and on, both on the main menu and on the pause screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest
{
	private static Player music()
	{
		return (Player) Phone.get("gameMusic");
	}

	private static String soundEntry()
	{
		return ((String[]) Phone.get("menuItems"))[1];
	}

	// selects the sound entry (the second) and checks the music and the entry's text
	private static void toggle(boolean on) throws InterruptedException
	{
		Phone.press(Phone.SELECT);
		Thread.sleep(100);
		if (on)
		{
			assertEquals(Player.STARTED, music().getState());
			assertEquals("Звук вкл.", soundEntry());
		}
		else
		{
			// Sound off leaves no player at all, not merely a stopped one.
			assertNull(music());
			assertEquals("Звук выкл.", soundEntry());
		}
	}

	@Test
	public void theTitleYesStartsTheMusicAndTheMenusTurnItOffAndOn() throws Exception
	{
		Phone.start();
		Phone.waitState(2);
		Phone.press(Phone.SELECT);
		Phone.waitState(3);
		assertEquals(Player.STARTED, music().getState());
		Phone.press(Phone.DOWN);
		toggle(false);
		toggle(true);
		// UP returns the cursor to the first entry, so startRound's SELECT starts a new game.
		Phone.press(Phone.UP);
		Phone.startRound();
		Phone.press(Phone.SELECT);
		Phone.waitState(8);
		assertEquals(Player.STARTED, music().getState());
		Phone.press(Phone.DOWN);
		toggle(false);
		toggle(true);
	}
}
