/*
 * Readies the Robolectric device for one launch: DeviceProvider is registered for the media store
 * and contacts authorities, two contacts are seeded, and every raw sound gets a duration in the
 * media player shadow. It must run before the activity is built, so that all of this exists when
 * the screen first loads.
 */
package torvetec.mp3cutter;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import device.DeviceProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * The device's part of a launch here, for the start and the tests: the stand-in media store and
 * contacts with two contacts in them, and each bundled sound's duration as the device's decoder
 * would read it from the file.
 */
final class Device {
    /** The bundled placeholder sounds are MP3 at a constant 8 kbit/s. */
    private static final int BIT_RATE = 8000;

    static void setUp() throws Exception {
        Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // In a fresh table Alice gets _id 1 and Bob _id 2, and SetAsTest picks Bob by id 2.
        for (String name : new String[] {"Alice", "Bob"}) {
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        }
        for (Field sound : R.raw.class.getFields()) {
            int id = sound.getInt(null);
            try (InputStream in = context.getResources().openRawResource(id)) {
                // At 8000 bit/s one byte lasts 1 ms, so 2000 bytes give 2000 * 8 * 1000 / 8000 =
                // 2000 ms, shown as 00:02; the long keeps files over 268,435 bytes from
                // overflowing int.
                int duration = (int) (in.readAllBytes().length * 8L * 1000 / BIT_RATE);
                ShadowMediaPlayer.addMediaInfo(
                        DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo(duration, 0));
            }
        }
    }
}
