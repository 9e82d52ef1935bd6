/*
 * Stub of the JSR-135 video control, which MicroEmulator does not ship: only the members that
 * SoundPlayer uses. Its one implementation is the video stand-in player in this folder's Manager.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);
}
