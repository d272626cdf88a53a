package app.base;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.o.k;
import com.google.gson.JsonSyntaxException;
import com.google.gson.l;
import com.google.gson.o;

import app.api.model.RequestAttributes;
import app.api.model.ValidationResponse;
import app.request.HttpMethod;
import app.request.RequestInfo;
import app.util.GsonFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends k<T>
{
	private final Class<T> responseClass;

	private final com.google.gson.f gson = GsonFactory.createGson();
	private final Map<com.android.volley.i, RequestAttributes> requestCallbacks;

	private final Map<String, String> extraHeaders;

	public GsonRequest(Map<com.android.volley.i, RequestAttributes> requestCallbacks, Map<String, String> extraHeaders,
					   RequestInfo requestContext, Class<T> responseClass, com.android.volley.k.b_2<T> listener, com.android.volley.k.a_2 errorListener)
	{
		// buildUrl is static because it runs inside the super call, before any field is set.
		super(requestContext.getMethod().toVolleyMethod(), buildUrl(requestContext), requestContext.getBody(), listener, errorListener);
		this.requestCallbacks = requestCallbacks;
		this.extraHeaders = extraHeaders;
		this.responseClass = responseClass;
	}

	/**
	 * GET requests carry the ApiMarker's values and then params in the query string; other methods
	 * use only baseUrl + path. Example: path "/x", marker map {a=1} and params {b=2} give
	 * "/x?a=1&b=2&" after baseUrl, with the trailing '&' kept.
	 */
	private static String buildUrl(RequestInfo requestContext)
	{
		String requestUrl = ApiCallbacks.Endpoints.baseUrl + requestContext.getPath();
		if (HttpMethod.GET.equals(requestContext.getMethod()) && requestContext.getApiMarker() != null)
		{
			com.google.gson.f gson = GsonFactory.createGson();
			com.google.gson.y.a_2<Map<String, String>> typeToken = new com.google.gson.y.a_2<Map<String, String>>()
			{
				// Leave this empty
			};
			Map<String, String> params = gson.a(gson.a(requestContext.getApiMarker()), typeToken.b());
			// An empty marker map still appends a lone "?".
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
						// Every Java platform must support UTF-8, so the catch below does not run
						// in practice.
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
			// The marker step always ends in '?' or '&', so '?' is added here only when that step
			// did not run.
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

	@Override
	public Map<String, String> f()
	{
		// extraHeaders are put last, so they override default headers with the same name.
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> defaultHeaders = super.f();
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
	protected Map<String, String> h()
	{
		Map<String, String> params = super.h();
		return params;
	}

	@Override
	protected com.android.volley.k<T> a(com.android.volley.h response)
	{
		try
		{
			// Removes this request from requestCallbacks before parsing, so the entry is dropped
			// whatever the outcome.
			if (requestCallbacks != null)
			{
				requestCallbacks.remove(this);
			}
			String json = new String(response.b, com.android.volley.o.g.a(response.c));
			ValidationResponse info = gson.a(json, ValidationResponse.class);
			// A responseState of 0 is treated as failure. A non-zero state succeeds only when the
			// body has a "Result" member, which is parsed into responseClass.
			if (info.getResponseState() != 0)
			{
				o parser = new o();
				l result = parser.a(json).e().a("Result");
				if (result != null)
				{
					return com.android.volley.k.a(gson.a(result, responseClass), com.android.volley.o.g.a(response));
				}
				else
				{
					return com.android.volley.k.a(new VolleyError(response));
				}

			}
			else
			{
				return com.android.volley.k.a(new VolleyError(response));
			}

		}
		catch (UnsupportedEncodingException e)
		{
			return com.android.volley.k.a(new ParseError(e));
		}
		catch (JsonSyntaxException e)
		{
			return com.android.volley.k.a(new ParseError(e));
		}
	}

	@Override
	public void a(VolleyError error)
	{
		// The error path removes the entry as well, so finished requests do not stay in
		// requestCallbacks on either path.
		if(requestCallbacks != null) {
			requestCallbacks.remove(this);
		}
		super.a(error);
	}
}
