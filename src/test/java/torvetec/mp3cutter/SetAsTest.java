/*
 * Drives the Set As dialog from start to finish. It opens the dialog from a row, clicks a choice,
 * answers the permission prompts or the settings screen that the activity raises, and then reads
 * back the copied file, the Settings.System defaults, the media rows and contact ringtones through
 * DeviceProvider. For a system default the activity needs WRITE_SETTINGS and then storage; for a
 * contact it needs contacts and then storage. Only after those does it set anything or open the
 * contact picker.
 */
package torvetec.mp3cutter;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The "Set As..." dialog of a row: ringtone, notification sound, alarm and a contact's ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SetAsTest {
    private Ring_List activity;
    private ContentResolver resolver;

    @Before
    public void launch() throws Exception {
        Device.setUp();
        activity = Robolectric.buildActivity(Ring_List.class).setup().get();
        resolver = activity.getContentResolver();
    }

    private Dialog openSetAs(int position) {
        ListView list = activity.findViewById(R.id.myring_list);
        // The dialog opens from the row's setting icon; ShadowDialog returns the dialog shown
        // last, which is the one just opened.
        list.getAdapter().getView(position, null, list).findViewById(R.id.myring_list_setting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int choice) {
        openSetAs(position).findViewById(choice).performClick();
    }

    private void answer(String permission, int requestCode, int result) {
        // Fails unless the activity's last prompt asked for exactly this one permission with this
        // request code.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A grant is also recorded in the application shadow, so that later permission checks
        // agree with the answer delivered below.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {result});
    }

    private static File copied(String name) {
        // Copies go to system/picx under external storage, named after the sound without its .mp3
        // ending, so Morning Bell becomes system/picx/Morning Bell.mp3.
        return new File(Environment.getExternalStorageDirectory(), "system/picx/" + name + ".mp3");
    }

    /** The columns of the media row that the given default setting names. */
    private String[] defaultRow(String setting, String... columns) {
        // Settings.System holds the default as a media URI that ends in a row id, so
        // DeviceProvider narrows the query to that one row; the cursor's columns follow the order
        // asked for.
        try (Cursor row = resolver.query(Uri.parse(Settings.System.getString(resolver, setting)), columns, null, null, null)) {
            row.moveToFirst();
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.getString(i);
            }
            return values;
        }
    }

    private int rowsFor(File file) {
        // Counting rows whose _data is the copy's path shows whether setting the same sound twice
        // added a second media row.
        try (Cursor rows = resolver.query(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), null,
                "_data=?", new String[] {file.getAbsolutePath()}, null)) {
            return rows.getCount();
        }
    }

    private void setWriteSettings(int mode) {
        // MODE_ERRORED denies this app WRITE_SETTINGS and MODE_ALLOWED grants it, keyed by this
        // process's uid and package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void ringtoneAsksForStorageThenCopiesTheSoundAndMakesItTheDefault() throws Exception {
        choose(0, R.id.ring_info_phone);
        // Storage is asked with request code 1, the same code the write-settings screen uses in a
        // later test.
        answer(WRITE_EXTERNAL_STORAGE, 1, PackageManager.PERMISSION_GRANTED);

        byte[] sound;
        try (InputStream raw = activity.getResources().openRawResource(R.raw.a1)) {
            sound = raw.readAllBytes();
        }
        File file = copied("Morning Bell");
        // The copy must match the raw sound byte for byte.
        assertArrayEquals(sound, Files.readAllBytes(file.toPath()));
        assertArrayEquals(new String[] {file.getAbsolutePath(), "1"},
                defaultRow(Settings.System.RINGTONE, "_data", "is_ringtone"));
        assertEquals(1, rowsFor(file));
        assertEquals("Morning Bell" + activity.getText(R.string.ringi_info_setringtoast),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationAndAlarmEachSetTheirOwnDefault() {
        // Storage is granted up front, so the activity asks nothing and applies each choice at
        // once.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        choose(1, R.id.ring_info_notifill);
        assertEquals("Soft Chime" + activity.getText(R.string.ringi_info_setnotifitoast),
                ShadowToast.getTextOfLatestToast());
        choose(2, R.id.ring_info_alerm);

        assertArrayEquals(new String[] {copied("Soft Chime").getAbsolutePath(), "1"},
                defaultRow(Settings.System.NOTIFICATION_SOUND, "_data", "is_notification"));
        assertArrayEquals(new String[] {copied("Old Phone").getAbsolutePath(), "1"},
                defaultRow(Settings.System.ALARM_ALERT, "_data", "is_alarm"));
        // Choosing the same sound again must reuse its media row rather than insert a second one.
        choose(1, R.id.ring_info_notifill);
        assertEquals(1, rowsFor(copied("Soft Chime")));
    }

    @Test
    public void failedCopyAppliesNothing() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        File picx = copied("Morning Bell").getParentFile();
        // A plain file named picx where the folder belongs makes the copy fail, and after that no
        // default and no toast may appear.
        picx.getParentFile().mkdirs();
        assertTrue(picx.createNewFile());
        choose(0, R.id.ring_info_phone);
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsTheSettingsScreenComesFirst() {
        // With WRITE_SETTINGS denied, the choice first opens the system's manage-write-settings
        // screen for this package, with request code 1.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        choose(0, R.id.ring_info_phone);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:torvetec.mp3cutter", settings.intent.getDataString());
        assertEquals(1, settings.requestCode);

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Returning from the settings screen with the app-op now allowed resumes the flow: the
        // storage prompt, the copy, then the ringtone default.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        answer(WRITE_EXTERNAL_STORAGE, 1, PackageManager.PERMISSION_GRANTED);
        assertEquals(copied("Morning Bell").getAbsolutePath(), defaultRow(Settings.System.RINGTONE, "_data")[0]);
    }

    @Test
    public void refusedPromptSetsNothing() {
        choose(0, R.id.ring_info_phone);
        // A denied storage prompt shows the failure toast and stops before copying, so neither the
        // file nor the default exists.
        answer(WRITE_EXTERNAL_STORAGE, 1, PackageManager.PERMISSION_DENIED);
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
        assertFalse(copied("Morning Bell").exists());
    }

    @Test
    public void dialogNamesTheSoundAndCloses() {
        Dialog dialog = openSetAs(1);
        // The dialog title is the name without .mp3, followed by " Set As...".
        assertEquals("Soft Chime Set As...", ((TextView) dialog.findViewById(R.id.set)).getText().toString());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    private String contactRingtone(long id) {
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        // Reads one contact's custom_ringtone; null means the contact has no sound of its own.
        try (Cursor row = resolver.query(contact, new String[] {ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    private IntentForResult pickContactFor(int position) {
        // For a contact, contacts are asked first and storage second, both with request code 100,
        // and only then is the picker started with that code.
        choose(position, R.id.ring_info_contactr);
        answer(READ_CONTACTS, 100, PackageManager.PERMISSION_GRANTED);
        answer(WRITE_EXTERNAL_STORAGE, 100, PackageManager.PERMISSION_GRANTED);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        assertEquals(100, picker.requestCode);
        return picker;
    }

    @Test
    public void contactChoiceGivesOnlyThePickedContactTheSound() {
        IntentForResult picker = pickContactFor(3);
        // Bob is _id 2 because of the order in which Device.setUp inserts the contacts.
        Intent bob = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, bob);

        // The contact gets the copy's plain file path, not a media URI, and Alice (_id 1) keeps
        // none.
        assertEquals(copied("Digital Beep").getPath(), contactRingtone(2));
        assertNull(contactRingtone(1));
        assertEquals("Digital Beep" + activity.getText(R.string.ringi_info_setcontact_1),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactChoiceAsksForStorageWhenContactsAreAllowed() {
        // With contacts already allowed, the activity skips that prompt and asks for storage only.
        shadowOf(activity.getApplication()).grantPermissions(READ_CONTACTS);
        choose(3, R.id.ring_info_contactr);
        answer(WRITE_EXTERNAL_STORAGE, 100, PackageManager.PERMISSION_GRANTED);
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void closedContactPickerChangesNothing() {
        IntentForResult picker = pickContactFor(3);
        // A cancelled picker returns no data, and neither contact gains a ringtone.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(contactRingtone(1));
        assertNull(contactRingtone(2));
    }
}
