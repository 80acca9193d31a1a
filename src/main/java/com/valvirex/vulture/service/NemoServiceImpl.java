/*
 * Backs the service binder. It signs in with the stored account, caches the user's devices,
 * circles and profiles, polls for friend requests, and forwards each screen call to the REST
 * server. Calls either block the binder thread through call(), or return at once through async()
 * and answer later to every Handler added with addReceiver. get, send and execute do the HTTP and
 * Gson work and turn any non-2xx answer into a RestException, which both paths unpack for the
 * caller. The caches are volatile or concurrent, because the worker writes them while binder
 * threads read them.
 */
package com.valvirex.vulture.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import aidl.NemoAidlService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.valvirex.android.rest.model.FaceMetaData;
import com.valvirex.android.rest.model.FaceMetaResponse;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.rest.model.json.ConfigNemoPosition;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.vulture.audio.ApiUris;
import com.valvirex.vulture.business.DatabaseAccessor;
import com.valvirex.vulture.business.WelcomeImageManager;
import com.valvirex.vulture.rest.model.entity.IMApiType;
import com.valvirex.vulture.rest.model.req.ImAckMsgReq;
import com.valvirex.vulture.rest.model.req.ImPullUnreadReq;
import com.valvirex.vulture.rest.model.req.ImSendMsgReq;
import com.valvirex.vulture.rest.model.resp.ImPullUnreadResp;
import com.valvirex.vulture.rest.model.resp.ImSendMsgResp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import standin.call.CallEngine;

/**
 * The service's calls. Each request to the server runs on one worker thread, in order; sign-in
 * runs first. Replies go to the bound screens as Messages: obj is the parsed result, a
 * RestMessage for a server error (arg1 = HTTP status) or the Exception.
 */
public class NemoServiceImpl extends NemoAidlService.Stub {

    /**
     * Name of the private preference file holding the account; the KEY_ constants are its keys,
     * and two of them also name the login body's fields.
     */
    public static final String ACCOUNT_PREFS = "nemo_account";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NAME = "name";
    public static final String KEY_BALANCE = "balance";
    /** How often the server is asked for new friend requests, as its push would bring them. */
    private static final long FRIEND_REQUEST_CHECK_MS = 5000;

    /**
     * Public reply codes so screens can match msg.what; the other replies use bare numbers inside
     * their methods.
     */
    public static final int MSG_PRIVACY_CHANGED = 4071;
    public static final int MSG_IM_UNREAD = 4069;
    public static final int MSG_IM_SENT = 4070;

    /**
     * Content types: JSON bodies built by send, and raw JPEG bytes or files for the picture
     * uploads.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType IMAGE = MediaType.parse("image/jpeg");

    private final Context context;
    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * A single thread, so requests never overlap and the caches are written in request order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so screens can add or remove receivers while the worker iterates in
     * sendMessage.
     */
    private final List<Handler> receivers = new CopyOnWriteArrayList<>();
    /**
     * Drained on the main thread once sign-in ends; after that signInDone is true and new
     * listeners run at once.
     */
    private final List<Runnable> signInListeners = new ArrayList<>();
    private boolean signInDone;

    /**
     * Null until a sign-in succeeds; it stays null when no account is stored or sign-in fails.
     */
    private volatile LoginResponse loginResponse;
    /**
     * Replaced whole by loadCircles, so a reader never sees a half-filled list.
     */
    private volatile List<UserDevice> devices = Collections.emptyList();
    private volatile List<NemoCircle> circles = Collections.emptyList();
    private final Map<Long, UserProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Ids already posted on the bus; the set is never cleared, so each request is posted at most
     * once while the service lives.
     */
    private final Set<Long> postedFriendRequests = ConcurrentHashMap.newKeySet();

    /**
     * Runs on the main thread every 5 s, from a successful sign-in until shutdown. It only queues
     * the network work on the worker, so the main thread never waits, and it reschedules itself
     * even when a check fails.
     */
    private final Runnable friendRequestCheck = new Runnable() {
        @Override
        public void run() {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    postFriendRequests();
                }
            });
            mainHandler.postDelayed(this, FRIEND_REQUEST_CHECK_MS);
        }
    };

    NemoServiceImpl(Context context) {
        this.context = context.getApplicationContext();
        // Queued before anything else can be submitted, so every later request waits behind
        // sign-in.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        });
    }

    /** Runs the listener on the main thread once the sign-in has ended, well or not. */
    public void whenSignedIn(Runnable listener) {
        // If sign-in is done, the listener runs at once on the caller's thread; otherwise it waits
        // until the main-thread runnable at the end of signIn runs it.
        if (signInDone) {
            listener.run();
        } else {
            signInListeners.add(listener);
        }
    }

    public void addReceiver(Handler receiver) {
        receivers.add(receiver);
    }

    public void removeReceiver(Handler receiver) {
        receivers.remove(receiver);
    }

    void shutdown() {
        // The poll is stopped before the worker, so no new check is queued onto a shut-down
        // executor.
        mainHandler.removeCallbacks(friendRequestCheck);
        // shutdownNow interrupts the running request and drops queued ones, whose replies are
        // never sent.
        worker.shutdownNow();
    }

    private void signIn() {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        String account = prefs.getString(KEY_ACCOUNT, null);
        // With no stored account nothing is sent, but the listeners are still released below.
        if (account != null) {
            try {
                JsonObject body = new JsonObject();
                body.addProperty(KEY_ACCOUNT, account);
                // A missing password is sent as an empty string.
                body.addProperty(KEY_PASSWORD, prefs.getString(KEY_PASSWORD, ""));
                LoginResponse response = send("POST", new ApiUris().loginUri(), body, LoginResponse.class);
                // Stored in ApiUris before any later request of this sign-in is built.
                ApiUris.setSecurityKey(response.getSecurityKey());
                ApiUris.setCurrentUserId(response.getUserProfile().getId());
                // Caches the name and balance in the account preferences; the balance is narrowed
                // to float.
                prefs.edit().putString(KEY_NAME, response.getUserProfile().getDisplayName())
                        .putFloat(KEY_BALANCE, (float) response.getBalance()).apply();
                // Published before loadCircles, so for a while getLoginResponse is set while
                // getNemos is still empty.
                loginResponse = response;
                profiles.put(response.getUserProfile().getId(), response.getUserProfile());
                loadCircles();
                // Polling starts only after the circles load; an IOException here or earlier skips
                // both the polling and the welcome picture.
                mainHandler.postDelayed(friendRequestCheck, FRIEND_REQUEST_CHECK_MS);
                loadWelcomeOperation();
            } catch (IOException e) {
                L.e("sign in failed", e);
            }
        }
        // Posted whether sign-in worked or not, so waiting listeners always run, and always on the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                signInDone = true;
                for (Runnable listener : signInListeners) {
                    listener.run();
                }
                signInListeners.clear();
            }
        });
    }

    /** The user's devices, their circles and the profiles of their members and managers. */
    private void loadCircles() throws IOException {
        // Sends one request for the device list, one per device for its circle, and one per device
        // owner not already among the profiles. Example: two devices whose owners are both circle
        // members cost three requests.
        List<UserDevice> nemos = get(new ApiUris().userNemosUri(), new TypeToken<List<UserDevice>>() {
        }.getType());
        List<NemoCircle> loaded = new ArrayList<>();
        for (UserDevice device : nemos) {
            NemoCircle circle = get(new ApiUris().circleUri(device.getId()), NemoCircle.class);
            loaded.add(circle);
            for (UserNemoCircle member : circle.getUsers()) {
                if (member.getUser() != null) {
                    profiles.put(member.getUser().getId(), member.getUser());
                }
            }
        }
        for (UserDevice device : nemos) {
            if (!profiles.containsKey(device.getUserProfileID())) {
                URI uri = new ApiUris().nemoUri(String.valueOf(device.getUserProfileID()), true, false);
                profiles.put(device.getUserProfileID(), get(uri, UserProfile.class));
            }
        }
        // Both lists are published only after every request succeeded; a failure keeps the old
        // lists but keeps the profiles already added.
        devices = nemos;
        circles = loaded;
    }

    /** The welcome (splash) operation: stored, and its picture downloaded. */
    private void loadWelcomeOperation() throws IOException {
        WelcomeOperation operation = get(new ApiUris().operationActivityUri(), WelcomeOperation.class);
        // A reply without image1 is neither stored nor downloaded.
        if (operation != null && operation.getImage1() != null) {
            DatabaseAccessor database = new DatabaseAccessor(context);
            database.createOrUpdateWelcomeOperation(operation);
            new WelcomeImageManager(context, database).downloadWelcomeImage(new URL(operation.getImage1()));
        }
    }

    /** Posts each pending friend request not posted before on the bus tag "BS_FRIEND_REQ". */
    private void postFriendRequests() {
        try {
            List<Notification> requests = get(new ApiUris().userFriendRequestListUri(),
                    new TypeToken<List<Notification>>() {
                    }.getType());
            for (Notification request : requests) {
                // add returns false for an id seen before, so repeated polls post only new
                // requests.
                if (postedFriendRequests.add(request.getId())) {
                    RxBus.get().post("BS_FRIEND_REQ", request);
                }
            }
        } catch (IOException e) {
            L.e("friend requests failed", e);
        }
    }

    /** Runs the request on the worker and waits for it; a failure reaches the caller as a RemoteException. */
    private <T> T call(Callable<T> request) throws RemoteException {
        try {
            // Blocks the calling binder thread until the worker reaches and finishes this request,
            // which may sit behind sign-in and queued async calls.
            return worker.submit(request).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // A server error with a parsed body gives its user message; any other failure,
            // including a RestException without a body, gives the cause's toString.
            throw new RemoteException(cause instanceof RestException && ((RestException) cause).message != null
                    ? ((RestException) cause).message.getUserMessage() : cause.toString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting.
            Thread.currentThread().interrupt();
            throw new RemoteException(e.toString());
        }
    }

    /** Runs the request on the worker and sends its outcome to the screens as `what`. */
    void async(final int what, final Callable<Object> request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                // Stays 200 unless the server answered with an error status.
                int status = 200;
                try {
                    result = request.call();
                } catch (RestException e) {
                    // This catch must come before the Exception catch, because RestException is an
                    // IOException. Example: a 404 with an error body sends obj = that RestMessage
                    // and arg1 = 404.
                    result = e.message;
                    status = e.status;
                } catch (Exception e) {
                    // Other failures send the Exception itself with arg1 still 200, so receivers
                    // tell them apart by obj's type.
                    result = e;
                }
                sendMessage(what, result, status);
            }
        });
    }

    void sendMessage(int what, Object obj, int arg1) {
        for (Handler receiver : receivers) {
            // One Message per receiver, all sharing the same obj; arg2 is always 0.
            Message.obtain(receiver, what, arg1, 0, obj).sendToTarget();
        }
    }

    <T> T get(URI uri, Type type) throws IOException {
        return execute(new Request.Builder().url(uri.toString()).build(), type);
    }

    <T> T send(String method, URI uri, Object body, Type type) throws IOException {
        RequestBody requestBody = RequestBody.create(JSON, gson.toJson(body));
        return execute(new Request.Builder().url(uri.toString()).method(method, requestBody).build(), type);
    }

    private <T> T execute(Request request, Type type) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            // The body is read before the status check, so an error answer can be parsed into a
            // RestMessage; try-with-resources closes the response either way.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new RestException(response.code(), gson.fromJson(body, RestMessage.class));
            }
            // Parsed with the caller's Type, so generic lists come through TypeToken types.
            return gson.fromJson(body, type);
        }
    }

    @Override
    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    @Override
    public UserProfile getLoginUser() {
        // Null before a successful sign-in, or without one.
        return loginResponse == null ? null : loginResponse.getUserProfile();
    }

    @Override
    public List<NemoCircle> getNemos() {
        return circles;
    }

    @Override
    public List<UserDevice> getUserDevices() {
        return devices;
    }

    @Override
    public NemoCircle getNemoCircle(long circleId) {
        // A linear scan of the cached circles; it returns null when the id is absent, including
        // before loadCircles succeeds.
        for (NemoCircle circle : circles) {
            if (circle.getId() == circleId) {
                return circle;
            }
        }
        return null;
    }

    @Override
    public NemoCircle queryNemoCircleById(long circleId) {
        return getNemoCircle(circleId);
    }

    @Override
    public UserProfile getUserProfile(long userId) {
        // Only profiles cached by sign-in, loadCircles, updateDisplayName and uploadProfilePicture
        // are found; no request is made, so any other id gives null.
        return profiles.get(userId);
    }

    @Override
    public NetworkState getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetworkState(false, NetworkState.NetworkType.NONE);
        }
        // Any connected type other than mobile, Ethernet for example, is reported as WIFI.
        return new NetworkState(true, info.getType() == ConnectivityManager.TYPE_MOBILE
                ? NetworkState.NetworkType.MOBILE : NetworkState.NetworkType.WIFI);
    }

    @Override
    public void searchUserByPhone(final String phone) {
        // The reply arrives as what 4064, with the found UserProfile.
        async(4064, () -> get(new ApiUris().usersQueryPhoneUri(phone), UserProfile.class));
    }

    @Override
    public void inviteFriend(long userId, long nemoId) {
        final JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        // A nemoId of 0 means none, and the field is left out.
        if (nemoId != 0) {
            body.addProperty("nemoId", nemoId);
        }
        // Reply code 4066 is shared with answerFriendRequest.
        async(4066, () -> send("POST", new ApiUris().friendInviteUri(), body, JsonObject.class));
    }

    @Override
    public void addCircleMember(final long circleId, final long userId) {
        async(4068, () -> send("POST", new ApiUris().circleMemberTypeUri(circleId, userId, "USER"),
                new JsonObject(), NemoCircle.class));
    }

    @Override
    public void requestFaceMeta(final long nemoId, final String origin) {
        async(6024, () -> get(new ApiUris().faceMetaUri(nemoId, origin), FaceMetaResponse.class));
    }

    @Override
    public void referenceFace(long nemoId, String origin, long faceId) {
        // Fire-and-forget: no reply reaches the screens.
        sendAndLog(new ApiUris().faceReferenceUri(nemoId, origin, faceId), new JsonObject());
    }

    @Override
    public void unreferenceFace(long nemoId, String origin, long faceId) {
        sendAndLog(new ApiUris().faceUnreferenceUri(nemoId, origin, faceId), new JsonObject());
    }

    @Override
    public void uploadFace(final long nemoId, final String displayName, final String origin, final String imagePath) {
        // The file at imagePath is sent as a JPEG body; any failure reaches the screens as reply
        // 6025.
        async(6025, () -> execute(new Request.Builder()
                .url(ApiUris.faceUploadUri(nemoId, displayName, origin, false).toString())
                .post(RequestBody.create(IMAGE, new File(imagePath))).build(), FaceMetaData.class));
    }

    /** A POST on the worker that nobody waits for; a failure is logged. */
    private void sendAndLog(final URI uri, final Object body) {
        worker.execute(() -> {
            try {
                send("POST", uri, body, JsonObject.class);
            } catch (IOException e) {
                // A RestException is an IOException too, so server errors here are only logged.
                L.e("request failed: " + uri.getPath(), e);
            }
        });
    }

    @Override
    public void optPrivacy(final long nemoId, final String type, final long memberId, final CommunityRules[] rules) {
        async(MSG_PRIVACY_CHANGED, () -> {
            // Gson serializes rules as a JSON array.
            NemoCircle circle = send("PUT", new ApiUris().authorityUri(nemoId, type, memberId), rules,
                    NemoCircle.class);
            // Reloaded on the worker before the reply is sent, so a screen reading getNemos on
            // MSG_PRIVACY_CHANGED sees the reloaded circles.
            loadCircles();
            return circle;
        });
    }

    /** Save-data mode is a setting of the call engine. */
    @Override
    public void setSaveNetMode(boolean enabled) {
        // Runs on the binder thread, not the worker, and makes no request.
        CallEngine.getInstance().setSaveNetMode(enabled);
    }

    @Override
    public void imPullUnread(final ImPullUnreadReq request) {
        async(MSG_IM_UNREAD, () -> {
            // The request's toEpId goes into the URI, and the request itself is the body.
            return send("POST", new ApiUris().imUri(IMApiType.PULL_USER_MSG, request.toEpId), request, ImPullUnreadResp.class);
        });
    }

    @Override
    public void imSendMessage(final ImSendMsgReq request) {
        async(MSG_IM_SENT, () -> {
            return send("POST", new ApiUris().imUri(IMApiType.SEND_MSG, request.toEpId), request, ImSendMsgResp.class);
        });
    }

    @Override
    public void imAckMessages(ImAckMsgReq request) {
        sendAndLog(new ApiUris().imUri(IMApiType.SEND_ACK, request.toEpId), request);
    }

    @Override
    public void updateDisplayName(final String name) {
        async(4067, () -> {
            JsonObject body = new JsonObject();
            body.addProperty("displayName", name);
            UserProfile profile = send("PUT", new ApiUris().userProfileUri(), body, UserProfile.class);
            // The cache and the stored name are updated before the reply, so a screen handling
            // 4067 reads the new name.
            profiles.put(profile.getId(), profile);
            context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_NAME, profile.getDisplayName()).apply();
            return profile;
        });
    }

    @Override
    public boolean uploadProfilePicture(final byte[] picture) throws RemoteException {
        // Synchronous: the caller waits for the upload and gets the answer's face flag, while the
        // answer's userProfile replaces the cached one.
        return call(() -> {
            Request request = new Request.Builder().url(new ApiUris().profilePictureUri().toString())
                    .post(RequestBody.create(IMAGE, picture)).build();
            JsonObject answer = execute(request, JsonObject.class);
            UserProfile profile = gson.fromJson(answer.get("userProfile"), UserProfile.class);
            profiles.put(profile.getId(), profile);
            return answer.get("face").getAsBoolean();
        });
    }

    @Override
    public void addOrBindNemoByCode(final String code) throws RemoteException {
        // The server's UserDevice is discarded; circles are reloaded before return, so getNemos
        // right after this call reflects the binding.
        call(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            send("POST", new ApiUris().addOrBindNemoByCodeUri(), body, UserDevice.class);
            loadCircles();
            return null;
        });
    }

    @Override
    public void setNemoPosition(final long nemoId, final String desc) {
        async(4072, () -> {
            ConfigNemoPosition position = new ConfigNemoPosition();
            position.desc = desc;
            JsonObject body = new JsonObject();
            // The position is encoded to a JSON string and sent as a string value, so it arrives
            // as nested text, not a nested object.
            body.addProperty("nemoPosition", gson.toJson(position));
            Config config = send("PUT", ApiUris.nemoConfigUri(nemoId), body, Config.class);
            loadCircles();
            return config;
        });
    }

    @Override
    public void answerFriendRequest(final long requesterUserId, final boolean agree) {
        async(4066, () -> {
            // Agreeing sends a PUT to the accept URI; refusing sends a DELETE with an empty JSON
            // body to the request's contact URI.
            URI uri = agree ? new ApiUris().acceptFriendUri(String.valueOf(requesterUserId))
                    : new ApiUris().friendReqContactUri(requesterUserId);
            Notification answered = send(agree ? "PUT" : "DELETE", uri, new JsonObject(), Notification.class);
            loadCircles();
            return answered;
        });
    }
}
