/*
 * Fills the progress meter by hand three times. On stage 1 it leads through 90 and 43 to stage 2
 * with the meter reset. On stage 3 it leads through 95 and 96 to the next costume, back on stage
 * 1. With costume 6 on stage 3 it ends the game through 100 into the ranking, which shows the
 * score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StagesTest
{
	private static String[] lines()
	{
		return (String[]) Phone.get("lines");
	}

	@Test
	public void aFullMeterClearsTheStageThenTheGirlThenTheGame() throws Exception
	{
		Phone.startToMenu();
		Phone.startRound();
		Phone.set("progress", Integer.valueOf(100)); // as after a few dozen catches
		Phone.waitState(90);
		Phone.waitState(43);
		assertEquals(2, Phone.getInt("stage"));
		Phone.waitState(47);
		// The screen's lines change while the state stays the same, so the text is polled before
		// play resumes.
		Phone.waitUntil("the lines before the next round", () -> "Приготовьтесь!".equals(lines()[0]));
		Phone.waitState(4);
		assertEquals(0, Phone.getInt("progress"));

		Phone.set("stage", Integer.valueOf(3)); // as on the disco
		Phone.set("progress", Integer.valueOf(100));
		Phone.waitState(95);
		assertEquals("/chica4.png", ((String[]) Phone.get("menuItems"))[0]);
		Phone.waitState(96);
		assertEquals("Победила Паола", lines()[2]);
		Phone.waitState(43);
		assertEquals(2, Phone.getInt("costume"));
		assertEquals(1, Phone.getInt("stage"));
		Phone.waitState(4);

		Phone.set("costume", Integer.valueOf(6)); // as with the sixth girl on the disco
		Phone.set("stage", Integer.valueOf(3));
		Phone.set("score", Integer.valueOf(1234));
		Phone.set("progress", Integer.valueOf(100));
		Phone.waitState(96);
		assertEquals("Победила Софья", lines()[2]);
		Phone.waitState(100);
		assertEquals("Поздравляем!", lines()[0]);
		Phone.waitState(61);
		assertEquals("B        1234", ((String[]) Phone.get("menuItems"))[0]);
	}
}
