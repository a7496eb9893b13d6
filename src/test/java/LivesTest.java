import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LivesTest
{
	@Test
	public void theClockCostsALifeAndTheLastOneEndsTheGameIntoTheRanking() throws Exception
	{
		Phone.startToMenu();
		Phone.startRound();
		int i;
		do
		{
			i = Phone.aimableFlower(0);
		}
		while (Phone.flower(i).points == 0);
		Phone.catchFlower(i);
		int score = Phone.getInt("score");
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
