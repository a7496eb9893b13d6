public final class Limits
{
	// the most entries a screen lists (the main menu)
	public static final int menuSize = 6;
}
