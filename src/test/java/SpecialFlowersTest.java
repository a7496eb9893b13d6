/*
 * Forces variants 1 to 5 onto falling flowers through Phone.aimableFlower and catches each one.
 * Variant 2 adds about ten seconds, and 1 gives a life only past stage 1 and once a round. Variant
 * 5 brings the sumo, and while it is on stage catches feed combo, not progress. Variant 3 zooms
 * the pointer, and 4 turns on the scope, which ends the zoom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpecialFlowersTest
{
	private static void catchSpecial(int variant) throws InterruptedException
	{
		Phone.catchFlower(Phone.aimableFlower(variant));
	}

	private static int clock()
	{
		return ((ClockTimer) Phone.get("clockTimer")).remaining;
	}

	@Test
	public void specialFlowersGiveALifeTimeTheZoomTheSumoAndTheScope() throws Exception
	{
		Phone.startToMenu();
		Phone.startRound();
		int before = clock();
		long start = System.currentTimeMillis();
		catchSpecial(2);
		// The clock keeps running while aiming, so the elapsed seconds, rounded down plus one, are
		// allowed off; for 2.4 s that is 3, so the clock must be at least before plus 7.
		int seconds = (int) ((System.currentTimeMillis() - start) / 1000L) + 1;
		assertTrue("ten more seconds", clock() >= before + 10 - seconds);

		catchSpecial(1);
		assertEquals("no extra life on the first stage", 3, Phone.getInt("lives"));
		Phone.set("stage", Integer.valueOf(2)); // as on the beach
		catchSpecial(1);
		assertEquals(4, Phone.getInt("lives"));
		assertTrue(((IconSprite[]) Phone.get("lifeIcons"))[0].visible);
		catchSpecial(1);
		assertEquals("one extra life a round", 4, Phone.getInt("lives"));

		Sprite sumo = (Sprite) Phone.get("sumoSprite");
		Sprite girl = (Sprite) Phone.get("partnerSprite");
		catchSpecial(5);
		Phone.waitUntil("the sumo on stage", () -> sumo.visible && !girl.visible);
		int progress = Phone.getInt("progress");
		int i = Phone.aimableFlower(0);
		int points = Phone.flower(i).points;
		Phone.catchFlower(i);
		assertEquals("the meter stays while the sumo is on stage", progress, Phone.getInt("progress"));
		assertEquals(points, Phone.getInt("combo"));
		Phone.set("combo", Integer.valueOf(100)); // as after a few more catches
		Phone.waitUntil("the girl back on stage", () -> girl.visible && !sumo.visible);

		catchSpecial(3);
		// The zoom shows as frame 2 with a hit width of 13.
		assertTrue(Phone.pointer().zoomed);
		assertEquals(2, Phone.pointer().frame);
		assertEquals(13, Phone.pointer().hitWidth);

		catchSpecial(4);
		assertTrue(Phone.pointer().scopeActive);
		assertFalse("the scope ends the zoom", Phone.pointer().zoomed);
	}
}
