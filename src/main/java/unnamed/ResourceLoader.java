/*
 * Loads classpath resources by name, either as raw bytes, as an image or as an open stream. Each
 * method puts a slash in front of the name, so names are looked up from the classpath root.
 * Failures come back as null rather than as exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    public static byte[] readResource(String name) {
        byte[] data = null;
        byte[] buffer = new byte[128];

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataInputStream input;
            // The leading slash makes the name absolute, not relative to the package of the class
            // used for the lookup.
            input = new DataInputStream(output.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));

            int length;
            // Copies the resource in 128-byte chunks until the end of the stream.
            while ((length = input.read(buffer)) != -1)
                output.write(buffer, 0, length);

            data = output.toByteArray();
            input.close();
            output.close();
        } catch (Exception e) {
            // Failures surface only as the null return.
        }

        return data;
    }

    public static Image loadImage(String name) {
        Image image;
        try {
            image = Image.createImage(new StringBuffer().append("/").append(name).toString());
        } catch (IOException i) {
            // A missing or unreadable image shows up only as a null return.
            image = null;
        }
        return image;
    }

    /**
     * The caller owns the returned stream and must close it. If wrapping it throws, the name is
     * printed and null is returned.
     */
    public final DataInputStream openStream(String name) {
        try {
            return new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString()));
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("no leyo: ").append(name).toString());
        }
        return null;
    }
}
