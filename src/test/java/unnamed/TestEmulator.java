/*
 * Test helper: lcdui, rms and the MIDlet classes need the emulator's device, made once per JVM.
 */
package unnamed;

public final class TestEmulator
{
	private static boolean started;

	public static synchronized void start()
	{
		if (!started) {
			org.microemu.app.Headless.main(new String[] { "--resizableDevice", "320", "240" });
			started = true;
		}
	}
}
