/*
 * Handles button clicks on two screens, picking its behaviour from the action code fixed at
 * construction. Codes 0 to 2 drive the TimeTableActivity info panel and its floating button. Any
 * other code reads the text of an EditText aloud through SpeechActivity's speech holder. The host
 * and view are cast to whatever type each branch needs, so a listener built with a host or view of
 * the wrong kind throws ClassCastException on click. Code 1 also reads two spinners, stores the
 * day span and start date on the activity, and then asks the activity to redraw the table.
 */
package app.lesson;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.Calendar;
import java.util.Locale;

import org.zalmezo.mindsetforieltsfoundationdemo.R;
import org.zalmezo.mindsetforieltsfoundationdemo.SpeechActivity;
import org.zalmezo.mindsetforieltsfoundationdemo.TimeTableActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final androidx.appcompat.app.AppCompatActivity host;
    public final TextView view;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ((TimeTableActivity) host).infoPanel.setVisibility(View.VISIBLE);
                ((ExtendedFloatingActionButton) view).hide();
                break;
            case 1: {
                TimeTableActivity activity = (TimeTableActivity) host;
                activity.infoPanel.setVisibility(View.GONE);
                ((ExtendedFloatingActionButton) view).show();
                Spinner spinner = activity.findViewById(R.id.classLessonsSpinner);
                // Spinner positions are zero-based, so position 0 means one period and one day.
                // With nothing selected, getSelectedItemPosition returns -1, which gives 0 here,
                // and the clamp below raises that to 1.
                int periods = spinner.getSelectedItemPosition() + 1;
                activity.durationDays = ((Spinner) activity.findViewById(R.id.classDaysSpinner)).getSelectedItemPosition() + 1;
                byte minimum = 1;
                if (periods < minimum) {
                    periods = minimum;
                }

                if (activity.durationDays < minimum) {
                    activity.durationDays = minimum;
                }

                // the table starts (periods - 1) periods back from today
                activity.startDate = Calendar.getInstance();
                // Example: 4 periods of 7 days give (4 - 1) * -7 = -21, so the start date moves 21
                // days back and today falls in the last period.
                periods = (periods - 1) * -activity.durationDays;
                activity.startDate.add(Calendar.DATE, periods);
                activity.showTimeTable();
                break;
            }
            case 2:
                ((TimeTableActivity) host).infoPanel.setVisibility(View.GONE);
                ((ExtendedFloatingActionButton) view).show();
                break;
            default: {
                SpeechActivity activity = (SpeechActivity) host;
                SpeechController speech = activity.ttsHolder;
                // Any utterance still playing is stopped before the new text is prepared.
                speech.stop2();
                // US English is the default, and the checked UK radio button switches to British
                // English.
                Locale locale = Locale.US;
                RadioButton ukButton = activity.findViewById(R.id.radioUK);
                if (ukButton.isChecked()) {
                    locale = Locale.UK;
                }

                String text = ((EditText) view).getText().toString();
                if (text != null) {
                    try {
                        String spoken = text.trim();
                        if (spoken.length() >= 1) {
                            // "word, prefix" is read as "prefix word"
                            if (spoken.contains(",")) {
                                // A split limit of 2 cuts only at the first comma, so "run, to"
                                // becomes " to run" and any later commas stay in the second part.
                                String[] parts = spoken.split(",", 2);
                                spoken = parts[1] + " " + parts[0];
                            }
                            // Slash, asterisk and ampersand are spelled out as words so the speech
                            // engine reads them aloud.
                            String cleaned = spoken.replace("/", " slash ").replace("*", " star ").replace("&", " and ");
                            // When the text starts with "a ", every occurrence of "a " in it
                            // becomes "a. ", because replace acts on all matches.
                            speech.speak2(cleaned.startsWith("a ") ? cleaned.replace("a ", "a. ") : cleaned, locale);
                        }
                    } catch (Exception ignore) {
                    }
                }

                break;
            }
        }
    }

    public ActionClickListener(androidx.appcompat.app.AppCompatActivity host, TextView view, int action) {
        super();
        this.action = action;
        this.host = host;
        this.view = view;
    }
}
