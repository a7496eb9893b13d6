/*
 * Starts a new game from the main menu and types a name by multi-tap. Repeated presses of a digit
 * cycle through its letters, 0 deletes the last letter, and SELECT with no name is ignored. It
 * then samples the countdown every 10 ms, keeping each distinct count once. Finally it checks that
 * the round starts with three lives on stage 1 and the pointer visible.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NameEntryTest
{
	private static String name()
	{
		// trim drops the spaces that pad the fixed char buffer.
		return new String((char[]) Phone.get("nameChars")).trim();
	}

	// the round question is drawn in red over the count
	private static boolean questionShown()
	{
		Image screen = (Image) Phone.get("screenBuffer");
		int[] row = new int[128];
		for (int y = 50; y < 78; ++y)
		{
			screen.getRGB(row, 0, 128, 0, y, 128, 1);
			for (int x = 0; x < 128; ++x)
			{
				// A pixel counts as red when its red channel is above 200 and its green below 100;
				// blue is not checked, and rows 50 to 77 are scanned across the full 128-pixel
				// width.
				if ((row[x] >> 16 & 0xff) > 200 && (row[x] >> 8 & 0xff) < 100)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void typesANameByMultiTapThenCountsDownToTheRound() throws Exception
	{
		Phone.startToMenu();
		Phone.press(Phone.SELECT);
		Phone.waitState(33);
		Phone.press(Phone.SELECT);
		Thread.sleep(200);
		assertEquals("select with no name stays on the name entry", 33, Phone.state());
		Phone.press('2');
		// 2 pressed twice gives B, 3 once gives D and 9 four times gives Z, in a keypad's letter
		// order.
		Phone.press('2');
		Phone.press('3');
		Phone.press('9');
		Phone.press('9');
		Phone.press('9');
		Phone.press('9');
		assertEquals("BDZ", name());
		Phone.press('0');
		assertEquals("BD", name());
		// After BACK and re-entry the typed name is still held, so SELECT now passes to the
		// countdown.
		Phone.press(Phone.BACK);
		Phone.waitState(3);
		Phone.press(Phone.SELECT);
		Phone.waitState(33);
		Phone.press(Phone.SELECT);
		Phone.waitState(41);
		assertEquals("Готова Паола на подиуме?", Phone.shownText());
		assertTrue("the question is on the screen with the count", questionShown());
		List<Integer> shown = new ArrayList<Integer>();
		while (Phone.state() == 41)
		{
			Integer count = (Integer) Phone.get("cursor");
			// Only positive counts are kept, and a repeat of the last one is skipped, so each
			// number shown is recorded once.
			if (count.intValue() > 0 && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(count)))
			{
				shown.add(count);
			}
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(3, 2, 1), shown);
		Phone.waitState(4);
		assertEquals(3, Phone.getInt("lives"));
		assertEquals(1, Phone.getInt("stage"));
		assertTrue(Phone.pointer().visible);
	}
}
