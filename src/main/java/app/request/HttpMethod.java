/*
 * Wraps the two HTTP methods the requests use, each holding the matching Volley Request.Method
 * constant that toVolleyMethod returns.
 */
package app.request;

import com.android.volley.Request;

public enum HttpMethod
{
    GET(Request.Method.GET),
    POST(Request.Method.POST);

    private final int volleyMethod;

    HttpMethod(int volleyMethod)
    {
        this.volleyMethod = volleyMethod;
    }

    public int toVolleyMethod()
    {
        return volleyMethod;
    }
}
