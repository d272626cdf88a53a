/*
 * Holds the description of one API call, which request code reads through the RequestInfo getters,
 * plus the screen-side settings (overlay, caching, container) that only RequestContext carries.
 * Everything but the container is fixed at construction, and the shorter constructors fill in
 * POST, or no overlay and no caching. getBody serializes the marker with GsonFactory on every call
 * instead of storing the JSON.
 */
package app.request;

import android.view.ViewGroup;

import app.api.model.ApiMarker;
import app.base.OverlayType;
import app.util.GsonFactory;

import java.util.Map;

/**
 * One request: path, body marker, query params, method, and the overlay shown while it runs.
 */
public class RequestContext implements RequestInfo
{
    private final String path;
    private final ApiMarker apiMarker;
    private final Map<String, String> params;
    private final HttpMethod method;
    private final OverlayType overlayType;
    private final boolean shouldCache;
    /**
     * The only mutable field; it stays null until setContainer is called after construction.
     */
    private ViewGroup container;

    public RequestContext(String path, ApiMarker apiMarker, Map<String, String> params, OverlayType overlayType, boolean shouldCache)
    {
        // Without an explicit method the request is a POST.
        this(path, apiMarker, params, HttpMethod.POST, overlayType, shouldCache);
    }

    public RequestContext(String path, ApiMarker apiMarker, Map<String, String> params, HttpMethod method, OverlayType overlayType, boolean shouldCache)
    {
        this.path = path;
        this.apiMarker = apiMarker;
        this.params = params;
        this.method = method;
        this.overlayType = overlayType;
        this.shouldCache = shouldCache;
    }

    /**
     * Without an overlay and without caching.
     */
    public RequestContext(String path, ApiMarker apiMarker, Map<String, String> params, HttpMethod method)
    {
        this(path, apiMarker, params, method, OverlayType.NONE, false);
    }

    @Override
    public HttpMethod getMethod()
    {
        return method;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public String getBody()
    {
        // Only a POST with a marker has a body; a GET returns null even when a marker is set, and
        // so does a POST without one. For example, a marker field smsCode comes out as the JSON
        // member SmsCode through the upper camel naming.
        if (HttpMethod.POST.equals(method) && apiMarker != null)
        {
            return GsonFactory.createGson().toJson(apiMarker);
        }
        return null;
    }

    @Override
    public ApiMarker getApiMarker()
    {
        return apiMarker;
    }

    @Override
    public Map<String, String> getParams()
    {
        return params;
    }

    public OverlayType getOverlayType()
    {
        return overlayType;
    }

    public boolean shouldCache()
    {
        return shouldCache;
    }

    /**
     * The view the overlay covers; null means the activity's content layout.
     */
    public ViewGroup getContainer()
    {
        return container;
    }

    public void setContainer(ViewGroup container)
    {
        this.container = container;
    }
}
