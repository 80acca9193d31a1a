/*
 * Copies the server's outbound phone numbers into the device contacts on a background thread, each
 * as a mobile number under one fixed name with a bundled photo. savePSTN starts a thread that runs
 * execute, which checks that the contacts provider can be read and passes each comma-separated
 * number to insert. insert looks the number up with hasNumber. A new number gets a raw contact
 * with name, phone and photo rows, while a known one goes to checkUpdate to refresh its photo.
 * hasNumber leaves the matched raw contact id in a field that checkUpdate reads, so for each
 * number the two must run in that order.
 */
package com.valvirex.vulture.business;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.valvirex.android.preference.PreferenceStore;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.zaijia.master.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * pstn move to contact
 */

public class PstnNumberManager {
    private static final String TAG = "PstnNumberManager";
    private static final String DEFAULT_NUMBER = "01055550100";
    private Context mContext;
    private ContentResolver contentResolver;
    /**
     * Raw contact id, as a string, of the first data row that hasNumber matched; checkUpdate uses
     * it to choose which photo row to update.
     */
    private String rawContactId;
    private PreferenceStore preference;
    /**
     * Copy of the new-icon preference taken when execute starts. Clearing the preference later
     * does not change this copy, so every existing number in the same save gets its photo
     * rewritten.
     */
    private boolean hasNewPstnIcon;

    public PstnNumberManager(Context context) {
        this.mContext = context;
        contentResolver = mContext.getContentResolver();
        preference = new PreferenceStore(context);
    }

    /**
     * Returns at once and reports nothing back. Each call starts its own thread, and two threads
     * running at once on one instance share rawContactId and hasNewPstnIcon.
     */
    public void savePSTN(final ServerConfigResponse cfg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(cfg);
            }
        }).start();
    }

    private void execute(ServerConfigResponse serverConfigResponse) {
        // Read once for all numbers: a new contact clears the flag, and an existing number after
        // it still needs the new icon.
        hasNewPstnIcon = preference.hasNewPstnIcon();
        //check read contact permission
        if (hasReadContactPermission()) {
            try {
                String[] numbers;
                // A null value throws at contains and lands in the catch below, so nothing is
                // saved. A value like "111,222" gives two inserts; split drops trailing empty
                // pieces but keeps inner ones, so "111,,222" also passes an empty string to
                // insert.
                String number = serverConfigResponse.getPstnOutNumbers();
                if (!number.contains(",")) {
                    insert(mContext.getResources().getString(R.string.contact_pstn_nemo_name), number);
                } else {
                    numbers = number.split(",");
                    for (int i = 0; i < numbers.length; i++) {
                        insert(mContext.getResources().getString(R.string.contact_pstn_nemo_name), numbers[i]);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 是否有读取联系人权限
     *
     * @return 能读到联系人时为 true
     */
    private boolean hasReadContactPermission() {
        // Querying contacts without the contacts permission throws, which is caught here and gives
        // false. A readable but empty contact list also gives false, so in either case execute
        // writes nothing.
        try (Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasNumber(String number) {
        boolean found = false;
        // data1 holds the number for phone rows but holds other values for other MIME types, so a
        // match in any data row counts as found. Only the raw contact of the first matching row is
        // recorded.
        try (Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                "data1=?", new String[]{number}, "")) {
            if (cursor.getCount() > 0) {
                found = true;
                if (cursor.moveToNext()) {
                    rawContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                    L.i(TAG, "rawContactId:" + rawContactId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * 向 手机通讯录 添加联系人信息
     */
    private boolean insert(String name, String number) {
        try {
            // A known number never gets a second contact; at most its photo is refreshed.
            if (hasNumber(number)) {
                checkUpdate(number);
            } else {
                ContentValues values = new ContentValues();
                //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
                Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
                // parseId reads the numeric id at the end of the returned row URI; the name, phone
                // and photo rows below all attach to this id.
                long rawContactId = ContentUris.parseId(rawContactUri);
                //往data表入姓名数据
                if (!"".equals(name)) {
                    values.clear();
                    values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    //设置内容类型
                    values.put(android.provider.ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    //设置联系人名字
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
                    //向联系人URI添加联系人名字
                    mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }
                //往data表入电话数据
                if (!"".equals(number)) {
                    values.clear();
                    values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(android.provider.ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }
                // The bundled asset is decoded and re-encoded as PNG bytes for the Photo row; PNG
                // is lossless, so the quality value 100 has no effect. checkUpdate repeats the
                // same steps.
                InputStream inputStream = mContext.getAssets().open("nemo_appearance_pstn.png");
                Bitmap photoBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

                byte[] photo = os.toByteArray();
                values.clear();
                values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
                mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                // Only the stored preference is cleared here; the copy in hasNewPstnIcon keeps its
                // value until the next save.
                preference.setHasNewPstnIcon(false);
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing asset or a rejected insert, ends here. Rows already
            // inserted for this contact stay in place.
            return false;
        }
    }

    /**
     * Runs only while the new-icon flag was set when this save began. It must run after
     * hasNumber, which set rawContactId. An IOException leaves the flag set, so the update is
     * tried again next time.
     */
    private void checkUpdate(String number) {
        L.i(TAG, "hasNewPstnIcon:" + hasNewPstnIcon);
        if (hasNewPstnIcon) {
            try {
                ContentValues values = new ContentValues();

                InputStream inputStream = mContext.getAssets().open("nemo_appearance_pstn.png");
                Bitmap photoBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                //添加图片数据
                byte[] photo = os.toByteArray();
                values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
                // The selection matches only the Photo row of the raw contact that hasNumber
                // found, so result is 0 when that contact has no photo row. The flag below is
                // cleared either way.
                int result = mContext.getContentResolver().update(ContactsContract.Data.CONTENT_URI,
                        values, "mimetype=? and " + ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID + "=?",
                        new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, rawContactId});
                L.i(TAG, "change" + result);
                preference.setHasNewPstnIcon(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
