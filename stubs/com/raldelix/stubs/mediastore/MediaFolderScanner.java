// Stand-in for the device's media store provider (authority "media"), used because there is no
// device here: this part finds the audio files of the music folder and reads their tags into
// audio rows, as the device's media scanner would.
package com.raldelix.stubs.mediastore;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

final class MediaFolderScanner {
    // Kept in a field: java.util.logging forgets the level of a logger that is collected.
    private static final Logger TAG_LOGGER = Logger.getLogger("org.jaudiotagger");

    static {
        TAG_LOGGER.setLevel(Level.OFF);
    }

    private MediaFolderScanner() {
    }

    /** The folder named by the system property, else the device's public Music folder. */
    static File musicFolder() {
        String dir = System.getProperty(MediaStoreProvider.MUSIC_DIR_PROPERTY);
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** Audio files under the folder, in path order; folders holding ".nomedia" are skipped. */
    static List<File> audioFiles(File folder) {
        List<File> files = new ArrayList<>();
        collect(folder, files);
        return files;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (mimeType(child) != null) {
                files.add(child);
            }
        }
    }

    static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".m4a")) return "audio/mp4";
        if (name.endsWith(".flac")) return "audio/flac";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/x-wav";
        return null;
    }

    static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** One audio row for the file: its tags where they can be read, else its name. */
    static ContentValues read(File file) {
        String title = null;
        String artist = null;
        String album = null;
        String albumArtist = null;
        String composer = null;
        int track = 0;
        int year = 0;
        // Without a readable header, the length at a nominal 128 kbit/s (16 bytes a millisecond).
        long duration = file.length() / 16;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = field(tag, FieldKey.TITLE);
                artist = field(tag, FieldKey.ARTIST);
                album = field(tag, FieldKey.ALBUM);
                albumArtist = field(tag, FieldKey.ALBUM_ARTIST);
                composer = field(tag, FieldKey.COMPOSER);
                year = number(field(tag, FieldKey.YEAR));
                // The device's scanner stores the disc number in the thousands of TRACK.
                track = number(field(tag, FieldKey.TRACK)) + 1000 * number(field(tag, FieldKey.DISC_NO));
            }
        } catch (Exception e) {
            // Not readable as tagged audio: the file's name stands for the title.
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(file));
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.TITLE, title != null ? title : baseName(file));
        values.put(MediaStore.Audio.Media.ARTIST, artist != null ? artist : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.Media.ALBUM, album != null ? album : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.Media.ALBUM_ARTIST, albumArtist);
        values.put(MediaStore.Audio.Media.COMPOSER, composer);
        values.put(MediaStore.Audio.Media.TRACK, track);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        return values;
    }

    /** The field's first value, or null when it is empty or the format has no such field. */
    private static String field(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** The leading number of "3/12" or "2004-05-01", else 0. */
    private static int number(String text) {
        if (text == null) {
            return 0;
        }
        int end = 0;
        while (end < text.length() && end < 9 && text.charAt(end) >= '0' && text.charAt(end) <= '9') {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
    }
}
