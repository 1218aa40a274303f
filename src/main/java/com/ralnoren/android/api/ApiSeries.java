/*
 * Fetches a series' metadata from the guide API with one Volley GET request and passes the parsed
 * SeriesModel to the caller's listener. The request is tagged with this instance so cancelAll can
 * drop it while it is pending.
 */
package com.ralnoren.android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnoren.android.api.model.series.SeriesModel;
import com.ralnoren.android.api.requests.JSONObjectSimpleRequest;
import com.ralnoren.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSeries {

    private ApiFacade parent;

    ApiSeries(ApiFacade parent) {
        this.parent = parent;
    }

    /**
     * seriesId fills the single slot of URL_SERIES_INFO. A null successListener is tolerated, and
     * a reply that fails to parse is logged and yields null from handleResponse rather than an
     * error callback.
     */
    public void getSeriesInfo(long seriesId, final Response.Listener<SeriesModel> successListener, final Response.ErrorListener errorListener) {
        Logger.i("ApiService :: series.getSeriesInfo :: seriesId " + seriesId);
        JSONObjectSimpleRequest<SeriesModel> req = new JSONObjectSimpleRequest<SeriesModel>(Request.Method.GET, String.format(ApiFacade.URL_SERIES_INFO, seriesId), null, null, new Response.Listener<SeriesModel>() {
            @Override
            public void onResponse(SeriesModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected SeriesModel handleResponse(JSONObject in) {
                SeriesModel out = null;
                try {
                    out = SeriesModel.fromJSONObject(in);
                } catch (JSONException e) {
                    Logger.e("ApiService :: series.getSeriesInfo :: JSON Parse Exception ", e);
                    e.printStackTrace();
                }
                return out;
            }
        };
        req.setTag(this);
        parent.queue(req);
    }

    /**
     * This cancels only requests tagged with this instance.
     */
    public void cancelAll() {
        Logger.i("ApiService :: broadcast.cancelAll");
        parent.getRequestQueue().cancelAll(this);
    }
}
