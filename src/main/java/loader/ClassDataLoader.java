/*
 * Keeps the main menu's data in one place: a ClassInfo it owns, plus row image and subtitle lists.
 * readString is the primitive for reading the course file's strings.
 */
package loader;

import course.ClassInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.zalmezo.mindsetforieltsfoundationdemo.MainActivity;

/**
 * Holds the main menu's course data: the course read from "Classroom/cls", the row images and the
 * row subtitles.
 */
public final class ClassDataLoader {
    public final ClassInfo info = new ClassInfo();
    public final MainActivity activity;
    public final ArrayList<String> images = new ArrayList<>();
    public final ArrayList<String> subtitles = new ArrayList<>();

    public ClassDataLoader(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads one string of the course file, stored length-prefixed in modified UTF-8. The end of the
     * file throws EOFException.
     */
    public static String readString(DataInputStream stream) throws IOException {
        // The prefix is a two-byte unsigned length, so one string holds at most 65535 encoded
        // bytes; a bad encoding throws UTFDataFormatException.
        return stream.readUTF();
    }
}
