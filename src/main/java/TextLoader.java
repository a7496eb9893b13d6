/*
 * Reads up to count UTF-8 lines from a stream into slots that get returns by index, so load must
 * run first. Lines are cut at maxLength, carriage returns are dropped, and slots past the stream's
 * end stay null.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// the game's texts: one per line of a UTF-8 file
public final class TextLoader
{
	private String[] texts;

	public final void load(InputStream in, int maxLength, int count)
	{
		texts = new String[count];
		try
		{
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int slot = 0;
			while (slot < count)
			{
				int c = reader.read();
				// The end of the stream also stores the pending line, so a last line without a
				// newline is kept.
				if (c == -1 || c == '\n')
				{
					texts[slot] = line.toString();
					++slot;
					line.setLength(0);
					if (c == -1)
					{
						break;
					}
				}
				else if (c != '\r' && line.length() < maxLength)
				{
					line.append((char) c);
				}
			}
			reader.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public final String get(int slot)
	{
		return texts[slot];
	}
}
