/*
 * Shows a list of bundled raw audio clips, plays one of them at a time on tap, and lets the user
 * make the chosen clip the phone's ringtone, notification or alarm sound, or one contact's
 * ringtone. onCreate builds the rows by opening each raw clip once to read its length. A row's
 * settings button stores songName and rawId in activity fields and opens a choice dialog. Each
 * choice passes a request code (1, 2, 4 or 100) through the write-settings page or a permission
 * prompt, and onActivityResult or onRequestPermissionsResult resumes it with the same code.
 * prepareAndApply then copies the clip to external storage and applySong registers that copy with
 * MediaStore and RingtoneManager or the contacts provider. Native and interstitial ads from the
 * Facebook ads library are also loaded when the screen opens.
 */
package torvetec.mp3cutter;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity whose fields are shared by the adapter, the dialog listeners and the result callbacks.
 * songName and rawId carry the chosen clip across the permission and settings round trips, so they
 * must stay set until the apply step runs.
 */
public class Ring_List extends AppCompatActivity {

    /**
     * Created and loaded in onCreate; its listener shows it as soon as loading finishes.
     */
    private InterstitialAd interstitialAd;

    /**
     * Read by the listener in loadNativeAd once the ad arrives, to fill the ad views.
     */
    private NativeAd nativeAd;

    /**
     * At most one player is kept; each new start stops and releases the old one first. onCreate
     * leaves the unstarted player of the last measured clip here, which onDestroy or the next play
     * releases.
     */
    MediaPlayer player;
    /**
     * Built on first use by openWriteSettings and reused after that.
     */
    private Intent settingsIntent;

    /**
     * Set by onActivityResult from the contact picker's result and read by applySong for type 100.
     */
    private Uri contactUri;
    /**
     * Points the system at the audio file at songPath for the given slot. ringType is a
     * RingtoneManager type, or 100 to give the song to the contact picked into contactUri; 100 is
     * also the contact picker's request code. The toast text drops the last four characters of the
     * item name, the ".mp3" added in onCreate, so "Bell.mp3" shows as "Bell".
     */
    private void applySong(String songPath, int ringType, String rawId, String contactName) {

        // songPath is the copy that prepareAndApply writes under external storage.
        File file = new File(songPath);
        ContentValues values = new ContentValues();
        // Base row that the alarm, notification and final else branches extend with one flag
        // before the shared MediaStore block below writes it.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        // The alarm and notification branches only add a flag and show a toast, then fall through
        // to the shared block, which finds or inserts the row and makes it the default for
        // ringType.
        if (ringType == RingtoneManager.TYPE_ALARM){
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            Toast.makeText(getApplicationContext(), songName.substring(0, songName.length() - 4) + getText(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();

        } else if (ringType == RingtoneManager.TYPE_NOTIFICATION){
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            Toast.makeText(getApplicationContext(), songName.substring(0, songName.length() - 4) + getText(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();

        } else if (ringType == 100) {
            // Stores the file path, not a media URI, as the contact's custom ringtone.
            ContentValues contactValues = new ContentValues();
            contactValues.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, file.getPath());
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            // If the picked contact yields no row, contactId keeps the value from an earlier call,
            // or null on the first.
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            cursor.close();
            // Returns here, so the shared MediaStore block below never runs for a contact.
            getContentResolver().update(contactUri, contactValues, ContactsContract.Contacts._ID + " = " + contactId, null);

            Toast.makeText(getApplicationContext(), songName.substring(0, songName.length() - 4) + getText(R.string.ringi_info_setcontact_1) ,Toast.LENGTH_SHORT).show();


            return;

        } else if (ringType == RingtoneManager.TYPE_RINGTONE) {
            // This branch builds its own row with every audio flag set, replaces any old row for
            // the path and makes the new one the default. It does not return, so the shared block
            // below then finds the row just inserted, updates it with values and sets the default
            // ringtone again.
            Log.e("ringtone_path", songPath);
            ContentValues ringValues = new ContentValues();
            ringValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            ringValues.put(MediaStore.MediaColumns.TITLE, file.getName());
            ringValues.put(MediaStore.MediaColumns.SIZE, 215454);
            ringValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            ringValues.put(MediaStore.Audio.Media.DURATION, 230);
            ringValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            ringValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            ringValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            ringValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Log.i("TAG", "the absolute path of the file is :" + file.getAbsolutePath());
            // getContentUriForPath picks the external or internal audio table by where the path
            // lies; copies under external storage go to the external table.
            Uri ringUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // replace any existing media entry for this file
            getContentResolver().delete(ringUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            Uri insertedUri = getContentResolver().insert(ringUri, ringValues);
            Log.i("TAG", "the ringtone uri is :" + insertedUri);
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, insertedUri);
            Toast.makeText(getApplicationContext(), songName.substring(0, songName.length() - 4) + getText(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();

        } else {
            // Reached only for a type other than alarm, notification, ringtone or 100.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }

        // Shared block: look up the row for this exact path in the same audio table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Uri newUri;

        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);


            if (cursor != null) {
                // A matching row is updated in place and its URI is made default; a new row is
                // inserted only when none matches.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 0 of the first match is taken as the row id appended to uri below.
                    String _id = cursor.getString(0);
                    try {
                        getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    try {
                        // For example a match with id "57" gives the table URI with "/57"
                        // appended, which becomes the new default.
                        newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
                    } catch (Exception e) {
                        // An id that fails to parse ends the call with no default set.
                        return;
                    }
                } else {
                    // No row matched, so the base row is inserted and its returned URI used.
                    newUri = getContentResolver().insert(uri, values);
                }
                cursor.close();
            } else {
                // No cursor means no URI, and nothing is made default.
                newUri = null;
            }


            if (newUri != null) {
                if (ringType == 100) {
                    values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, newUri.toString());

                    try {
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = " + rawId, null);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "successful assinged ringtone " + selected.getName().substring(0, selected.getName().length() - 4) + " to " + contactName,
                                Toast.LENGTH_LONG);

                    }
                    return;
                }
                // ringType is passed through unchanged, so it must be a RingtoneManager type
                // constant.
                RingtoneManager.setActualDefaultRingtoneUri(this, ringType, newUri);

            }
        }


    }
    /**
     * Requests one interstitial using the placement id from resources. The listener shows it the
     * moment it loads; the other callbacks do nothing, so a load error just leaves no ad.
     */
    private  void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Guards against the field having been replaced or the ad not being ready when the
                // callback runs.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback

            }
        });

        interstitialAd.loadAd();
    }


    /**
     * Copies the chosen raw clip out of the app into <external storage>/system/picx under
     * songName, then passes that path to applySong. rawId and songName must already have been set
     * by the settings click. For example songName "Bell.mp3" gives <external
     * storage>/system/picx/Bell.mp3.
     */
    final void prepareAndApply(final int ringType, final String contactName) {


        File outFile;
        String destF;

        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/system/";

        File dir = new File(destPath );

        // mkdirs results are not checked; a folder that can't be made shows up as an IOException
        // when the output stream opens, handled below.
        if (!dir.exists()) {
            dir.mkdirs();

        }

        destF = Environment.getExternalStorageDirectory().getAbsolutePath()+"/system/picx";

        File dir1 = new File(destF );

        if (!dir1.exists()) {
            dir1.mkdirs();

        }

        // copy the raw resource out to a file once
        outFile = new File(destF, songName);

        // A file already present under this name is reused as it is, so each clip is copied only
        // once.
        if (!outFile.exists()) {

            try {

                // rawId holds String.valueOf of the resource id, so parseInt gives the id back.
                try (InputStream ins = getResources().openRawResource(Integer.parseInt(rawId));
                     FileOutputStream os = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read reports the end of the stream.
                    while ((length = ins.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                    os.close();
                    ins.close();
                }
            } catch (IOException e) {
                // Drops a partial copy, which later calls would reuse, and applies nothing.
                e.printStackTrace();
                outFile.delete();
                return;
            }


        }

        // Rebuilds the same path as outFile from the same parts.
        applySong(Environment.getExternalStorageDirectory().getAbsolutePath()+"/system/picx" +"/"+songName, ringType, rawId, contactName);

    }


    /**
     * Requests one native ad for mAdsContainer. On load it inflates the ad unit layout, fills it
     * from the ad's metadata, adds the AdChoices view and registers the title and call-to-action
     * button as clickable. Errors are only logged, and the container stays hidden unless an ad
     * arrives.
     */
    public void loadNativeAd(Context context, final LinearLayout mAdsContainer) {
        nativeAd = new NativeAd(context, getString(R.string.fb_native_main));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.i("hr", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The container is shown only once an ad has arrived.
                mAdsContainer.setVisibility(View.VISIBLE);

                // Inflate Native Ad into Container
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.torvetec_anjsoft_a_ad_unit, mAdsContainer, false);
                // Add the Ad view into the ad container.
                if( mAdsContainer != null ) {
                    // Clears earlier content so a repeated load doesn't stack ad views.
                    mAdsContainer.removeAllViews();
                }

                mAdsContainer.addView(adView);
                AdIconView nativeAdIconView = adView.findViewById(R.id.native_ad_icon);
                final TextView mAdTitle = adView.findViewById(R.id.native_ad_title);
                final TextView mAdsLabel = adView.findViewById(R.id.sponsored_label);
                final MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                final TextView mAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                final TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                final Button mCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Create native UI using the ad metadata.
                mAdTitle.setText(nativeAd.getAdvertiserName());
                mAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                // INVISIBLE, not GONE, keeps the button's space in the layout when there is no
                // call to action.
                mCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                mCallToAction.setText(nativeAd.getAdCallToAction());
                mAdsLabel.setText(nativeAd.getSponsoredTranslation());

                LinearLayout mAdChoicesContainer = adView.findViewById(R.id.ad_choices_container);

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                mAdChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(mAdTitle);
                clickableViews.add(mCallToAction);
                // Media and icon views are handed over here for the library to fill; only the
                // views in clickableViews respond to taps.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIconView,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }


    /**
     * Draws one row per entry of activity.items and wires each row's play and settings buttons.
     * getItem and getItemId both return the position itself.
     */
    class RingAdapter extends BaseAdapter {
        final Ring_List activity;
        RingAdapter(Ring_List activity) {
            this.activity = activity;
        }
        @Override
        public int getCount() {

            // Row count follows items, which can be shorter than rawResIds if a clip failed to
            // open in onCreate.
            return activity.items.size();
        }
        @Override
        public Object getItem(int position) { // 현재 선택된 Item의 position을 반환
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;// 현재 보여줄 Item들이 보여질 뷰
            ViewHolder holder;
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) { // 뷰가 null일 때만 findViewById()로 매핑
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ring_tab1_list_item, null);
                holder.nameView = view.findViewById(R.id.myring_list_name);
                holder.timeView = view.findViewById(R.id.myring_list_time);
                holder.playView = view.findViewById(R.id.myring_list_play);
                holder.settingView = view.findViewById(R.id.myring_list_setting);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
           selected = activity.items.get(position);
            // Dropping four characters relies on every name ending in the ".mp3" that onCreate
            // appends.
            holder.nameView.setText(selected.getName().substring(0, selected.getName().length() - 4));
            holder.nameView.setLinkTextColor(Color.WHITE);
            holder.timeView.setText(selected.getTime());
            // The icon follows the item's isPlaying flag, which the click handlers below keep in
            // step with player.
            if (selected.isPlaying()) {
                holder.playView.setBackgroundResource(R.drawable.gopause);
            } else {
                holder.playView.setBackgroundResource(R.drawable.goplay);
            }
            // Tapping the playing row stops and releases player. Tapping any other row releases
            // the old player and starts this clip looping.
            holder.playView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                if (firstTouch) {
                    firstTouch = false;
                }
                selected = activity.items.get(position);
                if (selected != null) {
                    if (selected.isPlaying()) {
                        activity.player.stop();
                        activity.player.release();
                        activity.player = null;
                        activity.items.get(position).setPlaying(false);
                    } else {
                        if (activity.player != null) {
                            activity.player.stop();
                            activity.player.release();
                            activity.player = null;
                        }
                        // MediaPlayer.create both loads and prepares the clip, so start can follow
                        // at once.
                        activity.player = MediaPlayer.create(getApplicationContext(), selected.getResId());
                        activity.player.setLooping(true);
                        activity.player.start();
                        activity.items.get(position).setPlaying(true);
                    }
                }
                // Clears every flag and sets only this row's flag if player is actually running.
                // For example, with row 0 playing and row 2 tapped, row 0's flag is cleared and
                // only row 2 shows the pause icon.
                for(int i = 0; i < activity.items.size(); i++) {
                    activity.items.get(i).setPlaying(false);
                }
                if (activity.player != null) {
                    if (activity.player.isPlaying()) {
                        activity.items.get(position).setPlaying(true);
                    }
                }
                // Redraws all rows so the play and pause icons match the new flags.
                activity.adapter.notifyDataSetChanged();
            }});

            // Opens the "Set As" dialog for this row. songName and rawId are stored on the
            // activity because the apply step may run only later, from a result callback.
            holder.settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                selected = activity.items.get(position);
                songName =  selected.getName();
                rawId = String.valueOf(selected.getResId());

                for (int i = 0; i < activity.items.size(); i++) {
                    activity.items.get(i).setPlaying(false);
                }
                // Translucent full-screen dialog; tapping outside the content closes it.
                final Dialog dialog = new Dialog(Ring_List.this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                DisplayMetrics dps = new DisplayMetrics();
                Ring_List.this.getWindowManager().getDefaultDisplay().getMetrics(dps);

                dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
                // The display's pixel counts, so the dialog covers the whole screen.
                dialog.getWindow().setLayout(dps.widthPixels, dps.heightPixels);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.custom);
                // Set dialog title


                TextView title = dialog.findViewById(R.id.set);
                title.setText(selected.getName().substring(0, selected.getName().length() - 4) + " Set As...");


                // Ringtone option, code 1. On API 23 and later it first needs write-settings
                // access, then storage permission; a missing one is requested with code 1 and the
                // result callback finishes the job. Older versions apply at once.
                LinearLayout phone = dialog.findViewById(R.id.ring_info_phone);
                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(activity)) {
                                activity.openWriteSettings(1);
                                dialog.dismiss();
                                return;
                            } else if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                                dialog.dismiss();
                                return;
                            }
                            dialog.dismiss();
                        }
                        prepareAndApply(RingtoneManager.TYPE_RINGTONE, null);
                        dialog.dismiss();
                    }});
                // Notification option, the same flow as the ringtone option with code 2.
                LinearLayout noti = dialog.findViewById(R.id.ring_info_notifill);
                noti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(activity)) {
                                activity.openWriteSettings(2);
                                dialog.dismiss();
                                return;
                            } else if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                                dialog.dismiss();
                                return;
                            }
                            dialog.dismiss();
                        }
                        prepareAndApply(RingtoneManager.TYPE_NOTIFICATION, null);
                        dialog.dismiss();
                    }});
                // Alarm option, the same flow with code 4.
                LinearLayout alarm = dialog.findViewById(R.id.ring_info_alerm);
                alarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(activity)) {
                                activity.openWriteSettings(4);
                                dialog.dismiss();
                                return;
                            } else if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                                dialog.dismiss();
                                return;
                            }
                            dialog.dismiss();
                        }
                        prepareAndApply(RingtoneManager.TYPE_ALARM, null);
                        dialog.dismiss();
                    }});
                LinearLayout contact = dialog.findViewById(R.id.ring_info_contactr);

                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 100 starts the contact picker and asks for contact-read and storage
                        // permission. A grant reopens the picker from onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                        } else if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermission(Manifest.permission.READ_CONTACTS, 100);
                            dialog.dismiss();
                            return;
                        } else if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                            dialog.dismiss();
                            return;
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                        }
                        dialog.dismiss();
                    }});
                // Closes the dialog without applying anything.
                ImageView closeButton = dialog.findViewById(R.id.close);
                closeButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        dialog.dismiss();
                    }});

                dialog.show();




                }});

            return view;
        }
    }
    /**
     * The picked contact's _ID, read in applySong and kept across calls.
     */
    private String contactId;
    /**
     * Caches a row's views in its tag so getView looks them up once per inflated row.
     */
    class ViewHolder {
        TextView nameView;
        TextView timeView;
        ImageView playView;
        ImageView settingView;
    }
    /**
     * String form of the chosen raw resource id; set by the settings click and parsed back in
     * prepareAndApply.
     */
    private String rawId;
    /**
     * Static, so the flag is shared by every instance of the activity; the play click clears it.
     */
    public static boolean firstTouch = true;
    private ImageView backButton;
    /**
     * Filled in onCreate in rawResIds order, leaving out any clip that could not be opened.
     */
    ArrayList<RingItem> items = new ArrayList<>();
    public static String ringFolderName = "MyRing";
    /**
     * Display name with ".mp3" appended; used as the copy's file name and in toast texts.
     */
    private String songName;
    private ListView listView;
    /**
     * Indexed by the same i as rawResIds in onCreate, so the resource array must have at least as
     * many entries.
     */
    private String[] ringNames;
    /**
     * Also indexed by rawResIds' index; it has 50 entries for the 35 ids, so every index is in
     * range.
     */
    private String[] backgrounds = {
            "bg1.jpg","bg1.jpg","bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg",
            "bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg"

};
    /**
     * The bundled clips in list order; index i pairs with ringNames[i] and backgrounds[i].
     */
    private int[] rawResIds = {
            R.raw.a1,
           R.raw.a3,
           R.raw.a4,
           R.raw.a5,
           R.raw.a7,
           R.raw.a8,
           R.raw.a10,
           R.raw.a11,
           R.raw.a13,
           R.raw.a15,
           R.raw.a16,
           R.raw.a17,
           R.raw.a19,
           R.raw.a20,
           R.raw.a21,
           R.raw.a22,
           R.raw.a23,
           R.raw.a24,
           R.raw.a25,
           R.raw.a31,
           R.raw.a32,
            R.raw.a35,
            R.raw.a36,
            R.raw.a37,
            R.raw.a39,
           R.raw.a41,
           R.raw.a42,
           R.raw.a43,
           R.raw.a44,
           R.raw.a45,
           R.raw.a46,
           R.raw.a47,
           R.raw.a48,
           R.raw.a49,
           R.raw.a50,

    };
    /**
     * The row last touched by drawing, a click or the settings dialog.
     */
    RingItem selected;
    /**
     * Formats durations in milliseconds as mm:ss. UTC keeps the local offset out, so 95000 ms
     * gives "01:35". There is no hour field, so 3,700,000 ms (one hour, one minute, forty seconds)
     * shows as "01:40".
     */
    private DateFormat timeFormat;
    RingAdapter adapter;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up both ads, the back button and the list.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.torvetec_activity_ring__list);

        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        loadNativeAd(this,adContainer);
        loadInterstitialAd();
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this, this));
        ringNames = getResources().getStringArray(R.array.ring_names);
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time;
        String name;
        // Each clip is opened with MediaPlayer only to read its duration; the previous player is
        // released before the next is made, so only one is held at a time.
        for(int i = 0; i < rawResIds.length; i++){
            if (player != null) {
                player.release();
                player = null;
            }
            player = MediaPlayer.create(getApplicationContext(), rawResIds[i]);
            if (player != null) {
                name = ringNames[i];
                time = timeFormat.format(player.getDuration());
                // Builds the row with ".mp3" appended to the name; after the loop selected is the
                // last row.
                selected = new RingItem(name + ".mp3", rawResIds[i], time, backgrounds[i]);
                items.add(selected);
            }
        }
        listView = findViewById(R.id.myring_list);
        adapter = new RingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RingItemClickListener(this, this));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onPause() {
        super.onPause();
        for(int i = 0; i < items.size(); i ++) {
            items.get(i).setPlaying(false);
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            }
        }
        // Redraws so every row shows the play icon again.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }


/**
 * Sends taps on the back button to the activity's onBackPressed; only the second constructor
 * argument is stored.
 */
class BackClickListener implements View.OnClickListener {
    private Ring_List activity;
    BackClickListener(Ring_List myRingList, Ring_List activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
/**
 * A tap on the row body stops any playback, clears every play flag, marks the row as selected and
 * redraws the list.
 */
class RingItemClickListener implements AdapterView.OnItemClickListener {
    private Ring_List activity;
    RingItemClickListener(Ring_List myRingList, Ring_List activity) {
        this.activity = activity;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.player != null) {
            activity.player.stop();
            activity.player.release();
            activity.player = null;
        }
        for(int i = 0; i < activity.items.size(); i++) {
            activity.items.get(i).setPlaying(false);
        }
        activity.selected = activity.items.get(position);
        activity.adapter.notifyDataSetChanged();
    }
}

    /**
     * Requests one permission; requestCode is 1, 2, 4 or 100 and tells onRequestPermissionsResult
     * which action to resume.
     */
    final void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Opens the system page where the user grants this package write access to system settings;
     * requestCode comes back in onActivityResult.
     */
    final void openWriteSettings(int requestCode) {
        if (settingsIntent == null) {
            settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(settingsIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null) {
                contactUri = data.getData();
                final String[] columns = new String[] {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone._ID
                };
                if (contactUri != null && getContentResolver() != null) {
                    Cursor cursor = null;

                    try {
                        // A failing query is treated like an empty result, so no ringtone is set.
                        cursor = getContentResolver().query(contactUri, columns, null, null, null);
                    } catch (Exception e) {
                        cursor = null;
                    }
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Column 0 is DISPLAY_NAME, by the order of columns in the projection.
                            String name = cursor.getString(0);
                            prepareAndApply(100, name);
                        }
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                } else {
                    prepareAndApply(RingtoneManager.TYPE_RINGTONE, null);
                }
            }
        } else if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                if (!Settings.System.canWrite(this)) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                } else {
                    prepareAndApply(RingtoneManager.TYPE_NOTIFICATION, null);
                }
            }
        } else if (requestCode == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                if (ContextCompat.checkSelfPermission(Ring_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                } else {
                    prepareAndApply(RingtoneManager.TYPE_ALARM, null);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 1:
                    // Codes 1, 2 and 4 reach here only once write-settings access was already
                    // granted, so storage was the last step and the clip can be applied.
                    prepareAndApply(RingtoneManager.TYPE_RINGTONE, null);
                    return;
                case 2:
                    prepareAndApply(RingtoneManager.TYPE_NOTIFICATION, null);
                    return;
                case 4:
                    prepareAndApply(RingtoneManager.TYPE_ALARM, null);
                    return;
                case 100:
                    // The copy for the contact needs storage too, asked with the same code.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100);
                        return;
                    }
                    // With both permissions granted the picker opens; its answer arrives in
                    // onActivityResult under code 100.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                    return;
                default:
                    return;
            }
        }
        Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
    }

}
