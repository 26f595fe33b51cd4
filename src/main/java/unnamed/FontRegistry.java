/*
 * Keeps global font slots. getFont reads a 30-entry table indexed by size and style when useTable
 * is set, and otherwise a slot picked by style 0 to 5. setFont fills only the regular and bold
 * slots.
 */
package unnamed;

public final class FontRegistry
{
	public static BitmapFont regularFont;
	public static BitmapFont boldFont;
	public static BitmapFont captionFont = null;
	public static BitmapFont headerFont = null;
	public static BitmapFont bodyFont = null;
	public static BitmapFont hintFont = null;

	private static BitmapFont[] fontTable = new BitmapFont[30];
	private static boolean useTable = false;
	
	
	public static BitmapFont getFont(int size, int style)
	{
		if(useTable)
		{
			if( (size >= 0) && (size < 15) )
			{
					if( ( (style >= 0) && (style < 2) ) )
					{
						// Each size has two entries, so size 3 with style 1 reads entry 7.
						return fontTable[ size * 2 + style ];
					}
			}
		}
		else
		{
			switch(style)
			{
				case 0: return regularFont;
				case 1: return boldFont;
				case 2: return headerFont;
				case 3: return bodyFont;
				case 4: return captionFont;
				case 5: return hintFont;
			}
		}
		
		// An out-of-range size or style falls through to here and returns null.
		return null;
	}
	
	public static void setFont(BitmapFont font, boolean bold)
	{
		if (bold)
			boldFont = font;
		else
			regularFont = font;
		System.out.println("font height: " + font.lineHeight);
	}
}
