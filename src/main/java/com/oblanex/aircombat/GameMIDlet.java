/*
 * Hosts the game as a MIDlet. The constructor shows a GameView and starts a thread that calls the
 * view's update method over and over until running is cleared, and then tells the platform the
 * MIDlet has ended. The lifecycle calls act on that same view while the loop runs. startApp forces
 * an immediate repaint. pauseApp moves two game states to the pause menu, stops music the view has
 * flagged, and records whether the pause followed an interruption.
 */
package com.oblanex.aircombat;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class GameMIDlet extends MIDlet implements Runnable {
    /**
     * Flag for the loop in run; setting it to false ends the loop and then destroys the MIDlet.
     */
    public boolean running;
    private Thread gameThread;
    /**
     * Built during field initialization, before the constructor body runs, so it already exists
     * when the constructor puts it on the display.
     */
    private GameView gameView = new GameView(this);
    /**
     * Static, set on every pauseApp call: true only when that pause found the view interrupted.
     */
    public static boolean comeFromInterruption = false;

    public GameMIDlet() {
        Display.getDisplay(this).setCurrent(gameView);
        // The game loop starts inside the constructor, before the platform calls startApp.
        this.gameThread = new Thread(this);
        gameThread.start();
    }

    public void startApp() {
        if (gameView != null) {
            gameView.started = true;
            gameView.repaint();
            // serviceRepaints waits until the requested paint has been done, so the view is drawn
            // before startApp returns.
            gameView.serviceRepaints();
        }
    }

    public void pauseApp() {
        if (gameView == null) return;

        // --- en los estados 1 y 22 muestra el menú de pausa ---
        if ((GameView.state == 1) ||
                (GameView.state == 22)) {

            gameView.screenPainter.initMenu();
            // Height of one line plus 7 spacing pixels for every item plus one extra; for example,
            // 3 items with a line height of 12 give 4*12 + 4*7 = 76.
            gameView.pauseMenuHeight =
                    (gameView.screenPainter.menuItems.length + 1) * gameView.screenPainter.ateamLineHeight
                            + ((gameView.screenPainter.menuItems.length + 1) * 7);

            GameView.state = 28;
        }
        System.out.println("----: 1");
        // The music is stopped only if the view flagged it, and the flag is cleared so this
        // happens once.
        if (gameView.stopMusicPending) {
            if (gameView.screenPainter.soundPlayer.isPlaying(gameView.screenPainter.soundPlayer.currentTrack)) {
                gameView.screenPainter.soundPlayer.stop(gameView.screenPainter.soundPlayer.currentTrack);
            }
            gameView.stopMusicPending = false;
        }

        // --- manejo de “interrupted” ---
        if (gameView.interrupted) {
            // Clears the held action so no input stays active after the game resumes.
            gameView.heldAction = -1;
            gameView.interrupted = false;
            gameView.screenPainter.soundPlayer.stop(gameView.screenPainter.soundPlayer.currentTrack);
            comeFromInterruption = true;
        } else {
            comeFromInterruption = false;
        }
        System.out.println("----: 2");
        // The menu exists only if it was built, for example by the state 1 or 22 branch above.
        if (gameView.screenPainter.menuItems == null)
            return;
        // --- refresca los textos del menú ---
        for (int i = 0; i < gameView.screenPainter.menuItems.length; i++) {
            System.out.println("----: 3");
            // The first null entry ends the whole method and leaves the later entries unchanged.
            if (gameView.screenPainter.menuItems[i] == null) return;

            // cambia los textos 3 y 16 por los textos 4 y 17
            if (gameView.screenPainter.menuItems[i].equals(gameView.screenPainter.texts[3]))
                gameView.screenPainter.menuItems[i] = gameView.screenPainter.texts[4];

            if (gameView.screenPainter.menuItems[i].equals(gameView.screenPainter.texts[16]))
                gameView.screenPainter.menuItems[i] = gameView.screenPainter.texts[17];
        }
    }

    public void destroyApp(boolean unconditional) {

    }

    public void run() {
        this.running = true;

        // Each pass calls update with no delay between passes.
        while (this.running) {
            this.gameView.update();
        }

        // Reached only after running becomes false.
        this.notifyDestroyed();
    }
}
