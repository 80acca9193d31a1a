/*
 * Declares the calls the screens make on the app's service. Getters return state the service
 * already holds, and the void requests answer later as a numbered Message to the bound screens, so
 * a screen must handle the number named in each method's comment. Stub is the service side: its
 * constructor registers it under DESCRIPTOR, and asInterface finds it again through that
 * descriptor. The cast in asInterface means the service and its callers must share one process.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.vulture.rest.model.req.ImAckMsgReq;
import com.valvirex.vulture.rest.model.req.ImPullUnreadReq;
import com.valvirex.vulture.rest.model.req.ImSendMsgReq;

import java.util.List;

/**
 * The app's service, as the screens call it. Calls that go to the server answer later, as a
 * Message to the bound screens.
 */
public interface NemoAidlService extends IInterface {

    LoginResponse getLoginResponse() throws RemoteException;

    UserProfile getLoginUser() throws RemoteException;

    /** The circles of the user's nemos. */
    List<NemoCircle> getNemos() throws RemoteException;

    List<UserDevice> getUserDevices() throws RemoteException;

    NemoCircle getNemoCircle(long circleId) throws RemoteException;

    NemoCircle queryNemoCircleById(long circleId) throws RemoteException;

    UserProfile getUserProfile(long userId) throws RemoteException;

    NetworkState getNetworkState() throws RemoteException;

    /** Looks the phone number up on the server; the answer comes as Message 4064. */
    void searchUserByPhone(String phone) throws RemoteException;

    /** Asks the user to be a friend (of the nemo, unless 0); the answer comes as Message 4066. */
    void inviteFriend(long userId, long nemoId) throws RemoteException;

    /** Adds the user to the circle; the answer, the circle, comes as Message 4068. */
    void addCircleMember(long circleId, long userId) throws RemoteException;
    /** The device's faces of the origin; reply Message 6024 with a FaceMetaResponse. */
    void requestFaceMeta(long nemoId, String origin) throws RemoteException;

    /** Switches the face on for the origin (kid guard: the face is guarded). */
    void referenceFace(long nemoId, String origin, long faceId) throws RemoteException;

    /** Switches the face off for the origin. */
    void unreferenceFace(long nemoId, String origin, long faceId) throws RemoteException;

    /**
     * Uploads the picture as a new, switched-off face of the device; reply Message 6025 with the new
     * FaceMetaData, or a RestMessage when the server finds no face in it.
     */
    void uploadFace(long nemoId, String displayName, String origin, String imagePath) throws RemoteException;

    /**
     * Sets the rights (such as "PRIVACY") of a member (type "nemo" or "user", memberId) in the
     * circle of nemo nemoId; replies as message 4071 with the updated circle.
     */
    void optPrivacy(long nemoId, String type, long memberId, CommunityRules[] rules) throws RemoteException;

    /** Whether calls save mobile data (lower video quality). */
    void setSaveNetMode(boolean enabled) throws RemoteException;

    /** Pulls the unread messages from one endpoint to another; replies as message 4069 (ImPullUnreadResp). */
    void imPullUnread(ImPullUnreadReq request) throws RemoteException;

    /** Sends a message; replies as message 4070 (ImSendMsgResp). */
    void imSendMessage(ImSendMsgReq request) throws RemoteException;

    /** Marks the listed messages read. */
    void imAckMessages(ImAckMsgReq request) throws RemoteException;
    /** Saves the user's display name; replies 4067 with the updated UserProfile. */
    void updateDisplayName(String name) throws RemoteException;

    /** Uploads the user's profile picture; answers whether the server found a face in it. */
    boolean uploadProfilePicture(byte[] picture) throws RemoteException;

    /** Adds or binds the nemo with this code to the user, then reloads the devices and circles. */
    void addOrBindNemoByCode(String code) throws RemoteException;

    /** Sets where the nemo stands in the home; replies 4072 with its Config. */
    void setNemoPosition(long nemoId, String desc) throws RemoteException;

    /** Agrees to or declines the friend request of that user; replies 4066 with the Notification. */
    void answerFriendRequest(long requesterUserId, boolean agree) throws RemoteException;

    /** The service's side; the service lives in the app's process, so no transactions are needed. */
    abstract class Stub extends Binder implements NemoAidlService {

        /**
         * Both attachInterface and queryLocalInterface use this string. If the two differed,
         * asInterface would find nothing and return null.
         */
        private static final String DESCRIPTOR = "aidl.NemoAidlService";

        public Stub() {
            // Registering here is what lets queryLocalInterface in asInterface return this object
            // later.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface returns null for a binder from another process, and a null binder
         * also gives null. Callers must check the result before using it.
         */
        public static NemoAidlService asInterface(IBinder binder) {
            return binder == null ? null : (NemoAidlService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so asBinder and asInterface lead back to the same
            // object.
            return this;
        }
    }
}
