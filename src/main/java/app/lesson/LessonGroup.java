/*
 * Index i of codes, titles and values describes the same page, so entries must be added to all
 * three lists together.
 */
package app.lesson;

import java.util.ArrayList;

/**
 * One lesson's pages as three parallel lists: the viewer code, the title and the value of each page.
 */
public final class LessonGroup {
    public final ArrayList<String> codes = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<String> values = new ArrayList<>();
}
