package com.valvirex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.valvirex.backend.BackendServer;
import com.valvirex.vulture.service.NemoService;
import com.valvirex.vulture.service.NemoServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.contacts.ContactsProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host side of a run under Robolectric: the backend replacement on a loopback port, the
 * settings pointed at it, the seeded account stored, the app's service handed to bindService
 * (Robolectric binds only to services it is given) and the contacts provider stand-in registered.
 */
public final class AppHost {

    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "123456";

    private static BackendServer server;
    private static NemoServiceImpl service;

    private AppHost() {
    }

    public static BackendServer start() {
        return start(ACCOUNT, PASSWORD);
    }

    public static synchronized BackendServer start(String account, String password) {
        try {
            if (server == null) {
                server = BackendServer.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.scheme", "http");
        System.setProperty("server.port", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(NemoServiceImpl.ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(NemoServiceImpl.KEY_ACCOUNT, account)
                .putString(NemoServiceImpl.KEY_PASSWORD, password).commit();
        NemoService nemoService = Robolectric.setupService(NemoService.class);
        service = (NemoServiceImpl) nemoService.onBind(new Intent(app, NemoService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoService.class), service);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        return server;
    }

    public static NemoServiceImpl service() {
        return service;
    }

    /** Runs the main looper, with the service's requests going on meanwhile, until done holds. */
    public static void runUntil(BooleanSupplier done) {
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
        for (long passed = 0; passed < millis; passed += 50) {
            tick();
        }
    }

    /** Like runUntil, with the looper clock moving on. */
    public static void runClockUntil(BooleanSupplier done) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until nothing has happened on it for a while. */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            idleBriefly();
        }
    }

    private static void idleBriefly() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the screen and waits for it and the service to be ready. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }
}
