/*
 * Items drop from above the 128x160 screen, each drawn as one 28x36 cell cut from a strip image
 * chosen by category. Images, speed and roll ranges are static and shared by every instance, so
 * setLimits should run before items are built, since the constructor already calls respawn, which
 * reads those ranges. fall moves the item down in sixths of a pixel and calls respawn once its
 * centre reaches 160, which re-rolls position, category, points and variant. Sprite.collidesWith
 * reads the public left and top with the static hit-box fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FallingItem
{
	private static Random random = new Random();

	public int		category;
	public int		points;
	public boolean	special;
	public int		bonus;
	public int		variant;
	/**
	 * Added to fallPosition on each fall call; six units make one pixel, so a speed of 3 moves
	 * half a pixel per call.
	 */
	private static int fallSpeed;
	private static int redRange;
	private static int clockRange;
	private static int lifeRange;
	public static int drawOffset = 0;
	private static Image[] images;
	private int[] frameSequence;
	public boolean visible;
	public int left;
	public int top;
	/**
	 * Vertical centre in sixths of a pixel, kept apart from top so that speeds below 6 still add
	 * up over several calls.
	 */
	private int fallPosition;
	private int anchorX;
	private int anchorY;
	private int frame;
	private int frameIndex;
	private static byte layout;
	public static int offsetX;
	public static int offsetY;
	public static int hitWidth;
	public static int hitHeight;

	public static void initImages(int count)
	{
		images = new Image[3];
		// Only layout 5 is handled by the position switches; any other value leaves left and top
		// unchanged and makes the centre getters return 0.
		layout = 5;
	}

	public static void loadImage(int index, String path)
	{
		try
		{
			images[index] = Image.createImage(path);
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}

	public final void nextFrame()
	{
		++frameIndex;
		if (frameIndex > frameSequence.length - 1)
		{
			frameIndex = 0;
		}
		frame = frameSequence[frameIndex];
		setPosition(anchorX, anchorY);
	}

	// adjust so sprite center is at (x,y) screen position
	private void setPosition(int x, int y)
	{
		anchorX = x;
		anchorY = y;
		switch (layout)
		{
		case 5:
				// Half of the 28x36 cell drawn in draw, so (x, y) becomes the cell centre.
				left  = x - 14;
				top   = y - 18;
				break;
		}
	}

	public final int getCenterX()
	{
		int centerX = 0;
		switch (layout)
		{
		case 5:
				centerX = left + 14;
				break;
		}
		return centerX;
	}

	public final int getCenterY()
	{
		int centerY = 0;
		switch (layout)
		{
		case 5:
				centerY = top + 18;
				break;
		}
		return centerY;
	}

	public final void draw(Graphics gfx)
	{
		if (visible)
		{
			// The clip keeps one 28-pixel cell visible; shifting the strip left by frame*28 shows
			// cell 2 from strip columns 56 to 83. The clip is then reset to the full 128x160
			// screen.
			gfx.setClip(left, top + drawOffset, 28, 36);
			gfx.drawImage(images[category - 1], left - frame * 28, top + drawOffset, Graphics.TOP | Graphics.LEFT);
			gfx.setClip(0, 0, 128, 160);
		}
	}

	public FallingItem()
	{
		respawn();
	}

	public final void fall()
	{
		if (getCenterY() < 160)
		{
			fallPosition += fallSpeed;
			// Dividing by 6 turns the fine position back into pixels.
			setPosition(getCenterX(), fallPosition / 6);
			return;
		}
		respawn();
	}

	public final void respawn()
	{
		special = false;
		variant = 0;
		int variantRoll = Math.abs(random.nextInt() % 100);
		int x = Math.abs(random.nextInt() % 128);
		// y falls in -89..-18 and top is y-18, so the 36-pixel cell starts wholly above the
		// screen.
		int y = -Math.abs(random.nextInt() % 72) - 18;
		fallPosition = y * 6;
		setPosition(x, y);
		int categoryRoll = Math.abs(random.nextInt() % 100);
		// The bands follow each other: with lifeRange 5 and clockRange 10, rolls 0-4 give variant
		// 1, 5-14 variant 2, 15-39 variant 4, 40-59 variant 3 and 60-99 stay plain.
		if (0 <= variantRoll && variantRoll < lifeRange)
		{
			variant = 1;
			special = true;
		}
		if (lifeRange <= variantRoll && variantRoll < lifeRange + clockRange)
		{
			variant = 2;
			special = true;
		}
		if (lifeRange + clockRange <= variantRoll && variantRoll < lifeRange + clockRange + 25)
		{
			variant = 4;
			special = true;
		}
		if (lifeRange + clockRange + 25 <= variantRoll
				&& variantRoll < lifeRange + clockRange + 25 + 20)
		{
			variant = 3;
			special = true;
		}
		// With redRange 20, rolls 0-9 give category 1, 31-99 category 2, and 10-30 fall through to
		// category 3, which clears points and overrides any variant rolled above with 5.
		if (categoryRoll < 10)
		{
			category = 1;
			frameSequence = new int[] { 0, 1, 2, 3, 4, 5 };
			points = 50;
			bonus = 10;
			return;
		}
		if (categoryRoll > 10 + redRange)
		{
			category = 2;
			frameSequence = new int[] { 0, 1, 2, 3, 4, 5 };
			points = 25;
			bonus = 5;
			return;
		}
		category = 3;
		frameSequence = new int[] { 0, 1, 2, 3, 4, 5 };
		points = 0;
		bonus = 0;
		special = true;
		variant = 5;
	}

	public static void setLimits(int speed, int red, int clock, int life)
	{
		fallSpeed = speed;
		redRange = red;
		clockRange = clock;
		lifeRange = life;
	}
}
