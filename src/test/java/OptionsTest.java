/*
 * Walks the options screen three steps down from the main menu: the help pages, the credits and
 * the language picker. The first page's six lines are joined, then each DOWN adds the new bottom
 * line. Together these must rebuild the whole help text, so each page scrolls by exactly one line.
 * The credits must show text slots 22 to 27, and choosing the third language must relabel both the
 * options and the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class OptionsTest
{
	private static String[] lines()
	{
		return (String[]) Phone.get("lines");
	}

	private static final TextLoader TEXTS = new TextLoader();

	static
	{
		InputStream in = OptionsTest.class.getResourceAsStream("/texts-ru.txt");
		TEXTS.load(in, 568, 58);
	}

	private static String text(int slot)
	{
		return TEXTS.get(slot);
	}

	@Test
	public void helpPagesThroughTheWholeTextAndCreditsShowTheirLines() throws Exception
	{
		Phone.startToMenu();
		Phone.pressTimes(Phone.DOWN, 3);
		Phone.press(Phone.SELECT);
		Phone.waitState(6);
		Phone.press(Phone.SELECT);
		Phone.waitState(62);
		StringBuffer read = new StringBuffer();
		for (int line = 0; line < 6; ++line)
		{
			read.append(lines()[line].trim()).append(' ');
		}
		String second = lines()[1];
		int last = Phone.getInt("maxPage");
		for (int page = 1; page <= last; ++page)
		{
			Phone.press(Phone.DOWN);
			assertEquals(page, Phone.getInt("cursor"));
			// Each DOWN scrolls one line, so only the bottom line, index 5, is new.
			read.append(lines()[5].trim()).append(' ');
		}
		assertEquals(text(21), read.toString().trim());
		Phone.press(Phone.DOWN);
		assertEquals("no page past the last", last, Phone.getInt("cursor"));
		// last minus one UP presses bring the cursor back to page 1, whose top line is the first
		// page's second line.
		Phone.pressTimes(Phone.UP, last - 1);
		assertEquals(second, lines()[0]);
		Phone.press(Phone.SELECT);
		Phone.waitState(6);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitState(63);
		String[] credits = new String[6];
		for (int line = 0; line < 6; ++line)
		{
			credits[line] = text(22 + line);
		}
		assertArrayEquals(credits, lines());
		Phone.press(Phone.SELECT);
		Phone.waitState(6);

		Phone.pressTimes(Phone.DOWN, 2);
		Phone.press(Phone.SELECT);
		Phone.waitState(362);
		String[] items = (String[]) Phone.get("menuItems");
		assertEquals("Русский", items[1]);
		// items is the array fetched once before; it shows the new label, so the canvas rewrites
		// that same array, moving from the first language past the second to the third.
		Phone.pressTimes(Phone.RIGHT, 2);
		assertEquals("Español", items[1]);
		Phone.press(Phone.SELECT);
		Phone.waitState(6);
		assertArrayEquals(new String[] { "Ayuda", "Créditos", "Idioma" }, Arrays.copyOf(items, 3));
		Phone.press(Phone.BACK);
		Phone.waitState(3);
		assertEquals("Nueva partida", items[0]);
	}
}
