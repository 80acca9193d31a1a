package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.call.NetworkState;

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

    /** Saves the user's display name; replies 4067 with the updated UserProfile. */
    void updateDisplayName(String name) throws RemoteException;

    /** Uploads the user's profile picture; answers whether the server found a face in it. */
    boolean uploadProfilePicture(byte[] picture) throws RemoteException;

    /** Adds or binds the nemo with this code to the user, then reloads the devices and circles. */
    void addOrBindNemoByCode(String code) throws RemoteException;

    /** Sets where the nemo stands in the home; replies 4068 with its Config. */
    void setNemoPosition(long nemoId, String desc) throws RemoteException;

    /** Agrees to or declines the friend request of that user; replies 4066 with the Notification. */
    void answerFriendRequest(long requesterUserId, boolean agree) throws RemoteException;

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
