/**
 * A sprite cut from "/chicas.png" in 50x65 frames that hands hopOffsets to the inherited
 * frameOrder and starts in mode 1. getSlotX and getSlotY turn a slot number from 1 to 6 and the
 * hop step at frameIndex into positions offset from x and y, using the two tables.
 */
public final class GirlSprite extends Sprite
{
	private int[] hopOffsets =
	{ 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4,
			4, 4, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 0, 0 };
	private int mode;
	/**
	 * Rows are slots 1 to 6 and columns are hop steps 0 to 5, so other slot numbers fail the
	 * lookup.
	 */
	private int[][] slotXTable =
	{
	{ 21, 19, 20, 21, 21, 22 },
	{ 22, 20, 22, 23, 23, 23 },
	{ 21, 19, 21, 22, 22, 23 },
	{ 20, 18, 20, 21, 21, 22 },
	{ 23, 21, 23, 24, 24, 24 },
	{ 23, 21, 23, 24, 24, 24 } };
	private int[][] slotYTable =
	{
	{ 6, 6, 6, 7, 8, 9 },
	{ 6, 6, 6, 7, 8, 9 },
	{ 7, 7, 7, 8, 9, 10 },
	{ 8, 8, 8, 9, 10, 11 },
	{ 7, 7, 7, 8, 9, 10 },
	{ 7, 7, 7, 8, 9, 10 } };

	public GirlSprite()
	{
		super("/chicas.png", 50, 65);
		this.anchor = 8;
		this.setAnchoredPosition(64, 122);
		mode = 1;
		frameOrder = hopOffsets;
	}

	public final int getSlotX(int slotNumber)
	{
		int result = 0;
		int hopStep = hopOffsets[frameIndex];
		int adjust = 0;
		switch (slotNumber)
		{
			case 1:
				adjust = 11;
				break;
			case 2:
				adjust = 8;
				break;
			case 3:
				adjust = 11;
				break;
			case 4:
				adjust = 10;
				break;
			case 5:
				adjust = 7;
				break;
			case 6:
				adjust = 7;
				break;
			default:
				break;
		}
		switch (mode)
		{
			case 1:
				result = x + slotXTable[slotNumber - 1][hopStep];
				break;
			case 2:
				// This mirrors across the 50-pixel frame width. For example, slot 2 at step 0
				// gives x + 50 - 22 - 8 = x + 20.
				result = x + 50 - slotXTable[slotNumber - 1][hopStep] - adjust;
				break;
			default:
				break;
		}
		return result;
	}

	public final int getSlotY(int slotNumber)
	{
		int hopStep = hopOffsets[frameIndex];
		return y + slotYTable[slotNumber - 1][hopStep];
	}
}
