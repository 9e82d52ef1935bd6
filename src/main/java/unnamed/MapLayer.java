package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The buildings on the ground of missions 5 and 8: each one an Explosion standing intact (state
 * 1) on its own map tile until a bomb makes it explode into its ruin.
 */
public final class MapLayer {
	Explosion[] buildings;

	public MapLayer(GameView game, int count) {
		HitTester world = game.world;
		Random random = new Random();
		this.buildings = new Explosion[count];
		for (int i = 0; i < count; i++) {
			int gridX;
			int gridY;
			boolean taken;
			do {
				// The bottom three rows stay free: the player starts there.
				gridX = Math.abs(random.nextInt()) % world.tileColumns;
				gridY = Math.abs(random.nextInt()) % (world.tileRows - 3);
				taken = false;
				for (int j = 0; j < i; j++) {
					taken |= this.buildings[j].gridX == gridX && this.buildings[j].gridY == gridY;
				}
			} while (taken);
			this.buildings[i] = new Explosion((byte) 0, gridX, gridY, world.sprites[0], 0, 1, (byte) 1, game, world.tileWidth, world.tileHeight, game.screenPainter.planeEffectSprite);
		}
	}

	/**
	 * Every building is drawn, on screen or not: an exploding one turns into its ruin only
	 * while drawn.
	 */
	public final void draw(Graphics g, int camX, int camY) {
		for (int i = 0; i < this.buildings.length; i++) {
			g.setClip(0, 0, 320, 240);
			this.buildings[i].draw(g, camX, camY);
		}
	}

	/**
	 * Explodes each intact building whose tile centre lies within radius pixels (a square) of
	 * the pixel point; returns how many.
	 */
	final int bombHit(int x, int y, int radius, int tileWidth, int tileHeight) {
		int hits = 0;
		for (int i = 0; i < this.buildings.length; i++) {
			Explosion b = this.buildings[i];
			if (b.state == 1 && Math.abs(b.gridX * tileWidth + tileWidth / 2 - x) <= radius && Math.abs(b.gridY * tileHeight + tileHeight / 2 - y) <= radius) {
				b.explode();
				hits++;
			}
		}
		return hits;
	}

	public final boolean isFinished() {
		for (int i = 0; i < this.buildings.length; i++) {
			if (!this.buildings[i].isFinished()) {
				return false;
			}
		}
		return true;
	}

	public final void dispose() {
		for (int i = 0; i < this.buildings.length; i++) {
			this.buildings[i].release();
		}
		this.buildings = null;
	}
}
