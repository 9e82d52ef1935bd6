package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit other than a fighter: kind 0 tank, 10 train, 60 boat (ground, enemy), 20 B17, 30 C47,
 * 40 Do17 (friendly bombers), 50 big and 51 small airship (enemy). Positions are world units.
 */
public final class Projectile {
	public int x;
	public int y;
	public int state;
	public int kind;
	// 0 moving up, 2 moving down.
	public int heading;
	public int health = 100;

	private GameView game;
	private long hitTime = -10000;
	private long explodeTime;
	// Airships drift sideways, 0.3 px per frame.
	private int driftX = 3000;

	public Projectile(GameView game, int kind, int x, int y, int heading) {
		this.game = game;
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.heading = heading;
	}

	final boolean friendly() {
		return this.kind == 20 || this.kind == 30 || this.kind == 40;
	}

	final boolean airship() {
		return this.kind == 50 || this.kind == 51;
	}

	/**
	 * One frame (~40 ms) of movement; an explosion ends after 900 ms.
	 */
	final void update() {
		if (this.state == 4 && this.game.now - this.explodeTime > 900) {
			this.state = 3;
		}
		if (this.state != 0) {
			return;
		}
		int width = this.game.world.tileColumns * this.game.world.tileWidth * 10000;
		int height = this.game.world.tileRows * this.game.world.tileHeight * 10000;
		if (this.friendly()) {
			// Bombers fly up across the map and come round again from the bottom.
			this.y -= 10000;
			if (this.y < -400000) {
				this.y = height + 400000;
			}
		} else if (this.airship()) {
			this.x += this.driftX;
			if (this.x < 400000 || this.x > width - 400000) {
				this.driftX = -this.driftX;
			}
		} else {
			int speed = this.kind == 0 ? 5000 : (this.kind == 10 ? 10000 : 7000);
			this.y += this.heading == 0 ? -speed : speed;
			// Ground units turn back at the map edges.
			if (this.y < 240000) {
				this.heading = 2;
			} else if (this.y > height - 240000) {
				this.heading = 0;
			}
		}
	}

	/**
	 * Returns true when this hit destroys the unit (state 4).
	 */
	final boolean damage(int amount) {
		if (this.state != 0) {
			return false;
		}
		this.hitTime = this.game.now;
		this.health -= amount;
		if (this.health > 0) {
			return false;
		}
		this.health = 0;
		this.state = 4;
		this.explodeTime = this.game.now;
		return true;
	}

	public final void draw(Graphics g, int camX, int camY) {
		int sx = (this.x - camX) / 10000;
		int sy = (this.y - camY) / 10000;
		g.setClip(0, 0, 320, 240);
		// Tank and train sprites: sequence 0 heading up, 1 heading down.
		if (this.kind == 0) {
			this.game.screenPainter.tankSprite.draw(g, this.heading == 0 ? 0 : 1, this.game.now, sx, sy, true, 0);
		} else if (this.kind == 10) {
			this.game.screenPainter.trainSprite.draw(g, this.heading == 0 ? 0 : 1, this.game.now, sx, sy, true, 0);
		} else if (this.kind == 60) {
			g.drawImage(this.game.screenPainter.boatImage, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void drawWithShadow(Graphics g, Image bomberShadow, Sprite planeEffect, Sprite glow, int camX, int camY) {
		ScreenPainter painter = this.game.screenPainter;
		Image image;
		switch (this.kind) {
			case 20:
				image = painter.b17Image;
				break;
			case 30:
				image = painter.c47Image;
				break;
			case 40:
				image = painter.do17Image;
				break;
			case 50:
				image = painter.bigAirshipImage;
				break;
			case 51:
				image = painter.smallAirshipImage;
				break;
			default:
				return;
		}
		int sx = (this.x - camX) / 10000;
		int sy = (this.y - camY) / 10000;
		g.setClip(0, 0, 320, 240);
		g.drawImage(bomberShadow, sx + 20, sy + 24, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(image, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void drawEffects(Graphics g, Sprite planeEffect, Sprite glow, int camX, int camY) {
		int sx = (this.x - camX) / 10000;
		int sy = (this.y - camY) / 10000;
		long now = this.game.now;
		if (this.state == 4) {
			this.game.screenPainter.fireballSprite.draw(g, 0, now - this.explodeTime, sx, sy, false, 0);
			if (now - this.explodeTime < 400) {
				glow.draw(g, 0, now - this.explodeTime, sx, sy, false, 0);
			}
		} else if (this.health < 50 && (this.state == 0 || this.kind == 0 || this.kind == 10)) {
			// Damaged units smoke; wrecked tanks and trains keep burning on the ground.
			planeEffect.draw(g, 0, now, sx, sy, true, 0);
		}
		if (this.state == 0 && now - this.hitTime < 200) {
			glow.draw(g, 0, now - this.hitTime, sx, sy, false, 0);
		}
	}

	public final void dispose() {
		this.game = null;
	}
}
