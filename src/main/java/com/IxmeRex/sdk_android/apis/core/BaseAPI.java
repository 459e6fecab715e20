package com.IxmeRex.sdk_android.apis.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.RefreshTokenAPI;
import com.IxmeRex.sdk_android.apis.listener.MessageResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one HTTP call: a subclass sets url, Method and APIParams, then calls Request(); results
 * come back through onSuccess or onError.
 */
public abstract class BaseAPI implements APIListener {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Shared by all instances and empty until initConfig runs.
	 */
	private static String ID_DOMAIN = "";
	private static String CLIENT_ID = "";
	private static String CLIENT_KEY = "";

	/**
	 * One queue for every call, so its worker threads are started only once.
	 */
	private static RequestQueue requestQueue;

	private final Context _context;
	private final AuthCallback authCallback;
	public String url = "";
	public int Method = Request.Method.GET;
	public Map<String, String> APIParams = new HashMap<>();
	public Map<String, String> Headers = new HashMap<>();
	public Map<String, Object> Body = new HashMap<>();

	protected BaseAPI(Context context) {
		_context = context;
		authCallback = AccountListenerService.getInstance().getAuthListener();
	}

	/**
	 * Initialized domain
	 *
	 * @param _Domain      {string}
	 * @param _ClientId    {string}
	 * @param _ClientKey   {string}
	 */
	public static void initConfig(String _Domain, String _ClientId, String _ClientKey) {
		ID_DOMAIN = _Domain;
		CLIENT_ID = _ClientId;
		CLIENT_KEY = _ClientKey;
	}

	/**
	 * Domain
	 *
	 * @return {string}
	 */
	public static String getDomain() {
		return ID_DOMAIN;
	}

	/**
	 * Client ID
	 *
	 * @return {string}
	 */
	public static String getClientId() {
		return CLIENT_ID;
	}

	/**
	 * Client Key
	 *
	 * @return {string}
	 */
	public static String getClientKey() {
		return CLIENT_KEY;
	}

	public void Request() {
		// Only GET and POST get APIParams as query parameters. url itself stays as it is, so a
		// resend after a token refresh builds the query afresh.
		String requestUrl = Method == Request.Method.GET || Method == Request.Method.POST
				? buildURI(url, APIParams).toString() : url;

		// The query may carry the access token, so only the path is logged
		Log.d(TAG, "URL: " + ID_DOMAIN + Uri.parse(requestUrl).getPath());
		// url is relative; ID_DOMAIN is prefixed here.
		StringRequest stringRequest = new StringRequest(Method, ID_DOMAIN + requestUrl, response -> {
			try {
				onSuccess(response, new JSONObject(response));

			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not JSON is reported as a failure.
				onError(200, unreadableAnswer());
			}
		}, error -> {
			// With no response body, as on a timeout, onError gets a failure of status 0.
			if (error.networkResponse != null && error.networkResponse.data != null) {
				String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);

				try {
					JSONObject data = new JSONObject(responseBody);

					// The status is read from the JSON "status" field, not from the HTTP code.
					int status = data.getInt("status");
					if (status == 401) {
						// Only one token refresh per 401. The first 401 refreshes and resends; a
						// 401 on the resend, or on the refresh itself, is reported and clears the flag.
						if (isRetry || this instanceof RefreshTokenAPI) {
							isRetry = false;
							onError(status, data);
						} else {
							isRetry = true;
							refreshTokenRequest();
						}
					} else {
						onError(status, data);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
					onError(error.networkResponse.statusCode, unreadableAnswer());
				}
			} else {
				Log.e(TAG, "NetworkResponse Err: " + Uri.parse(requestUrl).getPath());
				onError(0, unreadableAnswer());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();

				headers.put("Content-Type", "application/json");

				return headers;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return super.getBody();
			}
		};

		// 60-second timeout and no Volley retries, so the 401 path is the only resend.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				60000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(_context.getApplicationContext());
		requestQueue.add(stringRequest);
	}

	/**
	 * A failure with the message the player is shown when the server's answer is missing or can't
	 * be read.
	 */
	private JSONObject unreadableAnswer() {
		return new JSONObject(Collections.singletonMap("message", _context.getString(R.string.ERROR_connection)));
	}

	private boolean isRetry = false;

	/**
	 * On success the new access_token goes into APIParams and Request() runs again. On failure
	 * only authCallback is told; this API's onError is not called.
	 */
	private void refreshTokenRequest() {
		RefreshTokenAPI refreshTokenAPI = new RefreshTokenAPI(_context);
		refreshTokenAPI.setListener(new MessageResponseListener() {

			@Override
			public void onSuccess(String msg) {
				Log.d("RefreshTokenAPI", msg);
				String access_token = DatabaseHelper.getInstance().getAccessToken();

				BaseAPI.this.APIParams.put("access_token", access_token);

				BaseAPI.this.Request();
			}

			@Override
			public void onError(String errMsg) {
				Log.e("RefreshTokenAPI", errMsg);
				if (authCallback != null)
					authCallback.onLoginFail(errMsg);
			}
		});
		refreshTokenAPI.Request();
	}

	private String buildJSONBody(Map<String, Object> _Body) {
		JSONObject loginObj = new JSONObject();
		Iterator<Map.Entry<String, Object>> it = _Body.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> pair = it.next();
			try {
				loginObj.put(pair.getKey(), pair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return loginObj.toString();
	}

	/**
	 * Joins values in ascending key order, with no keys or separators: {b=2, a=1} gives "12".
	 */
	protected String buildString(Map<String, String> map) {
		StringBuilder s = new StringBuilder();
		Map<String, String> treeMap = new TreeMap<>(map);
		for (Map.Entry<String, String> parm : treeMap.entrySet()) {
			s.append(parm.getValue());
		}
		return s.toString();
	}

	private Uri buildURI(String param_URL, Map<String, String> APIParams) {
		Uri.Builder builder = Uri.parse(param_URL).buildUpon();

		for (Map.Entry<String, String> pairs : APIParams.entrySet()) {
			builder.appendQueryParameter(pairs.getKey(), pairs.getValue());
		}

		return builder.build();
	}

}
