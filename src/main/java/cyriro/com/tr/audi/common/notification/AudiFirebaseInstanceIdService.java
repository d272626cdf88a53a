/*
 * Runs when the FCM instance token is refreshed. It posts a push registration, built by
 * PushRequestFactory with the current token, to "User/RegisterPushRefresh" through ApiCallbacks. A
 * successful response is only logged.
 */
package cyriro.com.tr.audi.common.notification;

import android.util.Log;

import app.base.ApiCallbacks;
import app.api.model.BaseResponse;
import app.request.ApiClient;
import app.request.HttpMethod;
import app.request.RequestContext;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AudiFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();

        Log.d("Audi", "FCM Token refreshed");

        // A new ApiClient and ApiCallbacks are built from the application context on every
        // refresh, since a service has no longer-lived client here.
        ApiCallbacks apiCallbacks = new ApiCallbacks(new ApiClient(getApplicationContext()));

        apiCallbacks.execute(
                new RequestContext(
                        "User/RegisterPushRefresh",
                        PushRequestFactory.createRegisterPushRequest(),
                        null,
                        HttpMethod.POST
                ),
                BaseResponse.class,
                new ApiCallbacks.ResponseCallback<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        Log.d("Audi", "Token basari ile gonderildi");
                    }
                },
                null
        );
    }
}
