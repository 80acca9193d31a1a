/*
 * Signs in to AppHost with the given credentials and checks what NemoServiceImpl then holds: the
 * user, the security key shared with ApiUris, nemos, devices, circles and profiles. A wrong
 * password must leave it empty. signIn waits on the whenSignedIn callback. The wrong-password test
 * also finishes signIn, so that callback is expected to run even when the sign-in fails.
 */
package com.valvirex.vulture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valvirex.testing.AppHost;
import com.valvirex.vulture.audio.ApiUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NemoServiceImplTest {

    private NemoServiceImpl signIn(String account, String password) {
        AppHost.start(account, password);
        // A one-element array, so the lambda can set a flag that it captures as an effectively
        // final local.
        final boolean[] done = new boolean[1];
        AppHost.service().whenSignedIn(() -> done[0] = true);
        AppHost.runUntil(() -> done[0]);
        return AppHost.service();
    }

    @Test
    public void signsInAndLoadsCirclesDevicesAndProfiles() {
        NemoServiceImpl service = signIn(AppHost.ACCOUNT, AppHost.PASSWORD);

        assertEquals("王小明", service.getLoginUser().getDisplayName());
        // ApiUris is expected to use the key from the login response for later requests.
        assertEquals(service.getLoginResponse().getSecurityKey(), ApiUris.getSecurityKey());
        assertEquals(2, service.getNemos().size());
        assertEquals(2, service.getUserDevices().size());
        assertEquals(101, service.queryNemoCircleById(101).getNemo().getId());
        assertEquals(102, service.getNemoCircle(101).getNemos().get(0).getDevice().getId());
        // An unknown circle id is expected to give null rather than throw.
        assertNull(service.getNemoCircle(999));
        assertEquals("王建国", service.getUserProfile(2).getDisplayName());
    }

    @Test
    public void wrongPasswordLeavesTheServiceSignedOut() {
        NemoServiceImpl service = signIn(AppHost.ACCOUNT, "wrong");

        // The sign-in still completes, but it leaves no login response and no user.
        assertNull(service.getLoginResponse());
        assertNull(service.getLoginUser());
        assertEquals(0, service.getNemos().size());
        // The network state is expected to be present even when the service is signed out.
        assertNotNull(service.getNetworkState());
    }
}
