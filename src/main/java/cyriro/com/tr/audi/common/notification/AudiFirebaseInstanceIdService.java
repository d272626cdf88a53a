package cyriro.com.tr.audi.common.notification;

import android.util.Log;

import app.base.ApiCallbacks;
import shared.mobile.core.app.base.model.ApiResponse;
import shared.mobile.core.app.base.network.ApiClient;
import shared.mobile.core.app.base.network.HttpMethod;
import shared.mobile.core.app.base.network.RequestContext;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AudiFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Runs whenever the FCM token changes and sends the current push id to the backend.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().b();

        Log.d("Audi", "FCM Token refreshed");

        ApiCallbacks apiCallbacks = new ApiCallbacks(new ApiClient(getApplicationContext()));

        // No error callback is passed, so only a successful send is logged.
        apiCallbacks.execute(
                new RequestContext(
                        "User/RegisterPushRefresh",
                        PushRequestFactory.createRegisterPushRequest(),
                        null,
                        HttpMethod.POST
                ),
                ApiResponse.class,
                new ApiCallbacks.ResponseCallback<ApiResponse>() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        Log.d("Audi", "Token basari ile gonderildi");
                    }
                },
                null
        );
    }
}
