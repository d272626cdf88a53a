/*
 * The request description that GsonRequest consumes, implemented by RequestContext; getApiMarker
 * exposes the model the body is built from.
 */
package app.request;

import app.api.model.ApiMarker;

import java.util.Map;

/**
 * What GsonRequest reads to build a request.
 */
public interface RequestInfo
{
    HttpMethod getMethod();

    String getPath();

    /**
     * The JSON body, or null when the request has none.
     */
    String getBody();

    ApiMarker getApiMarker();

    Map<String, String> getParams();
}
