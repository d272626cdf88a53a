/*
 * The value kept per request in ApiCallbacks' map. cancelAll reads its context to hide the
 * cancelled request's overlay.
 */
package app.api.model;

import app.request.RequestContext;

/**
 * What ApiCallbacks keeps for a request while it is in flight.
 */
public class RequestAttributes
{
    private final RequestContext requestContext;

    public RequestAttributes(RequestContext requestContext)
    {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext()
    {
        return requestContext;
    }
}
