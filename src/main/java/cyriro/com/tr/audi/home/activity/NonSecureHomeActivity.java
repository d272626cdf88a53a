/*
 * Runs the app's start-up as a chain of API calls whose callbacks decide the next step: system
 * info first, then either the token check or, when there is no usable token, the login form. The
 * first two calls cover the content with the CONTENT_NOT_READY overlay, while the SMS calls set no
 * overlay. The views found in onCreate are shown step by step, and every successful path ends by
 * starting another activity and finishing this one.
 */
package cyriro.com.tr.audi.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import app.api.model.ApiError;
import app.auth.ResultCode;
import app.auth.request.AccessTokenRequest;
import app.auth.request.CheckCodeRequest;
import app.auth.request.SmsCodeRequest;
import app.auth.response.CheckCodeResponse;
import app.base.ApiCallbacks;
import app.base.BaseActivity;
import app.base.OverlayType;
import app.content.response.SystemInfoResponse;
import app.util.DialogHelper;
import app.util.GsonFactory;

import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.common.activity.ForceUpdateActivity;
import cyriro.com.tr.audi.components.buttons.BaseButton;
import cyriro.com.tr.audi.components.inputviews.BaseEditText;
import cyriro.com.tr.audiinttranet.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The launcher. Asks for the system info first and opens ForceUpdateActivity when an update is
 * forced. A stored token that the server still accepts opens SecureHomeActivity; otherwise the
 * login asks for the phone number, sends an SMS code and checks it.
 */
public class NonSecureHomeActivity extends BaseActivity {

    /**
     * Kept for the later steps: showLogin shows the form, and the code input and check button are
     * shown once an SMS code was sent.
     */
    private View loginForm;
    private BaseEditText phoneInput;
    private BaseEditText codeInput;
    private BaseButton checkCodeButton;

    /**
     * Shared by the SMS steps and the failed system-info call; it shows only the first error's
     * message, so an empty error list would throw at get(0).
     */
    private final ApiCallbacks.ErrorCallback showErrorCallback = new ApiCallbacks.ErrorCallback() {
        @Override
        public void onError(List<ApiError> errors) {
            DialogHelper.showMessage(NonSecureHomeActivity.this, errors.get(0).getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_nonsecure_home);

        loginForm = findViewById(R.id.login_form);
        phoneInput = (BaseEditText) findViewById(R.id.login_phone);
        codeInput = (BaseEditText) findViewById(R.id.login_code);
        checkCodeButton = (BaseButton) findViewById(R.id.login_check_code);

        // Each button only starts a request; what follows happens in that request's callbacks.
        findViewById(R.id.login_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        checkCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmsCode();
            }
        });

        // Only this call starts from onCreate; the token check and the login wait for its answer.
        requestSystemInfo();
    }

    private void requestSystemInfo() {
        new RequestBuilder<>("System/GetSystemInfo", SystemInfoResponse.class)
                .setOverlayType(OverlayType.CONTENT_NOT_READY)
                .setResponseCallback(new ApiCallbacks.ResponseCallback<SystemInfoResponse>() {
                    @Override
                    public void onResponse(SystemInfoResponse response) {
                        // A forced update replaces this screen entirely; otherwise the stored
                        // token decides what comes next.
                        if (response.isForce()) {
                            Intent intent = new Intent(NonSecureHomeActivity.this, ForceUpdateActivity.class);
                            // The whole response goes along as a GsonFactory JSON string, the form
                            // IntentUtils.getJsonExtra reads back.
                            intent.putExtra("forceUpdateResponse", GsonFactory.createGson().toJson(response));
                            startActivity(intent);
                            // Finishing means back from the update screen cannot return here.
                            finish();
                        } else {
                            checkAccessToken();
                        }
                    }
                })
                .setErrorCallback(new ApiCallbacks.ErrorCallback() {
                    @Override
                    public void onError(List<ApiError> errors) {
                        // A failed system-info call still opens the login and skips the token
                        // check, so a stored valid token is not used on this start.
                        showErrorCallback.onError(errors);
                        showLogin();
                    }
                })
                .get();
    }

    private void checkAccessToken() {
        String token = SessionManager.getInstance(this).getToken();
        // A null or empty stored token goes straight to the login without any request.
        if (StringUtils.isEmpty(token)) {
            showLogin();
            return;
        }
        AccessTokenRequest request = new AccessTokenRequest();
        request.setToken(token);
        new RequestBuilder<>("User/CheckAccessToken", Boolean.class)
                .setOverlayType(OverlayType.CONTENT_NOT_READY)
                .setApiMarker(request)
                .setResponseCallback(new ApiCallbacks.ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean valid) {
                        // A null answer counts as invalid too, so only an explicit true opens the
                        // secure home.
                        if (Boolean.TRUE.equals(valid)) {
                            openSecureHome();
                        } else {
                            showLogin();
                        }
                    }
                })
                .setErrorCallback(new ApiCallbacks.ErrorCallback() {
                    @Override
                    public void onError(List<ApiError> errors) {
                        // A refused token only means a new login.
                        showLogin();
                    }
                })
                .post();
    }

    private void showLogin() {
        loginForm.setVisibility(View.VISIBLE);
    }

    private void sendSmsCode() {
        hideKeyboard();
        SmsCodeRequest request = new SmsCodeRequest();
        request.setMobilePhoneNumber(phoneInput.getText().toString());
        // Filled as PushRequestFactory fills the push registration.
        request.setChannelType(1);
        // FirebaseInstanceId.getToken returns null until the instance ID has been created, so an
        // early send may carry no push id.
        request.setRegisterPushId(FirebaseInstanceId.getInstance().getToken());
        new RequestBuilder<>("User/SendVerificationSmsCode", Boolean.class)
                .setApiMarker(request)
                .setResponseCallback(new ApiCallbacks.ResponseCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean sent) {
                        // Any successful answer, false included, reveals the code step and moves
                        // focus to the code field.
                        codeInput.setVisibility(View.VISIBLE);
                        checkCodeButton.setVisibility(View.VISIBLE);
                        codeInput.requestFocus();
                    }
                })
                .setErrorCallback(showErrorCallback)
                .post();
    }

    private void checkSmsCode() {
        hideKeyboard();
        CheckCodeRequest request = new CheckCodeRequest();
        // The phone field is read again here, so it must still hold the number the code was sent
        // to.
        request.setMobilePhoneNumber(phoneInput.getText().toString());
        request.setSmsCode(codeInput.getText().toString());
        new RequestBuilder<>("User/CheckVerificationSmsCode", CheckCodeResponse.class)
                .setApiMarker(request)
                .setResponseCallback(new ApiCallbacks.ResponseCallback<CheckCodeResponse>() {
                    @Override
                    public void onResponse(CheckCodeResponse response) {
                        // Only the Success result code logs in; the token and user are stored
                        // before SecureHomeActivity starts, so the session is already saved when
                        // it opens.
                        if (response.getCheckVerificationSmsCodeResult() == ResultCode.Success.getIndex()) {
                            SessionManager sessionManager = SessionManager.getInstance(NonSecureHomeActivity.this);
                            sessionManager.saveToken(response.getAuthorizationToken());
                            sessionManager.saveUser(response.getCurrentUser());
                            openSecureHome();
                        } else {
                            // Any other code shows the server's message and leaves the form for
                            // another try.
                            DialogHelper.showMessage(NonSecureHomeActivity.this, response.getCheckVerificationSmsCodeMessage());
                        }
                    }
                })
                .setErrorCallback(showErrorCallback)
                .post();
    }

    private void openSecureHome() {
        // Finishing removes the launcher from the back stack, so back from the secure home does
        // not return to the login.
        startActivity(new Intent(this, SecureHomeActivity.class));
        finish();
    }

    /**
     * The login screen has no toolbar; its title is part of the layout.
     */
    @Override
    protected boolean hasToolbar() {
        return false;
    }
}
