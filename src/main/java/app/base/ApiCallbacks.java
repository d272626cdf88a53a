/*
 * Wraps each request in a GsonRequest whose success and error listeners first tell the presenter
 * the request finished, and only then call the caller's callback. execute registers the request in
 * a shared map, tells the presenter it started and enqueues it, in that order. GsonRequest drops
 * the entry when done, and cancelAll cancels whatever is left. ApiConfig.timeoutMs must be set
 * before the first execute, because every request reads it.
 */
package app.base;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;

import app.api.model.ApiError;
import app.api.model.RequestAttributes;
import app.api.model.ValidationResponse;
import app.request.RequestContext;
import app.request.RequestPresenter;
import app.util.GsonFactory;
import cyriro.com.tr.audi.common.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends GsonRequests through one Volley queue per application. The presenter shows the overlay while a
 * request runs, and every failure reaches the error callback as a non-empty list of ApiErrors.
 */
public class ApiCallbacks
{
    public static class ApiConfig
    {
        public static String baseUrl;
        public static int timeoutMs;
    }


    /**
     * onResponse forwards to onSuccess by default, so a subclass overrides one of the two.
     * Overriding onResponse without calling super means onSuccess never runs.
     */
    public abstract static class ResponseCallback<T>
    {
        public void onResponse(T response)
        {
            onSuccess(response);
        }

        public void onSuccess(T response)
        {
        }
    }

    public interface ErrorCallback
    {
        void onError(List<ApiError> errors);
    }

    private static final String GENERAL_ERROR_MESSAGE = "Bir hata ile karşılaşıldı. Kısa bir süre sonra tekrar deneyiniz.";

    /**
     * Shared by every ApiCallbacks instance. It is rebuilt only when a different application
     * context is passed.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final RequestPresenter presenter;
    /**
     * GsonRequest removes its entry when it is answered or fails.
     */
    private final Map<Request<?>, RequestAttributes> requestCallbacks = new ConcurrentHashMap<>();

    public ApiCallbacks(RequestPresenter presenter)
    {
        this.presenter = presenter;
    }

    /**
     * Synchronized so two callers cannot each build a queue at once. The context comparison is by
     * reference.
     */
    private static synchronized RequestQueue getRequestQueue(Context context)
    {
        if (requestQueue == null || queueContext != context.getApplicationContext())
        {
            queueContext = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(queueContext);
        }
        return requestQueue;
    }

    public <T> void execute(final RequestContext requestContext, Class<T> responseClass, final ResponseCallback<T> responseCallback, final ErrorCallback errorCallback)
    {
        Context context = presenter.getContext();
        Map<String, String> headers = new HashMap<>();
        String token = SessionManager.getInstance(context).getToken();
        // With no token the request goes out without an Authorization header. When a token exists
        // it is sent as the header value unchanged.
        if (token != null)
        {
            headers.put("Authorization", token);
        }

        // The map is passed in so the request can remove its own entry when it completes.
        GsonRequest<T> request = new GsonRequest<T>(requestCallbacks, headers, requestContext, responseClass, new Response.Listener<T>()
        {
            @Override
            public void onResponse(T response)
            {
                // The presenter is told first, so the overlay is already hidden when the callback
                // runs. A null callback still ends the overlay.
                presenter.onRequestFinished(requestContext);
                if (responseCallback != null)
                {
                    responseCallback.onResponse(response);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                presenter.onRequestFinished(requestContext);
                if (errorCallback != null)
                {
                    errorCallback.onError(toApiErrors(error));
                }
            }
        });
        // Zero retries, so each request gets a single attempt limited by timeoutMs.
        request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(requestContext.shouldCache());

        // Registered before it is enqueued, so cancelAll can reach it from the moment it is sent.
        requestCallbacks.put(request, new RequestAttributes(requestContext));
        presenter.onRequestStarted(requestContext);
        getRequestQueue(context).add(request);
    }

    /**
     * Cancelled requests get no callback; their overlays are hidden here.
     */
    public void cancelAll()
    {
        // ConcurrentHashMap allows this loop to run while GsonRequest removes entries.
        for (Map.Entry<Request<?>, RequestAttributes> entry : requestCallbacks.entrySet())
        {
            entry.getKey().cancel();
            presenter.onRequestFinished(entry.getValue().getRequestContext());
        }
        requestCallbacks.clear();
    }

    /**
     * The errors of a refusal envelope, or one general error when there are none.
     */
    private static List<ApiError> toApiErrors(VolleyError error)
    {
        // For example, a body {"ResponseState":0,"Errors":[{"Message":"X"}]} yields one ApiError
        // "X". A timeout with no response body, or a body with "Errors":[], yields the single
        // general error.
        List<ApiError> errors = null;
        if (error.networkResponse != null && error.networkResponse.data != null)
        {
            try
            {
                // The body is decoded with the charset from the response headers. An unknown
                // charset or unparsable JSON falls back to the general error.
                String json = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                ValidationResponse response = GsonFactory.createGson().fromJson(json, ValidationResponse.class);
                if (response != null)
                {
                    errors = response.getErrors();
                }
            }
            catch (UnsupportedEncodingException | JsonParseException e)
            {
                errors = null;
            }
        }
        if (errors == null || errors.isEmpty())
        {
            errors = new ArrayList<>();
            errors.add(new ApiError(GENERAL_ERROR_MESSAGE));
        }
        return errors;
    }
}
