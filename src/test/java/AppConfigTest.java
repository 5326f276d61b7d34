/*
 * Checks how AppConfig.loadAppProperties turns the px and PY JAD properties into pointX and
 * pointY: both start at -1, then come a plain number, expressions over named constants, and a bad
 * px with PY removed, which keeps the last values.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class AppConfigTest
{
	// The JAD properties the host read from GloftTITA.jad, which a porter's px/py would join
	private static Attributes jad() throws Exception
	{
		// Reads the emulator's private jad field by reflection, so the test edits the attributes
		// AppConfig reads.
		Field field = Common.class.getDeclaredField("jad");
		field.setAccessible(true);
		return ((Manifest) field.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
	}

	private static void load(String x, String y)
	{
		AppConfig.loadAppProperties();
		assertEquals(x + "," + y, AppConfig.pointX + "," + AppConfig.pointY);
	}

	@Test
	public void pointPropertiesParseEachFormAndKeepTheLastGoodValue() throws Exception
	{
		Phone.start();
		assertEquals(-1, AppConfig.pointX);
		assertEquals(-1, AppConfig.pointY);

		jad().putValue("px", "12");
		jad().putValue("PY", "7");
		load("12", "7");

		jad().putValue("px", "5*BASIC_FRAME_DIFFER");
		jad().putValue("PY", "3<<FIXED_PRECISION");
		load("330", "768");

		jad().putValue("px", "five*BASIC_FRAME_DIFFER");
		jad().remove(new Attributes.Name("PY"));
		load("330", "768");
	}
}
