/*
 * Implements the presenter callbacks that ApiCallbacks calls around each request. Start shows the
 * overlay of the request's type over its container, or the activity-wide overlay when there is no
 * container, and finish hides it.
 */
package app.request;

import app.base.BaseActivity;
import app.base.OverlayType;

/**
 * Covers the request's container with the activity's progress overlay while the request runs.
 * NONE shows nothing.
 */
public class ActivityRequestPresenter extends ApiClient
{
    private final BaseActivity activity;

    public ActivityRequestPresenter(BaseActivity activity)
    {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onRequestStarted(RequestContext requestContext)
    {
        if (OverlayType.NONE.equals(requestContext.getOverlayType()))
        {
            return;
        }
        if (requestContext.getContainer() == null)
        {
            activity.showOverlay(requestContext.getOverlayType());
        }
        else
        {
            activity.showOverlay(requestContext.getOverlayType(), requestContext.getContainer());
        }
    }

    @Override
    public void onRequestFinished(RequestContext requestContext)
    {
        // Hides by container, passing null when the request had none. A request of type NONE never
        // showed anything, so nothing is hidden.
        if (!OverlayType.NONE.equals(requestContext.getOverlayType()))
        {
            activity.hideOverlay(requestContext.getContainer());
        }
    }
}
