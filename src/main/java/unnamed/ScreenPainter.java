/*
 * Loads, keeps and frees the game's images, sprites, bitmap fonts and sounds by numbered stage,
 * and draws every screen from them: menus, briefing tabs, popups, score and debrief pages, and the
 * in-flight world with its gauges. loadStage and unloadStage switch on the same stage numbers, so
 * a stage's assets are set and cleared in matching cases; each call also bumps animFrame and
 * forces a synchronous repaint so a loading screen can show progress. Painting reads and writes
 * state on the shared GameView (scrollOffset, menuIndex, currentMusicId, typing and blink timers).
 * Screen coordinates are fixed at 320x240, and world positions are integers scaled by 10000 that
 * are divided down to pixels before drawing. Typing effects and blinking labels are driven by the
 * game's clock through fields shared by several paint methods.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter {

	/**
	 * The GameView passed to the constructor; painting reads mission, menu and timing state from
	 * it and writes back values such as scrollOffset and currentMusicId.
	 */
	private GameView game;

	/**
	 * Chooses the mission photo file in stage 15: a value of 1 loads "foto_mision1.png". It must
	 * be set before that stage is loaded.
	 */
	public byte photoIndex = 1;

	private Image logoImage = null;

	private Image photoBaseImage = null;

	private Sprite tabSprite = null;

	private Image missionPhoto = null;

	private Image mapImage = null;

	private Image splashImage = null;

	private Image crackedGlassImage = null;

	public Image craterImage = null;

	public Image transImage = null;

	public Image nightImage = null;

	public Image footprintImage = null;

	/**
	 * Width of tank sequence 0, set by stage 63; paintFootprints shifts each track left by this
	 * much. It stays 0 if stage 63 was never loaded.
	 */
	public int tankOffset = 0;

	private Image popupImage = null;

	public Image b17Image = null;

	public Image do17Image = null;

	public Image bigAirshipImage = null;

	public Image smallAirshipImage = null;

	public Image boatImage = null;

	public Image c47Image = null;

	public Image bomberShadowImage = null;

	/**
	 * Pixel thickness of the frame edges that paintBorderedBox cuts from the popup image. With 12,
	 * a 270-wide box keeps 270 - 24 = 246 pixels of inner width.
	 */
	public byte borderWidth = 12;

	public Image splashCoverImage = null;

	public Image menuImage = null;

	public Image triangleImage = null;

	public Image nationFlagImage = null;

	public Image aceImage = null;

	public Image extraImage = null;

	public Image menuButtonImage = null;

	/**
	 * Narrows the wrap width of radio text and moves it right by the same amount in
	 * paintRadioMessage.
	 */
	public byte textInset = 0;

	private Sprite gaugeSprite = null;

	private Sprite shotSprite = null;

	private Sprite cloudSprite = null;

	private Sprite shadowSprite = null;

	private Sprite birdSprite = null;

	public Sprite fireballSprite = null;

	public Sprite planeEffectSprite = null;

	private Sprite bombIconSprite = null;

	public Sprite glowExplosionSprite = null;

	public Sprite bombSprite = null;

	public Sprite weaponSprite = null;

	private Sprite leafSprite = null;

	public Sprite flakExplosionSprite = null;

	public Sprite tankSprite = null;

	public Sprite trainSprite = null;

	public Sprite bf109Sprite;
	public Sprite spitfireSprite;
	public Sprite p40Sprite;
	public Sprite zeroSprite;
	/**
	 * Time value passed to every gaugeSprite.draw call in paintGauges, so all four gauge sequences
	 * animate in step.
	 */
	public long sweepTime;
	/**
	 * Loop bounds for the enemy and unit arrays in painting, markers and unloadStage 3; they must
	 * not exceed the lengths of those arrays.
	 */
	public int aircraftCount;
	public int projectileCount;
	/**
	 * Height of tab frame 0, set in stage 23; the tab bar occupies rows above it and page content
	 * starts at it.
	 */
	private short topBarHeight = 0;
	private short mapHeight = 0;
	private short mapWidth = 0;
	private byte iconWidth = 0;
	private byte iconHeight = 0;
	/**
	 * Milliseconds between revealed characters in the typing effects; static, so every painter
	 * uses the same pace.
	 */
	public static int typingDelay = 80;
	/**
	 * Game time after which the next character may be revealed; paintBriefing, paintLetter and
	 * paintTypedLine all share it.
	 */
	private long nextTypeTime = 0L;
	public int line1Shown = 0;
	public int line2Shown = 0;
	/**
	 * Set once all briefing text is revealed; while true, paintBriefing and paintTypedLine show
	 * the whole text at once.
	 */
	public boolean typingDone = false;
	/**
	 * Horizontal positions of the "<" and ">" marks in scrollButtons and the step they move by;
	 * they are set by outside code and changed on each paint.
	 */
	public int scrollSpeed;
	public int scrollLeft;
	public int scrollRight;
	public int gaugeSteps = 8;
	public int lineHeightPad = 20;
	/**
	 * The 181 language lines from idioma.dat; screens pick labels by fixed index, so the file's
	 * line order must match these indices.
	 */
	public String[] texts = null;
	public String[] menuItems = null;
	/**
	 * Width of the grey highlight bar behind the selected row in paintMenuList; it is set by
	 * outside code.
	 */
	public int menuItemWidth;
	/**
	 * Bitmap fonts loaded by stages 10, 11, 19 and 20 (and 23). Each font's line height is copied
	 * to a matching field when it is loaded.
	 */
	public SsfFont mainFont;
	public SsfFont menuFont;
	public SsfFont diaryFont;
	public SsfFont ateamFont;
	public int mainLineHeight;
	public int menuLineHeight;
	public int diaryLineHeight;
	public int ateamLineHeight;
	/**
	 * Sound ids come from soundPlayer.load in loadStage; those that start at -1 keep that value
	 * until their stage has loaded.
	 */
	public SoundPlayer soundPlayer = new SoundPlayer();
	public int menuMusicId = -1;
	public int gunSoundId;
	public int bombSoundId;
	public int waterBombSoundId;
	public int crashSoundId;
	public int motorSoundId;
	public int speechSoundId;
	public int winMusicId = -1;
	public int loseMusicId = -1;
	public int percussionMusicId = -1;
	public int writeSoundId = -1;
	/**
	 * Blink phase shared by every method that calls updateBlink, so all blinking labels on a frame
	 * flash together.
	 */
	private boolean blinkOn = false;
	private long blinkOnUntil = 0L;
	private long blinkOffUntil = 0L;

	/**
	 * Static loader replaced by each new ScreenPainter; loadStage opens streams through it.
	 */
	public static ResourceLoader assets;

	/**
	 * Advanced by one per loadStage or unloadStage call until it reaches animFrameTarget;
	 * paintLoadingDots picks its dot pattern from it.
	 */
	public int animFrame;

	public int animFrameTarget = 0;
	
	/**
	 * Footprint image size, set by stage 58 and cast to byte, so only sizes up to 127 survive
	 * unchanged.
	 */
	public byte footprintWidth = 0;

	public byte footprintHeight = 0;

	/**
	 * Top y of the menu button image in the option, mission and choice screens.
	 */
	public byte menuImageY = 2;

	/**
	 * Full briefing lines and the prefixes shown so far; paintBriefing needs both full lines
	 * non-null.
	 */
	public String line1Full;

	public String line1Typed;

	public String line2Full;

	public String line2Typed;
	
	/**
	 * Top y and height of the credits text block; outside code sets and moves them.
	 */
	public int creditsY;

	public String creditsTextPrimary;

	public String creditsTextSecondary;

	public int creditsHeight;

	/**
	 * Bird position in world pixels; paintBirds moves and wraps it on each call.
	 */
	public int birdX;

	public int birdY;

	/**
	 * Keeps the game reference and replaces the static asset loader.
	 */
	public ScreenPainter(GameView game) {
		this.game = game;
		assets = new ResourceLoader();
	}

	public final void loadLanguage() {
		try {
			this.texts = Trig.readLines(assets.openStream("idioma.dat"), 181);

			for (int i = 0; i < 181; ++i) {
				try {
					// A line that fails to convert is kept as read; the loop still goes on to the
					// next line.
					this.texts[i] = new String(this.texts[i].getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			this.creditsTextPrimary = (new StringBuffer()).append(this.texts[42]).append("\n").append(this.texts[43])
					.append("\n").append(this.texts[44]).append("\n").append(this.texts[45]).append("\n")
					.append(this.texts[46]).toString();
			this.creditsTextSecondary = (new StringBuffer()).append(this.texts[133]).append("\n")
					.append(this.texts[134]).append("\n").append(this.texts[135]).toString();
			this.texts[92] = Trig.replaceAll(this.texts[92], "$SRL$", "");
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("error cargando idioma: ").append(e.getMessage())
					.toString());
		}

	}

	/**
	 * Loads the asset group for one stage number; numbers without a case load nothing but still
	 * advance animFrame and the progress bar. Calling a stage again replaces its fields with
	 * freshly loaded objects.
	 */
	public final void loadStage(int stageId) {
		switch (stageId) {
		case 0:
			this.logoImage = ResourceLoader.loadImage("logo.png");
			this.crackedGlassImage = ResourceLoader.loadImage("cristalRoto.png");
			break;
		case 1:
			this.shadowSprite = new Sprite(assets.openStream("sombra.lqa"));
			break;
		case 5:
			this.planeEffectSprite = new Sprite(assets.openStream("planeEfects.lqa"));
			break;
		case 6:
			this.fireballSprite = new Sprite(assets.openStream("bolafuego.lqa"));
			break;
		case 7:
			this.popupImage = ResourceLoader.loadImage("popup1.png");
			break;
		case 8:
			System.out.println("Splash cover 1");
			this.splashCoverImage = ResourceLoader.loadImage("splash_cover.png");
			System.out.println("Splash cover 2");
			break;
		case 10:
			// The menu font gets two single-color palettes, selected later through setPalette.
			this.menuFont = new SsfFont(assets.openStream("1942.ssf"),
					new int[][] { { 12823166 }, { 16758016 } });
			this.menuLineHeight = this.menuFont.lineHeight;
			break;
		case 11:
			this.mainFont = new SsfFont(assets.openStream("letter.ssf"), null);
			this.mainLineHeight = this.mainFont.lineHeight;
			break;
		case 12:
			this.boatImage = ResourceLoader.loadImage("lancha.png");
			break;
		case 13:
			this.photoBaseImage = ResourceLoader.loadImage("base_fotos.png");
			break;
		case 14:
			this.menuImage = ResourceLoader.loadImage("menu.png");
			this.menuButtonImage = ResourceLoader.loadImage("menu_b.png");
			this.triangleImage = ResourceLoader.loadImage("triangle.png");
			break;
		case 15:
			this.missionPhoto = ResourceLoader.loadImage((new StringBuffer()).append("foto_mision").append(this.photoIndex).append(".png").toString());
			break;
		case 19:
			this.diaryFont = new SsfFont(assets.openStream("diary.ssf"),
					new int[][] { { 16777215 }, { 16758272 } });
			this.diaryLineHeight = this.diaryFont.lineHeight;
			break;
		case 20:
			this.ateamFont = new SsfFont(assets.openStream("ateam.ssf"),
					new int[][] { { 16777215 }, { 16758016 } });
			this.ateamLineHeight = this.ateamFont.lineHeight;
			break;
		case 22:
			System.out.println("Cargando hoja");
			this.leafSprite = new Sprite(assets.openStream("hoja.lqa"));
			break;
		case 23:
			// Stage 23 builds the briefing tabs. It reuses fonts loaded by stages 11 and 19 when
			// present, but a diary font made here gets a different second palette than stage 19
			// gives.
			if (this.diaryFont == null) {
				this.diaryFont = new SsfFont(assets.openStream("diary.ssf"),
						new int[][] { { 16777215 }, { 0 } });
				this.diaryLineHeight = this.diaryFont.lineHeight;
			}

			if (this.mainFont == null) {
				this.mainFont = new SsfFont(assets.openStream("letter.ssf"), null);
				this.mainLineHeight = this.mainFont.lineHeight;
			}

			this.tabSprite = new Sprite(assets.openStream("pestanas.lqa"));
			// The frame height is cast to byte before widening, so heights above 127 would wrap.
			this.topBarHeight = (short) ((byte) this.tabSprite.getFrameHeight(0));
			// Mission 6 shows "map7.png"; every other mission loads "map" plus its id, such as
			// "map3.png" for mission 3.
			if (this.game.missionId != 6) {
				this.mapImage = ResourceLoader.loadImage((new StringBuffer()).append("map").append(this.game.missionId)
						.append(".png").toString());
			} else {
				this.mapImage = ResourceLoader.loadImage("map7.png");
			}

			this.mapHeight = (short) this.mapImage.getHeight();
			this.mapWidth = (short) this.mapImage.getWidth();
			break;
		case 24:
			this.gaugeSprite = new Sprite(assets.openStream("gauges.lqa"));
			break;
		case 25:
			this.shotSprite = new Sprite(assets.openStream("disparos.lqa"));
			break;
		case 26:
			this.glowExplosionSprite = new Sprite(assets.openStream("glow_explosiones.lqa"));
			break;
		case 27:
			this.splashImage = ResourceLoader.loadImage("splash_die.png");
			break;
		case 28:
			this.crackedGlassImage = ResourceLoader.loadImage("cristalRoto.png");
			break;
		case 29:
			this.bombSprite = new Sprite(assets.openStream("bomba.lqa"));
			// The 15-slot bomb arrays are created only when missing, then reset on every load;
			// unloadStage 29 clears them, so the next load builds them again.
			if (this.game.world.bombX == null) {
				this.game.world.bombX = new int[15];
				this.game.world.bombY = new int[15];
				this.game.world.bombTargetX = new int[15];
				this.game.world.bombTargetY = new int[15];
				this.game.world.bombStartTime = new long[15];
				this.game.world.bombEndTime = new long[15];
				this.game.world.craterStartTime = new long[15];
				this.game.world.craterEndTime = new long[15];
				this.game.world.bombActive = new boolean[15];
			}

			this.game.world.resetBombs();
			this.craterImage = ResourceLoader.loadImage("crater.png");
			break;
		case 30:
			this.cloudSprite = new Sprite(assets.openStream("nubes.lqa"));
			break;
		case 31:
		{
			ResourceLoader.loadImage("cruzroja.png");
			break;
		}
		case 32:
			if (this.soundPlayer != null) {
				this.menuMusicId = this.soundPlayer.load(ResourceLoader.readResource("menu.mid"), 0);
			}
			break;
		case 33:
			if (this.soundPlayer != null) {
				this.percussionMusicId = this.soundPlayer.load(ResourceLoader.readResource("percusion.mid"), 0);
			}
			break;
		case 34:
			if (this.soundPlayer != null) {
				this.winMusicId = this.soundPlayer.load(ResourceLoader.readResource("win2.mid"), 0);
			}
			break;
		case 35:
			if (this.soundPlayer != null) {
				this.loseMusicId = this.soundPlayer.load(ResourceLoader.readResource("lose2.mid"), 0);
			}
			break;
		case 36:
			if (this.soundPlayer != null) {
				this.gunSoundId = this.soundPlayer.load(ResourceLoader.readResource("gun.wav"), 3);
			}
			break;
		case 37:
			if (this.soundPlayer != null) {
				this.bombSoundId = this.soundPlayer.load(ResourceLoader.readResource("bomb.wav"), 3);
			}
			break;
		case 38:
			if (this.soundPlayer != null) {
				this.waterBombSoundId = this.soundPlayer.load(ResourceLoader.readResource("waterbomb2.wav"), 3);
			}
			break;
		case 39:
			if (this.soundPlayer != null) {
				this.crashSoundId = this.soundPlayer.load(ResourceLoader.readResource("crash.wav"), 3);
			}
			break;
		case 40:
			if (this.soundPlayer != null) {
				this.writeSoundId = this.soundPlayer.load(ResourceLoader.readResource("write.wav"), 3);
			}
			break;
		case 41:
			this.birdSprite = new Sprite(assets.openStream("pajaros.lqa"));
			break;
		case 42:
			if (this.soundPlayer != null) {
				this.motorSoundId = this.soundPlayer.load(ResourceLoader.readResource("motorcrush2.wav"), 3);
			}
			break;
		case 43:
			if (this.soundPlayer != null) {
				// The speech clip is read through Trig.readResource, unlike the other sounds,
				// and is loaded with kind 4.
				this.speechSoundId = this.soundPlayer.load(Trig.readResource("/1942.3gp"), 4);
			}
			break;
		case 44:
			this.bombIconSprite = new Sprite(assets.openStream("iconoBomba.lqa"));
			this.iconWidth = (byte) this.bombIconSprite.getSequenceWidth(0);
			this.iconHeight = (byte) this.bombIconSprite.getSequenceHeight(0);
			break;
		case 45:
			// Picks the flag image by mission 1 to 10; any other id falls back to "usac.png", the
			// same image as mission 6.
			switch (this.game.missionId) {
			case 1:
				this.nationFlagImage = ResourceLoader.loadImage("britishc.png");
				break;
			case 2:
				this.nationFlagImage = ResourceLoader.loadImage("germanc.png");
				break;
			case 3:
				this.nationFlagImage = ResourceLoader.loadImage("britishp.png");
				break;
			case 4:
				this.nationFlagImage = ResourceLoader.loadImage("germanp.png");
				break;
			case 5:
				this.nationFlagImage = ResourceLoader.loadImage("japanp.png");
				break;
			case 6:
				this.nationFlagImage = ResourceLoader.loadImage("usac.png");
				break;
			case 7:
				this.nationFlagImage = ResourceLoader.loadImage("usap.png");
				break;
			case 8:
				this.nationFlagImage = ResourceLoader.loadImage("japanc.png");
				break;
			case 9:
				this.nationFlagImage = ResourceLoader.loadImage("british.png");
				break;
			case 10:
				this.nationFlagImage = ResourceLoader.loadImage("usa.png");
				break;
			default:
				this.nationFlagImage = ResourceLoader.loadImage("usac.png");
			}
			break;
		case 46:
			this.aceImage = ResourceLoader.loadImage("ace.png");
			break;
		case 47:
			this.bf109Sprite = new Sprite(assets.openStream("bf109.lqa"));
			break;
		case 48:
			this.spitfireSprite = new Sprite(assets.openStream("spitfire.lqa"));
			break;
		case 49:
			this.p40Sprite = new Sprite(assets.openStream("P40.lqa"));
			break;
		case 50:
			this.zeroSprite = new Sprite(assets.openStream("Zero.lqa"));
			break;
		case 51:
			this.b17Image = ResourceLoader.loadImage("B17.png");
			break;
		case 52:
			this.c47Image = ResourceLoader.loadImage("C47.png");
			break;
		case 53:
			// No file is read here; the field shares the world's second sprite, and unloadStage 53
			// only drops this reference.
			this.weaponSprite = this.game.world.sprites[1];
			break;
		case 54:
			this.do17Image = ResourceLoader.loadImage("Do17.png");
			break;
		case 55:
			this.smallAirshipImage = ResourceLoader.loadImage("dirigiblepequenno.png");
			this.bigAirshipImage = ResourceLoader.loadImage("dirigiblegrande.png");
			break;
		case 56:
			this.splashImage = ResourceLoader.loadImage("splash_win.png");
			break;
		case 57:
			this.bomberShadowImage = ResourceLoader.loadImage("sombra_bombardero.png");
			break;
		case 58:
			this.footprintImage = ResourceLoader.loadImage("huella.png");
			this.footprintHeight = (byte) this.footprintImage.getHeight();
			this.footprintWidth = (byte) this.footprintImage.getWidth();
			break;
		case 59:
			this.nightImage = ResourceLoader.loadImage("night.png");
			break;
		case 60:
			this.transImage = ResourceLoader.loadImage("trans.png");
			break;
		case 62:
			this.flakExplosionSprite = new Sprite(assets.openStream("explosion-antiaerea.lqa"));
			break;
		case 63:
			this.tankSprite = new Sprite(assets.openStream("tank.lqa"));
			this.tankOffset = this.tankSprite.getSequenceWidth(0);
			break;
		case 64:
			this.trainSprite = new Sprite(assets.openStream("train.lqa"));
			break;
		default:
			break;
		}

		// Moves the loading animation one step per stage until it reaches animFrameTarget.
		if (this.animFrame < this.animFrameTarget) {
			++this.animFrame;
		}

		// serviceRepaints blocks until the repaint is done, so the progress bar is on screen
		// before the next stage starts loading.
		this.game.progressBar.advance();
		this.game.repaint();
		this.game.serviceRepaints();
	}

	/**
	 * Draws the row of bomb icons at (x, y). Only mode 0 draws anything. Icon i sits at x + 10 + i
	 * * iconWidth, each clipped to one icon.
	 */
	private void paintIconRow(Graphics g, byte count, int x, int y, boolean dropping, long now, long dropTime,
			byte mode) {
		clipFullScreen(g);
		if (mode == 0) {
			for (int i = 0; i < count; ++i) {
				g.setClip(x + (this.iconWidth * i + 10), y, this.iconWidth, this.iconHeight);
				this.bombIconSprite.drawFrame(g, 0, x + (this.iconWidth * i + 10), y, 0);
			}

			// A falling bomb is animated in the slot just after the last static icon, timed from
			// dropTime.
			if (dropping && count > -1) {
				this.bombIconSprite.draw(g, 0, now - dropTime, x + (this.iconWidth * count + 10), y, false, 0);
			}
		}

	}

	/**
	 * Draws the briefing tab screen: the tab bar, leaf background, the frame for the given tab,
	 * that tab's page (0 briefing, 1 map, 2 orders), and hints at the bottom.
	 */
	public final void paintTabs(Graphics g, byte tab) {
		clipFullScreen(g);
		g.setClip(0, 0, 320, this.topBarHeight);
		// The bar is filled with whatever color the Graphics already holds; no color is set here.
		g.fillRect(0, 0, 320, this.topBarHeight);
		g.setClip(0, this.topBarHeight, 320, 240 - this.topBarHeight);
		this.leafSprite.drawFrame(g, 0, 0, 0, 0);
		g.setClip(0, 0, 320, this.topBarHeight);
		this.tabSprite.drawFrame(g, tab, 0, 0, 0);
		switch (tab) {
		case 0:
			this.paintBriefing(g);
			break;
		case 1:
			this.paintMapScreen(g);
			break;
		case 2:
			this.paintOrders(g);
		}

		// Bottom-left hint sits three character widths in and two lines above the bottom; tab 2
		// adds texts[177] at the mirrored right position.
		this.mainFont.drawString(g, this.texts[169].toCharArray(), this.mainFont.charWidth * 3, 240 - this.mainLineHeight * 2, Graphics.TOP | Graphics.LEFT);
		if (tab == 2) {
			System.out.println(this.texts[177].toCharArray());
			this.mainFont.drawString(g, this.texts[177].toCharArray(), 320 - this.mainFont.charWidth * 3,
					240 - this.mainLineHeight * 2, Graphics.TOP | Graphics.RIGHT);
		}

	}

	/**
	 * Builds the six-entry options menu and resets the selection to row 0. Rows 0 to 3 show the on
	 * or off label of their setting; the toggle methods below rewrite those rows with the same
	 * text pairs.
	 */
	public final void initMenu() {
		this.menuItems = new String[6];
		this.game.menuCount = this.menuItems.length;
		this.game.menuIndex = 0;
		if (this.game.showContinue) {
			this.menuItems[0] = this.texts[25];
		} else {
			this.menuItems[0] = this.texts[24];
		}

		if (this.game.musicEnabled) {
			this.menuItems[1] = this.texts[3];
		} else {
			this.menuItems[1] = this.texts[4];
		}

		if (this.game.trackEnabled) {
			this.menuItems[2] = this.texts[16];
		} else {
			this.menuItems[2] = this.texts[17];
		}

		if (this.game.soundEnabled) {
			this.menuItems[3] = this.texts[5];
		} else {
			this.menuItems[3] = this.texts[6];
		}

		this.menuItems[4] = this.texts[7];
		this.menuItems[5] = this.texts[23];
	}

	/**
	 * Flips the sound setting and relabels row index with texts[5] or texts[6]. applySoundSetting
	 * runs only when sound becomes enabled.
	 */
	public final void toggleSound(int index) {
		this.game.soundEnabled = !this.game.soundEnabled;
		if (this.game.soundEnabled) {
			this.menuItems[index] = this.texts[5];
			this.game.applySoundSetting();
		} else {
			this.menuItems[index] = this.texts[6];
		}

	}

	/**
	 * Flips music, relabels the row with texts[3] or texts[4], then applies the setting in both
	 * directions.
	 */
	public final void toggleMusic(int index) {
		this.game.musicEnabled = !this.game.musicEnabled;
		if (this.game.musicEnabled) {
			this.menuItems[index] = this.texts[3];
		} else {
			this.menuItems[index] = this.texts[4];
		}

		this.game.applyMusicSetting();
	}

	/**
	 * Flips the music track. When enabled, it starts the percussion track in state 6 or the menu
	 * music in state 18, else it only clears currentMusicId. When disabled, it stops whichever of
	 * those two is playing and clears currentMusicId.
	 */
	public final void toggleMusicTrack(int index) {
		this.game.trackEnabled = !this.game.trackEnabled;
		if (this.game.trackEnabled) {
			this.menuItems[index] = this.texts[16];
			if (GameView.state == 6) {
				this.soundPlayer.play(this.percussionMusicId);
				this.game.currentMusicId = this.percussionMusicId;
			} else if (GameView.state == 18) {
				this.soundPlayer.play(this.menuMusicId);
				System.out.println("tocando menu");
				this.game.currentMusicId = this.menuMusicId;
			} else {
				this.game.currentMusicId = -1;
			}
		} else {
			this.menuItems[index] = this.texts[17];
			if (GameView.state == 6) {
				if (this.soundPlayer.isPlaying(this.percussionMusicId)) {
					this.soundPlayer.stop(this.percussionMusicId);
				}
			} else if (GameView.state == 18) {
				if (this.soundPlayer.isPlaying(this.menuMusicId)) {
					this.soundPlayer.stop(this.menuMusicId);
				}
			}

			this.game.currentMusicId = -1;
		}

	}

	/**
	 * Orders page: its title is drawn right-aligned at x 300 in the tab bar, then the selectable
	 * list.
	 */
	private void paintOrders(Graphics g) {
		this.mainFont.drawString(g, this.texts[2].toCharArray(), 300, this.topBarHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
		this.paintMenuList(g);
	}

	/**
	 * Map page: the mission text is texts[156 + missionId] (mission 3 uses texts[159]). The map is
	 * centered at x 160 from y 60 with a black frame, and a blinking hint at the bottom right.
	 */
	private void paintMapScreen(Graphics g) {
		this.mainFont.drawString(g, this.texts[28].toCharArray(), 106, this.topBarHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		this.diaryFont.drawText(g, this.texts[156 + this.game.missionId].toCharArray(), 40, this.topBarHeight, 280, 180, Graphics.TOP | Graphics.LEFT);
		clipFullScreen(g);
		g.setColor(0);
		g.drawRect(160 - this.mapWidth / 2, 60, this.mapWidth, this.mapHeight);
		g.drawImage(this.mapImage, 160, 60, Graphics.TOP | Graphics.HCENTER);
		this.updateBlink();
		if (this.blinkOn) {
			this.mainFont.drawString(g, this.texts[22].toCharArray(), 320 - this.mainFont.charWidth * 3,
					240 - this.mainLineHeight * 2, Graphics.TOP | Graphics.RIGHT);
		}

	}

	/**
	 * Draws the cracked-glass overlay at the player's crack point while glassCracked is set and
	 * the image is loaded.
	 */
	private void paintCrack(Graphics g) {
		if (this.game.player.glassCracked) {
			clipFullScreen(g);
			if (this.crackedGlassImage != null) {
				g.drawImage(this.crackedGlassImage, this.game.player.crackX, this.game.player.crackY, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	private void paintBriefing(Graphics g) {
		this.mainFont.drawString(g, this.texts[27].toCharArray(), 20, this.topBarHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		if (this.typingDone) {
			this.line1Shown = this.line1Full.length();
			this.line2Shown = this.line2Full.length();
			this.line1Typed = this.line1Full.substring(0, this.line1Shown);
			this.line2Typed = this.line2Full.substring(0, this.line2Shown);
		} else if (this.nextTypeTime < this.game.now) {
			if (this.line1Shown < this.line1Full.length()) {
				++this.line1Shown;
				this.line1Typed = this.line1Full.substring(0, this.line1Shown);
			} else if (this.line2Shown < this.line2Full.length()) {
				++this.line2Shown;
				this.line2Typed = this.line2Full.substring(0, this.line2Shown);
			} else {
				this.typingDone = true;
			}

			this.nextTypeTime = this.game.now + typingDelay;
		}

		int textHeight = 0;
		if (this.line1Typed != null) {
			int lines = this.mainFont.wrap(this.line1Typed.toCharArray(), 240).length;
			// One line takes one line height; more lines add lineSpacing each. With 3 lines,
			// height 12 and spacing 2, this gives 3 * 14 = 42.
			textHeight = lines == 1 ? lines * this.mainLineHeight : lines * (this.mainFont.lineSpacing + this.mainLineHeight);
			this.mainFont.drawText(g, this.line1Typed.toCharArray(), 40, 30, 240, textHeight, Graphics.TOP | Graphics.LEFT);
		}

		if (this.line2Typed != null) {
			this.drawPanel(g, null, this.line2Typed.toCharArray(), 20, 30 + textHeight + this.diaryLineHeight, 290,
					this.game.scrollOffset, 240 - (30 + textHeight + this.diaryLineHeight) - 4 * this.diaryLineHeight, this.diaryFont);
		}

		this.updateBlink();
		if (this.blinkOn) {
			this.mainFont.drawString(g, this.texts[22].toCharArray(), 320 - this.mainFont.charWidth * 3,
					240 - this.mainLineHeight * 2, Graphics.TOP | Graphics.RIGHT);
		}

	}

	/**
	 * Fills a triangle whose tip is at (x, y) and whose base is width wide and length away.
	 * Direction 0 points up, 1 left, 2 right and 3 down; any other value draws nothing.
	 */
	private void drawArrow(Graphics g, int x, int y, int color, int width, int length, int direction) {
		clipFullScreen(g);
		g.setColor(color);
		switch (direction) {
		case 0:
			g.fillTriangle(x, y, x - (width >> 1), y + length, x + (width >> 1), y + length);
			break;
		case 1:
			g.fillTriangle(x, y, x + length, y - (width >> 1), x + length, y + (width >> 1));
			break;
		case 2:
			g.fillTriangle(x, y, x - length, y - (width >> 1), x - length, y + (width >> 1));
			break;
		case 3:
			g.fillTriangle(x, y, x - (width >> 1), y - length, x + (width >> 1), y - length);
			break;
		default:
			break;
		}

	}

	/**
	 * Draws "<" left-anchored at scrollLeft and ">" right-anchored at scrollRight. Each mark steps
	 * toward the label only while it stays 4 pixels clear of the label's edges around x 160.
	 */
	private void scrollButtons(Graphics g, int textWidth, int y) {
		this.menuFont.drawString(g, "<".toCharArray(), this.scrollLeft, y, Graphics.TOP | Graphics.LEFT);
		this.menuFont.drawString(g, ">".toCharArray(), this.scrollRight, y, Graphics.TOP | Graphics.RIGHT);

		if (this.scrollLeft - this.scrollSpeed > 160 + textWidth / 2 + 4) {
			this.scrollLeft -= this.scrollSpeed;
		}

		if (this.scrollRight + this.scrollSpeed < 160 - textWidth / 2 - 4) {
			this.scrollRight += this.scrollSpeed;
		}

		// The speed loses a third each call using integer division: 9 becomes 6, 4, 3, 2, and then
		// stays 2 because 2 / 3 is 0.
		this.scrollSpeed -= this.scrollSpeed / 3;
	}

	/**
	 * Help screen on the mirrored menu background: the scrollable help text texts[18], a title in
	 * palette 2, and a back label in palette 1.
	 */
	public final void paintHelp(Graphics g) {
		this.drawPanel(g, this.menuImage, this.texts[18].toCharArray(), 20,
				(this.menuLineHeight + this.menuFont.lineSpacing) * 2, 290, this.game.scrollOffset, 240 - this.menuLineHeight * 6,
				this.menuFont);
		this.menuFont.setPalette(2);
		this.menuFont.drawString(g, this.texts[7].toCharArray(), 160, 10, Graphics.TOP | Graphics.HCENTER);
		this.menuFont.setPalette(1);
		this.menuFont.drawString(g, this.texts[30].toCharArray(), 310, 240 - this.menuLineHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * About screen. Line spacing grows by 2 for the text and the title, then is restored at the
	 * end; both changes must stay paired.
	 */
	public final void paintAbout(Graphics g) {
		this.menuFont.lineSpacing += 2;
		this.drawPanel(g, this.menuImage, this.texts[92].toCharArray(), 20,
				(this.menuLineHeight + this.menuFont.lineSpacing) * 2, 290, this.game.scrollOffset, 240 - this.menuLineHeight * 6,
				this.menuFont);
		this.menuFont.setPalette(2);
		this.menuFont.drawString(g, this.texts[9].toCharArray(), 160, 10, Graphics.TOP | Graphics.HCENTER);
		this.menuFont.setPalette(1);
		this.menuFont.drawString(g, this.texts[30].toCharArray(), 310, 230, Graphics.BASELINE | Graphics.RIGHT);
		this.menuFont.lineSpacing -= 2;
	}

	/**
	 * Optionally paints a mirrored background and then a scrolling text block whose new offset
	 * replaces game.scrollOffset. Empty text skips drawing and leaves the offset unchanged.
	 */
	private void drawPanel(Graphics g, Image background, char[] text, int x, int y, int maxWidth, int scroll, int height,
			SsfFont font) {
		if (background != null) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Transform 2 is the MIDP mirror transform, so the left 160 columns are drawn flipped
			// onto the right half.
			g.drawRegion(background, 0, 0, 160, 240, 2, 160, 0, Graphics.TOP | Graphics.LEFT);
		}

		clipFullScreen(g);
		if (text.length > 0) {
			this.game.scrollOffset = font.drawScrolling(g, text, x, y, maxWidth, height, Graphics.TOP | Graphics.LEFT, scroll, 8, 0);
		}

	}

	/**
	 * Help page inside the tab layout. With topBarHeight 30, line height 12 and spacing 2, the
	 * panel starts at 30 + 18 + 4 = 52 and is 240 - 52 - 36 = 152 tall.
	 */
	public final void paintTabHelp(Graphics g) {
		clipFullScreen(g);
		g.setClip(0, 0, 320, this.topBarHeight);
		g.fillRect(0, 0, 320, this.topBarHeight);
		g.setClip(0, this.topBarHeight, 320, 240 - this.topBarHeight);
		this.leafSprite.drawFrame(g, 0, 0, 0, 0);
		g.setClip(0, 0, 320, this.topBarHeight);
		this.tabSprite.drawFrame(g, this.game.tabIndex, 0, 0, 0);
		int panelY = this.topBarHeight + 3 * this.mainLineHeight / 2 + this.mainFont.lineSpacing * 2;
		int panelHeight = 240 - panelY - this.mainLineHeight * 3;
		this.drawPanel(g, null, this.texts[18].toCharArray(), 20, panelY, 290, this.game.scrollOffset, panelHeight, this.diaryFont);
		this.mainFont.drawString(g, this.texts[7].toCharArray(), 160, this.topBarHeight + this.mainLineHeight / 2, Graphics.TOP | Graphics.HCENTER);
		this.mainFont.drawString(g, this.texts[30].toCharArray(), 310, 240 - this.mainLineHeight / 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draws the menu image, then its left half mirrored over the right half, so the screen is
	 * symmetric about x 160.
	 */
	private void paintMenuBackground(Graphics g) {
		g.drawImage(this.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(this.menuImage, 0, 0, 160, 240, 2, 160, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Full-screen notice drawn with the system font and sized from the real screen size rather
	 * than the 320x240 layout.
	 */
	public final void paintKeyboardHint(Graphics g) {
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		g.setColor(4665105);
		g.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
		String message = "POR FAVOR, ABRA EL TECLADO DE PANTALLA,";
		String exitHint = "TOCAR LA PANTALLA PARA SALIR";
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(16777215);
		g.drawString(message, GameView.screenWidth >> 1, (GameView.screenHeight >> 1) - 20, Graphics.BOTTOM | Graphics.HCENTER);
		if (exitHint != "") {
			g.drawString(exitHint, GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		}

	}

	public final void paintRotateWarning(Graphics g) {
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
		g.setColor(4665105);
		g.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
		String line1 = "La pantalla vertical no es";
		String line2 = "soportada. Por favor regrese";
		String line3 = "a la pantalla horizontal.";
		g.setColor(16777215);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(line1, GameView.screenWidth >> 1, (GameView.screenHeight >> 1) - 40, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(line2, GameView.screenWidth >> 1, (GameView.screenHeight >> 1) - 20, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(line3, GameView.screenWidth >> 1, GameView.screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Centered message over the menu background and triangle, with left and right soft-key labels.
	 * The right label is placed by its measured width so it ends 8 pixels from the edge.
	 */
	public final void paintTextOverlay(Graphics g, char[] text) {
		this.paintMenuBackground(g);
		int triangleX = 160 - this.triangleImage.getWidth() / 2;
		int triangleY = 120 - this.triangleImage.getHeight() / 2;
		g.drawImage(this.triangleImage, triangleX, triangleY, 0);
		this.menuFont.setPalette(0);
		int lines = this.menuFont.wrap(text, 290).length;
		// The block height is (2 * lines + 1) line heights: 2 lines of 14 pixels give 70, so the
		// text starts at 120 - 35 = 85.
		int textHeight = lines * this.menuLineHeight + (lines + 1) * this.menuLineHeight;
		this.menuFont.drawText(g, text, 15, 120 - textHeight / 2, 290, textHeight, Graphics.HCENTER | Graphics.VCENTER);
		this.menuFont.drawString(g, this.texts[20].toCharArray(), 8, 240 - this.menuLineHeight - this.menuFont.lineSpacing, Graphics.TOP | Graphics.LEFT);
		this.menuFont.drawString(g, this.texts[21].toCharArray(), 320
				- this.menuFont.stringWidth(this.texts[21].toCharArray()) - 8, 240 - this.menuLineHeight
				- this.menuFont.lineSpacing, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * True only when none of the gun, bomb or crash sounds is playing; the water-bomb and motor
	 * sounds are not checked.
	 */
	public final boolean areEffectsIdle() {
		return !this.soundPlayer.isPlaying(this.gunSoundId) && !this.soundPlayer.isPlaying(this.bombSoundId)
				&& !this.soundPlayer.isPlaying(this.crashSoundId);
	}

	/**
	 * Options menu. Rows start at y 134 with line spacing reduced by 4 while drawing, and the
	 * spacing is restored at the end. The selected row uses palette 2 and gets the moving arrow
	 * marks.
	 */
	public final void paintOptions(Graphics g) {
		this.paintMenuBackground(g);
		int triangleX = 160 - this.triangleImage.getWidth() / 2;
		g.drawImage(this.triangleImage, triangleX, 130, 0);
		g.drawImage(this.menuButtonImage, 160, this.menuImageY, Graphics.TOP | Graphics.HCENTER);
		this.menuFont.setPalette(1);
		this.menuFont.lineSpacing -= 4;

		for (int i = 0; i < this.game.menuCount; ++i) {
			if (this.game.menuIndex == i) {
				this.menuFont.setPalette(2);
				this.scrollButtons(g, this.menuFont.stringWidth(this.menuItems[i].toCharArray()),
						134 + i * (this.menuLineHeight + this.menuFont.lineSpacing));
				this.menuFont.drawText(g, this.menuItems[i].toCharArray(), 0,
						134 + i * (this.menuLineHeight + this.menuFont.lineSpacing), 320, 240, Graphics.TOP | Graphics.HCENTER);
				this.menuFont.setPalette(1);
			} else {
				this.menuFont.drawText(g, this.menuItems[i].toCharArray(), 0,
						134 + i * (this.menuLineHeight + this.menuFont.lineSpacing), 320, 240, Graphics.TOP | Graphics.HCENTER);
			}
		}

		this.menuFont.lineSpacing += 4;
	}

	/**
	 * Paints the whole 320x240 area black.
	 */
	public static void clearScreen(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 320, 240);
		g.fillRect(0, 0, 320, 240);
	}

	/**
	 * Credits over the leaf background. State 10 shows the primary block; every other state shows
	 * the secondary one. A blinking hint sits bottom right.
	 */
	public final void paintCredits(Graphics g) {
		this.leafSprite.drawFrame(g, 0, 0, 0, 0);
		if (GameView.state == 10) {
			this.diaryFont.drawText(g, this.creditsTextPrimary.toCharArray(), 53, this.creditsY, 213,
					this.creditsHeight, Graphics.TOP | Graphics.LEFT);
		} else {
			this.diaryFont.drawText(g, this.creditsTextSecondary.toCharArray(), 53, this.creditsY, 213,
					this.creditsHeight, Graphics.TOP | Graphics.LEFT);
		}

		this.updateBlink();
		if (this.blinkOn) {
			this.ateamFont.drawString(g, this.texts[22].toCharArray(), 310, 230, Graphics.BASELINE | Graphics.RIGHT);
		}

	}

	/**
	 * Mission picker: one mission name centered at y 160, in palette 2 when unlocked and palette 1
	 * when locked. The "<" is hidden on the first entry and ">" on the last.
	 */
	public final void paintMissionList(Graphics g) {
		this.paintMenuBackground(g);
		clipFullScreen(g);
		g.drawImage(this.menuButtonImage, 160, this.menuImageY, Graphics.TOP | Graphics.HCENTER);
		this.menuFont.setPalette(1);
		// missionLocked is indexed by menuIndex, so it must have at least as many entries as
		// menuItems.
		if (!this.game.missionLocked[this.game.menuIndex]) {
			this.menuFont.setPalette(2);
		} else {
			this.menuFont.setPalette(1);
		}

		this.menuFont.drawText(g, this.menuItems[this.game.menuIndex].toCharArray(), 0, 160, 320, 240, Graphics.TOP | Graphics.HCENTER);
		if (this.game.menuIndex != 0) {
			this.menuFont.drawText(g, "<".toCharArray(), this.menuFont.charWidth * 2, 160, 320, 240, Graphics.TOP | Graphics.LEFT);
		}

		if (this.game.menuIndex != this.menuItems.length - 1) {
			this.menuFont.drawText(g, ">".toCharArray(), 320 - this.menuFont.charWidth * 2, 160, 320, 240, Graphics.TOP | Graphics.LEFT);
		}

		clipFullScreen(g);
		this.menuFont.setPalette(2);
		this.menuFont.drawString(g, this.texts[29].toCharArray(), 10, 230, Graphics.BASELINE | Graphics.LEFT);
		this.menuFont.drawString(g, this.texts[30].toCharArray(), 310, 230, Graphics.BASELINE | Graphics.RIGHT);
	}

	/**
	 * Like the mission picker but always drawn in palette 2 with both arrow marks.
	 */
	public final void paintChoiceBar(Graphics g) {
		this.paintMenuBackground(g);
		g.drawImage(this.menuButtonImage, 160, this.menuImageY, Graphics.TOP | Graphics.HCENTER);
		this.menuFont.setPalette(2);
		this.menuFont.drawText(g, this.menuItems[this.game.menuIndex].toCharArray(), 0, 160, 320, 240, Graphics.TOP | Graphics.HCENTER);
		this.menuFont.drawText(g, "<".toCharArray(), this.menuFont.charWidth * 2, 160, 320, 240, Graphics.TOP | Graphics.LEFT);
		this.menuFont.drawText(g, ">".toCharArray(), 320 - this.menuFont.charWidth * 2, 160, 320, 240, Graphics.TOP | Graphics.LEFT);
		this.menuFont.drawString(g, this.texts[30].toCharArray(), 310, 230, Graphics.BASELINE | Graphics.RIGHT);
		this.menuFont.drawString(g, this.texts[29].toCharArray(), 10, 230, Graphics.BASELINE | Graphics.LEFT);
	}

	/**
	 * Orders list in the diary font. Row 0 sits at y 48, row i at 60 + i * (diaryLineHeight + 7),
	 * and the last row drops a further diaryLineHeight. With height 14: rows at 48, 81, 102, and
	 * the fourth of four at 137.
	 */
	private void paintMenuList(Graphics g) {
		byte lastGap = (byte) this.diaryLineHeight;

		for (int i = 0; i < this.game.menuCount; ++i) {
			clipFullScreen(g);
			// The selected row gets a grey bar one and a half lines tall and menuItemWidth wide,
			// centered, and its text framed by "> " and " <".
			if (this.game.menuIndex == i) {
				if (i == this.game.menuCount - 1) {
					g.setColor(177, 177, 177);
					g.fillRect((320 - this.menuItemWidth) / 2,
							60 + i * (this.diaryLineHeight + 7) + lastGap, this.menuItemWidth,
							3 * this.diaryLineHeight / 2);
					this.diaryFont.drawText(
							g,
							(new StringBuffer()).append("> ").append(this.menuItems[i]).append(" <").toString()
									.toCharArray(), 0,
							60 + i * (this.diaryLineHeight + 7) + lastGap, 320, 240, Graphics.TOP | Graphics.HCENTER);
				} else if (i == 0) {
					g.setColor(177, 177, 177);
					g.fillRect((320 - this.menuItemWidth) / 2, 48, this.menuItemWidth,
							3 * this.diaryLineHeight / 2);
					this.diaryFont.drawText(g,
							(new StringBuffer()).append("> ").append(this.menuItems[i]).append(" <").toString()
									.toCharArray(), 0, 48, 320, 240, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.setColor(177, 177, 177);
					g.fillRect((320 - this.menuItemWidth) / 2, 60 + i * (this.diaryLineHeight + 7),
							this.menuItemWidth, 3 * this.diaryLineHeight / 2);
					this.diaryFont.drawText(
							g,
							(new StringBuffer()).append("> ").append(this.menuItems[i]).append(" <").toString()
									.toCharArray(), 0, 60 + i * (this.diaryLineHeight + 7), 320, 240, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (i == this.game.menuCount - 1) {
				this.diaryFont.drawText(g, this.menuItems[i].toCharArray(), 0,
						60 + i * (this.diaryLineHeight + 7) + lastGap, 320, 240, Graphics.TOP | Graphics.HCENTER);
			} else if (i == 0) {
				this.diaryFont.drawText(g, this.menuItems[i].toCharArray(), 0, 48, 320, 240, Graphics.TOP | Graphics.HCENTER);
			} else {
				this.diaryFont.drawText(g, this.menuItems[i].toCharArray(), 0,
						60 + i * (this.diaryLineHeight + 7), 320, 240, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}

	/**
	 * White full screen with the splash cover image centered.
	 */
	public final void paintSplash(Graphics g) {
		clipFullScreen(g);
		g.setColor(16777215);
		g.fillRect(0, 0, 320, 240);
		g.drawImage(this.splashCoverImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Popup list inside a bordered box 270 wide at x 25, centered vertically for the given height.
	 * Row i starts 12 pixels inside plus i * (ateamLineHeight + 7); the selected row uses palette
	 * 2.
	 */
	public final void paintSelectionList(Graphics g, int height) {
		clipFullScreen(g);
		this.paintBorderedBox(g, 25, (240 - height) / 2, 270, height, false, this.popupImage);
		this.ateamFont.setPalette(1);

		for (int i = 0; i < this.game.menuCount; ++i) {
			if (this.game.menuIndex == i) {
				this.ateamFont.setPalette(2);
				this.ateamFont.drawText(g, this.menuItems[i].toCharArray(), 0, (240 - height) / 2 + 12
						+ i * (this.ateamLineHeight + 7), 320, 240, Graphics.TOP | Graphics.HCENTER);
				this.ateamFont.setPalette(1);
			} else {
				this.ateamFont.drawText(g, this.menuItems[i].toCharArray(), 0, (240 - height) / 2 + 12
						+ i * (this.ateamLineHeight + 7), 320, 240, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}

	/**
	 * Help text scrolling inside a popup of game.popupHeight; the text area is 40 pixels shorter
	 * than the box, and the back label sits 4 pixels above the box bottom.
	 */
	public final void paintHelpPopup(Graphics g) {
		clipFullScreen(g);
		this.paintBorderedBox(g, 25, (240 - this.game.popupHeight) / 2, 270, this.game.popupHeight, false, this.popupImage);
		this.drawPanel(g, null, this.texts[18].toCharArray(), 35, (240 - this.game.popupHeight) / 2 + 5, 250,
				this.game.scrollOffset, this.game.popupHeight - 40, this.ateamFont);
		this.ateamFont.setPalette(2);
		this.ateamFont.drawString(g, this.texts[30].toCharArray(), 285, (240 - this.game.popupHeight) / 2 + this.game.popupHeight - 4,
				Graphics.BOTTOM | Graphics.RIGHT);
		this.ateamFont.setPalette(1);
	}

	/**
	 * Yes/no style popup: texts[175] is centered at y 120 using the same (2 * lines + 1) height
	 * rule as paintTextOverlay, with texts[20] bottom left and texts[21] bottom right.
	 */
	public final void paintMessageBox(Graphics g) {
		clipFullScreen(g);
		this.paintBorderedBox(g, 25, (240 - this.game.popupHeight) / 2, 270, this.game.popupHeight, false, this.popupImage);
		int lines = this.ateamFont.wrap(this.texts[175].toCharArray(), 250).length;
		int textHeight = lines * this.ateamLineHeight + (lines + 1) * this.ateamLineHeight;
		this.ateamFont.drawText(g, this.texts[175].toCharArray(), 35, 120 - textHeight / 2, 250, textHeight, Graphics.HCENTER | Graphics.VCENTER);
		this.ateamFont.setPalette(2);
		this.ateamFont.drawString(g, this.texts[21].toCharArray(), 285, (240 - this.game.popupHeight) / 2 + this.game.popupHeight - 4,
				Graphics.BOTTOM | Graphics.RIGHT);
		this.ateamFont.drawString(g, this.texts[20].toCharArray(), 35, (240 - this.game.popupHeight) / 2 + this.game.popupHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
		this.ateamFont.setPalette(1);
	}

	/**
	 * Black loading screen. animFrame % 3 picks one, two or three dots on each side of texts[15];
	 * animFrame 4 gives ".. label ..".
	 */
	public final void paintLoadingDots(Graphics g) {
		clipFullScreen(g);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		this.menuFont.setPalette(2);
		String label = this.texts[15];
		if (this.animFrame % 3 == 0) {
			this.menuFont.drawString(g,
					(new StringBuffer()).append(". ").append(label).append(" .").toString().toCharArray(), 160,
					120, Graphics.HCENTER | Graphics.VCENTER);
		} else if (this.animFrame % 3 == 1) {
			this.menuFont.drawString(g,
					(new StringBuffer()).append(".. ").append(label).append(" ..").toString().toCharArray(), 160,
					120, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			this.menuFont.drawString(g,
					(new StringBuffer()).append("... ").append(label).append(" ...").toString().toCharArray(), 160,
					120, Graphics.HCENTER | Graphics.VCENTER);
		}

	}

	/**
	 * Frees a stage's assets by clearing fields, disposing game objects, or stopping sounds. The
	 * cases mirror loadStage, and numbers without a case free nothing. It then runs the garbage
	 * collector and repaints synchronously.
	 */
	public final void unloadStage(int stage) {
		switch (stage) {
		case 0:
			this.logoImage = null;
			this.crackedGlassImage = null;
			break;
		case 1:
			this.shadowSprite = null;
			break;
		case 2:
			// The player must exist here, since it is disposed before the field is cleared.
			this.game.player.dispose();
			this.game.player = null;
			break;
		case 3:
			// Enemies and units are disposed up to aircraftCount and projectileCount, not the
			// array lengths.
			if (this.game.enemies != null) {
				for (int i = 0; i < this.aircraftCount; ++i) {
					this.game.enemies[i].dispose();
					this.game.enemies[i] = null;
				}

				this.game.enemies = null;
			}

			if (this.game.units != null) {
				for (int i = 0; i < this.projectileCount; ++i) {
					this.game.units[i].dispose();
					this.game.units[i] = null;
				}

				this.game.units = null;
			}

			if (this.game.mapLayer != null) {
				this.game.mapLayer.dispose();
				this.game.mapLayer = null;
			}
			break;
		case 5:
			this.planeEffectSprite = null;
			break;
		case 6:
			this.fireballSprite = null;
			break;
		case 7:
			this.popupImage = null;
			break;
		case 8:
			this.splashCoverImage = null;
			break;
		case 10:
			this.menuFont = null;
			break;
		case 11:
			this.mainFont = null;
			break;
		// Stage 13 also drops the mission photo from stage 15 and stops the menu music.
		case 13:
			this.photoBaseImage = null;
			this.missionPhoto = null;
			if (this.soundPlayer != null) {
				if (this.soundPlayer.isPlaying(this.menuMusicId)) {
					this.soundPlayer.stop(this.menuMusicId);
				}

				this.game.currentMusicId = -1;
			}
			break;
		case 14:
			this.menuImage = null;
			this.menuButtonImage = null;
			break;
		case 19:
			this.diaryFont = null;
			break;
		case 22:
			this.leafSprite = null;
			break;
		case 23:
			// Clears both fonts as well, so stages 11 and 19 must be loaded again before those
			// fonts are used.
			this.tabSprite = null;
			this.diaryFont = null;
			this.mainFont = null;
			this.mapImage = null;
			break;
		case 24:
			this.gaugeSprite = null;
			break;
		case 25:
			this.shotSprite = null;
			break;
		case 26:
			this.glowExplosionSprite = null;
			break;
		case 27:
			this.splashImage = null;
			break;
		case 28:
			this.crackedGlassImage = null;
			break;
		// Clearing the bomb arrays makes the next stage 29 load create them again.
		case 29:
			this.game.world.bombX = null;
			this.game.world.bombTargetX = null;
			this.game.world.bombTargetY = null;
			this.game.world.bombX = null;
			this.game.world.bombY = null;
			this.game.world.bombStartTime = null;
			this.game.world.bombEndTime = null;
			this.game.world.craterStartTime = null;
			this.game.world.craterEndTime = null;
			this.game.world.bombActive = null;
			this.craterImage = null;
			this.bombSprite = null;
			break;
		case 30:
			this.cloudSprite = null;
			break;
		case 32:
			if (this.soundPlayer != null) {
				if (this.soundPlayer.isPlaying(this.menuMusicId)) {
					this.soundPlayer.stop(this.menuMusicId);
				}

				this.game.currentMusicId = -1;
			}
			break;
		case 33:
			if (this.soundPlayer != null) {
				if (this.soundPlayer.isPlaying(this.percussionMusicId)) {
					this.soundPlayer.stop(this.percussionMusicId);
				}

				this.game.currentMusicId = -1;
			}
			break;
		case 34:
			if (this.soundPlayer != null) {
				if (this.soundPlayer.isPlaying(this.winMusicId)) {
					this.soundPlayer.stop(this.winMusicId);
				}

				this.game.currentMusicId = -1;
			}
			break;
		case 35:
			if (this.soundPlayer != null) {
				if (this.soundPlayer.isPlaying(this.loseMusicId)) {
					this.soundPlayer.stop(this.loseMusicId);
				}

				this.game.currentMusicId = -1;
			}
			break;
		case 36:
			if (this.soundPlayer != null && this.soundPlayer.isPlaying(this.gunSoundId)) {
				this.soundPlayer.stop(this.gunSoundId);
			}
			break;
		case 37:
			if (this.soundPlayer != null && this.soundPlayer.isPlaying(this.bombSoundId)) {
				this.soundPlayer.stop(this.bombSoundId);
			}
			break;
		case 38:
			if (this.soundPlayer != null && this.soundPlayer.isPlaying(this.waterBombSoundId)) {
				this.soundPlayer.stop(this.waterBombSoundId);
			}
			break;
		case 39:
			if (this.soundPlayer != null && this.soundPlayer.isPlaying(this.crashSoundId)) {
				this.soundPlayer.stop(this.crashSoundId);
			}
			break;
		case 40:
			if (this.soundPlayer != null) {
				if (this.soundPlayer.isPlaying(this.writeSoundId)) {
					this.soundPlayer.stop(this.writeSoundId);
				}

				this.game.currentMusicId = -1;
			}
			break;
		case 42:
			if (this.soundPlayer != null && this.soundPlayer.isPlaying(this.motorSoundId)) {
				this.soundPlayer.stop(this.motorSoundId);
			}
			break;
		case 43:
			if (this.soundPlayer != null) {
				// The speech clip is reset and then released, unlike the other sounds, which are
				// only stopped.
				this.soundPlayer.reset(this.speechSoundId);
				this.soundPlayer.release(this.speechSoundId);
			}
			break;
		case 44:
			this.bombIconSprite = null;
			break;
		case 45:
			this.nationFlagImage = null;
			this.extraImage = null;
			break;
		case 46:
			this.aceImage = null;
			break;
		case 47:
			this.bf109Sprite = null;
			break;
		case 48:
			this.spitfireSprite = null;
			break;
		case 49:
			this.p40Sprite = null;
			break;
		case 50:
			this.zeroSprite = null;
			break;
		case 51:
			this.b17Image = null;
			break;
		case 52:
			this.c47Image = null;
			break;
		case 53:
			this.weaponSprite = null;
			break;
		case 54:
			this.do17Image = null;
			break;
		case 57:
			this.bomberShadowImage = null;
			break;
		case 58:
			this.footprintImage = null;
			break;
		case 59:
			this.nightImage = null;
			break;
		case 62:
			this.flakExplosionSprite = null;
			break;
		case 63:
			this.tankSprite = null;
			break;
		case 64:
			this.trainSprite = null;
			break;
		default:
			break;
		}

		// Runs after fields are cleared so the dropped assets can be reclaimed right away.
		System.gc();
		if (this.animFrame < this.animFrameTarget) {
			++this.animFrame;
		}

		this.game.repaint();
		this.game.serviceRepaints();
	}

	/**
	 * Letter screen: leaf background, photo base, mission photo, the typed text, and a blinking
	 * hint. Typing uses line1Shown against the given text; it never sets typingDone.
	 */
	public final void paintLetter(Graphics g, String text, String hint) {
		clipFullScreen(g);
		this.leafSprite.drawFrame(g, 0, 0, 0, 0);
		clipFullScreen(g);
		g.drawImage(this.photoBaseImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.missionPhoto, 6, 0, Graphics.TOP | Graphics.LEFT);
		if (this.line1Typed != null) {
			this.mainFont.drawText(g, this.line1Typed.toCharArray(), 15, 160, 290, this.mainLineHeight * 4, Graphics.HCENTER | Graphics.VCENTER);
		}
		// After the text is complete with the track enabled, each due step stops the writing sound
		// if it is still playing and clears currentMusicId.
		if (this.nextTypeTime < this.game.now) {
			if (this.line1Shown < text.length()) {
				++this.line1Shown;
				this.line1Typed = text.substring(0, this.line1Shown);
			} else if (this.game.trackEnabled) {
				if (this.soundPlayer.isPlaying(this.writeSoundId)) {
					this.soundPlayer.stop(this.writeSoundId);
				}

				this.game.currentMusicId = -1;
			}

			this.nextTypeTime = this.game.now + typingDelay;
		}

		this.updateBlink();
		if (this.blinkOn) {
			this.mainFont.drawString(g, hint.toCharArray(), 310, 230, Graphics.BASELINE | Graphics.RIGHT);
		}

	}

	/**
	 * High score table of 8 rows, two line heights apart from y 3 * mainLineHeight. Each row shows
	 * the name, a rank label chosen by score, and the score right-aligned at x 312.
	 */
	public final void paintScoreTable(Graphics g) {
		clipFullScreen(g);
		this.leafSprite.drawFrame(g, 0, 0, 0, 0);
		int y = 0 + this.mainLineHeight;
		this.mainFont.drawString(g, this.texts[8].toCharArray(), 160, y, Graphics.TOP | Graphics.HCENTER);
		y += this.mainLineHeight * 2;

		for (int i = 0; i < 8; ++i) {
			int score;
			String rank;
			// The score is parsed from text, so a non-numeric entry throws. Ranks are texts[93]
			// below 5000, [94] below 10000, [95] below 16000, [96] below 23000, else [97]; for
			// example, 12000 gets texts[95].
			if ((score = Integer.valueOf(this.game.highScores[i][1])) < 5000) {
				rank = this.texts[93];
			} else if (score < 10000) {
				rank = this.texts[94];
			} else if (score < 16000) {
				rank = this.texts[95];
			} else if (score < 23000) {
				rank = this.texts[96];
			} else {
				rank = this.texts[97];
			}

			this.mainFont.drawString(g, this.game.highScores[i][0].toCharArray(), 8, y, Graphics.TOP | Graphics.LEFT);
			this.mainFont.drawString(g, rank.toCharArray(), 160, y, Graphics.TOP | Graphics.HCENTER);
			this.mainFont.drawString(g, (new StringBuffer()).append("").append(score).toString().toCharArray(), 312,
					y, Graphics.TOP | Graphics.RIGHT);
			y += this.mainLineHeight * 2;
		}

		this.mainFont.drawString(g, this.texts[30].toCharArray(), 310, 230, Graphics.BASELINE | Graphics.RIGHT);
	}

	/**
	 * End-of-game page: title, wrapped text texts[99], the final score below that block, and the
	 * name input centered at y 120.
	 */
	public final void paintStats(Graphics g) {
		clipFullScreen(g);
		this.leafSprite.drawFrame(g, 0, 0, 0, 0);
		int lines = this.mainFont.wrap(this.texts[99].toCharArray(), 280).length;
		// The block adds lines + 2 spacings: 2 lines of 12 with spacing 2 give 24 + 8 = 32.
		int textHeight = lines * this.mainLineHeight + this.mainFont.lineSpacing * (lines + 2);
		this.mainFont.drawString(g, this.texts[98].toCharArray(), 160, 0 + this.mainLineHeight, Graphics.TOP | Graphics.HCENTER);
		this.mainFont.drawText(g, this.texts[99].toCharArray(), 20, 3 * this.mainLineHeight, 280, textHeight, Graphics.TOP | Graphics.HCENTER);
		this.mainFont.drawString(g, (new StringBuffer()).append("").append(this.game.finalScore).toString().toCharArray(), 160,
				3 * this.mainLineHeight + this.mainLineHeight + textHeight, Graphics.TOP | Graphics.HCENTER);
		this.game.nameInput.paint(g, 160 - this.game.nameInput.width / 2, 120, true);
		this.mainFont.drawString(g, this.texts[29].toCharArray(), 10, 230, Graphics.BASELINE | Graphics.LEFT);
	}

	/**
	 * Draws flak sequence 0 for each active slot, timed from its start and placed at world / 10000
	 * minus camera / 10000. xs, ys, active and startTimes must each be at least slots.length long.
	 */
	public final void drawSmokeTrails(Graphics g, int[] xs, int[] ys, int[][] slots, boolean[] active, long[] startTimes,
			int camX, int camY, long now) {
		for (int i = 0; i < slots.length; ++i) {
			clipFullScreen(g);
			if (active[i]) {
				this.flakExplosionSprite.draw(g, 0, now - startTimes[i], (xs[i] - camX) / 10000,
						(ys[i] - camY) / 10000, false, 0);
			}
			
		}
	}
	
	/**
	 * Same drawing as drawSmokeTrails, setting the color to black before each slot.
	 */
	public final void drawFlakBursts(Graphics g, int[] xs, int[] ys, int[][] slots, boolean[] active,
			long[] startTimes, int camX, int camY, long now) {
		for (int i = 0; i < slots.length; ++i) {
			clipFullScreen(g);
			g.setColor(0);
			if (active[i]) {
				this.flakExplosionSprite.draw(g, 0, now - startTimes[i], (xs[i] - camX) / 10000,
						(ys[i] - camY) / 10000, false, 0);
			}
		}
	}

	/**
	 * Typing line for the centered A-team text. The counter is line2Shown but the prefix goes to
	 * line1Typed, which is drawn every call, so line1Typed must be set before the first call.
	 */
	public final void paintTypedLine(Graphics g, String text) {
		if (this.typingDone) {
			this.line2Shown = text.length();
			this.line1Typed = text.substring(0, this.line2Shown);
		} else if (this.nextTypeTime < this.game.now) {
			if (this.line2Shown < text.length()) {
				++this.line2Shown;
				this.line1Typed = text.substring(0, this.line2Shown);
			} else {
				if (this.game.trackEnabled) {
					if (this.soundPlayer.isPlaying(this.writeSoundId)) {
						this.soundPlayer.stop(this.writeSoundId);
					}

					this.game.currentMusicId = -1;
				}

				// On completion, the writing sound is stopped only when the track setting is
				// enabled.
				this.typingDone = true;
			}

			this.nextTypeTime = this.game.now + typingDelay;
		}

		this.ateamFont.drawText(g, this.line1Typed.toCharArray(), 0, 120, 320, 120, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Clips to the rectangle and stamps the image on a grid of step pixels. Rows run one step past
	 * the bottom so the last partial row is covered.
	 */
	public static void tileImage(Graphics g, int x, int y, int w, int h, Image image, int step) {
		g.setClip(x, y, w, h);
		for (int cy = y; cy <= y + h + step; cy += step) {
			for (int cx = x; cx < w + step; cx += step) {
				g.drawImage(image, cx, cy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Debrief table on a tiled background. Each row pairs a label in palette 1 with a
	 * right-aligned value in palette 2, two lines apart; optional bonus rows push the rule and
	 * total down.
	 */
	public final void paintDebrief(Graphics g) {
		tileImage(g, 0, 0, 320, 240, this.transImage, 32);
		this.ateamFont.setPalette(1);
		this.ateamFont.drawString(g, this.texts[136].toCharArray(), 160, 4, Graphics.TOP | Graphics.HCENTER);
		clipFullScreen(g);
		g.setColor(255, 255, 255);
		g.fillRect(53, 4 + 3 * this.ateamLineHeight / 2, 213, 2);
		int y = 4 + this.ateamLineHeight * 2;
		this.ateamFont.drawString(g, this.texts[137].toCharArray(), 10, y, Graphics.TOP | Graphics.LEFT);
		this.ateamFont.setPalette(2);
		this.ateamFont.drawString(g, (new StringBuffer()).append("").append(this.game.shotDownCount).toString().toCharArray(), 310, y,
				Graphics.TOP | Graphics.RIGHT);
		y += this.ateamLineHeight * 2;
		this.ateamFont.setPalette(1);
		this.ateamFont.drawString(g, this.texts[138].toCharArray(), 10, y, Graphics.TOP | Graphics.LEFT);
		this.ateamFont.setPalette(2);
		this.ateamFont.drawString(g, (new StringBuffer()).append("").append(this.game.destroyedCount).toString().toCharArray(), 310, y,
				Graphics.TOP | Graphics.RIGHT);
		y += this.ateamLineHeight * 2;
		this.ateamFont.setPalette(1);
		this.ateamFont.drawString(g, this.texts[139].toCharArray(), 10, y, Graphics.TOP | Graphics.LEFT);
		this.ateamFont.setPalette(2);
		this.ateamFont.drawString(g, (new StringBuffer()).append("").append(this.game.lostCount).toString().toCharArray(), 310, y,
				Graphics.TOP | Graphics.RIGHT);
		y += this.ateamLineHeight * 2;
		this.ateamFont.setPalette(1);
		this.ateamFont.drawString(g, this.texts[140].toCharArray(), 10, y, Graphics.TOP | Graphics.LEFT);
		this.ateamFont.setPalette(2);
		if (this.game.missionWon) {
			// The time bonus is 3000 - 3000 / limitSeconds * elapsedSeconds with integer division.
			// A 300-second limit and 120 seconds elapsed give 3000 - 10 * 120 = 1800. A limit
			// under 1000 ms divides by zero, and an elapsed time over the limit goes negative.
			this.ateamFont.drawString(g, (new StringBuffer()).append("").append(3000L - 3000L / (this.game.timeLimit / 1000L) * (this.game.elapsedTime / 1000L)).toString()
					.toCharArray(), 310, y, Graphics.TOP | Graphics.RIGHT);
		} else {
			this.ateamFont.drawString(g, "0".toCharArray(), 310, y, Graphics.TOP | Graphics.RIGHT);
		}

		y += this.ateamLineHeight * 2;
		if (this.game.missionWon) {
			this.ateamFont.setPalette(1);
			this.ateamFont.drawString(g, this.texts[141].toCharArray(), 10, y, Graphics.TOP | Graphics.LEFT);
			this.ateamFont.setPalette(2);
			this.ateamFont.drawString(g, (new StringBuffer()).append("").append(150).toString().toCharArray(), 310, y, Graphics.TOP | Graphics.RIGHT);
			y += this.ateamLineHeight * 2;
		}

		// Missions 4, 7, 9 and 10 show a further 150-point row when nothing was lost.
		if ((this.game.missionId == 4 || this.game.missionId == 7 || this.game.missionId == 9 || this.game.missionId == 10) && this.game.lostCount == 0) {
			this.ateamFont.setPalette(1);
			this.ateamFont.drawString(g, this.texts[142].toCharArray(), 10, y, Graphics.TOP | Graphics.LEFT);
			this.ateamFont.setPalette(2);
			this.ateamFont.drawString(g, (new StringBuffer()).append("").append(150).toString().toCharArray(), 310, y, Graphics.TOP | Graphics.RIGHT);
			y += this.ateamLineHeight * 2;
		}

		clipFullScreen(g);
		g.fillRect(53, y - this.ateamLineHeight / 2, 213, 2);
		this.ateamFont.setPalette(1);
		int lines = this.ateamFont.wrap(this.texts[143].toCharArray(), 290).length;
		// Block height adds lines + 1 spacings: 2 lines of 14 with spacing 2 give 28 + 6 = 34; the
		// total is drawn one line below that block.
		int textHeight = lines * this.ateamLineHeight + (lines + 1) * this.ateamFont.lineSpacing;
		this.ateamFont.drawText(g, this.texts[143].toCharArray(), 15, y + 3, 290, textHeight, Graphics.TOP | Graphics.HCENTER);
		y += textHeight + this.ateamLineHeight + 3;
		this.ateamFont.setPalette(2);
		this.ateamFont.drawString(g, (new StringBuffer()).append("").append(this.game.totalPoints).toString().toCharArray(), 160, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Radio message: the speaker image at the left middle, then text wrapped to 300 - textInset
	 * and centered vertically. A single line takes one line height; more lines include spacing.
	 */
	public final void paintRadioMessage(Graphics g, Image image, String text) {
		clipFullScreen(g);
		g.drawImage(image, 10, 120, Graphics.VCENTER | Graphics.LEFT);
		short[][] lines = this.ateamFont.wrap(text.toCharArray(), 300 - this.textInset);
		int count = lines.length;
		int textHeight = count == 1 ? count * this.ateamLineHeight : count * (this.ateamFont.lineSpacing + this.ateamLineHeight);
		this.ateamFont.drawLines(g, text.toCharArray(), 3 + this.textInset + 10, (240 - textHeight) / 2, 300
				- this.textInset, textHeight, Graphics.TOP | Graphics.LEFT, 0, lines.length);
	}

	/**
	 * Win or loss splash over the menu background. The win title needs missionId of 10 or less,
	 * and the loss title is used only when missionLost is set. Mission 10 won with endingState 0
	 * adds two extra lines.
	 */
	public final void paintMissionResult(Graphics g) {
		clipFullScreen(g);
		this.paintMenuBackground(g);
		g.drawImage(this.splashImage, 160, 48, Graphics.TOP | Graphics.HCENTER);
		if (this.game.missionWon && this.game.missionId <= 10) {
			this.ateamFont.setPalette(2);
			this.ateamFont.drawString(g, this.texts[170].toCharArray(), 160, 48
					- (this.ateamLineHeight + 2 * this.ateamFont.lineSpacing), Graphics.HCENTER | Graphics.VCENTER);
		} else if (this.game.missionLost) {
			this.ateamFont.setPalette(2);
			this.ateamFont.drawString(g, this.texts[171].toCharArray(), 160, 48
					- (this.ateamLineHeight + 2 * this.ateamFont.lineSpacing), Graphics.HCENTER | Graphics.VCENTER);
		}

		if (this.game.missionId == 10 && this.game.missionWon && this.game.endingState == 0) {
			this.ateamFont.setPalette(2);
			this.ateamFont.drawString(g, this.texts[98].toCharArray(), 160, 48
					- (this.ateamLineHeight + this.ateamFont.lineSpacing) + 2, Graphics.TOP | Graphics.HCENTER);
			this.ateamFont.drawString(g, this.texts[172].toCharArray(), 160, 240 - 3 * this.ateamLineHeight
					+ this.ateamFont.lineSpacing, Graphics.BOTTOM | Graphics.HCENTER);
		}

		this.ateamFont.setPalette(1);
		this.ateamFont.drawString(g, this.texts[1].toCharArray(), 320
				- this.ateamFont.stringWidth(this.texts[1].toCharArray()) - 5, 240 - this.ateamLineHeight + 10, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Alternates blinkOn in 500 ms phases. The deadlines come from the system clock but are
	 * compared with game.now, so both clocks must agree for the timing to hold.
	 */
	private void updateBlink() {
		if (!this.blinkOn) {
			if (this.blinkOffUntil < this.game.now) {
				this.blinkOnUntil = System.currentTimeMillis() + 500L;
				this.blinkOn = true;
			}
		} else if (this.blinkOnUntil < this.game.now) {
			this.blinkOffUntil = System.currentTimeMillis() + 500L;
			this.blinkOn = false;
		}

	}

	/**
	 * Logo over the menu background, plus up to three crack images; a crack whose x is -1 is
	 * skipped.
	 */
	public final void paintSplashCover(Graphics g) {
		this.paintMenuBackground(g);
		g.drawImage(this.logoImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
		if (this.crackedGlassImage != null) {
			if (this.game.crack1X != -1) {
				g.drawImage(this.crackedGlassImage, this.game.crack1X, this.game.crack1Y, Graphics.TOP | Graphics.LEFT);
			}

			if (this.game.crack2X != -1) {
				g.drawImage(this.crackedGlassImage, this.game.crack2X, this.game.crack2Y, Graphics.TOP | Graphics.LEFT);
			}

			if (this.game.crack3X != -1) {
				g.drawImage(this.crackedGlassImage, this.game.crack3X, this.game.crack3Y, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * Draws one gameplay frame. The call order is the layer order: ground layers first, then the
	 * night tint, birds, back clouds, aircraft, projectiles, player, front clouds, edge markers,
	 * bomb HUD and the cracked glass.
	 */
	public final void paintWorld(Graphics g, Aircraft[] aircraft, Projectile[] projectiles, Aircraft player, HitTester world) {
		int cameraX = world.cameraX;
		int cameraY = world.cameraY;
		byte bombCount = world.bombCount;
		clipFullScreen(g);
		g.setColor(0);
		g.drawRect(0, 0, 319, 239);
		clipFullScreen(g);
		// Missions 5 and 8 draw the tiled map layer, and units leave tracks only when the unit
		// array exists.
		if (this.game.missionId == 8 || this.game.missionId == 5)
			this.game.mapLayer.draw(g, cameraX, cameraY);
		if (this.game.units != null)
			paintFootprints(g, cameraX, cameraY, this.game.units);
		world.drawGround(g, projectiles, this.craterImage, this.bombSprite, this.glowExplosionSprite, this.game.now);
		// In missions 3, 4 and 9, projectiles are drawn under the night tint and clouds; the other
		// missions except 6 draw them above the aircraft, and mission 6 draws neither.
		if (this.game.missionId == 3 || this.game.missionId == 4 || this.game.missionId == 9)
			paintProjectileLayer(g, projectiles, cameraX, cameraY);
		if (world.nightMode) {
			g.setClip(0, 0, 320, 240);
			tileImage(g, 0, 0, 320, 240, this.nightImage, 32);
		}
		if (this.birdSprite != null)
			paintBirds(g);
		paintClouds(g, false);
		paintAircraftLayer(g, aircraft, cameraX, cameraY);
		if (this.game.missionId != 3 && this.game.missionId != 4 && this.game.missionId != 6 && this.game.missionId != 9)
			paintProjectileLayer(g, projectiles, cameraX, cameraY);
		// A player in state 3 is not drawn, but edge markers are still computed from its position.
		if (player.state != 3)
			paintEntity(g, cameraX, cameraY, player);
		paintClouds(g, true);
		paintAircraftMarkers(g, this.game.player, aircraft, cameraX, cameraY);
		paintProjectileMarkers(g, player, projectiles, cameraX, cameraY);
		// The target arrow appears while bombing with no bombs left, in every mission except 0.
		if (this.game.missionId != 0 && this.game.bombingMode && this.game.world.bombCount == 0)
			paintTargetMarker(g, player, this.game.targetX, this.game.targetY, cameraX,
					cameraY);
		if (this.game.bombingMode)
			paintIconRow(g, bombCount, 10, 10, this.game.bombFalling, this.game.now, this.game.bombDropTime,
					this.game.iconMode);
		clipFullScreen(g);
		paintCrack(g);
	}
	
	/**
	 * Aircraft in state 4 draw only their explosion; any other state draws the plane, plus effects
	 * unless GameView.state is 16, 24 or 27.
	 */
	private void paintEntity(Graphics g, int offsetX, int offsetY, Aircraft aircraft) {
		if (aircraft.state != 4) {
			aircraft.draw(g, offsetX, offsetY);
			if (GameView.state != 16 && GameView.state != 24 && GameView.state != 27) {
				aircraft.drawEffects(g, this.shadowSprite, this.planeEffectSprite, this.shotSprite, this.glowExplosionSprite, offsetX, offsetY);
			}
		} else {
			aircraft.drawExplosion(g, this.planeEffectSprite, this.fireballSprite, this.glowExplosionSprite, offsetX, offsetY);
		}

	}

	/**
	 * For each unit of kind 0, tiles the footprint image down a 20-pixel column shifted left by
	 * tankOffset. Heading 0 shows the track from the unit down to the screen bottom; heading 2
	 * shows it from the top down to the unit.
	 */
	private void paintFootprints(Graphics g, int offsetX, int offsetY, Projectile[] projectiles) {
		for (int i = 0; i < projectiles.length; ++i) {
			if (projectiles[i].kind == 0 && this.footprintImage != null) {
				int screenX = (projectiles[i].x - offsetX) / 10000;
				int screenY = (projectiles[i].y - offsetY) / 10000;
				if (projectiles[i].heading == 0) {
					g.setClip(screenX - this.tankOffset, screenY, 20, 240);
					tileVertical(g, screenX - this.tankOffset, 0, 240, this.footprintImage, this.footprintHeight);
				}

				if (projectiles[i].heading == 2) {
					g.setClip(screenX - this.tankOffset, 0, 20, screenY);
					tileVertical(g, screenX - this.tankOffset, 0, 240, this.footprintImage, this.footprintHeight);
				}
			}
		}
	}

	/**
	 * Marker arrows (color 16711680) for enemies not in state 3 or 5.
	 */
	private void paintAircraftMarkers(Graphics g, Aircraft player, Aircraft[] aircraft, int offsetX, int offsetY) {
		clipFullScreen(g);

		for (int i = 0; i < this.aircraftCount; ++i) {
			if (aircraft[i].state != 3 && aircraft[i].state != 5) {
				this.paintMarker(g, aircraft[i].x, aircraft[i].y, offsetX, offsetY, player, 16711680, false);
			}
		}

	}

	/**
	 * Marker arrows (color 255) for units not in state 3 or 5 and not of kind 20 or 30.
	 */
	private void paintProjectileMarkers(Graphics g, Aircraft player, Projectile[] projectiles, int offsetX, int offsetY) {
		clipFullScreen(g);
		
		for (int i = 0; i < this.projectileCount; ++i) {
			if (projectiles[i].state != 3 && projectiles[i].state != 5 && projectiles[i].kind != 20
					&& projectiles[i].kind != 30) {
				this.paintMarker(g, projectiles[i].x, projectiles[i].y, offsetX, offsetY, player, 255, false);
			}
		}

	}

	/**
	 * The target marker passes isTarget, so it is drawn even when the target is on screen.
	 */
	private void paintTargetMarker(Graphics g, Aircraft player, int targetX, int targetY, int offsetX, int offsetY) {
		clipFullScreen(g);
		this.paintMarker(g, targetX, targetY, offsetX, offsetY, player, 15385939, true);
	}

	/**
	 * Places an edge arrow toward a world point from the aircraft. Direction 0 puts an up arrow at
	 * y 10, 2 a right arrow at x 310, 4 a down arrow at y 230, and 6 a left arrow at x 10. Odd
	 * values choose between the two nearby edges.
	 */
	private void paintMarker(Graphics g, int targetX, int targetY, int offsetX, int offsetY, Aircraft aircraft, int color, boolean isTarget) {
		int screenX = 0;
		int screenY = 0;
		int direction = 0;
		// Positions are turned into pixels and tested with a 10-pixel margin; an arrow is drawn
		// only when that test fails or isTarget is set.
		if (!HitTester.isOnScreen(targetX / 10000, targetY / 10000, offsetX, offsetY, 10) || isTarget) {
			switch (aircraft.directionTo(targetX, targetY)) {
				case 0:
					// For the straight directions, the free axis follows the target on screen.
					screenX = (targetX - offsetX) / 10000;
					screenY = 10;
					direction = 0;
					break;
				case 1:
					// For the diagonal cases, a larger horizontal gap sends the arrow to the side
					// edge, and otherwise to the top or bottom. Example: dx 300 and dy 100 pixels
					// give 200 > 0, so it uses the side edge with y taken from the target, limited
					// only on the side checked.
					if (Math.abs(aircraft.x - targetX) - Math.abs(targetY - aircraft.y) > 0) {
						if ((targetY - offsetY) / 10000 < 0) {
							screenY = 10;
						} else {
							screenY = (targetY - offsetY) / 10000;
						}

						screenX = 310;
						direction = 2;
					} else {
						if ((targetX - offsetX) / 10000 > 320) {
							screenX = 310;
						} else {
							screenX = (targetX - offsetX) / 10000;
						}

						screenY = 10;
						direction = 0;
					}
					break;
				case 2:
					screenX = 310;
					screenY = (targetY - offsetY) / 10000;
					direction = 2;
					break;
				case 3:
					if (Math.abs(aircraft.x - targetX) - Math.abs(targetY - aircraft.y) > 0) {
						if ((targetY - offsetY) / 10000 > 240) {
							screenY = 230;
						} else {
							screenY = (targetY - offsetY) / 10000;
						}

						screenX = 310;
						direction = 2;
					} else {
						if ((targetX - offsetX) / 10000 > 320) {
							screenX = 310;
						} else {
							screenX = (targetX - offsetX) / 10000;
						}

						screenY = 230;
						direction = 3;
					}
					break;
				case 4:
					screenX = (targetX - offsetX) / 10000;
					screenY = 230;
					direction = 3;
					break;
				case 5:
					if (Math.abs(aircraft.x - targetX) - Math.abs(targetY - aircraft.y) > 0) {
						if ((targetY - offsetY) / 10000 > 240) {
							screenY = 230;
						} else {
							screenY = (targetY - offsetY) / 10000;
						}

						screenX = 10;
						direction = 1;
					} else {
						if ((targetX - offsetX) / 10000 < 0) {
							screenX = 10;
						} else {
							screenX = (targetX - offsetX) / 10000;
						}

						screenY = 230;
						direction = 3;
					}
					break;
				case 6:
					screenX = 10;
					screenY = (targetY - offsetY) / 10000;
					direction = 1;
					break;
				case 7:
					if (Math.abs(aircraft.x - targetX) - Math.abs(targetY - aircraft.y) > 0) {
						if ((targetY - offsetY) / 10000 < 0) {
							screenY = 10;
						} else {
							screenY = (targetY - offsetY) / 10000;
						}

						screenX = 10;
						direction = 1;
					} else {
						if ((targetX - offsetX) / 10000 < 0) {
							screenX = 10;
						} else {
							screenX = (targetX - offsetX) / 10000;
						}

						screenY = 10;
						direction = 0;
					}
					break;
				default:
					break;
			}

			int length = arrowLength(targetX, targetY, aircraft);
			// keep bottom markers clear of the gauges in the corners
			if ((screenX < 70 || screenX > 260) && screenY == 230) {
				screenY -= 55;
			}
			this.drawArrow(g, screenX, screenY, color, 10, length, direction);
		}

	}

	// arrow length shrinks as the target gets farther away
	private static int arrowLength(int x, int y, Aircraft aircraft) {
		int distance;
		int length;
		// The Manhattan distance in pixels sets the length: up to 320 gives 15, up to 480 gives 7,
		// up to 640 gives 5, and beyond that 3. A distance of 500 gives 5.
		if ((distance = (Math.abs(x - aircraft.x) + Math.abs(y - aircraft.y)) / 10000) > 320) {
			if (distance > 480) {
				if (distance > 640) {
					length = 3;
				} else {
					length = 5;
				}
			} else {
				length = 7;
			}
		} else {
			length = 15;
		}
		return length;
	}

	/**
	 * Draws the bird animation at its world position minus the camera, using game.now as animation
	 * time.
	 */
	private void paintBirds(Graphics g) {
		int screenX = this.birdX - this.game.world.cameraX / 10000;
		int screenY = this.birdY - this.game.world.cameraY / 10000;
		this.birdSprite.draw(g, 0, this.game.now, screenX, screenY, true, 0);
		// The birds move up-left one pixel per frame on each axis, and each axis wraps to the
		// full map size when it goes below 0.
		--this.birdX;
		if (this.birdX < 0) {
			this.birdX = this.game.world.tileColumns * this.game.world.tileWidth;
		}

		--this.birdY;
		if (this.birdY < 0) {
			this.birdY = this.game.world.tileRows * this.game.world.tileHeight;
		}
	}

	/**
	 * Draws one of the two 40-cloud layers, each cloud shifted by the camera. Only clouds whose
	 * top-left falls inside x -140..460 and y -78..318 are drawn; both layers use the same
	 * per-index frame list.
	 */
	private void paintClouds(Graphics g, boolean front) {
		if (cloudSprite != null) {
			g.setClip(-140, -100, 460, 340);
			int screenX;
			int screenY;
			if (front) {
				for (int i = 0; i < 40; ++i) {
					screenX = game.world.frontCloudX[i] - (game.world.cameraX / 10000);
					screenY = game.world.frontCloudY[i] - (game.world.cameraY / 10000);
					if (screenX > -140 && screenX < 460 && screenY > -78 && screenY < 318) {
						cloudSprite.drawFrame(g, game.world.cloudFrames[i], screenX, screenY, 0);
					}
				}

			} else {
				for (int i = 0; i < 40; ++i) {
					screenX = game.world.backCloudX[i] - (game.world.cameraX / 10000);
					screenY = game.world.backCloudY[i] - (game.world.cameraY / 10000);
					if (screenX > -140 && screenX < 460 && screenY > -78 && screenY < 318) {
						cloudSprite.drawFrame(g, game.world.cloudFrames[i], screenX, screenY, 0);
					}
				}

			}
		}
	}

	/**
	 * Stamps the image down one column from y to past y + h; the caller's clip trims it.
	 */
	private static void tileVertical(Graphics g, int x, int y, int h, Image image, int step) {
		for (int cy = y; cy <= y + h + step; cy += step) {
			g.drawImage(image, x, cy, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the two gauge dials with needle triangles between their layers. Sequences 0 and 1 are
	 * anchored at (0, 240) and 2 and 3 at (320, 240), so each needle sits between a dial and its
	 * cover.
	 */
	public final void paintGauges(Graphics g, byte sequence) {
		this.gaugeSprite.draw(g, sequence, this.sweepTime, 0, 240, true, 0);
		
		// The Trig results are divided by 10000, so they are treated as fixed point scaled by
		// 10000, and the factor 3 gives a needle half-width of about 3 pixels. For example, a
		// value of 10000 gives 3 * 10000 / 10000 + 25 = 28. Angles of a - 90 (cos(90 - a) is the
		// same) and 90 + a give the two base corners of the left needle around its hub at (25, 221).
		int pos1 = 3 * Trig.cos(90 - game.leftNeedleAngle) / 10000 + 25;
		int pos2 = 3 * Trig.sin(game.leftNeedleAngle - 90) / 10000 + 221;
		int pos3 = 3 * Trig.cos(90 + game.leftNeedleAngle) / 10000 + 25;
		int pos4 = 3 * Trig.sin(90 + game.leftNeedleAngle) / 10000 + 221;
		clipFullScreen(g);
		g.setColor(0);
		// Black copies shifted 3 pixels right go first as a shadow, then the white needle.
		g.fillTriangle(this.game.leftNeedleX, game.leftNeedleY, pos1 + 3, pos2, pos3 + 3, pos4);
		g.setColor(16777215);
		g.fillTriangle(this.game.leftNeedleX, game.leftNeedleY, pos1, pos2, pos3, pos4);
		this.gaugeSprite.draw(g, 1, this.sweepTime, 0, 240, true, 0);
		this.gaugeSprite.draw(g, 2, this.sweepTime, 320, 240, true, 0);
		
		// Same construction for the right needle around a hub at (294, 221).
		int pos5 = 3 * Trig.cos(90 - game.rightNeedleAngle) / 10000 + 294;
		int pos6 = 3 * Trig.sin(game.rightNeedleAngle - 90) / 10000 + 221;
		int pos7 = 3 * Trig.cos(90 + game.rightNeedleAngle) / 10000 + 294;
		int pos8 = 3 * Trig.sin(90 + game.rightNeedleAngle) / 10000 + 221;
		clipFullScreen(g);
		g.setColor(0);
		g.fillTriangle(this.game.rightNeedleX, game.rightNeedleY, pos5 + 3, pos6, pos7 + 3, pos8);
		g.setColor(16777215);
		g.fillTriangle(this.game.rightNeedleX, game.rightNeedleY, pos5, pos6, pos7, pos8);
		this.gaugeSprite.draw(g, 3, this.sweepTime, 320, 240, true, 0);
		
		// Above 90, a blinking "HEAT" is drawn over the right gauge in palette 2.
		if (this.game.engineHeat > 90) {
			this.updateBlink();
			if (this.blinkOn) {
				this.ateamFont.setPalette(2);
				this.ateamFont.drawString(g, "HEAT".toCharArray(), 294, 192 - this.ateamLineHeight - this.ateamFont.lineSpacing, Graphics.HCENTER | Graphics.VCENTER);
				this.ateamFont.setPalette(1);
			}
		}
	}

	/**
	 * Draws visible enemies not in state 3 or 5, with effects unless GameView.state is 16 or 24.
	 * drawExplosion runs for every slot whether or not the plane was drawn.
	 */
	private void paintAircraftLayer(Graphics g, Aircraft[] aircraft, int offsetX, int offsetY) {
		for (int i = 0; i < this.aircraftCount; ++i) {
			if (aircraft[i].state != 3 && aircraft[i].state != 5 && HitTester.isOnScreen(this.game.enemies[i].x / 10000,
					this.game.enemies[i].y / 10000, offsetX, offsetY, -1)) {
				aircraft[i].draw(g, offsetX, offsetY);
				if (GameView.state != 16 && GameView.state != 24) {
					aircraft[i].drawEffects(g, this.shadowSprite, this.planeEffectSprite, this.shotSprite,
							this.glowExplosionSprite, offsetX, offsetY);
				}
			}

			aircraft[i].drawExplosion(g, this.planeEffectSprite, this.fireballSprite, this.glowExplosionSprite, offsetX, offsetY);
		}

	}

	private void paintProjectileLayer(Graphics g, Projectile[] projectiles, int offsetX, int offsetY) {
		for (int i = 0; i < this.projectileCount; ++i) {
			// As with aircraft, visibility is tested against game.units, and drawEffects
			// runs for every slot.
			if (projectiles[i].state != 3 && projectiles[i].state != 5
					&& HitTester.isOnScreen(this.game.units[i].x / 10000, this.game.units[i].y / 10000, offsetX, offsetY, -1)) {
				projectiles[i].draw(g, offsetX, offsetY);
				// Visible units also get the bomber shadow, effect and glow sprites.
				projectiles[i].drawWithShadow(g, this.bomberShadowImage, this.planeEffectSprite, this.glowExplosionSprite, offsetX, offsetY);
			}

			projectiles[i].drawEffects(g, this.planeEffectSprite, this.glowExplosionSprite, offsetX, offsetY);
		}

	}

	/**
	 * Builds a framed box from one popup image: the image's outer borderWidth pixels form the
	 * edges and corners, and its middle tiles the inner area. Tiles are imageW wide and the last
	 * one is clipped short. A 270-wide box with a 64-wide image gives imageW 40, remW 246, six
	 * full tiles and a final one 6 wide.
	 */
	private void paintBorderedBox(Graphics g, int x, int y, int w, int h, boolean transparent, Image image) {
		int remW = w - this.borderWidth * 2;
		int remH = h - this.borderWidth * 2;
		int imageW = image.getWidth() - this.borderWidth * 2;
		int imageH = image.getHeight() - this.borderWidth * 2;
		int curX = x + this.borderWidth;
		int bottomY = y + h - this.borderWidth;

		int regionWidth;
		int regionHeight;
		// Top and bottom edges: each tile clips a borderWidth-high strip and draws the image so
		// its matching edge lands there. When remW is an exact multiple, the extra pass gets width
		// 0 and draws nothing.
		for (int i = 0; i <= remW / imageW; ++i) {
			if (curX + imageW >= x + w - this.borderWidth) {
				regionWidth = x + w - this.borderWidth - curX;
			} else {
				regionWidth = imageW;
			}

			g.setClip(curX, y, regionWidth, this.borderWidth);
			g.drawImage(image, curX - this.borderWidth, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(curX, bottomY, regionWidth, this.borderWidth);
			g.drawImage(image, curX - this.borderWidth, bottomY - (image.getHeight() - this.borderWidth), Graphics.TOP | Graphics.LEFT);
			curX += imageW;
		}

		// Left and right edges run down the box; the right edge is skipped when transparent is
		// true.
		curX = x + w - this.borderWidth;
		int curY = y + this.borderWidth;

		for (int i = 0; i <= remH / imageH; ++i) {
			if (curY + imageH >= y + h - this.borderWidth) {
				regionHeight = y + h - this.borderWidth - curY;
			} else {
				regionHeight = imageH;
			}

			g.setClip(x, curY, this.borderWidth, regionHeight);
			g.drawImage(image, x, curY - this.borderWidth, Graphics.TOP | Graphics.LEFT);
			if (!transparent) {
				g.setClip(curX, curY, this.borderWidth, regionHeight);
				g.drawImage(image, curX - (image.getWidth() - this.borderWidth), curY - this.borderWidth, Graphics.TOP | Graphics.LEFT
);
			}

			curY += imageH;
		}

		// These variables now hold the bottom corner y and right corner x. Corners are clipped
		// squares of borderWidth, and the right corners are skipped when transparent is true.
		regionWidth = y + h - this.borderWidth;
		g.setClip(x, y, this.borderWidth, this.borderWidth);
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(x, regionWidth, this.borderWidth, this.borderWidth);
		g.drawImage(image, x, regionWidth - (image.getHeight() - this.borderWidth), Graphics.TOP | Graphics.LEFT);
		if (!transparent) {
			regionHeight = x + w - this.borderWidth;
			g.setClip(regionHeight, y, this.borderWidth, this.borderWidth);
			g.drawImage(image, regionHeight - (image.getWidth() - this.borderWidth), y, Graphics.TOP | Graphics.LEFT);
			g.setClip(regionHeight, regionWidth, this.borderWidth, this.borderWidth);
			g.drawImage(image, regionHeight - (image.getWidth() - this.borderWidth), regionWidth - (image.getHeight() - this.borderWidth), Graphics.TOP | Graphics.LEFT
);
		}

		// Interior: every cell clips to its trimmed size and draws the image offset by
		// borderWidth, so only the image's middle shows.
		curY = y + this.borderWidth;

		for (int i = 0; i <= remH / imageH; ++i) {
			curX = x + this.borderWidth;

			for (int j = 0; j <= remW / imageW; ++j) {
				if (curX + imageW >= x + w - this.borderWidth) {
					regionWidth = x + w - this.borderWidth - curX;
				} else {
					regionWidth = imageW;
				}

				if (curY + imageH >= y + h - this.borderWidth) {
					regionHeight = y + h - this.borderWidth - curY;
				} else {
					regionHeight = imageH;
				}

				g.setClip(curX, curY, regionWidth, regionHeight);
				g.drawImage(image, curX - this.borderWidth, curY - this.borderWidth, Graphics.TOP | Graphics.LEFT);
				curX += imageW;
			}

			curY += imageH;
		}

	}

	/**
	 * Resets the clip to the whole 320x240 layout; painters call it before drawing to undo earlier
	 * narrow clips.
	 */
	private static void clipFullScreen(Graphics g) {
		g.setClip(0, 0, 320, 240);
	}
}
