/*
 * Checks that Email27566.runIntent starts an ACTION_SENDTO mailto intent whose address, subject
 * and text all come from string resources, and that when no activity resolves it, nothing starts
 * and a toast shows the no-email-clients string instead.
 */
package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @Test
    public void sendsTheMessageOfTheStringsToTheAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Email27566().runIntent(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The data is "mailto:" followed directly by the address resource, with nothing between
        // them.
        assertEquals("mailto:" + activity.getString(R.string.Email27566_address), intent.getData().toString());
        assertEquals(activity.getString(R.string.Email27566_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.Email27566_text), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAnEmailAppAToastSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, Robolectric makes startActivity throw
        // ActivityNotFoundException for any intent that no installed activity resolves, as on a
        // device with no mail app.
        shadowOf(activity.getApplication()).checkActivities(true);
        new Email27566().runIntent(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
    }
}
