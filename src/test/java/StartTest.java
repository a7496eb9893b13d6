import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsOnTheSoundQuestionThenShowsTheIntroAndTheMainMenu() throws Exception
	{
		Phone.start();
		Phone.waitState(2);
		Phone.press(Phone.SELECT);
		Phone.waitState(25, 2000);
		Phone.waitState(3);
		String[] items = (String[]) Phone.get("menuItems");
		assertEquals("Новая игра", items[0]);
		assertEquals("Звук вкл.", items[1]);
	}
}
