/*
 * Animates one explosion at a tile position. A sprite shows a start sequence while the explosion
 * is pending or active and an end sequence once it has finished, and a smoke particle emitter runs
 * alongside it. Sprite positions are in pixels, while the camera and particle coordinates use
 * units of 1/10000 pixel. The constructor seeds the random source and spawns the first batch of
 * particles. explode sets a deadline, and from then on each draw call advances the particles,
 * spawns later batches and draws them. After release the arrays and references are gone, so the
 * object must not be drawn again.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Explosion {
    /**
     * Tile index times tile width, in pixels. draw subtracts the camera position divided by 10000
     * from it.
     */
    private int worldX;
    public int gridX;
    public int gridY;
    private int worldY;
    private int startSequence;
    private int endSequence;
    /**
     * 1 shows the start sequence, 2 is active with particles, and 0 is finished and shows the end
     * sequence. It starts from the constructor argument and is changed by explode and drawActive.
     */
    public int state;
    public int reserved;
    private Sprite sprite;
    public Random random;
    /**
     * For each of the 32 slots, a trail of up to 7 points. Index 0 is the spawn point, and
     * particleCount holds the index of the slot's newest point.
     */
    public int[][] particleX;
    public int[][] particleY;
    public byte[] particleCount;
    public short[][] particleVelX;
    public short[][] particleVelY;
    /**
     * A slot whose first entry is 0 or below counts as free. -1 marks a slot that was never used.
     */
    public short[][] particleLife;
    public int angleMin;
    public int angleMax;
    public int speedMin;
    public int speedMax;
    public int lifeMs;
    public int slotCount;
    public int spawnPerTick;
    public int emitterX;
    public int emitterY;
    public int spawned;
    public Sprite smokeSprite;
    /**
     * Measured with System.currentTimeMillis, whereas deadTime is measured with game.now.
     */
    public long nextSpawnTime = 0;
    public long[][] particleStartTime;
    public long deadTime = 0;
    public GameView game;

    public Explosion(byte tile, int gridX, int gridY, Sprite sprite, int startSequence, int endSequence, byte initialState, GameView game, int tileWidth, int tileHeight, Sprite smokeSprite) {
        this.worldX = gridX * tileWidth;
        this.worldY = gridY * tileHeight;

        this.gridX = gridX;
        this.gridY = gridY;
        this.random = new Random(System.currentTimeMillis());
        // Spawns the first batch during construction: angles over the full circle, speeds from 250
        // to 499, a life of 2000 and 8 particles per batch. Coordinates are scaled by 10000 to
        // match the camera units.
        this.initEmitter(gridX * tileWidth * 10000, gridY * tileHeight * 10000, 0, 360, 250, 500, 2000, 32, 1000, 1001, 8, false);

        this.smokeSprite = smokeSprite;
        this.sprite = sprite;
        this.startSequence = startSequence;
        this.endSequence = endSequence;

        this.state = initialState;
        this.game = game;
    }

    public final void release() {
        this.sprite = null;
        this.random = null;
        this.particleX = null;
        this.particleY = null;
        this.particleCount = null;
        this.particleVelX = null;
        this.particleVelY = null;
        this.particleLife = null;
        this.smokeSprite = null;
        this.particleStartTime = null;
        this.game = null;
    }

    public final void explode() {
        // After 1050 ms of game time drawActive switches to the end sequence and state 0.
        this.deadTime = (this.game.now + 1050);
        this.state = 2;
    }

    public final boolean isFinished() {
        // Also true right away if the constructor was given state 0.
        if (this.state == 0) {
            return true;
        }
        return false;
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        switch (this.state) {
            case 1:
                // A fixed time of 100 always selects the same frame of the start sequence.
                this.sprite.draw(g, this.startSequence, 100, this.worldX - (cameraX / 10000), this.worldY - (cameraY / 10000), true, 0);
                break;
            case 0:
                this.sprite.draw(g, this.endSequence, 100, this.worldX - (cameraX / 10000), this.worldY - (cameraY / 10000), true, 0);
                break;
            case 2:
                this.drawActive(g, cameraX, cameraY);
                break;
        }
    }

    private void drawActive(Graphics g, int cameraX, int cameraY) {
        // For example, explode at now = 5000 sets deadTime to 6050, so the first draw with now =
        // 6051 shows the end sequence and finishes.
        if (this.game.now > this.deadTime) {
            this.sprite.draw(g, this.endSequence, 100, this.worldX - (cameraX / 10000), this.worldY - (cameraY / 10000), true, 0);
            this.state = 0;
        } else {
            this.sprite.draw(g, this.startSequence, 100, this.worldX - (cameraX / 10000), this.worldY - (cameraY / 10000), true, 0);
        }
        // The particles advance once per draw call, so their motion follows the drawing rate
        // rather than the elapsed time.
        updateEmitter();
        drawParticles(g, 0, smokeSprite, cameraX, cameraY);
    }

    private void initEmitter(int emitterX, int emitterY, int angleMin, int angleMax, int speedMin, int speedMax, int lifeMs, int slotCount, int reserved, int extra, int spawnPerTick, boolean flag) {

        this.emitterX = emitterX;
        this.emitterY = emitterY;
        // Negative angles wrap into 0 to 359, for example -90 becomes 270.
        this.angleMin = angleMin < 0 ? angleMin + 360 : angleMin;
        this.angleMax = angleMax < 0 ? angleMax + 360 : angleMax;
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.lifeMs = lifeMs;
        this.slotCount = slotCount;
        this.spawnPerTick = spawnPerTick;

        // The arrays are allocated only once; later calls reuse them with their contents.
        if (particleX == null) {
            this.particleX = new int[32][7];
            this.particleY = new int[32][7];
            this.particleVelX = new short[32][7];
            this.particleVelY = new short[32][7];
            this.particleLife = new short[32][7];
            this.particleStartTime = new long[32][7];
            this.particleCount = new byte[32];

            for (int i = 0; i < 32; i++) {
                for (int j = 0; j < 7; j++) {
                    this.particleX[i][j] = -1;
                    this.particleY[i][j] = -1;
                    this.particleVelX[i][j] = -1;
                    this.particleVelY[i][j] = -1;
                    this.particleLife[i][j] = -1;
                    this.particleStartTime[i][j] = -1;
                }
                this.particleCount[i] = 0;
            }
        }
        this.spawnAll(angleMin, angleMax, speedMin, speedMax, lifeMs, slotCount, spawnPerTick);
    }

    private void spawnAll(int angleMin, int angleMax, int speedMin, int speedMax, int lifeMs, int slotCount, int spawnPerTick) {
        // Moves the emitter 20 px left before the first batch, and updateEmitter moves it 15 px
        // right for each later batch. For example, tile x 3 with width 16 gives 480000, so the
        // first batch spawns at 280000 (28 px) and the second at 430000 (43 px).
        this.emitterX = (this.emitterX - 200000);
        int i = 0;
        for (; i < spawnPerTick; i++) {
            this.spawnParticle(this.emitterX, this.emitterY, angleMin, angleMax, speedMin, speedMax, lifeMs);
        }

        // Here i equals spawnPerTick, which is 8 from the constructor, so spawned becomes 8 and
        // the next batch is due 300 ms later by the wall clock.
        if (i < 32) {
            this.nextSpawnTime = System.currentTimeMillis() + 300;
            this.spawned = i;
        }
    }

    private void spawnParticle(int emitterX, int emitterY, int angleMin, int angleMax, int speedMin, int speedMax, int lifeMs) {
        // The angle falls in [angleMin, angleMax) and the speed in [speedMin, speedMax).
        int angle = angleMin + Math.abs(this.random.nextInt()) % (angleMax - angleMin);
        int speed = speedMin + Math.abs(this.random.nextInt()) % (speedMax - speedMin);
        int freeSlot;
        // When all 32 slots are taken, the particle is dropped without notice.
        if ((freeSlot = findFreeSlot()) != -1) {
            // The start position is written only when the slot has no trail points yet.
            if (this.particleCount[freeSlot] == 0) {
                this.particleX[freeSlot][0] = emitterX;
                this.particleY[freeSlot][0] = emitterY;
            }
            this.particleStartTime[freeSlot][0] = System.currentTimeMillis();

            // The components are stored at the slot's current trail index. Y is negated, so a
            // positive sine moves the particle up the screen.
            this.particleVelX[freeSlot][this.particleCount[freeSlot]] = ((short) (Trig.cos(angle) * speed / 10000));
            this.particleVelY[freeSlot][this.particleCount[freeSlot]] = ((short) (-(Trig.sin(angle) * speed / 10000)));
            this.particleLife[freeSlot][this.particleCount[freeSlot]] = ((short) lifeMs);
        }
    }

    private int findFreeSlot() {
        int i = 0;
        for (; i < 32; i++) {
            // A spawned slot keeps a positive first life entry, so slots fill in index order. That
            // is why updateEmitter only walks the first spawned slots.
            if (this.particleLife[i][0] <= 0) {
                return i;
            }
        }
        return -1;
    }

    private void updateEmitter() {
        for (int i = 0; i < this.spawned; i++) {
            if (this.particleCount[i] < 6) {
                // Each call adds one point: the previous position plus velocity*100, while the Y
                // velocity gains 25 each step. For example, velY -30 moves the points by -3000,
                // -500 and then +2000 units as velY becomes -5 and then 20. Growth stops after
                // index 6, the last of the 7 points.
                this.particleX[i][this.particleCount[i] + 1] = this.particleX[i][this.particleCount[i]] + this.particleVelX[i][this.particleCount[i]] * 100;
                this.particleY[i][this.particleCount[i] + 1] = this.particleY[i][this.particleCount[i]] + this.particleVelY[i][this.particleCount[i]] * 100;
                this.particleVelX[i][this.particleCount[i] + 1] = this.particleVelX[i][this.particleCount[i]];
                this.particleVelY[i][this.particleCount[i] + 1] = ((short) (this.particleVelY[i][this.particleCount[i]] + 25));
                this.particleLife[i][this.particleCount[i] + 1] = this.particleLife[i][this.particleCount[i]];
                // The point just passed loses 40 of its life once; the new point has already
                // copied the value from before that decrease.
                if (this.particleLife[i][this.particleCount[i]] > 0) {
                    this.particleLife[i][this.particleCount[i]] -= 40;
                }
                this.particleStartTime[i][this.particleCount[i] + 1] = System.currentTimeMillis();
                this.particleCount[i]++;
            }
        }
        // A batch is due every 300 ms of wall-clock time. Batches of 8 give spawned 8, 16, 24 and
        // then 32; once at 32, spawned stays there and the next attempt waits 10 s.
        if (System.currentTimeMillis() > this.nextSpawnTime) {
            // This changes the field, so the shift carries over to every later batch.
            emitterX += 150000;
            int i = this.spawned;
            for (; i < this.spawned + this.spawnPerTick; i++) {
                this.spawnParticle(this.emitterX, this.emitterY, this.angleMin, this.angleMax, this.speedMin, this.speedMax, this.lifeMs);
            }

            if (i < 32) {
                this.nextSpawnTime = System.currentTimeMillis() + 300;
                this.spawned = i;
            } else {
                this.spawned = 32;
                this.nextSpawnTime = System.currentTimeMillis() + 10000;
            }
        }
    }

    private void drawParticles(Graphics g, int sequence, Sprite sprite, int cameraX, int cameraY) {
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 7; j++) {
                if (this.particleLife[i][j] > 0) {
                    // The animation time is game.now minus the point's start time, and loop is
                    // false, so the sprite holds its last frame. Subtracting the camera and
                    // dividing by 10000 gives screen pixels.
                    sprite.draw(g, sequence, this.game.now -
                                    this.particleStartTime[i][j],
                            (this.particleX[i][j] - cameraX) / 10000,
                            (this.particleY[i][j] - cameraY) / 10000, false, 0);
                }
            }
        }
    }
}
