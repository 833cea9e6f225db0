package app.text;

public abstract class StringHelper {
    /**
     * Returns the text after the last '.', e.g. "a.b.png" gives "png" and "a." gives "". Without a
     * dot it returns the whole string.
     */
    public static String substringAfterLast(String text) {
        String missingDelimiterValue = text;
        int index = text.lastIndexOf('.', text.length() - 1);
        if (index == -1) {
            return missingDelimiterValue;
        } else {
            String substring = text.substring(index + 1, text.length());
            return substring;
        }
    }

}
