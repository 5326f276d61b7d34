/*
 * ==================== AppConfig ====================
 * Classe de configuração com propriedades da aplicação
 */
public final class AppConfig implements ScreenMetrics 
{
	public static final int defaultScale = 120;
	private static int defaultSpeed = 30;
	public static int pointX = -1;
	public static int pointY = -1;

	// =============================================================
	// Carrega propriedades do JAD
	// =============================================================
	public static void loadAppProperties()
	{
		try
		{
			// Keys are read in a fixed order and each one that parses replaces the result, so
			// among px, pX, Px and PX the last parseable one wins; px=10 with PX=20 gives 20.
			pointX = parseProperty("px", pointX);
			pointY = parseProperty("py", pointY);
			pointX = parseProperty("pX", pointX);
			pointY = parseProperty("pY", pointY);
			pointX = parseProperty("Px", pointX);
			pointY = parseProperty("Py", pointY);
			pointX = parseProperty("PX", pointX);
			pointY = parseProperty("PY", pointY);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// =============================================================
	// Parser genérico de propriedades
	// =============================================================
	private static int parseProperty(String key, int value)
	{
		try
		{
			String property = GloftTITA.instance.getAppProperty(key).trim();
			if (property == "null")
				return value;
			
			// A value such as "3*BASIC_FRAME_DIFFER" gives 3 * 66 = 198 and "2<<FIXED_PRECISION"
			// gives 2 << 8 = 512; a marker at the very start fails the > 0 test.
			if (property.indexOf("BASIC_FRAME_DIFFER") > 0)
				return Integer.parseInt(property.substring(0, property.indexOf("*")).trim()) * 66;
			else if (property.indexOf("FIXED_PRECISION") > 0)
				return Integer.parseInt(property.substring(0, property.indexOf("<<")).trim()) << 8;
			else
				return Integer.parseInt(property);
		}
		catch (Exception e)
		{
			// Any failure, including an absent key whose null value makes trim throw or
			// non-numeric text, returns the value passed in.
			return value;
		}
	}

}
