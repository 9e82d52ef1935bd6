/*
 * Holds up to 16 MMAPI players created from in-memory bytes, keyed by the slot number load
 * returns. Each slot records a type code: 0 to 3 are audio, started with play and stopped with
 * stop. Type 4 is video, started with playVideo onto a Canvas and stopped with reset. The
 * single videoControl and currentTrack are shared across calls, and the static status string
 * collects load messages. Callers load first, pass the returned slot to the other methods, and
 * release it with release.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	/**
	 * Slot 0 is never filled, since load raises playerCount before storing.
	 */
	private Player[] players;
	private byte[] playerTypes;
	private int playerCount;
	/**
	 * Slot of the audio player most recently started by play, or -1 when none is; stop does
	 * nothing while it is -1.
	 */
	public int currentTrack = -1;
	public static String status = "";
	public VideoControl videoControl;

	public SoundPlayer()
	{
		this.players = new Player[16];
		this.playerTypes = new byte[16];
		this.playerCount = 0;
	}

	public final int load(byte[] soundData, int soundType) {
		if (soundData == null) {
			status = "IS es nullo " + this.playerCount;
			return -1;
		}

		ByteArrayInputStream is;
		Player player = null;
		is = new ByteArrayInputStream(soundData);

		try
		{
			// Raised before creation, so a failed load still uses up a slot; the first successful
			// load returns 1.
			this.playerCount += 1;
			switch (soundType) {
			case 0:
				player = Manager.createPlayer(is, "audio/midi");
				status = status + " MIDI ";
				this.players[this.playerCount] = player;
				this.playerTypes[this.playerCount] = 0;
				break;
			case 1:
				player = Manager.createPlayer(is, "audio/amr");
				this.players[this.playerCount] = player;
				this.playerTypes[this.playerCount] = 1;
				break;
			case 2:
				player = Manager.createPlayer(is, "audio/mp3");
				this.players[this.playerCount] = player;
				this.playerTypes[this.playerCount] = 2;
				break;
			case 3:
				player = Manager.createPlayer(is, "audio/x-wav");

				this.players[this.playerCount] = player;
				this.playerTypes[this.playerCount] = 3;
				status = status + " WAV ";
				break;
			case 4:
				player = Manager.createPlayer(is, "video/3gpp");
				this.players[this.playerCount] = player;
				this.playerTypes[this.playerCount] = 4;
				break;
			}

			// Prefetches only where the platform reports mixing support, so several sounds can
			// hold their resources at once.
			if (System.getProperty("supports.mixing").equals("true"))
				player.prefetch();
			// Video is realized so that playVideo can fetch its VideoControl.
			if (soundType == 4)
				player.realize();
		}
		catch (IllegalArgumentException e) {
			// Each failure overwrites status with a tag telling which exception occurred, then
			// returns -1.
			status = "..1.. " + e.getMessage();
			return -1;
		}
		catch (MediaException e) {
			status = "..2.. " + e.getMessage();
			return -1;
		}
		catch (IOException e) {
			status = "..3.. " + e.getMessage();
			return -1;
		}
		catch (SecurityException e) {
			status = "..4.. " + e.getMessage();
			return -1;
		}
		return this.playerCount;
	}

	public final int playVideo(Canvas canvas, int id, int x, int y, int width, int height) {
		// Returns 1 when started, -1 if any step throws, and 0 when id is above playerCount.
		if (id <= this.playerCount) {
			try {
				this.videoControl = ((VideoControl)this.players[id].getControl("VideoControl"));
				if (this.videoControl != null) {
					// Draws onto the given canvas at the location and size set below.
					this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
				}
				this.videoControl.setDisplayLocation(x, y);
				this.videoControl.setDisplayFullScreen(false);
				this.videoControl.setDisplaySize(width, height);
				this.videoControl.setVisible(true);

				this.players[id].start();
			}
			catch (Exception e) {
				System.out.println("Error ejecutando el video:" + e.getMessage());
				return -1;
			}
			return 1;
		}
		return 0;
	}

	public final void reset(int id) {
		try {
			// Hides the shared videoControl, so it must come from an earlier playVideo.
			this.videoControl.setVisible(false);
			this.players[id].stop();
			this.currentTrack = -1;
		}
		catch (Exception e) {
			System.out.println("Error parando el video:" + e.getMessage());
		}
	}

	public final void hideVideo() {
		if (this.videoControl != null)
			this.videoControl.setVisible(false);
	}

	public final void setMute(int id, boolean mute) {
		try {
			VolumeControl volumeControl = (VolumeControl)this.players[id].getControl("VolumeControl");

			volumeControl.setMute(mute);
		}
		catch (Exception e) {
			System.out.println("Error haciendo mute:" + e.getMessage());
		}
	}

	public final void play(int id) {
		if ((id <= this.playerCount) && (id != -1)) {
			try {
				// Only audio types 0 to 3 start here; a video slot returns without playing.
				switch (this.playerTypes[id]) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				default:
					return;
				}

				this.players[id].start();
				this.currentTrack = id;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void stop(int id) {
		if ((id <= this.playerCount) && (this.currentTrack != -1)) {
			try {
				switch (this.playerTypes[id]) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				default:
					return;
				}

				this.players[id].stop();
				// Deallocating releases the prefetched resources, so the next play must acquire
				// them again.
				this.players[id].deallocate();
				this.currentTrack = -1;
			} catch (Exception e) {
				System.out.println("ERROR: Al detener sonido..." + e.getMessage());
			}
		}
	}

	public final boolean isPlaying(int id) {
		try {
			// True only while the player is playing; a bad id or an empty slot also gives false.
			if (this.players[id].getState() != Player.STARTED)
				return false;
		} catch (Exception e) {
			return false;
		}return true;
	}

	public final void release(int id) {
		if (id <= this.playerCount) {
			// Lowers the count only when the top slot goes, so a later load never writes over a
			// slot still in use.
			if (id == this.playerCount)
				this.playerCount -= 1;
			try
			{
				switch (this.playerTypes[id]) {
				case 0:
				case 1:
				case 2:
				case 3:
					this.players[id].close();
					return;
				case 4:
					this.players[id].close();
					// Closing a video also drops the shared videoControl, which turns hideVideo
					// into a no-op.
					this.videoControl = null;
				}
			}
			catch (Exception e) {
				System.out.println("ERROR: Al descargar sonido..." + e.getMessage());
			}
		}
	}
}
