/*
 * Lets the round clock run out twice through Phone.shortenClock. With lives left, the game passes
 * states 97, 98, 99 and 92 back to play, with two lives and the score kept. With one life it ends
 * through 94 and 93 into the ranking, with the score on its first line.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LivesTest
{
	@Test
	public void theClockCostsALifeAndTheLastOneEndsTheGameIntoTheRanking() throws Exception
	{
		Phone.startToMenu();
		Phone.startRound();
		int score = Phone.catchScoringFlower();
		Phone.shortenClock();
		Phone.waitState(97);
		assertEquals(2, Phone.getInt("lives"));
		Phone.waitState(98);
		Phone.waitState(99);
		Phone.waitState(92);
		Phone.waitState(4);
		assertEquals(2, Phone.getInt("lives"));
		assertEquals(score, Phone.getInt("score"));

		Phone.set("lives", Integer.valueOf(1)); // as after the second life is lost
		Phone.shortenClock();
		Phone.waitState(94);
		Phone.waitState(93);
		Phone.waitState(61);
		String[] items = (String[]) Phone.get("menuItems");
		assertEquals("B        " + score, items[0]);
	}
}
