/*
 * Checks SoundPlayer on this host: MIDI through MicroEmulator's player, the video clip on a
 * canvas, and missing data.
 * Surefire sets -Dsupports.mixing=true, which load reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundPlayerTest
{
	@BeforeClass
	public static void setUp()
	{
		TestEmulator.start();
	}

	@Test
	public void midiPlaysUntilStopped() throws IOException
	{
		SoundPlayer sp = new SoundPlayer();
		int id = sp.load(TestEmulator.resource("menu.mid"), 0);
		assertEquals(1, id);
		sp.play(id);
		assertTrue(sp.isPlaying(id));
		assertEquals(id, sp.currentTrack);
		sp.stop(id);
		assertFalse(sp.isPlaying(id));
		assertEquals(-1, sp.currentTrack);
		// Releasing the top slot frees it for the next load; releasing a lower one keeps the
		// slots above it playable and unused by the next load.
		sp.release(id);
		assertEquals(id, sp.load(TestEmulator.resource("menu.mid"), 0));
		sp.load(TestEmulator.resource("menu.mid"), 0);
		assertEquals(3, sp.load(TestEmulator.resource("menu.mid"), 0));
		sp.release(id);
		sp.play(3);
		assertTrue(sp.isPlaying(3));
		assertEquals(4, sp.load(TestEmulator.resource("menu.mid"), 0));
	}

	@Test
	public void videoPlaysOnACanvasAndResets() throws IOException
	{
		SoundPlayer sp = new SoundPlayer();
		int id = sp.load(TestEmulator.resource("1942.3gp"), 4);
		Canvas canvas = new Canvas() {
			protected void paint(Graphics g)
			{
			}
		};
		assertEquals(1, sp.playVideo(canvas, id, 0, 0, 320, 240));
		assertTrue(sp.isPlaying(id));
		sp.reset(id);
		assertFalse(sp.isPlaying(id));
		sp.release(id);
		assertNull(sp.videoControl);
	}

	@Test
	public void missingDataLoadsMinusOne()
	{
		assertEquals(-1, new SoundPlayer().load(null, 0));
	}
}
