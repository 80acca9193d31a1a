/*
 * Tests that WelcomeImageManager, once AppHost has run a sign-in, stores a decodable welcome
 * picture in its cache directory and records that path in the database's welcome operation. It
 * also tests that a failed download leaves neither the temporary file nor the welcome file behind.
 * Both tests read the recorded path through storedImage, using the manager and DatabaseAccessor
 * that are built for each test.
 */
package com.valvirex.vulture.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WelcomeImageManagerTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own accessor
     * over the Robolectric application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseAccessor database = new DatabaseAccessor(app);
    private int port;
    private WelcomeImageManager manager;

    @Before
    public void setUp() {
        // The port is kept so that the failing download can build a URL on the same local server.
        port = AppHost.start().getPort();
        manager = new WelcomeImageManager(app, database);
    }

    /**
     * Gives null when no welcome operation is stored, so the runUntil conditions compare against
     * null instead of throwing.
     */
    private String storedImage() {
        WelcomeOperation operation = database.queryWelcomeOperation();
        return operation == null ? null : operation.getImage1();
    }

    @Test
    public void afterSignInTheWelcomePictureIsDownloadedRenamedAndRecorded() throws Exception {
        File welcome = new File(manager.getCacheDir(), "welcome_image_file");
        // The test expects the recorded path to be exactly the cache directory plus
        // "welcome_image_file".
        AppHost.runUntil(() -> welcome.getAbsolutePath().equals(storedImage()));
        byte[] picture = Files.readAllBytes(welcome.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        // The temporary download file is expected to be gone once the picture has been renamed
        // into place.
        assertFalse(new File(manager.getTmpFileName()).exists());

        manager.deleteWelcomeFile();
        assertFalse(welcome.exists());
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        // Waits for the sign-in download to finish before deleting its file, so the failing
        // download below starts with no welcome file present.
        AppHost.runUntil(() -> manager.getWelcomeFileName().equals(storedImage()));
        manager.deleteWelcomeFile();
        File tmp = new File(manager.getTmpFileName());
        // createNewFile returns false if the file already exists, so this also checks that no
        // temporary file was left over.
        assertTrue(tmp.createNewFile());

        manager.downloadWelcomeImage(new URL("http://" + System.getProperty("server.host") + ":" + port
                + "/files/missing.png"));

        // Passes only if the failure path removes the temporary file that was created by hand
        // above.
        AppHost.runUntil(() -> !tmp.exists());
        assertFalse(new File(manager.getWelcomeFileName()).exists());
    }
}
