/*
 * The canvas that runs the game. GameMIDlet's thread calls update in a loop: each call reads the
 * clock, handles the keys queued since the last call, takes one step of the current state and
 * paints it. Loading runs as state 0, one loadStage or unloadStage per call, so the loading dots
 * and the bar move between steps. Every screen is drawn by ScreenPainter; this class keeps the
 * flow between the states, the mission table and the records.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.oblanex.aircombat.GameMIDlet;

public class GameView extends Canvas
{
	/**
	 * Static so that Aircraft can read it. It is the current screen or phase: 0 runs the loading
	 * lists, 1 is flight, and the states from 1 that have no case in paint (1, 13, 16, 22, 24 to
	 * 28) all draw the play field.
	 */
	public static int state;
	/**
	 * sizeChanged updates these, but the painting here always uses a fixed 320 x 240.
	 */
	public static int screenWidth = 320;
	public static int screenHeight = 240;

	/**
	 * Stage ids for ScreenPainter.loadStage, loaded at boot before the splash; stages 0 and 8 are
	 * dropped again when the splash cover hands over to the menu.
	 */
	private static final int[] BOOT_STAGES = { 0, 7, 8, 10, 11, 14, 19, 20, 22, 32, 33, 34, 35, 36, 37, 38, 39, 40, 42, 43 };
	/**
	 * Loaded before the briefing letter. They are unloaded either when the flight starts or when
	 * the tabs' last item goes back to the menu.
	 */
	private static final int[] BRIEFING_STAGES = { 13, 15, 23 };
	/**
	 * Loaded for a flight and dropped again by endDebrief, together with stages 2, 3 and the
	 * result stage.
	 */
	private static final int[] MISSION_STAGES = { 1, 5, 6, 12, 24, 25, 26, 28, 29, 30, 31, 41, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 57, 58, 59, 60, 62, 63, 64 };
	/**
	 * The fonts that the briefing's stage 23 drops on unload; the menus and the final screens
	 * draw with them.
	 */
	private static final int[] FONT_STAGES = { 11, 19 };

	// Mission table, indexed by missionId; planes are 0 Bf109, 1 Spitfire, 2 P40, 3 Zero.
	private static final String[] PLANE_FILES = { "bf109.lqa", "spitfire.lqa", "P40.lqa", "Zero.lqa" };
	/**
	 * Every table below has eleven entries indexed by missionId: mission 0 comes from the choice
	 * bar's second item, and missions 1 to 10 come from the mission list. Plane values index
	 * PLANE_FILES and the player's sprite array in setupMission.
	 */
	private static final byte[] PLAYER_PLANES = { 2, 1, 0, 1, 0, 3, 2, 2, 3, 1, 2 };
	private static final byte[] ENEMY_PLANES = { 3, 0, 1, 0, 1, 2, 3, 3, 2, 0, 0 };
	/**
	 * Enemies enter 2.5 s apart, so mission 6's eight enemies arrive over 2 + 7 x 2.5 = 19.5 s.
	 */
	private static final byte[] ENEMY_COUNTS = { 2, 6, 6, 3, 5, 3, 8, 6, 4, 5, 8 };
	/**
	 * One Projectile per entry, and an empty row means no units. Kinds 20, 30 and 40 are placed as
	 * bombers in a row.
	 */
	private static final int[][] UNIT_KINDS = { { 0, 0 }, {}, {}, { 10, 10, 10 }, { 40, 40, 40 }, { 60, 60, 60, 60 }, {}, { 30, 30, 30 }, { 0, 0, 0, 0 }, { 50, 50, 51, 51, 20, 20, 20 }, { 0, 0, 0, 0, 20, 20, 20 } };
	/**
	 * Sets bombingMode, which lets key 0 drop bombs in state 1.
	 */
	private static final boolean[] BOMBING = { true, false, false, true, false, true, false, false, true, false, true };
	private static final boolean[] NIGHT = { false, false, false, true, true, false, false, false, false, true, false };
	/**
	 * Seconds; setupMission turns them into timeLimit in ms, and reaching that limit in state 1
	 * loses the mission.
	 */
	private static final short[] TIME_LIMITS = { 180, 180, 180, 240, 240, 240, 180, 240, 240, 300, 300 };

	private static final String RECORD_STORE = "records";
	/**
	 * Pointer presses are queued as this value, so handleKey can tell them from key codes and does
	 * not pass them to getGameAction.
	 */
	private static final int POINTER = Integer.MIN_VALUE;

	public GameMIDlet midlet;
	public ScreenPainter screenPainter;
	public HitTester world;
	public Aircraft player;
	public Aircraft[] enemies;
	public Projectile[] units;
	public MapLayer mapLayer;
	public ProgressBar progressBar;
	public TextInput nameInput;
	public long now;
	public int missionId;
	public int menuCount;
	public int menuIndex;
	/**
	 * One entry per mission-list row (missions 1 to 10), rebuilt from unlockedMissions each time
	 * state 5 is entered.
	 */
	public boolean[] missionLocked = new boolean[10];
	public boolean showContinue;
	public boolean musicEnabled = true;
	public boolean trackEnabled = true;
	public boolean soundEnabled = true;
	public int currentMusicId = -1;
	public int scrollOffset;
	public byte tabIndex;
	/**
	 * Eight rows of name and score as text, highest first. saveScore's search and insertion both
	 * depend on that order, and loadRecords replaces the defaults when a record exists.
	 */
	public String[][] highScores = { { "BARON", "25000" }, { "HALCON", "20000" }, { "AGUILA", "14000" }, { "LOBO", "11000" }, { "CONDOR", "8000" }, { "PUMA", "6000" }, { "CUERVO", "3000" }, { "GORRION", "1000" } };
	/**
	 * Entry i of the mission list is locked when i >= unlockedMissions; this value is the first
	 * byte of the saved record.
	 */
	public int unlockedMissions = 1;
	public int finalScore;
	public int popupHeight;
	public int shotDownCount;
	public int destroyedCount;
	public int lostCount;
	public boolean missionWon;
	public boolean missionLost;
	public long timeLimit;
	public long elapsedTime;
	public int totalPoints;
	public int endingState;
	/**
	 * -1 means that shot has not yet landed on the splash cover.
	 */
	public int crack1X = -1, crack1Y, crack2X = -1, crack2Y, crack3X = -1, crack3Y;
	public boolean bombingMode;
	public int targetX;
	public int targetY;
	public boolean bombFalling;
	public long bombDropTime;
	public byte iconMode;
	public int leftNeedleAngle, leftNeedleX, leftNeedleY;
	public int rightNeedleAngle, rightNeedleX, rightNeedleY;
	public int engineHeat;
	public int pauseMenuHeight;
	public boolean stopMusicPending;
	public boolean interrupted;
	/**
	 * -1 when no direction or fire key is held; Aircraft.steer reads it each frame.
	 */
	public int heldAction = -1;
	/**
	 * Set by GameMIDlet.startApp. The MIDlet's thread runs from its constructor, but the host finds
	 * images by name only once it has started the MIDlet, so loading waits for this.
	 */
	public boolean started;

	private Random random = new Random();
	/**
	 * The two lists run in turn through state 0; loadIndex counts across both.
	 */
	private int[] unloadList = {};
	private int[] loadList = BOOT_STAGES;
	private int loadIndex;
	/**
	 * State entered once both lists are done; the boot lists lead to the splash, state 2.
	 */
	private int nextState = 2;
	/**
	 * Set by enterState. State 22 resets it to 0 to mean "typing not yet finished".
	 */
	private long stateStart;
	/**
	 * Time of the previous frame; state 1 adds the gap to elapsedTime.
	 */
	private long lastFrame;
	/** The play state (1 or 22) that the pause list returns to. */
	private int playState = 1;
	/**
	 * The state that sizeChanged restores when the screen turns back to landscape.
	 */
	private int stateBeforeRotate;
	/**
	 * The mission radio message shows for 4 s after entering state 1.
	 */
	private long radioUntil;
	/**
	 * 0 until the fifth kill, then set once to 3 s ahead for the ace message.
	 */
	private long aceUntil;
	/**
	 * Ring buffer of key codes. keyHead is the oldest entry and keyCount the number waiting; keys
	 * beyond 16 are dropped.
	 */
	private int[] keyQueue = new int[16];
	private int keyHead;
	private int keyCount;

	public GameView(GameMIDlet midlet)
	{
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.screenPainter = new ScreenPainter(this);
		this.screenPainter.loadLanguage();
		this.world = new HitTester(this);
		this.progressBar = new ProgressBar();
		this.loadRecords();
		// startLoading touches screenPainter.animFrameTarget and progressBar, so both must exist
		// before this call. The records are read first so the defaults are replaced before any
		// screen shows.
		this.startLoading(new int[0], BOOT_STAGES, 2);
	}

	public void update()
	{
		this.now = System.currentTimeMillis();
		int key;
		// All queued keys are handled before the step, so a state change made by a key takes
		// effect in the same frame's step and paint.
		while ((key = this.nextKey()) != 0) {
			this.handleKey(key);
		}
		this.step();
		// Recorded after the step, so the next frame's state 1 adds exactly the gap between the
		// two frames.
		this.lastFrame = this.now;
		// serviceRepaints blocks until paint has run, so painting never overlaps the next step.
		this.repaint();
		this.serviceRepaints();
		try {
			// GameMIDlet.run does not sleep, so the frame rate is set here.
			Thread.sleep(40);
		} catch (InterruptedException e) {
		}
	}

	private void step()
	{
		// Milliseconds since enterState last ran; the timed states compare against this.
		long inState = this.now - this.stateStart;
		switch (state) {
		case 0:
			// Loading waits for the started flag.
			if (!this.started) break;
			// Unloads come first, then loads, one per frame. For example, endDebrief's 34 unloads
			// and 2 loads take 36 frames, and the 37th frame enters nextState.
			if (this.loadIndex < this.unloadList.length) {
				this.screenPainter.unloadStage(this.unloadList[this.loadIndex++]);
			} else if (this.loadIndex < this.unloadList.length + this.loadList.length) {
				// The index is shifted back by the unload count so it starts at 0 in loadList.
				this.screenPainter.loadStage(this.loadList[this.loadIndex++ - this.unloadList.length]);
			} else {
				this.enterState(this.nextState);
			}
			break;
		case 2:
			// The splash lasts 2 s, or ends sooner on any key.
			if (inState > 2000) this.enterState(3);
			break;
		case 3:
			// The three shots land 600 ms apart; the menu follows a second after the last.
			if (this.crack1X == -1 && inState > 600) {
				// Each chosen position is 20 to 269 across and 20 to 189 down. The else-if chain
				// lets at most one shot land per frame.
				this.crack1X = this.crackPosition(250); this.crack1Y = this.crackPosition(170);
				this.playEffect(this.screenPainter.gunSoundId);
			} else if (this.crack2X == -1 && inState > 1200) {
				this.crack2X = this.crackPosition(250); this.crack2Y = this.crackPosition(170);
				this.playEffect(this.screenPainter.gunSoundId);
			} else if (this.crack3X == -1 && inState > 1800) {
				this.crack3X = this.crackPosition(250); this.crack3Y = this.crackPosition(170);
				this.playEffect(this.screenPainter.gunSoundId);
			} else if (inState > 2800) {
				this.enterState(18);
				this.screenPainter.unloadStage(0);
				this.screenPainter.unloadStage(8);
			}
			break;
		case 10:
		case 11:
			// One pixel per 40 ms frame, about 25 px a second. State 10 ends once the text's
			// bottom passes the top edge; state 11 keeps scrolling until a key is pressed.
			this.screenPainter.creditsY -= 1;
			if (state == 10 && this.screenPainter.creditsY + this.screenPainter.creditsHeight < 0) this.enterState(18);
			break;
		case 22:
			this.world.update();
			// The first frame after typing ends records the time, and flight begins 1.5 s later.
			if (this.screenPainter.typingDone && this.stateStart == 0) this.stateStart = this.now;
			if (this.screenPainter.typingDone && this.now - this.stateStart > 1500) this.enterState(1);
			break;
		case 1:
			// Only frames in state 1 count, so the typed intro and the pause list do not use up
			// the time limit.
			this.elapsedTime += this.now - this.lastFrame;
			this.world.update();
			if (this.shotDownCount >= 5 && this.aceUntil == 0) this.aceUntil = this.now + 3000;
			// A downed player is checked first, so losing the plane outweighs hitting the last
			// target in the same frame.
			if (this.player.state == 4) {
				this.playEffect(this.screenPainter.motorSoundId);
				this.enterState(27);
			} else if (this.world.allTargetsDown()) {
				// The world goes on updating for 2 s in state 16 before the result screen.
				this.missionWon = true;
				this.enterState(16);
			} else if (this.world.escortLost() || this.elapsedTime >= this.timeLimit) {
				// Losing the escort or running out of time both lead to state 24.
				this.missionLost = true;
				this.enterState(24);
			}
			break;
		case 27:
			// The world keeps updating, so the falling plane still moves and the camera follows it
			// for 2 s.
			this.world.update();
			if (inState > 2000) {
				this.missionLost = true;
				this.enterState(24);
			}
			break;
		case 16:
		case 24:
			this.world.update();
			if (inState > 2000) {
				// Loads the result stage, 56 for a win or 27 for a loss; endDebrief later unloads
				// the same one.
				this.screenPainter.loadStage(this.missionWon ? 56 : 27);
				this.enterState(12);
			}
			break;
		}
	}

	private int crackPosition(int range)
	{
		// Gives 20 to range + 19.
		return 20 + Math.abs(this.random.nextInt()) % range;
	}

	/**
	 * Runs the lists through state 0: first the unload list, then the load list, then next.
	 */
	private void startLoading(int[] unload, int[] load, int next)
	{
		this.unloadList = unload;
		this.loadList = load;
		this.loadIndex = 0;
		this.nextState = next;
		// The loading dots advance once per listed stage, while the bar counts only the loads.
		this.screenPainter.animFrameTarget += unload.length + load.length;
		this.progressBar.start(load.length);
		// Set directly rather than through enterState; enterState runs only when the lists are
		// done, so the next state's setup sees the stages already loaded.
		state = 0;
	}

	private void enterState(int newState)
	{
		ScreenPainter sp = this.screenPainter;
		state = newState;
		// Each state entered this way gets a fresh clock and its scroll back at the top before its
		// own setup runs.
		this.stateStart = this.now;
		this.scrollOffset = 0;
		switch (newState) {
		case 18:
			this.showContinue = false;
			sp.initMenu();
			this.restartArrows();
			this.playMusic(sp.menuMusicId);
			break;
		case 7:
			sp.menuItems = new String[] { sp.texts[10], sp.texts[11], sp.texts[12] };
			this.menuCount = 3;
			this.menuIndex = 0;
			break;
		case 5:
			sp.menuItems = new String[10];
			for (int i = 0; i < 10; i++) {
				sp.menuItems[i] = sp.texts[101 + i];
				this.missionLocked[i] = i >= this.unlockedMissions;
			}
			this.menuCount = 10;
			// Selects the highest open mission. For example, unlockedMissions 3 opens rows 0 to 2
			// and selects row 2, which is mission 3.
			this.menuIndex = this.unlockedMissions - 1;
			break;
		case 10:
		case 11:
			sp.creditsY = 240;
			// The height is the number of wrapped lines at 213 px times the line pitch. Scrolling
			// starts from 240, just below the screen.
			sp.creditsHeight = sp.diaryFont.wrap((newState == 10 ? sp.creditsTextPrimary : sp.creditsTextSecondary).toCharArray(), 213).length * (sp.diaryLineHeight + sp.diaryFont.lineSpacing);
			if (newState == 11) {
				this.stopMusic();
				sp.soundPlayer.playVideo(this, sp.speechSoundId, 0, 0, 320, 240);
			}
			break;
		case 9:
			this.stopMusic();
			sp.line1Shown = 0;
			sp.line1Typed = null;
			this.playMusic(sp.writeSoundId);
			break;
		case 6:
			this.tabIndex = 0;
			sp.line1Shown = 0;
			sp.line2Shown = 0;
			sp.line1Typed = null;
			sp.line2Typed = null;
			sp.typingDone = false;
			sp.line1Full = sp.texts[100 + this.missionId];
			sp.line2Full = sp.texts[111 + this.missionId];
			this.showContinue = false;
			sp.initMenu();
			sp.menuItemWidth = 0;
			for (int i = 0; i < sp.menuItems.length; i++) {
				// The widest item in its "> item <" form plus 8 px sets a single width for every
				// row.
				sp.menuItemWidth = Math.max(sp.menuItemWidth, sp.diaryFont.stringWidth(("> " + sp.menuItems[i] + " <").toCharArray()) + 8);
			}
			this.stopMusic();
			this.playMusic(sp.percussionMusicId);
			break;
		case 22:
			// Remembered so that resuming from the pause list returns to the intro or to flight.
			this.playState = 22;
			this.setupMission();
			// Overrides the time set by enterState, which step's case 22 reads as "typing not
			// finished".
			this.stateStart = 0;
			sp.typingDone = false;
			sp.line2Shown = 0;
			sp.line1Typed = "";
			this.playMusic(sp.writeSoundId);
			break;
		case 1:
			this.playState = 1;
			this.radioUntil = this.now + 4000;
			sp.textInset = (byte) (sp.nationFlagImage.getWidth() + 4);
			break;
		case 12:
			this.applyMusicSetting();
			break;
		case 13:
			this.stopMusic();
			// Kills score 100 and ground units 50.
			this.totalPoints = this.shotDownCount * 100 + this.destroyedCount * 50;
			if (this.missionWon) {
				// Integer division comes first. For example, with a 180 s limit, 3000 / 180 = 16;
				// at 90 s elapsed the bonus is 3000 - 16 x 90 + 150 = 1710.
				this.totalPoints += (int) (3000L - 3000L / (this.timeLimit / 1000L) * (this.elapsedTime / 1000L)) + 150;
			}
			// The no-losses line is shown whenever it applies, so it counts the same way.
			if ((this.missionId == 4 || this.missionId == 7 || this.missionId == 9 || this.missionId == 10) && this.lostCount == 0) {
				// Missions 4, 7, 9 and 10 add 150 when no unit was lost.
				this.totalPoints += 150;
			}
			break;
		case 14:
			this.nameInput = new TextInput(sp.mainFont, 10, 8);
			break;
		}
	}

	private void restartArrows()
	{
		// Resets the menu's scroll values; this runs on entering the menu and on each UP or DOWN
		// there.
		this.screenPainter.scrollLeft = 320;
		this.screenPainter.scrollRight = 0;
		this.screenPainter.scrollSpeed = 30;
	}

	private void playMusic(int id)
	{
		// With the track switched off nothing starts and currentMusicId is left unchanged. A track
		// that is already playing is not restarted.
		if (this.trackEnabled && id != -1) {
			if (!this.screenPainter.soundPlayer.isPlaying(id)) this.screenPainter.soundPlayer.play(id);
			this.currentMusicId = id;
		}
	}

	private void stopMusic()
	{
		if (this.currentMusicId != -1 && this.screenPainter.soundPlayer.isPlaying(this.currentMusicId)) {
			this.screenPainter.soundPlayer.stop(this.currentMusicId);
		}
		// Cleared even when nothing was playing, so the next playMusic starts from a known state.
		this.currentMusicId = -1;
	}

	public void playEffect(int soundId)
	{
		// Every in-game effect goes through this check of the sound setting.
		if (this.soundEnabled) this.screenPainter.soundPlayer.play(soundId);
	}

	/**
	 * Effects were switched on: the gun is heard once as a sample.
	 */
	public void applySoundSetting()
	{
		this.screenPainter.soundPlayer.play(this.screenPainter.gunSoundId);
	}

	/**
	 * The jingles were switched: a playing one stops when they are off; on the mission result
	 * screen the jingle of the result plays when they are on.
	 */
	public void applyMusicSetting()
	{
		// The jingle depends on missionWon, so it matches the result stage loaded in step or by
		// the abandon confirmation.
		int jingle = this.missionWon ? this.screenPainter.winMusicId : this.screenPainter.loseMusicId;
		if (!this.musicEnabled) {
			if (this.screenPainter.soundPlayer.isPlaying(jingle)) this.screenPainter.soundPlayer.stop(jingle);
		} else if (state == 12) {
			this.screenPainter.soundPlayer.play(jingle);
			this.currentMusicId = jingle;
		}
	}

	private void startBriefing(int mission)
	{
		this.missionId = mission;
		// The photo index follows the mission id. Loading the briefing stages ends in state 9, the
		// letter.
		this.screenPainter.photoIndex = (byte) mission;
		this.startLoading(new int[0], BRIEFING_STAGES, 9);
	}

	private void startFlight()
	{
		this.stopMusic();
		// Slot 0 holds the buildings only for missions 5 and 8, the same missions that get a
		// MapLayer. Slot 1 is the enemy plane that setupMission gives every enemy.
		this.world.sprites = new Sprite[] {
				this.missionId == 5 || this.missionId == 8 ? new Sprite(ScreenPainter.assets.openStream("edificios.lqa")) : null,
				new Sprite(ScreenPainter.assets.openStream(PLANE_FILES[ENEMY_PLANES[this.missionId]])) };
		// The briefing stages are dropped and the mission stages loaded before state 22 builds the
		// mission.
		this.startLoading(BRIEFING_STAGES, MISSION_STAGES, 22);
	}

	/**
	 * Builds the mission of the table once its stages are loaded. The map is 16 x 12 tiles of
	 * 64 pixels; the player starts at the bottom, the enemies come in from the top one by one.
	 */
	private void setupMission()
	{
		ScreenPainter sp = this.screenPainter;
		int m = this.missionId;
		this.world.startMission(16, 12, NIGHT[m]);
		Sprite[] planes = { sp.bf109Sprite, sp.spitfireSprite, sp.p40Sprite, sp.zeroSprite };
		// The player starts 512 px across and 700 px down, heading north.
		this.player = new Aircraft(this, planes[PLAYER_PLANES[m]], 512 * 10000, 700 * 10000, 0, true);
		this.enemies = new Aircraft[ENEMY_COUNTS[m]];
		for (int i = 0; i < this.enemies.length; i++) {
			// Spread across the top edge. With six enemies, i * 820 / 6 gives x = 100, 236, 373,
			// 510, 646 and 783 px.
			this.enemies[i] = new Aircraft(this, this.world.sprites[1], (100 + i * 820 / this.enemies.length) * 10000, 20 * 10000, 4, false);
			// Each enemy waits in state 5 until its entry time, then Aircraft.update brings it in
			// from y = 0.
			this.enemies[i].state = 5;
			this.enemies[i].enterTime = this.now + 2000 + i * 2500;
		}
		this.units = new Projectile[UNIT_KINDS[m].length];
		for (int i = 0; i < this.units.length; i++) {
			int kind = UNIT_KINDS[m][i];
			// Escorted bombers fly in a row above the player; the other units spread over the map.
			boolean bomber = kind == 20 || kind == 30 || kind == 40;
			// Bombers sit at 380, 500 or 620 px by i % 3. For mission 9, whose bombers are at i =
			// 4, 5 and 6, that gives 500, 620 and 380. Other units fall anywhere from 80 to 939 px
			// across and 120 to 539 px down.
			int x = bomber ? 380 + (i % 3) * 120 : 80 + Math.abs(this.random.nextInt()) % 860;
			int y = bomber ? 600 : 120 + Math.abs(this.random.nextInt()) % 420;
			this.units[i] = new Projectile(this, kind, x * 10000, y * 10000, bomber ? 0 : (i % 2) * 2);
		}
		// Only the missions with the buildings sprite get a map layer.
		this.mapLayer = m == 5 || m == 8 ? new MapLayer(this, 6) : null;
		sp.aircraftCount = this.enemies.length;
		sp.projectileCount = this.units.length;
		sp.birdX = Math.abs(this.random.nextInt()) % (this.world.tileColumns * this.world.tileWidth);
		sp.birdY = Math.abs(this.random.nextInt()) % (this.world.tileRows * this.world.tileHeight);
		this.bombingMode = BOMBING[m];
		// Every per-mission counter and flag is reset here, so nothing carries over from the
		// previous flight.
		this.timeLimit = TIME_LIMITS[m] * 1000L;
		this.elapsedTime = 0;
		this.shotDownCount = 0;
		this.destroyedCount = 0;
		this.lostCount = 0;
		this.missionWon = false;
		this.missionLost = false;
		this.engineHeat = 0;
		this.bombFalling = false;
		this.aceUntil = 0;
		this.heldAction = -1;
		this.showContinue = true;
	}

	/**
	 * Ends the debrief: the points go to the final score, the mission's stages are dropped and
	 * the fonts the briefing dropped come back; a won mission unlocks the next.
	 */
	private void endDebrief()
	{
		// The points go into the campaign score before the next mission or the name entry.
		this.finalScore += this.totalPoints;
		int next = 14;
		if (this.missionWon) {
			// Unlocks only forward. Winning mission 3 with 3 unlocked opens row 3 (mission 4).
			// Winning mission 0, or a mission below the count, changes nothing, and mission 10
			// unlocks no further.
			if (this.missionId + 1 > this.unlockedMissions && this.missionId < 10) {
				this.unlockedMissions = this.missionId + 1;
				this.saveRecords();
			}
			// Winning mission 10 leads to the ending credits (state 11), other wins to the mission
			// list, and a loss to the name entry.
			next = this.missionId == 10 ? 11 : 5;
		}
		int[] unload = new int[MISSION_STAGES.length + 3];
		System.arraycopy(MISSION_STAGES, 0, unload, 0, MISSION_STAGES.length);
		unload[MISSION_STAGES.length] = 2;
		unload[MISSION_STAGES.length + 1] = 3;
		unload[MISSION_STAGES.length + 2] = this.missionWon ? 56 : 27;
		// After the unloads, the fonts are reloaded in this call's loading pass.
		this.startLoading(unload, FONT_STAGES, next);
	}

	/**
	 * Puts the final score into the table when it beats the eighth, saves it and restarts the
	 * campaign score.
	 */
	private void saveScore()
	{
		// Walks up from the bottom while the score beats the row above. For example, 12000 against
		// the defaults passes 1000, 3000, 6000, 8000 and 11000, stops below 14000, and lands at
		// place 3. An equal score does not move up.
		int place = 8;
		while (place > 0 && this.finalScore > Integer.parseInt(this.highScores[place - 1][1])) {
			place--;
		}
		if (place < 8) {
			// Rows from place down shift one step, and the eighth row falls off the table.
			for (int i = 7; i > place; i--) {
				this.highScores[i] = this.highScores[i - 1];
			}
			this.highScores[place] = new String[] { this.nameInput.getText(), String.valueOf(this.finalScore) };
			this.saveRecords();
		}
		this.finalScore = 0;
		this.enterState(15);
	}

	private void loadRecords()
	{
		// No record leaves the defaults and one unlocked mission in place.
		DataInputStream in = Trig.loadRecord(RECORD_STORE);
		if (in == null) return;
		try {
			// Same layout as saveRecords: one byte, then eight pairs of name and int score. A read
			// that fails partway keeps the fields already read.
			this.unlockedMissions = in.readByte();
			for (int i = 0; i < 8; i++) {
				this.highScores[i] = new String[] { in.readUTF(), String.valueOf(in.readInt()) };
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void saveRecords()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			out.writeByte(this.unlockedMissions);
			for (int i = 0; i < 8; i++) {
				out.writeUTF(this.highScores[i][0]);
				// Scores are kept as text, so each is parsed back to an int for the record.
				out.writeInt(Integer.parseInt(this.highScores[i][1]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Trig.saveRecord(RECORD_STORE, baos);
	}

	/**
	 * Synchronized because key and pointer callbacks queue from the event thread while update
	 * drains the queue on the game thread. A full queue drops the key.
	 */
	private synchronized void queueKey(int key)
	{
		if (this.keyCount < this.keyQueue.length) {
			this.keyQueue[(this.keyHead + this.keyCount++) % this.keyQueue.length] = key;
		}
	}

	private synchronized int nextKey()
	{
		// 0 marks an empty queue and ends update's draining loop.
		if (this.keyCount == 0) return 0;
		int key = this.keyQueue[this.keyHead];
		this.keyHead = (this.keyHead + 1) % this.keyQueue.length;
		this.keyCount--;
		return key;
	}

	private int actionOf(int keyCode)
	{
		try {
			// getGameAction throws for a code that is not a valid key; such keys map to 0, meaning
			// no action.
			return this.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * Keys are queued here and handled by update on the game thread; only the held direction
	 * or fire key is kept at once in heldAction.
	 */
	protected void keyPressed(int keyCode)
	{
		int action = this.actionOf(keyCode);
		// Key 0, the bomb key, never becomes the held action, so pressing it does not stop
		// steering.
		if (action != 0 && keyCode != KEY_NUM0) this.heldAction = action;
		this.queueKey(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		// Releasing a key clears the hold only when it matches the held action, so releasing an
		// older key leaves a newer key's heading in place.
		if (this.heldAction == this.actionOf(keyCode)) this.heldAction = -1;
	}

	protected void pointerPressed(int x, int y)
	{
		this.queueKey(POINTER);
	}

	private void handleKey(int key)
	{
		ScreenPainter sp = this.screenPainter;
		int action = key == POINTER ? 0 : this.actionOf(key);
		// Key -6 or the fire action confirms a choice.
		boolean accept = key == -6 || action == FIRE;
		switch (state) {
		case 2:
			this.enterState(3);
			break;
		case 18:
			if (action == UP || action == DOWN) {
				this.moveSelection(action);
				this.restartArrows();
			} else if (accept || ((action == LEFT || action == RIGHT) && this.menuIndex >= 1 && this.menuIndex <= 3)) {
				if (this.menuIndex == 0) this.enterState(7);
				else if (this.menuIndex <= 3) this.toggle(this.menuIndex);
				else if (this.menuIndex == 4) this.enterState(19);
				else this.enterState(21);
			}
			break;
		case 19:
		case 20:
		case 8:
		case 25:
			// The help screens scroll 10 px per press. Returning from 8 or 25 assigns state
			// directly, so the tabs or pause list keep their selection and are not set up again.
			if (action == UP || action == DOWN) {
				this.scrollOffset += action == UP ? -10 : 10;
			} else if (key == -7) {
				// The help inside the tabs and the pause popup return to where they were opened.
				if (state == 8 || state == 25) state = state == 8 ? 6 : 28;
				else this.enterState(18);
			} else if (action == FIRE && state != 8 && state != 25) {
				// Fire leads from help to about, and from about to the credits.
				this.enterState(state == 19 ? 20 : 10);
			}
			break;
		case 10:
			this.enterState(18);
			break;
		case 21:
			// Key -6 stops the MIDlet's loop.
			if (key == -6) this.midlet.running = false;
			else if (key == -7) this.enterState(18);
			break;
		case 7:
			if (action == LEFT || action == RIGHT) {
				// Adding 2 modulo 3 steps left with wrap-around: 0 goes to 2.
				this.menuIndex = (this.menuIndex + (action == LEFT ? 2 : 1)) % 3;
			} else if (key == -6) {
				// The second item flies mission 0; the third shows the score table.
				if (this.menuIndex == 0) this.enterState(5);
				else if (this.menuIndex == 1) this.startBriefing(0);
				else this.enterState(15);
			} else if (key == -7) {
				this.enterState(18);
			}
			break;
		case 5:
			// The list stops at both ends rather than wrapping, and locked rows cannot be started.
			if (action == LEFT && this.menuIndex > 0) this.menuIndex--;
			else if (action == RIGHT && this.menuIndex < this.menuCount - 1) this.menuIndex++;
			else if (key == -6 && !this.missionLocked[this.menuIndex]) this.startBriefing(this.menuIndex + 1);
			else if (key == -7) this.enterState(7);
			break;
		case 9:
			this.enterState(6);
			break;
		case 6:
			if (action == LEFT || action == RIGHT) {
				// The same wrap as the choice bar; each tab opens at the top.
				this.tabIndex = (byte) ((this.tabIndex + (action == LEFT ? 2 : 1)) % 3);
				this.scrollOffset = 0;
			} else if (this.tabIndex == 0) {
				// Fire on the first tab finishes the typing at once.
				if (action == FIRE) sp.typingDone = true;
				else if (action == UP || action == DOWN) this.scrollOffset += action == UP ? -10 : 10;
			} else if (this.tabIndex == 2) {
				if (action == UP || action == DOWN) {
					this.moveSelection(action);
				} else if (accept) {
					if (this.menuIndex == 0) this.startFlight();
					else if (this.menuIndex <= 3) this.toggle(this.menuIndex);
					else if (this.menuIndex == 4) this.enterState(8);
					else {
						// Leaving the tabs drops the briefing stages and loads the fonts again
						// before the menu.
						this.stopMusic();
						this.startLoading(BRIEFING_STAGES, FONT_STAGES, 18);
					}
				}
			}
			break;
		case 1:
		case 22:
			// Key -6 pauses during flight and during the intro; bombs drop only in flight, and
			// only in bombing missions.
			if (key == -6) this.midlet.pauseApp();
			else if (key == KEY_NUM0 && state == 1 && this.bombingMode) this.world.dropBomb();
			break;
		case 28:
			if (action == UP || action == DOWN) {
				this.moveSelection(action);
			} else if (accept) {
				if (this.menuIndex == 0) {
					// State is set directly, so stateStart is untouched; the held action is
					// cleared so a key held when pausing does not keep steering.
					state = this.playState;
					this.heldAction = -1;
				} else if (this.menuIndex <= 3) {
					this.toggle(this.menuIndex);
				} else {
					// Row 4 opens the help popup, 200 px high; the last row opens the abandon
					// confirmation, 120 px high.
					state = this.menuIndex == 4 ? 25 : 26;
					this.popupHeight = this.menuIndex == 4 ? 200 : 120;
					this.scrollOffset = 0;
				}
			}
			break;
		case 26:
			if (key == -6) {
				// Abandoning counts as a loss and loads the loss stage, which endDebrief later
				// unloads because missionWon stays false.
				this.missionLost = true;
				this.screenPainter.loadStage(27);
				this.enterState(12);
			} else if (key == -7) {
				state = 28;
			}
			break;
		case 12:
			this.enterState(13);
			break;
		case 13:
			this.endDebrief();
			break;
		case 11:
			sp.soundPlayer.reset(sp.speechSoundId);
			this.endingState = 1;
			this.enterState(14);
			break;
		case 14:
			// The pointer flips between name entry and the keyboard hint; other keys go to the
			// text input or save the score.
			if (key == POINTER) state = 17;
			else if (accept) this.saveScore();
			else this.nameInput.handleKey(key);
			break;
		case 17:
			if (key == POINTER) state = 14;
			break;
		case 15:
			if (key == -7) this.enterState(18);
			break;
		}
	}

	/**
	 * UP and DOWN move through a list, wrapping at both ends.
	 */
	private void moveSelection(int action)
	{
		// Adding menuCount - 1 steps back with wrap-around. With six rows, UP from row 0 goes to
		// row 5.
		this.menuIndex = (this.menuIndex + (action == UP ? this.menuCount - 1 : 1)) % this.menuCount;
	}

	private void toggle(int index)
	{
		// Rows 1, 2 and 3 map to music, track and sound.
		if (index == 1) this.screenPainter.toggleMusic(index);
		else if (index == 2) this.screenPainter.toggleMusicTrack(index);
		else this.screenPainter.toggleSound(index);
	}

	protected void paint(Graphics g)
	{
		ScreenPainter sp = this.screenPainter;
		switch (state) {
		case 0:
			// The loading dots need the menu font; before it is loaded the screen is only cleared.
			if (sp.menuFont != null) sp.paintLoadingDots(g);
			else ScreenPainter.clearScreen(g);
			g.setClip(0, 0, 320, 240);
			g.setColor(0xF0E6C8);
			g.drawRect(60, 150, 200, 8);
			// The bar fills 197 px in proportion to the loads done. For example, 10 of 20 gives 98
			// px.
			g.fillRect(62, 152, 197 * this.progressBar.step / this.progressBar.total, 5);
			break;
		case 2:
			sp.paintSplash(g);
			break;
		case 3:
			sp.paintSplashCover(g);
			break;
		case 18:
			sp.paintOptions(g);
			break;
		case 19:
			sp.paintHelp(g);
			break;
		case 20:
			sp.paintAbout(g);
			break;
		case 10:
		case 11:
			sp.paintCredits(g);
			break;
		case 21:
			sp.paintTextOverlay(g, sp.texts[176].toCharArray());
			break;
		case 7:
			sp.paintChoiceBar(g);
			break;
		case 5:
			sp.paintMissionList(g);
			break;
		case 9:
			sp.paintLetter(g, sp.texts[122 + this.missionId], sp.texts[22]);
			break;
		case 6:
			sp.paintTabs(g, this.tabIndex);
			break;
		case 8:
			sp.paintTabHelp(g);
			break;
		case 12:
			sp.paintMissionResult(g);
			break;
		case 14:
			sp.paintStats(g);
			break;
		case 17:
			sp.paintKeyboardHint(g);
			break;
		case 15:
			sp.paintScoreTable(g);
			break;
		case 23:
			sp.paintRotateWarning(g);
			break;
		default:
			// Every flight-related state draws over the play field.
			this.paintFlight(g);
		}
	}

	/**
	 * The play field: the ground in 64-pixel squares of two greens under the world, then the
	 * gauges and the overlay of the state.
	 */
	private void paintFlight(Graphics g)
	{
		ScreenPainter sp = this.screenPainter;
		g.setClip(0, 0, 320, 240);
		int camX = this.world.cameraX / 10000;
		int camY = this.world.cameraY / 10000;
		// Starting at -(cam % 64) lines the squares up with the world. For example, camX 100
		// starts at -36, which is world column 1.
		for (int x = -(camX % 64); x < 320; x += 64) {
			for (int y = -(camY % 64); y < 240; y += 64) {
				// Colour alternates with the parity of world column plus row, so it stays fixed to
				// the ground as the camera moves.
				g.setColor((((camX + x) / 64 + (camY + y) / 64) & 1) == 0 ? 0x55752F : 0x4C6A2A);
				g.fillRect(x, y, 64, 64);
			}
		}
		sp.paintWorld(g, this.enemies, this.units, this.player, this.world);
		// The debrief is drawn over the world without the gauges.
		if (state == 13) {
			sp.paintDebrief(g);
			return;
		}
		sp.paintGauges(g, (byte) 0);
		// At most one overlay shows: the typed intro, then the mission radio, then the ace
		// message, then the pause screens.
		if (state == 22) {
			sp.paintTypedLine(g, sp.texts[100 + this.missionId]);
		} else if (state == 1 && this.now < this.radioUntil) {
			sp.paintRadioMessage(g, sp.nationFlagImage, sp.texts[111 + this.missionId]);
		} else if (state == 1 && this.now < this.aceUntil) {
			sp.paintRadioMessage(g, sp.aceImage, sp.texts[173]);
		} else if (state == 28) {
			sp.paintSelectionList(g, this.pauseMenuHeight);
		} else if (state == 25) {
			sp.paintHelpPopup(g);
		} else if (state == 26) {
			sp.paintMessageBox(g);
		}
	}

	protected void sizeChanged(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
		// Checking for state 23 keeps a repeated portrait call from overwriting the stored state.
		if (h > w && state != 23) {
			this.stateBeforeRotate = state;
			state = 23;
		} else if (h <= w && state == 23) {
			state = this.stateBeforeRotate;
		}
	}

	protected void hideNotify()
	{
		// Both flags are left for other code to act on before the MIDlet pauses.
		this.interrupted = true;
		this.stopMusicPending = true;
		this.midlet.pauseApp();
	}
}
