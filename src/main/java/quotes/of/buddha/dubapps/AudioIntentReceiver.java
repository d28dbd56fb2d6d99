/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package quotes.of.buddha.dubapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
