/*
 * Builds an email from three string resources, passes it to IntentHelper.sendEmail, and then
 * records an analytics event and screen view for it.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;
import android.content.res.Resources;

public class Email27566 {
    public void runIntent(Context activity) {
        Resources resources = activity.getApplicationContext().getResources();

        String emailAddress = resources.getString(R.string.Email27566_address);
        String emailSubject = resources.getString(R.string.Email27566_subject);
        String emailText = resources.getString(R.string.Email27566_text);

        IntentHelper.sendEmail(activity, emailAddress, emailSubject, emailText);

        // Logs only after the email hand-off, tagging the event with the address and subject.
        Analytics.logEvent("Email", emailAddress, emailSubject);
        Analytics.trackScreen("Email");
    }
}
