import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
	@Test
	public void noReturnsToTheMenuAndYesSavesTheScoreAndClosesTheGame() throws Exception
	{
		Phone.startToMenu();
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitState(71);
		assertEquals("Игра будет закрыта. Вы уверены?", Phone.shownText());
		Phone.press(Phone.BACK);
		Phone.waitState(3);
		Phone.press(Phone.BACK);
		Phone.waitState(71);
		Phone.press(Phone.BACK);
		Phone.waitState(3);

		Phone.startRound();
		int score = Phone.catchScoringFlower();
		Phone.press(Phone.SELECT);
		Phone.waitState(8);
		Phone.press(Phone.BACK);
		Phone.waitState(71);
		Phone.press(Phone.SELECT);
		Phone.waitUntil("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		int[] saved = (int[]) Phone.get("rankScores");
		assertEquals("the score saved at the top", score, saved[4]);
		assertTrue(!((Boolean) Phone.get("running")).booleanValue());
	}
}
