import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: runs the game in MicroEmulator's headless phone and plays it through its keys.
final class Phone
{
	/**
	 * Negative codes are for the soft keys and arrows; number keys are passed as their characters,
	 * e.g. '5'.
	 */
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

	// starts the MIDlet as MicroEmulator does, on a phone with no record store yet, and waits for its canvas
	static GameCanvas launch() throws Exception
	{
		// Headless starts the MIDlet on another thread, so the canvas is polled for up to 20 s.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "CamisetasMojadas" });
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

	// starts the game and keeps the first language (Russian) on the first start's language screen
	static GameCanvas start() throws Exception
	{
		launch();
		waitState(36);
		press(SELECT);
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

	// holds a key longer than a frame (67 ms), as a thumb does
	static void press(int keyCode) throws InterruptedException
	{
		canvas.keyPressed(keyCode);
		Thread.sleep(100);
		canvas.keyReleased(keyCode);
		// The pause after the release keeps two quick presses from merging into one.
		Thread.sleep(60);
	}

	// from the main menu: new game, the name "B", and the countdown up to the round
	static void startRound() throws InterruptedException
	{
		press(SELECT);
		waitState(33);
		press('2');
		press('2');
		press(SELECT);
		waitState(4);
	}

	static FallingItem flower(int i)
	{
		return ((FallingItem[]) get("flowers"))[i];
	}

	static ScopePointer pointer()
	{
		return (ScopePointer) get("playerSprite");
	}

	// picks the falling flower that the pointer can reach soonest, and gives it a special variant (0 for none);
	// variant 5 makes it a red flower, as respawn does, since a red one seldom falls
	static int aimableFlower(int variant) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			int best = -1;
			for (int i = 0; i < 7; ++i)
			{
				FallingItem f = flower(i);
				// Assumes 4 px of pointer travel a frame plus 4 frames of margin: 40 px apart
				// needs 14 frames.
				int frames = Math.abs(f.getCenterX() - pointer().getAnchorX()) / 4 + 4;
				// A flower falls 3 px a frame to the catch height of y 25. At y -20 it has 15
				// frames, enough for 14. Red ones (category 3) are skipped, and the lowest flower
				// wins.
				if ((25 - f.getCenterY()) / 3 >= frames && f.category != 3
						&& (best < 0 || f.getCenterY() > flower(best).getCenterY()))
				{
					best = i;
				}
			}
			if (best >= 0)
			{
				flower(best).special = variant != 0;
				flower(best).variant = variant;
				if (variant == 5)
				{
					flower(best).category = 3;
					flower(best).points = 0;
					flower(best).bonus = 0;
				}
				return best;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no flower to aim at");
	}

	// steers the pointer under flower i with the arrow keys and jumps (key 5) when it falls into reach;
	// the other flowers are moved aside first, so that only this one can be caught
	static void catchFlower(int i) throws InterruptedException
	{
		FallingItem target = flower(i);
		int dx = target.getCenterX() - pointer().getAnchorX();
		// Within 3 px counts as under the flower; the arrow key is held until then.
		if (Math.abs(dx) > 3)
		{
			int key = dx > 0 ? RIGHT : LEFT;
			canvas.keyPressed(key);
			waitUntil("the pointer over the flower", () -> Math.abs(target.getCenterX() - pointer().getAnchorX()) <= 3);
			canvas.keyReleased(key);
		}
		waitUntil("the flower in reach", () -> target.getCenterY() >= 25);
		// Cleared only once the target is in reach, so the jump cannot catch another flower.
		clearAround(i);
		fire();
	}

	// catches a flower worth points and returns the score
	static int catchScoringFlower() throws InterruptedException
	{
		int i;
		// Variant 0 leaves the flower as it fell, so keep choosing until one is worth points.
		do
		{
			i = aimableFlower(0);
		}
		while (flower(i).points == 0);
		catchFlower(i);
		return getInt("score");
	}

	static void clearAround(int keep)
	{
		for (int j = 0; j < 7; ++j)
		{
			if (j != keep)
			{
				// Moved off the left of the screen; keep = -1 moves all seven.
				flower(j).left = -100;
				set(flower(j), "anchorX", Integer.valueOf(-86));
			}
		}
	}

	// one jump: key 5 held for one frame or two (the second brings the pointer down)
	static void fire() throws InterruptedException
	{
		canvas.keyPressed('5');
		// 80 ms covers one frame; the 150 ms after lets the jump finish and the catch score.
		Thread.sleep(80);
		canvas.keyReleased('5');
		Thread.sleep(150);
	}

	// makes the running clock show only a few seconds more (the round clock is 30 s)
	static void shortenClock()
	{
		// The 30 s clock minus 27 leaves 3 s on screen.
		Object clock = get("clockTimer");
		set(clock, "addedSeconds", Integer.valueOf(-27));
	}

	static void pressTimes(int keyCode, int times) throws InterruptedException
	{
		for (int i = 0; i < times; ++i)
		{
			press(keyCode);
		}
	}

	// the wrapped text on screen, its lines joined (at most the six lines that the screen holds)
	static String shownText()
	{
		String[] lines = (String[]) get("lines");
		StringBuffer text = new StringBuffer();
		// itemCount can exceed the lines held, so both bounds are checked.
		for (int line = 0; line < getInt("itemCount") && line < lines.length; ++line)
		{
			text.append(lines[line].trim()).append(' ');
		}
		return text.toString().trim();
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
		// Polls every 20 ms and fails naming the screen actually reached.
		while (state() != state)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("screen " + state + " not reached, still on " + state());
			}
			Thread.sleep(20);
		}
	}

	static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError(what + " did not happen, on screen " + state());
			}
			Thread.sleep(5);
		}
	}

	static Object get(String name)
	{
		return get(canvas, name);
	}

	/**
	 * Reads a field by name, including private fields and those declared in superclasses.
	 */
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
		set(canvas, name, value);
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			field(owner.getClass(), name).set(owner, value);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private static Field field(Class type, String name) throws NoSuchFieldException
	{
		// Walks up the class chain and throws only when no class up to Object has the field.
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
