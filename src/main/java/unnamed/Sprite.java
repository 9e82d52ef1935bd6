/*
 * Loads a frame-based sprite from one stream and draws it by time. The stream holds tables of
 * image regions, frames built from regions at offsets, and timed sequences of frames, followed by
 * the image bytes. Drawing maps a time to a frame through a sequence and then draws each region of
 * that frame, optionally flipped. Frame sizes are measured once after loading and cached. The
 * public minX, maxX, minY and maxY fields keep the bounds of the frame measured last.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private int regionCount;
    private int frameCount;
    private int sequenceCount;
    private Image image;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Four shorts per region: source x, source y, width and height.
     */
    private short[] regions;
    /**
     * For each frame, triples of region index, x offset and y offset.
     */
    private short[][] frames;
    /**
     * For each sequence, entry 0 is the total duration, followed by pairs of frame index and
     * duration.
     */
    private short[][] sequences;
    private short[] frameWidths;
    private short[] frameHeights;

    public Sprite(DataInputStream i) {
        try {
            this.regionCount = i.readUnsignedByte();
            // The count is one unsigned byte, so there are at most 255 regions; the same limit
            // holds for frames, parts, sequences and entries.
            this.regions = new short[this.regionCount << 2];

            for (int n = 0; n < this.regionCount; n++) {  // region index
                short srcX = i.readShort(); // src x
                short srcY = i.readShort(); // src y
                short w = (short) i.readUnsignedByte(); // width
                short h = (short) i.readUnsignedByte();  // height

                this.regions[(n << 2) + 0] = srcX;
                this.regions[(n << 2) + 1] = srcY;
                this.regions[(n << 2) + 2] = w;
                this.regions[(n << 2) + 3] = h;
            }

            this.frameCount = i.readUnsignedByte();
            this.frames = new short[this.frameCount][];

            for (int f = 0; f < this.frameCount; f++) {
                int partCount = i.readUnsignedByte();
                this.frames[f] = new short[partCount * 3];

                for (int p = 0; p < partCount; p++) {
                    short region = (short) i.readUnsignedByte();
                    short dx = i.readShort();
                    short dy = i.readShort();

                    this.frames[f][p * 3 + 0] = region;
                    this.frames[f][p * 3 + 1] = dx;
                    this.frames[f][p * 3 + 2] = dy;
                }
            }

            this.sequenceCount = i.readUnsignedByte();
            this.sequences = new short[this.sequenceCount][];

            for (int s = 0; s < this.sequenceCount; s++) {
                short total = 0;
                int entryCount = i.readUnsignedByte();
                this.sequences[s] = new short[(entryCount << 1) + 1];

                for (int e = 0; e < entryCount; e++) {
                    short frame = (short) i.readUnsignedByte();
                    short duration = i.readShort();

                    this.sequences[s][1 + (e << 1) + 0] = frame;
                    this.sequences[s][1 + (e << 1) + 1] = duration;

                    total += duration;
                }

                // frameAt uses this total to wrap time for looping sequences.
                this.sequences[s][0] = total;
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            // Everything left in the stream after the tables is read as the image data.
            int length = i.read(buffer);
            while (length != -1) {
                output.write(buffer, 0, length);
                length = i.read(buffer);
            }
            byte[] data = output.toByteArray();

            this.image = Image.createImage(data, 0, data.length);
            output.close();
            i.close();

            this.computeSizes();
        } catch (Exception e) {
            // Errors are only printed, and any table not reached stays null.
            e.printStackTrace();

        }
    }

    private void computeSizes() {
        this.frameWidths = new short[this.frameCount];
        this.frameHeights = new short[this.frameCount];

        for (int f = 0; f < this.frameCount; f++) {
            this.frameWidths[f] = ((short) this.measureWidth(f, 0));
            this.frameHeights[f] = ((short) this.measureHeight(f));
        }
    }

    public final void draw(Graphics g, int sequence, long time, int dx, int dy, boolean loop, int transform) {
        try {
            // The time is made non-negative. Any failure, such as an index out of range, is
            // printed together with the time instead of being thrown.
            this.drawFrame(g, this.frameAt(sequence, Math.abs(time), loop), dx, dy, transform);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer().append("Time = ").append(time).toString());
        }
    }

    public final void drawFrame(Graphics g, int frame, int dx, int dy, int transform) {
        // The frame index must lie below frameCount.
        short[] coords = this.frames[frame];
        for (int p = 0; p < coords.length / 3; p++) {
            int srcIndex = coords[p * 3 + 0];
            int offsetX = coords[p * 3 + 1];
            int offsetY = coords[p * 3 + 2];

            // Transforms 1 to 3 (lcdui.game.Sprite's TRANS_MIRROR_ROT180, TRANS_MIRROR and
            // TRANS_ROT180) mirror the offsets, and drawRegion gets the same transform.
            if (transform == 1)
                this.drawRegion(g, srcIndex, dx + offsetX, dy - offsetY, transform);
            else if (transform == 2)
                this.drawRegion(g, srcIndex, dx - offsetX, dy + offsetY, transform);
            else if (transform == 3)
                this.drawRegion(g, srcIndex, dx - offsetX, dy - offsetY, transform);
            else
                this.drawRegion(g, srcIndex, dx + offsetX, dy + offsetY, transform);
        }
    }

    private void drawRegion(Graphics g, int region, int dx, int dy, int transform) {
        short srcX = this.regions[(region << 2) + 0];
        short srcY = this.regions[(region << 2) + 1];
        // The mask keeps width and height in the range 0 to 255 as they were read.
        int w = this.regions[(region << 2) + 2] & 0xFF;
        int h = this.regions[(region << 2) + 3] & 0xFF;

        // Moves the anchor so a flipped region mirrors its unflipped position. For example, with
        // dx 100, offset 4 and width 10, the plain region spans x 104 to 114, and with transform 2
        // it spans 86 to 96.
        if (transform == 1) {
            dy -= h;
        } else if (transform == 2) {
            dx -= w;
        } else if (transform == 3) {
            dx -= w;
            dy -= h;
        }

        // Drawing is limited to the region's rectangle, and the clip stays set after the call
        // returns.
        g.setClip(dx, dy, w, h);
        g.drawRegion(this.image, srcX, srcY, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    private int frameAt(int sequence, long time, boolean loop) {
        int current = 0;
        long count = 0L;
        // Subtraction binds before the shift, so this is (length - 1) >> 1, the number of
        // frame/duration pairs.
        int entries = this.sequences[sequence].length - 1 >> 1;

        if (loop) {
            time %= this.sequences[sequence][0];
        }

        // Adds durations until the sum passes time. With durations 100, 100, 100 and time 250, the
        // sums are 100, 200 and 300, so current ends at 3 and entry 2 is chosen. At time 0 it
        // picks entry 0.
        for (; count <= time && current < entries; current++) {
            count += this.sequences[sequence][1 + (current << 1) + 1];
        }
        // This reads (current - 1) << 1. Without looping, a time past the total stops at the last
        // entry.
        return this.sequences[sequence][1 + (current - 1 << 1)];
    }

    private int getFrameWidth(int frame) {
        return this.frameWidths[frame];
    }

    private int measureWidth(int frame, int transform) {
        short[] coords = this.frames[frame];
        // Writes to the public fields, so after computeSizes they hold the bounds of the last
        // frame.
        this.minX = Integer.MAX_VALUE;
        this.maxX = Integer.MIN_VALUE;

        for (int p = 0; p < coords.length / 3; p++) {
            int srcIndex = coords[p * 3 + 0];
            int dx = coords[p * 3 + 1];
            int w = this.regions[(srcIndex << 2) + 2] & 0xFF;
            // Transform 1 measures the frame with its x offsets mirrored; computeSizes always
            // passes 0.
            if (transform == 1) {
                this.minX = Math.min(this.minX, -dx - w);
                this.maxX = Math.max(this.maxX, -dx);
            } else {
                this.minX = Math.min(this.minX, dx);
                // For example, parts at dx -5 with width 10 and at dx 3 with width 4 give minX -5
                // and maxX 7, so the width is 12.
                this.maxX = Math.max(this.maxX, dx + w);
            }
        }

        return Math.abs(this.maxX - this.minX);
    }

    public final int getFrameHeight(int frame) {
        return this.frameHeights[frame];
    }

    private int measureHeight(int frame) {
        int i;
        short[] frameData;
        int d;
        int region;
        int h;

        // Get frame data
        frameData = this.frames[frame];

        // Initialize min and max values
        this.minY = Integer.MAX_VALUE;
        this.maxY = Integer.MIN_VALUE;

        for (i = 0; i < frameData.length / 3; i++) {
            region = frameData[i * 3 + 0];      // Region id
            // Reads the y offset, the third value of each part triple.
            d = frameData[i * 3 + 2];           // Y position
            h = regions[(region << 2) + 3] & 0xFF; // Get height

            // Update min Y
            minY = Math.min(minY, d);

            // Update max Y
            maxY = Math.max(maxY, d + h);
        }

        return Math.abs(maxY - minY);
    }

    public final int getSequenceWidth(int sequence) {
        int maxW = Integer.MIN_VALUE;
        // The odd indices hold frame indices. An empty sequence returns Integer.MIN_VALUE.
        for (int i = 1; i < this.sequences[sequence].length; i += 2) {
            maxW = Math.max(maxW, getFrameWidth(this.sequences[sequence][i]));
        }
        return maxW;
    }

    public final int getSequenceHeight(int sequence) {
        int maxH = Integer.MIN_VALUE;
        for (int i = 1; i < this.sequences[sequence].length; i += 2) {
            // Uses the heights cached by computeSizes; an empty sequence also gives
            // Integer.MIN_VALUE.
            maxH = Math.max(maxH, getFrameHeight(this.sequences[sequence][i]));
        }
        return maxH;
    }
}
