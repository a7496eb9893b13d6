/*
 * Starts a round and checks, key by key, the direction each arrow and keypad digit moves the
 * pointer. It then catches flowers until two worth points are taken, and score and progress must
 * grow by each flower's points and bonus. A jump with every flower moved away must then show a
 * smoke puff.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest
{
	/**
	 * Each row holds a key and the expected sign of the x and y change; 5 is left out since it
	 * jumps.
	 */
	private static final int[][] MOVES = {
		{ Phone.UP, 0, -1 }, { Phone.DOWN, 0, 1 }, { Phone.LEFT, -1, 0 }, { Phone.RIGHT, 1, 0 },
		{ '1', -1, -1 }, { '2', 0, -1 }, { '3', 1, -1 }, { '4', -1, 0 }, { '6', 1, 0 },
		{ '7', -1, 1 }, { '8', 0, 1 }, { '9', 1, 1 } };

	@Test
	public void pointerMovesCatchesFlowersAndPuffsSmokeOnAMiss() throws Exception
	{
		Phone.startToMenu();
		Phone.startRound();
		for (int[] move : MOVES)
		{
			int x = Phone.pointer().getAnchorX();
			int y = Phone.pointer().getAnchorY();
			Phone.press(move[0]);
			assertEquals("x after key " + move[0], move[1], Integer.signum(Phone.pointer().getAnchorX() - x));
			assertEquals("y after key " + move[0], move[2], Integer.signum(Phone.pointer().getAnchorY() - y));
		}
		for (int caught = 0; caught < 2; )
		{
			int i = Phone.aimableFlower(0);
			FallingItem flower = Phone.flower(i);
			int points = flower.points;
			int bonus = flower.bonus;
			int score = Phone.getInt("score");
			int progress = Phone.getInt("progress");
			Phone.catchFlower(i);
			assertEquals(score + points, Phone.getInt("score"));
			assertEquals(progress + bonus, Phone.getInt("progress"));
			// Flowers worth no points are caught and checked too, but only scoring catches end the
			// loop.
			caught += points > 0 ? 1 : 0;
		}
		assertTrue(Phone.getInt("score") > 0);
		Phone.clearAround(-1);
		Phone.canvas.keyPressed('5');
		Phone.waitUntil("a smoke puff", () -> ((Sprite[]) Phone.get("smokeSprites"))[0].visible);
		Phone.canvas.keyReleased('5');
	}
}
