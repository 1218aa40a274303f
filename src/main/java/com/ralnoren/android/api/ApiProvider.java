/*
 * Looks up the cable providers for a zip code with one Volley GET request and passes the parsed
 * ProviderModel to the caller. The zip is checked and stripped of whitespace before it goes into
 * the URL, and the request is tagged with this instance so cancelAll can drop it.
 */
package com.ralnoren.android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnoren.android.api.model.broadcast.ProviderModel;
import com.ralnoren.android.api.requests.JSONArraySimpleRequest;
import com.ralnoren.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiProvider {

    private ApiFacade parent;

    ApiProvider(ApiFacade parent) {
        this.parent = parent;
    }

    public void cancelAll() {
        // This cancels only requests tagged with this instance.
        Logger.i("ApiProvider :: channel.cancelAll");
        parent.getRequestQueue().cancelAll(this);
    }

    /**
     * Get a list of cable providers by zip code
     *
     * @param zip The zip code to search for.
     */
    public void getProviderModel(String zip, final Response.Listener<ProviderModel> successListener, final Response.ErrorListener errorListener) {
        // A null zip is reported synchronously through errorListener as a VolleyError wrapping a
        // NullPointerException, and no request is queued.
        if (zip == null) {
            errorListener.onErrorResponse(new VolleyError(new NullPointerException("Zip is null")));
            return;
        }

        // Remove all whitespace from the zip
        zip = zip.replaceAll("\\s+", "");

        // Whitespace anywhere in the zip has already been removed at this point, so "12 345" is
        // requested as "12345".
        JSONArraySimpleRequest<ProviderModel> providersByZipRequest = new JSONArraySimpleRequest<ProviderModel>(Request.Method.GET, String.format(ApiFacade.URL_PROVIDERS, zip), null, null, new Response.Listener<ProviderModel>() {
            @Override
            public void onResponse(ProviderModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected ProviderModel handleResponse(JSONArray in) {
                ProviderModel out = null;
                try {
                    out = ProviderModel.fromJSONArray(in);
                } catch (JSONException e) {
                    // Parse failures are logged without a stack trace and give null instead of a
                    // model.
                    Logger.e("ApiService :: provider.getProviderModel :: JSON Parse Exception ", e);
                }
                return out;
            }
        };
        providersByZipRequest.setTag(this);
        parent.queue(providersByZipRequest);
    }
}
