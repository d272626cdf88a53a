/*
 * Builds the push registration request body from channel type 1 and the current FCM instance
 * token. The token may be null if FCM has not issued one yet.
 */
package cyriro.com.tr.audi.common.notification;

import com.google.firebase.iid.FirebaseInstanceId;

import cyriro.com.tr.audi.common.request.PushRegistrationRequest;

public class PushRequestFactory {

    public static PushRegistrationRequest createRegisterPushRequest() {
        PushRegistrationRequest pushRegistrationRequest = new PushRegistrationRequest();
        pushRegistrationRequest.setChannelType(1);
        pushRegistrationRequest.setRegisterPushId(FirebaseInstanceId.getInstance().getToken());
        return pushRegistrationRequest;
    }
}
