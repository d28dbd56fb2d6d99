/*
 * Handles each request on the IntentService's worker thread. onHandleIntent reads the item, folder
 * and type. copyToAudioStore inserts a MediaStore row flagged for that kind and streams the track
 * into it through open, and the new row's URI becomes the system default for the type. Any
 * IOException or RuntimeException on the way becomes the ERROR broadcast with its message. Both
 * outcomes carry the type and go through the local broadcast manager.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the device's sound of a kind (RINGTONE_TYPE: ringtone, notification or alarm):
 * copies it (AUDIO_ITEM, a bundled track under AUDIO_FOLDER, a file or a web address) into the
 * shared audio store as a sound of that kind and sets it as the default, then broadcasts
 * RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix of the action and extra names that senders and receivers must match; the error
     * message extra uses its own name.
     */
    private static final String PREFIX = "quotes.of.buddha.dubapps.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A request without a type sets the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            // RuntimeException is caught as well, so a null AUDIO_ITEM, which fails on item.uri in
            // copyToAudioStore, also ends in the ERROR broadcast, possibly with a null message.
            Uri sound = copyToAudioStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            result = new Intent(PREFIX + "RINGTONE_SET");
        } catch (IOException | RuntimeException e) {
            result = new Intent(PREFIX + "ERROR").putExtra("quotes.of.buddha.dubapps.extra.ERROR_MESSAGE", e.getMessage());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(PREFIX + "RINGTONE_TYPE", type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private Uri copyToAudioStore(AudioItem item, String folder, int type) throws IOException {
        String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.title.length() > 0 ? item.title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
        // Exactly one of the three kind flags is true for the three types, and the row is marked
        // as not music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // The row is inserted first because its URI is what the bytes are written to; a null URI
        // means nothing was stored, reported as an IOException.
        Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (sound == null) {
            throw new IOException("The audio store took no sound");
        }
        try {
            InputStream in = open(item, folder);
            OutputStream out = getContentResolver().openOutputStream(sound);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns 0 or -1.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            getContentResolver().delete(sound, null, null);
            throw e;
        }
        return sound;
    }

    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Bundled tracks live under the folder when one is given: folder "tones" and uri
            // "bell.mp3" open "tones/bell.mp3".
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        } else if (item.isLocalFile()) {
            return new FileInputStream(Uri.parse(item.uri).getPath());
        }
        // Anything that is neither an asset nor a local file is treated as a web address and
        // fetched through DownloadHelper, asking for audio.
        return DownloadHelper.connect(item.uri, "audio/*", null, 30000, 60000).getInputStream();
    }
}
