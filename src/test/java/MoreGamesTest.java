/*
 * Tests the menu entry four steps down from the top, which shows a notice and then a question.
 * SELECT asks the phone to open a link and closes the game, and BACK returns to the menu. A proxy
 * around MicroEmulator records each platformRequest argument. While refuse is set, the proxy
 * throws ConnectionNotFoundException so the refusal path can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.launcher.Launcher;

public class MoreGamesTest
{
	private static final String NOTICE = "Больше наших игр ждут вас на сайте";
	/**
	 * The last URL passed to platformRequest; it is reset to null before the pass where nothing
	 * should be requested.
	 */
	private static String requested;
	private static boolean refuse;

	// the phone as MicroEmulator runs it, but noting the links asked for, and refusing them while refuse is set
	private static void watchLinks()
	{
		// The real emulator is captured before the proxy replaces it, so every call, an accepted
		// platformRequest included, is forwarded to it.
		final MicroEmulator phone = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest"))
					{
						requested = (String) args[0];
						if (refuse)
						{
							throw new ConnectionNotFoundException();
						}
					}
					try
					{
						return method.invoke(phone, args);
					}
					catch (InvocationTargetException ex)
					{
						// Rethrowing the cause lets exceptions from the real emulator reach the
						// game as they would without the proxy, rather than wrapped in
						// InvocationTargetException.
						throw ex.getCause();
					}
				}));
	}

	private static void askForMoreGames() throws InterruptedException
	{
		Phone.pressTimes(Phone.DOWN, 4);
		Phone.press(Phone.SELECT);
		Phone.waitState(67);
		assertEquals(NOTICE, Phone.shownText());
		// Nothing is pressed in between, so the notice moves on to the question by itself.
		Phone.waitState(66);
		assertEquals("Игра будет закрыта. Вы уверены?", Phone.shownText());
	}

	@Test
	public void showsTheNoticeThenOpensTheLinkOnYesAndClosesTheGame() throws Exception
	{
		Phone.startToMenu();
		watchLinks();
		refuse = true;
		askForMoreGames();
		Phone.press(Phone.SELECT);
		Phone.waitState(64);
		// A refused request shows the notice again, and SELECT then leads back to the menu.
		assertEquals("the notice again when the phone refuses", NOTICE, Phone.shownText());
		Phone.press(Phone.SELECT);
		Phone.waitState(3);

		refuse = false;
		requested = null;
		askForMoreGames();
		Phone.press(Phone.BACK);
		Phone.waitState(3);
		assertEquals(null, requested);

		askForMoreGames();
		Phone.press(Phone.SELECT);
		Phone.waitUntil("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertEquals("http://games.example/dn.php?", requested);
		assertTrue(!((Boolean) Phone.get("running")).booleanValue());
	}
}
