/*
 * A sprite with two modes: the int constructor keeps one image per frame, filled by loadFrame and
 * drawn by draw, while the path constructor cuts one strip into equal cells drawn by drawCell.
 * Position is held both as top-left x, y and as an anchor point; setAnchoredPosition and the
 * getAnchor methods convert between them through an anchor code and the current frame's size.
 * Frame changes via nextFrame or setFrameIndex reapply the stored anchor so the anchor point stays
 * fixed. collidesWith tests this sprite's hit box against a FallingItem's shared hit box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public static int screenOffsetY = 0;
	private Image[] frames;
	private int[] frameWidths;
	private int[] frameHeights;
	public int[] frameOrder;
	public boolean visible;
	public int x;
	public int y;
	private int anchorX;
	private int anchorY;
	public int frame;
	public int frameIndex;
	private int frameCount;
	public byte anchor;
	private int column;
	private int row;
	private int rowCount;
	private int columnCount;
	public int hitOffsetX;
	public int hitOffsetY;
	public int hitWidth;
	public int hitHeight;

	/**
	 * frameOrder starts as 0..frames-1, so nextFrame walks the images in order.
	 */
	public Sprite(int frames)
	{
		this.frames = new Image[frames];
		frameWidths = new int[frames];
		frameHeights = new int[frames];
		frameOrder = new int[frames];
		for (int i = 0; i < frames; ++i)
		{
			frameOrder[i] = i;
		}
		visible = true;
		frame = 0;
		frameIndex = 0;
		frameCount = frames;
		anchor = 5;
	}

	/**
	 * If the image fails to load, strip stays null and the size reads below throw
	 * NullPointerException.
	 */
	public Sprite(String path, int cellWidth, int cellHeight)
	{
		Image strip = null;
		try
		{
			strip = Image.createImage(path);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// A 96x64 strip with 32x32 cells gives 2 rows and 3 columns, so 6 frames numbered row by
		// row.
		rowCount = strip.getHeight() / cellHeight;
		columnCount = strip.getWidth() / cellWidth;
		frameCount = rowCount * columnCount;
		frames = new Image[1];
		frames[0] = strip;
		frameWidths = new int[frameCount];
		frameHeights = new int[frameCount];
		frameOrder = new int[frameCount];
		for (int idx = 0; idx < frameCount; ++idx)
		{
			frameOrder[idx] = idx;
			frameWidths[idx] = cellWidth;
			frameHeights[idx] = cellHeight;
		}
		visible = true;
		frame = 0;
		frameIndex = 0;
		anchor = 5;
	}

	public final void drawCell(Graphics gfx)
	{
		if (visible)
		{
			// With 3 columns, frame 4 is row 1, column 1; the strip is shifted up and left so that
			// cell lands on x, y inside the clip.
			row = frame / columnCount;
			column = frame % columnCount;
			// All cells share one size, so entry 0 stands for every frame.
			gfx.setClip(x, y + screenOffsetY, frameWidths[0], frameHeights[0]);
			gfx.drawImage(frames[0], x - column * frameWidths[0], y + screenOffsetY - row
					* frameHeights[0], Graphics.TOP | Graphics.LEFT);
			gfx.setClip(0, 0, 128, 160);
		}
	}

	public final void loadFrame(int frameIndex, String path)
	{
		try
		{
			frames[frameIndex] = Image.createImage(path);
			// Sizes are stored for the anchor maths in setAnchoredPosition and the getters.
			frameWidths[frameIndex] = frames[frameIndex].getWidth();
			frameHeights[frameIndex] = frames[frameIndex].getHeight();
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
		if (frameIndex > frameOrder.length - 1)
		{
			frameIndex = 0;
		}
		frame = frameOrder[frameIndex];
		// Reapplying the anchor keeps the anchor point fixed when the new frame has a different
		// size.
		setAnchoredPosition(anchorX, anchorY);
	}

	public final int getFrameCount()
	{
		return frameOrder.length;
	}

	/**
	 * The stored anchor is not updated here, so a later nextFrame or setFrameIndex moves the
	 * sprite back to the previous anchor point.
	 */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void setFrameIndex(int index)
	{
		frameIndex = index;
		frame = frameOrder[frameIndex];
		setAnchoredPosition(anchorX, anchorY);
	}

	public final void setFrameNumber(int frameNumber)
	{
		// Frame numbers are 1-based; the anchor is not reapplied, so x and y stay put even if the
		// new frame differs in size.
		frame = frameNumber - 1;
	}

	// places the sprite so that the point chosen by anchor lands on (anchorX, anchorY)
	public final void setAnchoredPosition(int anchorX, int anchorY)
	{
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		// Codes 1-9 form a 3x3 grid read row by row from top-left, 5 being the centre. With anchor
		// 5, a 20x10 frame and anchor (64, 40), x becomes 54 and y 35.
		switch (anchor)
		{
			case 1:
				x = anchorX;
				y = anchorY;
				return;
			case 2:
				x = anchorX - frameWidths[frame] / 2;
				y = anchorY;
				return;
			case 3:
				x = anchorX - frameWidths[frame];
				y = anchorY;
				return;
			case 4:
				x = anchorX;
				y = anchorY - frameHeights[frame] / 2;
				return;
			case 5:
				x = anchorX - frameWidths[frame] / 2;
				y = anchorY - frameHeights[frame] / 2;
				return;
			case 6:
				x = anchorX - frameWidths[frame];
				y = anchorY - frameHeights[frame] / 2;
				return;
			case 7:
				x = anchorX;
				y = anchorY - frameHeights[frame];
				return;
			case 8:
				x = anchorX - frameWidths[frame] / 2;
				y = anchorY - frameHeights[frame];
				return;
			case 9:
				x = anchorX - frameWidths[frame];
				y = anchorY - frameHeights[frame];
				break;
			// Code 0 or any unknown code leaves x and y unchanged, and the getters then return 0.
			case 0:
			default:
				break;
		}
	}

	public final int getAnchorX()
	{
		int result = 0;
		switch (anchor)
		{
			case 1:
				result = x;
				break;
			case 2:
				result = x + frameWidths[frame] / 2;
				break;
			case 3:
				result = x + frameWidths[frame];
				break;
			case 4:
				result = x;
				break;
			case 5:
				result = x + frameWidths[frame] / 2;
				break;
			case 6:
				result = x + frameWidths[frame];
				break;
			case 7:
				result = x;
				break;
			case 8:
				result = x + frameWidths[frame] / 2;
				break;
			case 9:
				result = x + frameWidths[frame];
				break;
			case 0:
			default:
				break;
		}
		return result;
	}

	public final int getAnchorY()
	{
		int result = 0;
		switch (anchor)
		{
			case 1:
				result = y;
				break;
			case 2:
				result = y;
				break;
			case 3:
				result = y;
				break;
			case 4:
				result = y + frameHeights[frame] / 2;
				break;
			case 5:
				result = y + frameHeights[frame] / 2;
				break;
			case 6:
				result = y + frameHeights[frame] / 2;
				break;
			case 7:
				result = y + frameHeights[frame];
				break;
			case 8:
				result = y + frameHeights[frame];
				break;
			case 9:
				result = y + frameHeights[frame];
				break;
			case 0:
			default:
				break;
		}
		return result;
	}

	public final void draw(Graphics gfx)
	{
		if (visible)
		{
			gfx.drawImage(frames[frame], x, y + screenOffsetY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final boolean collidesWith(FallingItem item)
	{
		boolean colliding = false;
		int myLeft = x + hitOffsetX;
		int myTop = y + hitOffsetY;
		int otherLeft = item.left + FallingItem.offsetX;
		int otherTop = item.top + FallingItem.offsetY;
		int otherWidth = FallingItem.hitWidth;
		int otherHeight = FallingItem.hitHeight;
		// Strict comparisons mean boxes that only touch along an edge do not collide.
		if (myLeft + hitWidth > otherLeft && myTop + hitHeight > otherTop
				&& otherLeft + otherWidth > myLeft && otherTop + otherHeight > myTop)
		{
			colliding = true;
		}
		return colliding;
	}

	/**
	 * Offsets are measured from x and y, the sprite's top-left corner.
	 */
	public final void setHitBox(int xOffset, int yOffset, int width, int height)
	{
		hitOffsetX = xOffset;
		hitOffsetY = yOffset;
		hitWidth = width;
		hitHeight = height;
	}
}
