/*
 * Test helper: lcdui, rms and the MIDlet classes need the emulator's device, made once per JVM.
 * game() also runs GameMIDlet as the host does (Common.startMidlet: a new MIDlet context, the
 * MIDlet made in it, then startApp); the MIDlet's own thread drives GameView.update.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.oblanex.aircombat.GameMIDlet;

public final class TestEmulator
{
	private static final int BACK = 0x123456;
	private static boolean started;
	private static GameMIDlet midlet;

	public static synchronized void start()
	{
		if (!started) {
			org.microemu.app.Headless.main(new String[] { "--resizableDevice", "320", "240" });
			started = true;
		}
	}

	/** The running game, started when none runs (first call, or after the game quit). */
	public static synchronized GameMIDlet game() throws Exception
	{
		start();
		if (midlet == null || !gameThread(midlet).isAlive()) {
			Field instance = Common.class.getDeclaredField("instance");
			instance.setAccessible(true);
			Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, org.microemu.MIDletAccess.class);
			startMidlet.setAccessible(true);
			startMidlet.invoke(instance.get(null), GameMIDlet.class, MIDletBridge.getMIDletAccess());
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** Ends the running game (its thread leaves the loop and notifies destruction) and starts another. */
	public static synchronized GameMIDlet freshGame() throws Exception
	{
		stopGame();
		return game();
	}

	/** Ends the running game, if any, so that no game thread runs on behind the caller's tests. */
	public static synchronized void stopGame() throws Exception
	{
		if (midlet != null) {
			midlet.running = false;
			gameThread(midlet).join(5000);
			midlet = null;
		}
	}

	/** A resource's bytes, for sounds: the test JVM finds none by name (HOST.md). */
	static byte[] resource(String name) throws IOException
	{
		return Files.readAllBytes(Paths.get("src/main/resources", name));
	}

	/** A 320x240 image filled with a background colour no test draws in. */
	static Image canvas()
	{
		Image image = Image.createImage(320, 240);
		Graphics g = image.getGraphics();
		g.setColor(BACK);
		g.fillRect(0, 0, 320, 240);
		return image;
	}

	/** Left, top, right and bottom (inclusive) of the pixels that are not background. */
	static int[] extent(Image image)
	{
		int[] px = new int[320 * 240];
		image.getRGB(px, 0, 320, 0, 0, 320, 240);
		int[] box = { 320, 240, -1, -1 };
		for (int i = 0; i < px.length; i++) {
			if ((px[i] & 0xFFFFFF) != BACK) {
				box[0] = Math.min(box[0], i % 320);
				box[1] = Math.min(box[1], i / 320);
				box[2] = Math.max(box[2], i % 320);
				box[3] = Math.max(box[3], i / 320);
			}
		}
		return box;
	}

	static Thread gameThread(GameMIDlet m) throws Exception
	{
		Field f = GameMIDlet.class.getDeclaredField("gameThread");
		f.setAccessible(true);
		return (Thread) f.get(m);
	}

	static GameView view(GameMIDlet m) throws Exception
	{
		Field f = GameMIDlet.class.getDeclaredField("gameView");
		f.setAccessible(true);
		return (GameView) f.get(m);
	}
}
