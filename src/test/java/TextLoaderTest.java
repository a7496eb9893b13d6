/*
 * Loads text with limits of 11 characters and 4 lines: CRLF and LF both end a line, a longer line
 * is cut to its first 11 characters, and an empty line stays empty.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TextLoaderTest
{
	@Test
	public void readsUtf8LinesUpToTheLengthAndCount() throws Exception
	{
		byte[] file = "Да\r\nНовая игра\nочень длинная строка\n\nлишняя\n".getBytes("UTF-8");
		TextLoader texts = new TextLoader();
		texts.load(new ByteArrayInputStream(file), 11, 4);
		assertEquals("Да", texts.get(0));
		assertEquals("Новая игра", texts.get(1));
		assertEquals("очень длинн", texts.get(2));
		assertEquals("", texts.get(3));
	}
}
