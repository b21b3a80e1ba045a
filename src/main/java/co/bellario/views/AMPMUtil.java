/*
 * Helpers for showing a clock time. amPmUtil colors a pair of AM and PM labels to mark the half of
 * the day. timeString formats hours and minutes as zero-padded text in 24- or 12-hour form.
 */
package co.bellario.views;

import android.content.Context;
import android.widget.TextView;

import co.bellario.R;

import java.util.Locale;

public class AMPMUtil {
    public static void amPmUtil(Context context, int hours, TextView am, TextView pm) {
        // Hours 12 to 23 count as PM and 0 to 11 as AM, so 12 highlights PM and 0 highlights AM.
        boolean isPM = hours >= 12;
        TextView disable;
        TextView enable;
        if (isPM) {
            enable = pm;
            disable = am;
        } else {
            disable = pm;
            enable = am;
        }
        enable.setTextColor(context.getResources().getColor(R.color.enabled));
        disable.setTextColor(context.getResources().getColor(R.color.disabled));
    }


    public static String timeString(boolean twentyFourHour, boolean haveOwnAMPMIndicator,
                                    int hours, int minutes) {
        String time;
        // The 24-hour form is "HH:MM" either way; for example, 7 and 5 give "07:05".
        if (twentyFourHour) {
            if (haveOwnAMPMIndicator) {
                time = String.format(Locale.US, "%02d:%02d", hours, minutes);
            } else {
                time = String.format(Locale.US, "%02d:%02d", hours, minutes);
            }
        } else {
            int displayHour = hours;
            boolean isPM = hours >= 12;
            // Maps 0-23 onto 1-12: 13 gives 1, and 0 or 12 give 0, which then becomes 12.
            displayHour %= 12;
            if (displayHour == 0) {
                displayHour = 12;
            }
            // With haveOwnAMPMIndicator the suffix is empty but the space before it stays, so
            // 13:05 gives "01:05 ". Without it the result is "01:05 PM".
            if (haveOwnAMPMIndicator) {
                time = String.format(Locale.US, "%02d:%02d %s", displayHour,
                        minutes, haveOwnAMPMIndicator ? "" : (isPM ? "PM" : "AM"));
            } else {
                time = String.format(Locale.US, "%02d:%02d %s", displayHour,
                        minutes, haveOwnAMPMIndicator ? "" : (isPM ? "PM" : "AM"));
            }
        }
        return time;
    }
}
