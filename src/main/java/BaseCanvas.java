// GameCanvas's base: the MIDP game canvas, under a name that leaves GameCanvas to the game
public abstract class BaseCanvas extends javax.microedition.lcdui.game.GameCanvas
{
	protected BaseCanvas(boolean suppressKeyEvents)
	{
		super(suppressKeyEvents);
	}
}
