/*
 * Prepares the host side of Robolectric tests and drives the main looper for them. start keeps one
 * BackendServer per JVM on a loopback port and resets it. It then points the server.* system
 * properties and the stored account at that server before binding the service, so it has to run
 * before app code reads those settings or binds. The run helpers alternate main-looper work with
 * short real sleeps, letting work on other threads such as HTTP requests finish and post back.
 * runUntil and runClockUntil throw AssertionError once a wall-clock deadline passes, while settle
 * simply gives up.
 */
package com.valvirex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.valvirex.backend.BackendServer;
import com.valvirex.vulture.business.utils.PhoneContactUtil;
import com.valvirex.vulture.service.NemoService;
import com.valvirex.vulture.service.NemoServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.contacts.ContactsProvider;
import standin.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host side of a run under Robolectric: the backend replacement on a loopback port, the
 * settings pointed at it, the seeded account stored, the app's service handed to bindService
 * (Robolectric binds only to services it is given), the contacts and media store stand-ins
 * registered and the phone's storage mounted.
 */
public final class AppHost {

    /**
     * The credentials start() stores when no others are given.
     */
    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "123456";

    /**
     * Static so later calls to start reuse the same server and port; reset clears its state each
     * time.
     */
    private static BackendServer server;
    private static NemoServiceImpl service;
    /**
     * Kept so the previous test's contacts provider can be shut down before a new one is
     * registered.
     */
    private static ContactsProvider contacts;

    private AppHost() {
    }

    public static BackendServer start() {
        return start(ACCOUNT, PASSWORD);
    }

    public static synchronized BackendServer start(String account, String password) {
        try {
            // The server is created only once. The IOException is rethrown unchecked so callers
            // need no throws clause.
            if (server == null) {
                server = BackendServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Runs on every start, including the first, so each test begins with a reset server.
        server.reset();
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.scheme", "http");
        System.setProperty("server.port", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the account is stored before the service below is
        // created and can read it.
        app.getSharedPreferences(NemoServiceImpl.ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(NemoServiceImpl.KEY_ACCOUNT, account)
                .putString(NemoServiceImpl.KEY_PASSWORD, password).commit();
        // setupService creates the service; its onBind result is the binder instance the app will
        // be handed.
        NemoService nemoService = Robolectric.setupService(NemoService.class);
        service = (NemoServiceImpl) nemoService.onBind(new Intent(app, NemoService.class));
        // From here on, a bindService call for this component receives this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoService.class), service);
        if (contacts != null) {
            contacts.shutdown();
        }
        // Registering a fresh contacts provider gives each start an empty contact store.
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Reported as mounted, so code that checks the external storage state goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Adds a contact with one number to the phone, then reads the contacts as the app does at start. */
    public static void addContact(String name, String phone) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact is inserted first; its id is parsed from the returned URI to link
        // the data rows.
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        // The same row object is reused. It keeps RAW_CONTACT_ID, switches the MIME type to Phone
        // and gains the number.
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        // The app's contact list is reloaded after the inserts, so it includes the new contact.
        PhoneContactUtil.loadContacts(RuntimeEnvironment.getApplication());
    }

    /** Puts a square picture of one colour on the phone, newer than those before it; its path. */
    public static String addPicture(String name, int size, int color) {
        File dir = MediaProvider.picturesDir(RuntimeEnvironment.getApplication());
        File file = new File(dir, name);
        writePicture(file, size, color);
        // The time is now plus 1 s for each file already in the folder, this one included. For
        // example, with two earlier pictures the third gets now + 3000 ms, so newer additions sort
        // later.
        file.setLastModified(System.currentTimeMillis() + 1000L * dir.list().length);
        return file.getAbsolutePath();
    }

    /** Writes a square PNG picture of one colour. */
    public static void writePicture(File file, int size, int color) {
        // Creates missing parent folders; the result is ignored, and a failure would show up as an
        // IOException when the file is opened.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null until start has run.
     */
    public static NemoServiceImpl service() {
        return service;
    }

    /** Runs the main looper, with the service's requests going on meanwhile, until done holds. */
    public static void runUntil(BooleanSupplier done) {
        // A 10 s wall-clock limit. The condition is tested before each pass, so one already true
        // returns without touching the looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idleBriefly();
        }
    }

    /** Runs the main looper with its clock moving on (timers, animations) for that much looper time. */
    public static void runClock(long millis) {
        // Works in 50 ms steps, so the time is rounded up: 120 gives 3 ticks, or 150 ms of looper
        // time, and 0 gives none.
        for (long passed = 0; passed < millis; passed += 50) {
            tick();
        }
    }

    /** Like runUntil, with the looper clock moving on. */
    public static void runClockUntil(BooleanSupplier done) {
        // Allows 30 s, longer than runUntil, since the looper clock is moved on and timed work may
        // take many ticks.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            tick();
        }
    }

    /** 50 ms of looper time, and a moment of real time for the service's requests. */
    private static void tick() {
        // idleFor moves the looper clock on and runs every task that falls due within those 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // A short real pause lets other threads progress and post their results to the looper.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop itself carries on.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until nothing has happened on it for a while. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        // Returns once the looper has been seen idle throughout 300 ms of real time, or after 10 s
        // either way, without failing.
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            // Any check that finds work pending restarts the quiet window.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            idleBriefly();
        }
    }

    private static void idleBriefly() {
        // idle runs only tasks due at the current looper time and never moves the clock, so
        // delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the screen and waits for it and the service to be ready. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets startup work posted to the looper, and replies from the service, finish before the
        // activity is returned.
        settle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        // The default intent names only the activity's component.
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }
}
