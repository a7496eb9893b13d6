// the +life and clock icons that float up from a caught flower
public final class IconSprite extends Sprite
{
	public int timeLeft;

	public IconSprite(String path)
	{
		super(1);
		loadFrame(0, path);
		visible = false;
	}

	/**
	 * Called once a frame: rises one pixel and hides once timeLeft reaches zero.
	 */
	public final void animate()
	{
		setAnchoredPosition(getAnchorX(), getAnchorY() - 1);
		--timeLeft;
		if (timeLeft <= 0)
		{
			visible = false;
		}
	}
}
