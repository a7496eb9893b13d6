/*
 * Launches with an empty record store and checks the first run. LEFT and RIGHT change the language
 * screen's prompt and language together, and SELECT keeps the first. After the sound question, yes
 * passes state 25 within two seconds and reaches the main menu with sound on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void firstStartAsksTheLanguageThenTheSoundThenShowsTheIntroAndTheMainMenu() throws Exception
	{
		Phone.launch();
		Phone.waitState(36);
		String[] items = (String[]) Phone.get("menuItems");
		assertEquals("Выберите язык", items[0]);
		assertEquals("Русский", items[1]);
		Phone.press(Phone.RIGHT);
		assertEquals("Scegli la lingua", items[0]);
		assertEquals("Italiano", items[1]);
		Phone.press(Phone.LEFT);
		assertEquals("Русский", items[1]);
		Phone.press(Phone.SELECT);
		Phone.waitState(2);
		assertEquals("Включить звук?", items[0]);
		Phone.press(Phone.SELECT);
		Phone.waitState(25, 2000);
		Phone.waitState(3);
		assertEquals("Новая игра", items[0]);
		assertEquals("Звук вкл.", items[1]);
	}
}
