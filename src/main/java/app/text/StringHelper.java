package app.text;

public abstract class StringHelper {
    /**
     * Returns the text after the last '.', e.g. "a.b.png" gives "png" and "a." gives "". Without a
     * dot it returns the whole string.
     */
    public static String substringAfterLast(String $this_substringAfterLast) {
        String missingDelimiterValue = $this_substringAfterLast;
        int index = $this_substringAfterLast.lastIndexOf('.', $this_substringAfterLast.length() - 1);
        if (index == -1) {
            return missingDelimiterValue;
        } else {
            String substring = $this_substringAfterLast.substring(index + 1, $this_substringAfterLast.length());
            return substring;
        }
    }

}
