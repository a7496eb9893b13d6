import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: runs the game in MicroEmulator's headless phone and plays it through its keys.
final class Phone
{
	static final int SELECT = -6;
	static final int BACK = -7;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;

	static GameCanvas canvas;

	private Phone()
	{
	}

	// starts the MIDlet as MicroEmulator does and waits for its canvas
	static GameCanvas start() throws Exception
	{
		Headless.main(new String[] { "--usesystemclassloader", "CamisetasMojadas" });
		long end = System.currentTimeMillis() + 20000;
		while (canvas == null && System.currentTimeMillis() < end)
		{
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas)
			{
				canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
			}
			Thread.sleep(50);
		}
		if (canvas == null)
		{
			throw new AssertionError("the game's canvas was never shown");
		}
		return canvas;
	}

	// starts the game and answers the title's sound question with no, up to the main menu
	static GameCanvas startToMenu() throws Exception
	{
		start();
		waitState(2);
		press(BACK);
		waitState(3);
		return canvas;
	}

	static void press(int keyCode) throws InterruptedException
	{
		canvas.keyPressed(keyCode);
		Thread.sleep(150);
		canvas.keyReleased(keyCode);
		Thread.sleep(100);
	}

	static void pressTimes(int keyCode, int times) throws InterruptedException
	{
		for (int i = 0; i < times; ++i)
		{
			press(keyCode);
		}
	}

	static int state()
	{
		return ((Integer) get("state")).intValue();
	}

	static void waitState(int state) throws InterruptedException
	{
		waitState(state, 15000);
	}

	static void waitState(int state, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (state() != state)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("screen " + state + " not reached, still on " + state());
			}
			Thread.sleep(20);
		}
	}

	static Object get(String name)
	{
		return get(canvas, name);
	}

	static Object get(Object owner, String name)
	{
		try
		{
			return field(owner.getClass(), name).get(owner);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static int getInt(String name)
	{
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value)
	{
		try
		{
			field(canvas.getClass(), name).set(canvas, value);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private static Field field(Class type, String name) throws NoSuchFieldException
	{
		while (true)
		{
			try
			{
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException ex)
			{
				type = type.getSuperclass();
				if (type == null)
				{
					throw ex;
				}
			}
		}
	}
}
