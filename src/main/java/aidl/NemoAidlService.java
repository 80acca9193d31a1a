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

    /**
     * Sets the rights (such as "PRIVACY") of a member (type "nemo" or "user", memberId) in the
     * circle of nemo nemoId; replies as message 4068 with the updated circle.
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

    /** The service's side; the service lives in the app's process, so no transactions are needed. */
    abstract class Stub extends Binder implements NemoAidlService {

        private static final String DESCRIPTOR = "aidl.NemoAidlService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NemoAidlService asInterface(IBinder binder) {
            return binder == null ? null : (NemoAidlService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
