/*
 * Returns the part of a string after its last dot, or the whole string when it has no dot.
 */
package app.text;

public abstract class StringHelper {
    public static String substringAfterLast(String text) {
        // For example, "a.b.mp3" gives "mp3", "track" comes back unchanged, and "name." gives "".
        // A null text throws NullPointerException.
        int index = text.lastIndexOf('.', text.length() - 1);
        if (index == -1) {
            return text;
        } else {
            return text.substring(index + 1);
        }
    }

}
