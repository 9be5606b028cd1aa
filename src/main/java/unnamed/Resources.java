package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the entries of the jar's resource archives: entry N of archive A is the file /A/N.
 * Archive 1 holds the images, 2 the MIDI sounds, 3 the font metrics, 4 the layout and theme
 * values and 5 the opening book. An entry's bytes stay cached until it is released.
 */
public final class Resources {

    private static Hashtable cache = new Hashtable();

    private static String name(int archive, int index) {
        // Archive 4, index 0 names "/4/0".
        return "/" + archive + "/" + index;
    }

    /**
     * Returns null when the entry is not in the jar.
     */
    public static byte[] readBytes(int archive, int index) {
        String name = name(archive, index);
        // A hit returns the cached array itself, so callers share it and must not change it.
        byte[] data = (byte[]) cache.get(name);
        if (data != null) {
            return data;
        }
        try {
            InputStream in = Loader.midlet.getClass().getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            data = out.toByteArray();
            // Only complete reads are cached. A failure returns null and is tried again on the
            // next call.
            cache.put(name, data);
        } catch (Exception e) {
        }
        return data;
    }

    public static InputStream openStream(int archive, int index) {
        byte[] data = readBytes(archive, index);
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /**
     * The next read loads the entry from the jar again.
     */
    public static void release(int archive, int index) {
        cache.remove(name(archive, index));
    }
}
