/*
 * Stand-in for MicroEmulator's media factory, which returns null for video. It comes before the
 * host's Manager on the class path and keeps only createPlayer(InputStream, String): MIDI and WAV
 * go on to MicroEmulator's own players; video/3gpp gets a plain stand-in player that is its own
 * VideoControl and renders nothing (a device); any other type is a MediaException.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

public final class Manager
{
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		if ("audio/x-wav".equals(type)) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("video/3gpp".equals(type)) {
			return new VideoPlayer(type);
		}
		throw new MediaException("Tipo no soportado: " + type);
	}

	/**
	 * Walks the player states like a device would, without decoding or drawing anything.
	 */
	private static final class VideoPlayer implements Player, VideoControl
	{
		private int state = UNREALIZED;
		private final String type;

		VideoPlayer(String type)
		{
			this.type = type;
		}

		public void realize() throws MediaException
		{
			if (this.state == UNREALIZED) this.state = REALIZED;
		}

		public void prefetch() throws MediaException
		{
			this.realize();
			if (this.state == REALIZED) this.state = PREFETCHED;
		}

		public void start() throws MediaException
		{
			this.prefetch();
			this.state = STARTED;
		}

		public void stop() throws MediaException
		{
			if (this.state == STARTED) this.state = PREFETCHED;
		}

		public void deallocate()
		{
			if (this.state == PREFETCHED) this.state = REALIZED;
		}

		public void close()
		{
			this.state = CLOSED;
		}

		public long setMediaTime(long now) { return 0; }
		public long getMediaTime() { return 0; }
		public int getState() { return this.state; }
		public long getDuration() { return TIME_UNKNOWN; }
		public String getContentType() { return this.type; }
		public void setLoopCount(int count) { }
		public void addPlayerListener(PlayerListener listener) { }
		public void removePlayerListener(PlayerListener listener) { }
		public Control[] getControls() { return new Control[] { this }; }

		public Control getControl(String name)
		{
			return "VideoControl".equals(name) ? this : null;
		}

		public Object initDisplayMode(int mode, Object arg) { return null; }
		public void setDisplayLocation(int x, int y) { }
		public void setDisplayFullScreen(boolean fullScreenMode) { }
		public void setDisplaySize(int width, int height) { }

		public void setVisible(boolean visible) { }
	}
}
