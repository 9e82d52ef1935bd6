package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A fighter: the player or an enemy. Positions are world units (pixels x 10000); headings are
 * octants, 0 up (north), 1 up-right, 2 right, ... 7 up-left.
 */
public final class Aircraft {

	// One step along each octant in tenths of the speed; diagonals are scaled by 0.7.
	static final int[] stepX = { 0, 7, 10, 7, 0, -7, -10, -7 };
	static final int[] stepY = { -10, -7, 0, 7, 10, 7, 0, -7 };
	// Heading for each held game action: UP 0, LEFT 6, RIGHT 2, DOWN 4, GAME_A (key 1) 7,
	// GAME_B (key 3) 1, GAME_C (key 7) 5, GAME_D (key 9) 3; -1 leaves the heading alone.
	private static final int[] actionHeadings = { -1, 0, 6, -1, -1, 2, 4, -1, -1, 7, 1, 5, 3 };

	public int x;
	public int y;
	public int state;
	public int heading;
	public int targetHeading;
	public int health = 100;
	public long enterTime;
	public boolean glassCracked;
	public int crackX;
	public int crackY;

	private GameView game;
	private Sprite sprite;
	private boolean isPlayer;
	private long nextTurnTime;
	private long nextShotTime;
	private long hitTime = -10000;
	private long explodeTime;
	private boolean jammed;

	// Bullets: position (world units), heading, frames left (0 = free slot).
	private int[] shotX = new int[8];
	private int[] shotY = new int[8];
	private int[] shotHeading = new int[8];
	private int[] shotLife = new int[8];

	public Aircraft(GameView game, Sprite sprite, int x, int y, int heading, boolean isPlayer) {
		this.game = game;
		this.sprite = sprite;
		this.x = x;
		this.y = y;
		this.heading = heading;
		this.targetHeading = heading;
		this.isPlayer = isPlayer;
	}

	/**
	 * One frame (~40 ms): entry, steering, turning, moving, firing and the bullets.
	 */
	final void update() {
		long now = this.game.now;
		if (this.state == 5) {
			// Enemies wait off the map and come in from the top edge at enterTime.
			if (now >= this.enterTime) {
				this.state = 0;
				this.y = 0;
				this.heading = this.targetHeading = 4;
			}
			return;
		}
		this.moveShots();
		if (this.state == 3) {
			return;
		}
		if (this.state == 4 && !this.isPlayer) {
			if (now - this.explodeTime > 900) {
				this.state = 3;
			}
			return;
		}
		if (this.isPlayer) {
			this.steer(now);
		} else if (this.state == 0) {
			this.chase(now);
		}
		if (this.state == 0 && this.heading != this.targetHeading && now >= this.nextTurnTime) {
			// One octant per step, the shorter way round.
			this.heading = (this.heading + ((this.targetHeading - this.heading + 8) % 8 <= 4 ? 1 : 7)) % 8;
			this.nextTurnTime = now + (this.isPlayer ? 120 : 150);
		}
		// A shot-down player keeps falling forward so the camera still follows him.
		int speed = this.isPlayer ? 30000 : 26000;
		int nextX = this.x + speed * stepX[this.heading] / 10;
		int nextY = this.y + speed * stepY[this.heading] / 10;
		this.x = clamp(nextX, 80000, this.game.world.tileColumns * this.game.world.tileWidth * 10000 - 80000);
		this.y = clamp(nextY, 80000, this.game.world.tileRows * this.game.world.tileHeight * 10000 - 80000);
		if (!this.isPlayer && (this.x != nextX || this.y != nextY)) {
			// An enemy that meets the map edge turns back, even while it passes close to its target.
			this.targetHeading = (this.heading + 4) % 8;
		}
	}

	private void steer(long now) {
		GameView game = this.game;
		// Input counts only while playing and flying.
		int action = GameView.state == 1 && this.state == 0 ? game.heldAction : -1;
		if (action > 0 && action < actionHeadings.length && actionHeadings[action] >= 0) {
			this.targetHeading = actionHeadings[action];
		}
		boolean trigger = action == Canvas.FIRE;
		// The gun jams at full heat and frees again only once the engine has cooled below 50.
		if (game.engineHeat >= 100) {
			this.jammed = true;
		} else if (game.engineHeat < 50) {
			this.jammed = false;
		}
		if (trigger && !this.jammed) {
			game.engineHeat = Math.min(100, game.engineHeat + 4);
			if (now >= this.nextShotTime) {
				this.fire(now + 120, 20);
				game.playEffect(game.screenPainter.gunSoundId);
			}
		} else {
			game.engineHeat = Math.max(0, game.engineHeat - 2);
		}
	}

	/**
	 * Enemy: heads for the player, or for a friendly bomber that is nearer, and fires when close
	 * and facing it.
	 */
	private void chase(long now) {
		Aircraft player = this.game.player;
		int tx = player.x;
		int ty = player.y;
		int best = player.state == 0 ? this.distance(tx, ty) : Integer.MAX_VALUE;
		Projectile[] units = this.game.units;
		for (int i = 0; i < units.length; i++) {
			if (units[i].state == 0 && units[i].friendly() && this.distance(units[i].x, units[i].y) < best) {
				tx = units[i].x;
				ty = units[i].y;
				best = this.distance(tx, ty);
			}
		}
		// Closer than 48 px it flies straight on and overshoots, then turns back for another pass.
		if (best > 480000) {
			this.targetHeading = this.directionTo(tx, ty);
		}
		if (GameView.state == 1 && best < 1200000 && now >= this.nextShotTime && this.directionTo(tx, ty) == this.heading) {
			this.fire(now + 1500, 18);
		}
	}

	private int distance(int tx, int ty) {
		return Math.max(Math.abs(tx - this.x), Math.abs(ty - this.y));
	}

	private void fire(long next, int life) {
		for (int i = 0; i < this.shotLife.length; i++) {
			if (this.shotLife[i] <= 0) {
				this.shotX[i] = this.x;
				this.shotY[i] = this.y;
				this.shotHeading[i] = this.heading;
				this.shotLife[i] = life;
				this.nextShotTime = next;
				return;
			}
		}
	}

	private void moveShots() {
		int speed = this.isPlayer ? 80000 : 70000;
		for (int i = 0; i < this.shotLife.length; i++) {
			if (this.shotLife[i] > 0) {
				this.shotX[i] += speed * stepX[this.shotHeading[i]] / 10;
				this.shotY[i] += speed * stepY[this.shotHeading[i]] / 10;
				this.shotLife[i]--;
			}
		}
	}

	/**
	 * Removes the bullets within radius pixels (a square) of the world point and returns how
	 * many there were.
	 */
	final int hitShots(int tx, int ty, int radius) {
		int hits = 0;
		for (int i = 0; i < this.shotLife.length; i++) {
			if (this.shotLife[i] > 0 && Math.abs(this.shotX[i] - tx) < radius * 10000 && Math.abs(this.shotY[i] - ty) < radius * 10000) {
				this.shotLife[i] = 0;
				hits++;
			}
		}
		return hits;
	}

	/**
	 * Returns true when this hit brings the aircraft down (state 4).
	 */
	final boolean damage(int amount) {
		if (this.state != 0) {
			return false;
		}
		this.hitTime = this.game.now;
		if (this.isPlayer && !this.glassCracked) {
			// The crack lands in the middle of the screen, clear of the gauges in the corners.
			Random random = new Random();
			this.glassCracked = true;
			this.crackX = 70 + Math.abs(random.nextInt()) % 120;
			this.crackY = 20 + Math.abs(random.nextInt()) % 100;
		}
		this.health -= amount;
		if (this.health > 0) {
			return false;
		}
		this.health = 0;
		this.state = 4;
		this.explodeTime = this.game.now;
		return true;
	}

	public final int directionTo(int tx, int ty) {
		int dx = tx - this.x;
		int dy = ty - this.y;
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		if (ax == 0 && ay == 0) {
			return this.heading;
		}
		// tan(22.5) ~ 5/12: within 22.5 degrees of an axis the straight octant wins.
		if (5 * ay > 12 * ax) {
			return dy < 0 ? 0 : 4;
		}
		if (5 * ax > 12 * ay) {
			return dx > 0 ? 2 : 6;
		}
		if (dx > 0) {
			return dy < 0 ? 1 : 3;
		}
		return dy < 0 ? 7 : 5;
	}

	public final void draw(Graphics g, int camX, int camY) {
		g.setClip(0, 0, 320, 240);
		this.sprite.drawFrame(g, this.heading, (this.x - camX) / 10000, (this.y - camY) / 10000, 0);
	}

	public final void drawEffects(Graphics g, Sprite shadow, Sprite planeEffect, Sprite shot, Sprite glow, int camX, int camY) {
		int sx = (this.x - camX) / 10000;
		int sy = (this.y - camY) / 10000;
		long now = this.game.now;
		// Drawn after the plane, so the shadow sits far enough below-right not to cover it.
		shadow.drawFrame(g, this.heading, sx + 24, sy + 30, 0);
		if (this.health < 50) {
			planeEffect.draw(g, 0, now, sx, sy, true, 0);
		}
		if (now - this.hitTime < 300) {
			glow.draw(g, 0, now - this.hitTime, sx, sy, false, 0);
		}
		for (int i = 0; i < this.shotLife.length; i++) {
			if (this.shotLife[i] > 0) {
				shot.drawFrame(g, 0, (this.shotX[i] - camX) / 10000, (this.shotY[i] - camY) / 10000, 0);
			}
		}
	}

	public final void drawExplosion(Graphics g, Sprite planeEffect, Sprite fireball, Sprite glow, int camX, int camY) {
		if (this.state != 4) {
			return;
		}
		int sx = (this.x - camX) / 10000;
		int sy = (this.y - camY) / 10000;
		long t = this.game.now - this.explodeTime;
		if (t < 900) {
			fireball.draw(g, 0, t, sx, sy, false, 0);
			if (t < 400) {
				glow.draw(g, 0, t, sx, sy, false, 0);
			}
		} else if (this.isPlayer) {
			// The player stays in state 4 while he falls: the burning plane trails smoke.
			g.setClip(0, 0, 320, 240);
			this.sprite.drawFrame(g, this.heading, sx, sy, 0);
		}
		planeEffect.draw(g, 0, t, sx, sy, true, 0);
	}

	public final void dispose() {
		this.game = null;
		this.sprite = null;
		this.shotX = null;
		this.shotY = null;
		this.shotHeading = null;
		this.shotLife = null;
	}

	static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}
}
