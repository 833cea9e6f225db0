/*
 * Abstract type with no members; it only extends DateFormatter.
 */
package app.text;

import app.emoji.DateFormatter;

public abstract class TextHelperBase extends DateFormatter {
}
