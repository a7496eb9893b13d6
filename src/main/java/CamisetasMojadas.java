/*
 * Boots the game: the first startApp builds one GameCanvas, shows it and starts it, while later
 * calls keep the existing canvas. destroyApp stops it, and exitMIDlet also goes through destroyApp
 * before notifying the platform.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CamisetasMojadas extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		if (canvas == null)
		{
			try
			{
				canvas = new GameCanvas(false, this);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				return;
			}
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		if (canvas != null)
		{
			canvas.stop();
		}
	}

	public final void exitMIDlet()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
