/*
 * Checks how PstnNumberManager mirrors the comma-separated pstnOutNumbers of a server config into
 * Android contacts through the ContentResolver. The helpers insert raw contacts and data rows, and
 * query them back by raw contact id and mimetype. The save is triggered either by setting the
 * config on ConfigManager or by calling savePSTN directly. It finishes asynchronously, so tests
 * poll with runUntil instead of asserting straight away.
 */
package com.valvirex.vulture.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.utils.ConfigManager;
import com.zaijia.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PstnNumberManagerTest {

    /**
     * A three-byte blob whose length differs from a generated photo, so a change in blob length
     * shows the photo was replaced.
     */
    private static final byte[] OLD_PHOTO = {1, 2, 3};

    private final Context app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        AppHost.start();
        resolver = app.getContentResolver();
    }

    private long addContact(String name, String number) {
        // An empty insert creates the raw contact, and its id then anchors the name and phone data
        // rows.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        insertRow(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, name);
        insertRow(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
        return id;
    }

    private void insertRow(long rawContactId, String mimetype, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        // byte[] values go in as blobs, for example photos. Anything else is cast to String, so
        // only those two types are expected here.
        if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, (String) value);
        }
        resolver.insert(Data.CONTENT_URI, values);
    }

    /** The given columns of the raw contact's row of that kind, or null. */
    private Cursor row(long rawContactId, String mimetype, String... columns) {
        Cursor cursor = resolver.query(Data.CONTENT_URI, columns, "raw_contact_id=? and mimetype=?",
                new String[]{String.valueOf(rawContactId), mimetype}, null);
        // Returns the cursor already on its first row, and the caller must close it. When there is
        // no row, the cursor is closed here and null is returned.
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    private int count(String mimetype) {
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, null, "mimetype=?", new String[]{mimetype}, null)) {
            return cursor.getCount();
        }
    }

    private long rawContactOf(String number) {
        // Matches any data row whose data1 equals the number, which for phone rows is the number
        // column. It returns -1 when nothing matches.
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID}, "data1=?",
                new String[]{number}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static ServerConfigResponse config(String numbers) {
        // The numbers are embedded as one comma-separated JSON string, the form the config field
        // holds.
        return new Gson().fromJson("{\"pstnOutNumbers\":\"" + numbers + "\"}", ServerConfigResponse.class);
    }

    @Test
    public void eachNumberOfANewConfigBecomesANamedContactWithThePhoto() {
        // An unrelated contact that exists beforehand. Since exactly two photo rows appear in the
        // end, it receives none.
        addContact("妈妈", "13900000000");

        ConfigManager.getIns().setServerConfig(config("01055550101,01055550102"));

        // Polls until one photo row exists for each of the two configured numbers.
        AppHost.runUntil(() -> count(Photo.CONTENT_ITEM_TYPE) == 2);
        for (String number : new String[]{"01055550101", "01055550102"}) {
            long id = rawContactOf(number);
            try (Cursor name = row(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME)) {
                assertEquals(app.getString(R.string.contact_pstn_nemo_name), name.getString(0));
            }
            try (Cursor photo = row(id, Photo.CONTENT_ITEM_TYPE, "data1", "data2", Photo.PHOTO)) {
                // The photo row's data1 and data2 are empty, and its PHOTO blob must decode into a
                // bitmap.
                assertNull(photo.getString(0));
                assertNull(photo.getString(1));
                byte[] png = photo.getBlob(2);
                assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
            }
        }
    }

    @Test
    public void aNumberAlreadyThereOnlyGetsItsPhotoRefreshed() {
        long id = addContact("小鱼电话", "01055550101");
        insertRow(id, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, OLD_PHOTO);

        // Calls savePSTN directly instead of going through ConfigManager.
        new PstnNumberManager(app).savePSTN(config("01055550101"));

        AppHost.runUntil(() -> {
            try (Cursor photo = row(id, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO)) {
                // Waits until the old three-byte blob has been replaced by a photo of a different
                // length.
                return photo.getBlob(0).length != OLD_PHOTO.length;
            }
        });
        try (Cursor name = row(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME)) {
            // The existing name is kept, and there is still just one raw contact, so no duplicate
            // contact was created for the known number.
            assertEquals("小鱼电话", name.getString(0));
        }
        try (Cursor all = resolver.query(RawContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
    }
}
