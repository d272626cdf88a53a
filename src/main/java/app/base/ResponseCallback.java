package app.base;

/**
 * The top-level name for ApiCallbacks.ResponseCallback.
 */
public abstract class ResponseCallback<T> extends ApiCallbacks.ResponseCallback<T>
{
}
