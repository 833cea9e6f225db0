/*
 * Titles start as empty strings, not null. lessonGroups follows the menu's row order, which
 * ItemClickListener relies on when it turns a tapped row index into a group.
 */
package course;

import app.lesson.LessonGroup;

import java.util.ArrayList;

/**
 * What the course file "Classroom/cls" describes: its titles, the menu entries and one lesson group
 * per menu title.
 */
public final class ClassInfo {
    public String title = "";
    public String subtitle = "";
    public final ArrayList<String> menuTitles = new ArrayList<>();
    public final ArrayList<String> menuValues = new ArrayList<>();
    public final ArrayList<LessonGroup> lessonGroups = new ArrayList<>();
}
