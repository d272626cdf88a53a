/*
 * Implements RequestPresenter for requests that have no screen: it returns the Context it was
 * built with and does nothing when a request starts or finishes.
 */
package app.request;

import android.content.Context;

/**
 * A presenter without UI, for requests sent from services.
 */
public class ApiClient implements RequestPresenter
{
    private final Context context;

    public ApiClient(Context context)
    {
        this.context = context;
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public void onRequestStarted(RequestContext requestContext)
    {
    }

    @Override
    public void onRequestFinished(RequestContext requestContext)
    {
    }
}
