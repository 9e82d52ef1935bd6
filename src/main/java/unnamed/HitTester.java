package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world of a mission: map size, camera, clouds, bombs and flak, and one frame of every
 * moving thing with the hits between them. World units are pixels x 10000.
 */
public final class HitTester {
	public int cameraX;
	public int cameraY;
	public int tileColumns;
	public int tileRows;
	public int tileWidth = 64;
	public int tileHeight = 64;
	public boolean nightMode;
	public Sprite[] sprites;

	// Clouds in pixels; nubes.lqa has three frames.
	public int[] frontCloudX = new int[40];
	public int[] frontCloudY = new int[40];
	public int[] backCloudX = new int[40];
	public int[] backCloudY = new int[40];
	public int[] cloudFrames = new int[40];

	// 15 bomb slots made by ScreenPainter stage 29 (null before it). A slot is falling while
	// its craterStartTime is 0 and shows its crater once it has one, until craterEndTime.
	public int[] bombX;
	public int[] bombY;
	public int[] bombTargetX;
	public int[] bombTargetY;
	public long[] bombStartTime;
	public long[] bombEndTime;
	public long[] craterStartTime;
	public long[] craterEndTime;
	public boolean[] bombActive;
	public byte bombCount;

	// Flak bursts (world units), each shown 600 ms; flakSlots only gives drawFlakBursts the
	// slot count.
	private int[] flakX = new int[6];
	private int[] flakY = new int[6];
	private int[][] flakSlots = new int[6][1];
	private boolean[] flakActive = new boolean[6];
	private long[] flakStartTime = new long[6];
	private long nextFlakTime;

	private GameView game;
	private Random random = new Random();

	public HitTester(GameView game) {
		this.game = game;
	}

	public static boolean isOnScreen(int x, int y, int cameraX, int cameraY, int margin) {
		x -= cameraX / 10000;
		y -= cameraY / 10000;
		return x >= -margin && x < 320 + margin && y >= -margin && y < 240 + margin;
	}

	public final void startMission(int columns, int rows, boolean night) {
		this.tileColumns = columns;
		this.tileRows = rows;
		this.nightMode = night;
		for (int i = 0; i < 40; i++) {
			this.frontCloudX[i] = this.nextInt(columns * this.tileWidth);
			this.frontCloudY[i] = this.nextInt(rows * this.tileHeight);
			this.backCloudX[i] = this.nextInt(columns * this.tileWidth);
			this.backCloudY[i] = this.nextInt(rows * this.tileHeight);
			this.cloudFrames[i] = this.nextInt(3);
		}
		for (int i = 0; i < this.flakActive.length; i++) {
			this.flakActive[i] = false;
		}
		this.nextFlakTime = 0;
		// Until the player exists the camera looks at the bottom middle of the map, where he
		// starts.
		this.cameraX = (columns * this.tileWidth - 320) / 2 * 10000;
		this.cameraY = (rows * this.tileHeight - 240) * 10000;
	}

	public final void resetBombs() {
		for (int i = 0; i < this.bombActive.length; i++) {
			this.bombActive[i] = false;
		}
		this.bombCount = 0;
		this.game.bombFalling = false;
	}

	private int nextInt(int bound) {
		return Math.abs(this.random.nextInt()) % bound;
	}

	/**
	 * One frame (~40 ms). Hits, bomb damage and flak count only while playing (state 1).
	 */
	public final void update() {
		GameView game = this.game;
		Aircraft player = game.player;
		Aircraft[] enemies = game.enemies;
		Projectile[] units = game.units;
		long now = game.now;
		boolean playing = GameView.state == 1;
		player.update();
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].update();
		}
		for (int i = 0; i < units.length; i++) {
			units[i].update();
		}
		if (playing) {
			this.checkHits(player, enemies, units);
		}
		this.updateBombs(now, playing);
		this.updateFlak(now, playing && game.bombingMode);
		this.aim(player, units);

		// Needles sweep clockwise from lower-left (135, empty) over the top (270) to lower-right
		// (405, full).
		game.leftNeedleAngle = 135 + player.health * 270 / 100;
		game.leftNeedleX = 25 + 16 * Trig.cos(game.leftNeedleAngle) / 10000;
		game.leftNeedleY = 221 + 16 * Trig.sin(game.leftNeedleAngle) / 10000;
		game.rightNeedleAngle = 135 + game.engineHeat * 270 / 100;
		game.rightNeedleX = 294 + 16 * Trig.cos(game.rightNeedleAngle) / 10000;
		game.rightNeedleY = 221 + 16 * Trig.sin(game.rightNeedleAngle) / 10000;

		this.cameraX = Aircraft.clamp(player.x - 1600000, 0, (this.tileColumns * this.tileWidth - 320) * 10000);
		this.cameraY = Aircraft.clamp(player.y - 1200000, 0, (this.tileRows * this.tileHeight - 240) * 10000);
	}

	/**
	 * Player bullets hit enemies (30 a bullet, 12 px) and enemy units (ground 25 at 14 px,
	 * airships 13 at 28 px); enemy bullets hit the player (3, 12 px) and friendly bombers (10,
	 * 20 px).
	 */
	private void checkHits(Aircraft player, Aircraft[] enemies, Projectile[] units) {
		GameView game = this.game;
		int hits;
		for (int i = 0; i < enemies.length; i++) {
			Aircraft enemy = enemies[i];
			if (enemy.state == 0 && (hits = player.hitShots(enemy.x, enemy.y, 12)) > 0 && enemy.damage(30 * hits)) {
				game.shotDownCount++;
				game.playEffect(game.screenPainter.crashSoundId);
			}
			if ((hits = enemy.hitShots(player.x, player.y, 12)) > 0) {
				player.damage(3 * hits);
			}
			for (int j = 0; j < units.length; j++) {
				if (units[j].state == 0 && units[j].friendly() && (hits = enemy.hitShots(units[j].x, units[j].y, 20)) > 0 && units[j].damage(10 * hits)) {
					game.lostCount++;
					game.playEffect(game.screenPainter.crashSoundId);
				}
			}
		}
		for (int j = 0; j < units.length; j++) {
			Projectile unit = units[j];
			if (unit.state == 0 && !unit.friendly() && (hits = player.hitShots(unit.x, unit.y, unit.airship() ? 28 : 14)) > 0
					&& unit.damage((unit.airship() ? 13 : 25) * hits)) {
				game.destroyedCount++;
				game.playEffect(game.screenPainter.crashSoundId);
			}
		}
	}

	public final void dropBomb() {
		Aircraft player = this.game.player;
		if (this.bombCount >= 3 || player.state != 0) {
			return;
		}
		for (int i = 0; i < this.bombActive.length; i++) {
			if (!this.bombActive[i]) {
				// The bomb lands 70 px ahead of the plane (49 px on each axis diagonally).
				this.bombX[i] = player.x;
				this.bombY[i] = player.y;
				this.bombTargetX[i] = player.x + 70000 * Aircraft.stepX[player.heading];
				this.bombTargetY[i] = player.y + 70000 * Aircraft.stepY[player.heading];
				this.bombStartTime[i] = this.game.now;
				this.bombEndTime[i] = this.game.now + 1000;
				this.craterStartTime[i] = 0;
				this.bombActive[i] = true;
				this.bombCount++;
				this.game.bombFalling = true;
				this.game.bombDropTime = this.game.now;
				return;
			}
		}
	}

	/**
	 * A landing bomb destroys every enemy unit and intact building within 30 px.
	 */
	private void updateBombs(long now, boolean playing) {
		GameView game = this.game;
		int falling = 0;
		for (int i = 0; i < this.bombActive.length; i++) {
			if (!this.bombActive[i]) {
				continue;
			}
			if (this.craterStartTime[i] == 0 && now >= this.bombEndTime[i]) {
				this.craterStartTime[i] = now;
				this.craterEndTime[i] = now + 5000;
				game.playEffect(game.missionId == 5 ? game.screenPainter.waterBombSoundId : game.screenPainter.bombSoundId);
				Projectile[] units = game.units;
				for (int j = 0; playing && j < units.length; j++) {
					if (!units[j].friendly() && Math.abs(units[j].x - this.bombTargetX[i]) <= 300000
							&& Math.abs(units[j].y - this.bombTargetY[i]) <= 300000 && units[j].damage(100)) {
						game.destroyedCount++;
					}
				}
				if (playing && game.mapLayer != null) {
					game.destroyedCount += game.mapLayer.bombHit(this.bombTargetX[i] / 10000, this.bombTargetY[i] / 10000, 30, this.tileWidth, this.tileHeight);
				}
			}
			if (this.craterStartTime[i] == 0) {
				falling++;
			} else if (now > this.craterEndTime[i]) {
				this.bombActive[i] = false;
			}
		}
		this.bombCount = (byte) falling;
		game.bombFalling = falling > 0;
	}

	/**
	 * On bombing missions a burst opens within 60 px of the player every 1000-1500 ms and
	 * hurts him (10) when it opens within 14 px.
	 */
	private void updateFlak(long now, boolean firing) {
		for (int i = 0; i < this.flakActive.length; i++) {
			if (now - this.flakStartTime[i] > 600) {
				this.flakActive[i] = false;
			}
		}
		if (!firing) {
			this.nextFlakTime = now + 1500;
			return;
		}
		if (now < this.nextFlakTime) {
			return;
		}
		this.nextFlakTime = now + 1000 + this.nextInt(500);
		for (int i = 0; i < this.flakActive.length; i++) {
			if (!this.flakActive[i]) {
				int dx = this.nextInt(121) - 60;
				int dy = this.nextInt(121) - 60;
				this.flakX[i] = this.game.player.x + dx * 10000;
				this.flakY[i] = this.game.player.y + dy * 10000;
				this.flakStartTime[i] = now;
				this.flakActive[i] = true;
				if (Math.abs(dx) <= 14 && Math.abs(dy) <= 14) {
					this.game.player.damage(10);
				}
				return;
			}
		}
	}

	/**
	 * The bombing target is the nearest enemy unit or intact building; it stays put when none is
	 * left.
	 */
	private void aim(Aircraft player, Projectile[] units) {
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < units.length; i++) {
			if (units[i].state == 0 && !units[i].friendly()) {
				best = this.aimAt(player, units[i].x, units[i].y, best);
			}
		}
		Explosion[] buildings = this.game.mapLayer != null ? this.game.mapLayer.buildings : null;
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			if (buildings[i].state == 1) {
				best = this.aimAt(player, (buildings[i].gridX * this.tileWidth + this.tileWidth / 2) * 10000,
						(buildings[i].gridY * this.tileHeight + this.tileHeight / 2) * 10000, best);
			}
		}
	}

	private int aimAt(Aircraft player, int x, int y, int best) {
		int distance = Math.abs(x - player.x) + Math.abs(y - player.y);
		if (distance < best) {
			this.game.targetX = x;
			this.game.targetY = y;
			return distance;
		}
		return best;
	}

	public final boolean allTargetsDown() {
		Aircraft[] enemies = this.game.enemies;
		Projectile[] units = this.game.units;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].state != 3) {
				return false;
			}
		}
		for (int i = 0; i < units.length; i++) {
			if (units[i].state != 3 && !units[i].friendly()) {
				return false;
			}
		}
		return this.game.mapLayer == null || this.game.mapLayer.isFinished();
	}

	public final boolean escortLost() {
		Projectile[] units = this.game.units;
		boolean escorted = false;
		for (int i = 0; i < units.length; i++) {
			if (units[i].friendly()) {
				if (units[i].state != 3) {
					return false;
				}
				escorted = true;
			}
		}
		return escorted;
	}

	public final void drawGround(Graphics g, Projectile[] projectiles, Image craterImage, Sprite bombSprite, Sprite glowSprite, long now) {
		int camX = this.cameraX / 10000;
		int camY = this.cameraY / 10000;
		for (int i = 0; i < this.bombActive.length; i++) {
			if (!this.bombActive[i]) {
				continue;
			}
			g.setClip(0, 0, 320, 240);
			int tx = this.bombTargetX[i] / 10000 - camX;
			int ty = this.bombTargetY[i] / 10000 - camY;
			if (this.craterStartTime[i] == 0) {
				// Falling: straight from the drop point to the target over bombStartTime..bombEndTime.
				long t = Math.min(now - this.bombStartTime[i], 1000);
				int bx = this.bombX[i] / 10000 - camX;
				int by = this.bombY[i] / 10000 - camY;
				bombSprite.draw(g, 0, t, bx + (int) ((tx - bx) * t / 1000), by + (int) ((ty - by) * t / 1000), false, 0);
			} else {
				g.drawImage(craterImage, tx, ty, Graphics.HCENTER | Graphics.VCENTER);
				if (now - this.craterStartTime[i] < 400) {
					glowSprite.draw(g, 0, now - this.craterStartTime[i], tx, ty, false, 0);
				}
			}
		}
		this.game.screenPainter.drawFlakBursts(g, this.flakX, this.flakY, this.flakSlots, this.flakActive, this.flakStartTime, this.cameraX, this.cameraY, now);
	}
}
