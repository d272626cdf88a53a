/*
 * Volley request that builds its URL from the request info, adds extra headers, and turns a JSON
 * envelope into the caller's type. The body is first read as a ValidationResponse. A nonzero
 * response state with a Result field becomes a success, with Result parsed into responseClass. The
 * request removes itself from the shared requestCallbacks map both when its response is parsed and
 * when an error is delivered.
 */
package app.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.api.model.RequestAttributes;
import app.api.model.ValidationResponse;
import app.request.HttpMethod;
import app.request.RequestInfo;
import app.util.GsonFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends JsonRequest<T>
{
	private final Class<T> responseClass;

	private final Gson gson = GsonFactory.createGson();
	/**
	 * Shared with the caller and may be null, in which case nothing is removed.
	 */
	private final Map<Request<?>, RequestAttributes> requestCallbacks;

	private final Map<String, String> extraHeaders;

	public GsonRequest(Map<Request<?>, RequestAttributes> requestCallbacks, Map<String, String> extraHeaders,
					   RequestInfo requestContext, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		// buildUrl is static because it runs inside the super call, before any field of this
		// object is set.
		super(requestContext.getMethod().toVolleyMethod(), buildUrl(requestContext), requestContext.getBody(), listener, errorListener);
		this.requestCallbacks = requestCallbacks;
		this.extraHeaders = extraHeaders;
		this.responseClass = responseClass;
	}

	/**
	 * For GET, builds the query string in two passes: first every field of the ApiMarker, then the
	 * explicit params. Each pair is URL-encoded and ends with &, so marker {page: 2} with params
	 * {q: "a b"} gives path?page=2&q=a+b&. Other methods get the bare path.
	 */
	private static String buildUrl(RequestInfo requestContext)
	{
		String requestUrl = ApiCallbacks.ApiConfig.baseUrl + requestContext.getPath();
		if (HttpMethod.GET.equals(requestContext.getMethod()) && requestContext.getApiMarker() != null)
		{
			Gson gson = GsonFactory.createGson();
			TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>()
			{
				// Leave this empty
			};
			// Serialising to JSON and reading it back as a string map turns the marker's field
			// names into keys.
			Map<String, String> params = gson.fromJson(gson.toJson(requestContext.getApiMarker()), typeToken.getType());
			if (params != null)
			{
				StringBuilder paramString = new StringBuilder();
				paramString.append("?");

				for (Map.Entry<String, String> entry : params.entrySet())
				{
					String key = entry.getKey();
					String val = entry.getValue();
					try
					{
						paramString.append(URLEncoder.encode(key, "UTF-8"));
						paramString.append("=");
						paramString.append(URLEncoder.encode(val, "UTF-8"));
						paramString.append("&");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				requestUrl += paramString;
			}
		}
		Map<String, String> params = requestContext.getParams();
		if (HttpMethod.GET.equals(requestContext.getMethod()) && params != null)
		{
			StringBuilder paramString = new StringBuilder();
			// The marker pass leaves the URL ending in ? or &, so a new ? is added only when that
			// pass did not run.
			char lastChar = requestUrl.charAt(requestUrl.length() - 1);
			if (lastChar != '?' && lastChar != '&')
			{
				paramString.append("?");
			}

			for (Map.Entry<String, String> entry : params.entrySet())
			{
				String key = entry.getKey();
				String val = entry.getValue();
				try
				{
					paramString.append(URLEncoder.encode(key, "UTF-8"));
					paramString.append("=");
					paramString.append(URLEncoder.encode(val, "UTF-8"));
					paramString.append("&");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			requestUrl += paramString;
		}
		return requestUrl;
	}

	/**
	 * Starts from Volley's default headers and lets extraHeaders override entries with the same
	 * name.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> defaultHeaders = super.getHeaders();
		if (defaultHeaders != null)
		{
			headers.putAll(defaultHeaders);
		}
		if (extraHeaders != null)
		{
			headers.putAll(extraHeaders);
		}
		return headers;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			if (requestCallbacks != null)
			{
				requestCallbacks.remove(this);
			}
			// Decodes the bytes with the charset named in the response headers.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			ValidationResponse info = gson.fromJson(json, ValidationResponse.class);
			if (info.getResponseState() != 0)
			{
				JsonParser parser = new JsonParser();
				JsonElement result = parser.parse(json).getAsJsonObject().get("Result");
				if (result != null)
				{
					// The cache headers are returned with the result, so Volley can cache the
					// response by them.
					return Response.success(gson.fromJson(result, responseClass), HttpHeaderParser.parseCacheHeaders(response));
				}
				else
				{
					return Response.error(new VolleyError(response));
				}

			}
			else
			{
				return Response.error(new VolleyError(response));
			}

		}
		catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
		catch (JsonSyntaxException e)
		{
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Covers requests that never reach parseNetworkResponse, such as network failures, so their
	 * entry in requestCallbacks is still removed.
	 */
	@Override
	public void deliverError(VolleyError error)
	{
		if(requestCallbacks != null) {
			requestCallbacks.remove(this);
		}
		super.deliverError(error);
	}
}
