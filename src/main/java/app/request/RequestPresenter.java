/*
 * Lets a request report its start and end to whatever shows it and supplies the Context; ApiClient
 * implements it without any UI.
 */
package app.request;

import android.content.Context;

/**
 * Shows what a running request needs on screen.
 */
public interface RequestPresenter
{
    Context getContext();

    void onRequestStarted(RequestContext requestContext);

    /**
     * Runs once the request is answered, has failed or was cancelled.
     */
    void onRequestFinished(RequestContext requestContext);
}
