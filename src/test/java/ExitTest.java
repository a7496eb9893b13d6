/*
 * Plays the exit question twice from the main menu and once from the pause screen. The first pass
 * swaps in texts whose question is as long as the help, to check that only a prefix is shown. BACK
 * returns to the menu each time. The last pass catches a scoring flower, pauses, asks to exit and
 * answers SELECT. It then expects the launcher, the score in rankScores and the game no longer
 * running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest
{
	private static TextLoader withExitQuestionAsLongAsTheHelp() throws Exception
	{
		InputStream in = ExitTest.class.getResourceAsStream("/texts-ru.txt");
		List<String> lines = new BufferedReader(new InputStreamReader(in, "UTF-8")).lines().collect(Collectors.toList());
		lines.set(12, lines.get(21));
		TextLoader texts = new TextLoader();
		texts.load(new ByteArrayInputStream(String.join("\n", lines).getBytes("UTF-8")), 568, 58);
		return texts;
	}

	@Test
	public void noReturnsToTheMenuAndYesSavesTheScoreAndClosesTheGame() throws Exception
	{
		Phone.startToMenu();
		// The loaded texts are kept so they can be put back once the long question has been
		// checked.
		Object texts = Phone.get("texts");
		TextLoader longQuestion = withExitQuestionAsLongAsTheHelp();
		Phone.set("texts", longQuestion);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitState(71);
		// itemCount counts more wrapped lines than six, yet what is shown must only be the start
		// of the question.
		assertTrue(Phone.getInt("itemCount") > 6);
		assertTrue("the first six lines", longQuestion.get(12).startsWith(Phone.shownText()));
		Phone.press(Phone.BACK);
		Phone.waitState(3);
		Phone.set("texts", texts);
		Phone.press(Phone.BACK);
		Phone.waitState(71);
		assertEquals("Игра будет закрыта. Вы уверены?", Phone.shownText());
		Phone.press(Phone.BACK);
		Phone.waitState(3);

		Phone.startRound();
		int score = Phone.catchScoringFlower();
		Phone.press(Phone.SELECT);
		Phone.waitState(8);
		Phone.press(Phone.BACK);
		Phone.waitState(71);
		Phone.press(Phone.SELECT);
		// YES ends the MIDlet, so the emulator falls back to its launcher; the fields are then
		// read from the canvas Phone still holds.
		Phone.waitUntil("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		int[] saved = (int[]) Phone.get("rankScores");
		assertEquals("the score saved at the top", score, saved[4]);
		assertTrue(!((Boolean) Phone.get("running")).booleanValue());
	}
}
