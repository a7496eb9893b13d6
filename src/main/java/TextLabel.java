/*
 * Draws strings onto the canvas's screenBuffer in one fixed RGB colour and font, anchored at the
 * top-left of the given point, and measures text width, line height and a sample character width
 * with the same font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel
{
	private int red;
	private int green;
	private int blue;
	public Font font = null;

	public TextLabel(int r, int g, int b, Font f)
	{
		red = r;
		green = g;
		blue = b;
		font = f;
	}

	public final void draw(GameCanvas canvas, int x, int y, String s)
	{
		Graphics g = canvas.screenBuffer.getGraphics();
		g.setFont(font);
		g.setColor(red, green, blue);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final int measureWidth(String s)
	{
		return font.stringWidth(s);
	}

	public final int getTextHeight()
	{
		return font.getHeight();
	}

	public final int getSampleCharWidth()
	{
		return font.charWidth('A');
	}
}
