/*
 * Checks the ranking two steps down the menu. When empty it shows one line, and BACK does nothing.
 * After six scores are saved through the private saveScore, only the best five appear, highest
 * first. Each name is padded to nine characters before its score. BACK asks to erase; BACK again
 * keeps the list, while SELECT empties it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

public class RankingTest
{
	private static final String EMPTY = "Рейтинг пуст";

	private static String[] shown()
	{
		return Arrays.copyOf((String[]) Phone.get("menuItems"), Phone.getInt("itemCount"));
	}

	private static void openRanking() throws InterruptedException
	{
		Phone.pressTimes(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitState(61);
	}

	// what the game does at the end of a game: saves the name and score into the ranking
	private static void save(String name, int score) throws Exception
	{
		// The buffer is blanked first, so a shorter name keeps no letters of the previous one.
		char[] nameChars = (char[]) Phone.get("nameChars");
		Arrays.fill(nameChars, ' ');
		name.getChars(0, name.length(), nameChars, 0);
		Phone.set("score", Integer.valueOf(score));
		Method saveScore = GameCanvas.class.getDeclaredMethod("saveScore");
		saveScore.setAccessible(true);
		saveScore.invoke(Phone.canvas);
	}

	@Test
	public void showsTheBestFiveHighestFirstAndDeletesThemOnYes() throws Exception
	{
		Phone.startToMenu();
		openRanking();
		assertArrayEquals(new String[] { EMPTY }, shown());
		Phone.press(Phone.BACK);
		Thread.sleep(200);
		assertEquals("nothing to delete", 61, Phone.state());
		Phone.press(Phone.SELECT);
		Phone.waitState(3);

		save("CARLA", 300);
		save("ANA", 100);
		save("EVA", 500);
		save("BEA", 200);
		save("DORA", 400);
		save("ZOE", 50);
		// UP then DOWN leaves the cursor on the first entry, so openRanking's two DOWN presses
		// reach the ranking again.
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		openRanking();
		// ZOE's 50 is the lowest of the six saved, so it is the one left out; EVA, three letters,
		// gets six spaces to reach nine.
		String[] best = { "EVA      500", "DORA     400", "CARLA    300", "BEA      200", "ANA      100" };
		assertArrayEquals(best, shown());

		Phone.press(Phone.BACK);
		Phone.waitState(65);
		assertEquals("Стереть весь рейтинг?", Phone.shownText());
		Phone.press(Phone.BACK);
		Phone.waitState(61);
		assertArrayEquals(best, shown());
		Phone.press(Phone.BACK);
		Phone.waitState(65);
		Phone.press(Phone.SELECT);
		Phone.waitState(61);
		assertArrayEquals(new String[] { EMPTY }, shown());
	}
}
