/*
 * Sends the app's broadcast queries to the guide API as Volley GET requests and turns each JSON
 * reply into a model for the caller's listener. Each fetch that gets past its input checks follows
 * one path: format a URL from an ApiFacade constant, build an anonymous JSON request whose
 * handleResponse parses the body, and wrap the success listener so a null one is ignored. It then
 * tags the request with this instance and passes it to parent.queue, which sets the retry policy
 * and adds it to the shared queue. The tag is what lets cancelAll drop this class's pending
 * requests.
 */
package com.ralnoren.android.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnoren.android.api.model.broadcast.FilterModel;
import com.ralnoren.android.api.model.broadcast.ProgramModel;
import com.ralnoren.android.api.model.broadcast.SearchModel;
import com.ralnoren.android.api.model.broadcast.SeriesBroadcastsModel;
import com.ralnoren.android.api.model.channel.ChannelBroadcastsModel;
import com.ralnoren.android.api.model.channel.OverviewModel;
import com.ralnoren.android.api.requests.JSONArraySimpleRequest;
import com.ralnoren.android.api.requests.JSONObjectSimpleRequest;
import com.ralnoren.android.api.user.ApiUserFacade;
import com.ralnoren.android.util.AnalyticsHelper;
import com.ralnoren.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for calling all broadcast related API calls from.
 *
 */
public class ApiBroadcast {

    /**
     * Owning facade: requests are handed to its queue method, which sets the retry policy before
     * adding them to the shared RequestQueue, and cancelAll reaches that same queue.
     */
    private ApiFacade parent;

    ApiBroadcast(ApiFacade parent) {
        this.parent = parent;
    }


    /*
       /broadcasts/overview/<providerId>/<time>
     */

    /**
     * Yields an OverviewModel for programs that play at the given time. The time is given in milliseconds and is sent to the
     * server in seconds, rounded down to the minute.
     */
    public void getOverview(final long time, final String providerId, final Response.Listener<OverviewModel> successListener, final Response.ErrorListener errorListener) {
        // Convert to seconds, rounded down to the minute
        long minuteTimestamp = time / 1000 / 60 * 60;
        // Integer division does the rounding: 1000000123 ms gives 1000000 s, then 16666 whole
        // minutes, so 999960 is sent.
        Logger.i("ApiService :: broadcast.getOverview :: " + minuteTimestamp);
        // The provider id fills the first %s of URL_BROADCASTS_OVERVIEW and the minute-rounded
        // seconds the second; the second null is where getSearchBroadcasts passes its header map,
        // so no extra headers go out here.
        JSONArraySimpleRequest<OverviewModel> overviewRequest = new JSONArraySimpleRequest<OverviewModel>(Request.Method.GET, String.format(ApiFacade.URL_BROADCASTS_OVERVIEW, providerId, minuteTimestamp), null, null, new Response.Listener<OverviewModel>() {
            @Override
            public void onResponse(OverviewModel response) {
                // A null success listener is allowed, in which case the parsed model is dropped,
                // while errors still reach errorListener as given.
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected OverviewModel handleResponse(JSONArray in) {
                // When fromJSONArray throws, the exception is only logged and null is returned
                // instead of a model, so no error-listener call is made from here.
                OverviewModel out = null;
                try {
                    out = OverviewModel.fromJSONArray(in);
                } catch (JSONException e) {
                    Logger.e("ApiService :: broadcast.getOverview :: JSON Parse Exception ", e);
                    e.printStackTrace();
                }
                return out;
            }
        };
        // Tagging with this instance is what lets cancelAll find and cancel this request later.
        overviewRequest.setTag(this);
        parent.queue(overviewRequest);
    }


    /*
        /broadcasts/channel/<channelId>/<start>/<end>
     */

    /**
     * Yields the broadcasts for the given channel between the given times. The times are given in milliseconds.
     */
    public void getChannelBroadcasts(final Context context, Integer channelId, long fromTimestamp, long toTimestamp, final Response.Listener<ChannelBroadcastsModel> successListener, final Response.ErrorListener errorListener) {
        // Convert to seconds, rounded down to the minute
        long minuteFromTimestamp = fromTimestamp / 1000 / 60 * 60;
        // Both ends are floored to the whole minute in seconds, so a window of 1000000123 to
        // 1000060999 ms is sent as 999960 to 1000020.
        long minuteToTimestamp = toTimestamp / 1000 / 60 * 60;
        Logger.i("ApiService :: broadcast.getChannelBroadcasts :: channel " + channelId + " from " + minuteFromTimestamp + " to " + minuteToTimestamp);
        JSONObjectSimpleRequest<ChannelBroadcastsModel> channelBroadcastsRequest = new JSONObjectSimpleRequest<ChannelBroadcastsModel>(Request.Method.GET, String.format(ApiFacade.URL_BROADCASTS_CHANNEL, channelId, minuteFromTimestamp, minuteToTimestamp), null, null, new Response.Listener<ChannelBroadcastsModel>() {
            @Override
            public void onResponse(ChannelBroadcastsModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected ChannelBroadcastsModel handleResponse(JSONObject in) {
                ChannelBroadcastsModel out = null;
                try {
                    out = ChannelBroadcastsModel.fromJSONObject(in);
                } catch (JSONException e) {
                    Logger.e("ApiService :: broadcast.getChannelBroadcasts :: JSON Parse Exception ", e);
                    // This analytics event is sent only when the reply cannot be parsed, using the
                    // context passed to this method; network errors go to errorListener without
                    // it.
                    AnalyticsHelper.trackEvent(context, "Download", "Channel", "Failed", null);
                    e.printStackTrace();
                }
                return out;
            }
        };
        channelBroadcastsRequest.setTag(this);
        parent.queue(channelBroadcastsRequest);
    }


    /*
        /broadcasts/filter/<type>/<term>/<providerId>/<start>/<end>
     */

    /**
     * Yields the broadcasts matching the given filter type and term between the given times. The times are given in milliseconds.
     */
    public void getFilterBroadcasts(final Context context, String type, String term, String providerId, long fromTimestamp, long toTimestamp, final Response.Listener<FilterModel> successListener, final Response.ErrorListener errorListener) {
        Logger.i("ApiService :: broadcast.getFilterBroadcasts :: type " + type);
        // Unlike the overview and channel calls, the times are only cut to whole seconds, not
        // minutes: 1000000123 ms is sent as 1000000. Only the term is encoded with Uri.encode, so
        // a space or slash in it stays inside its path segment; type and providerId are inserted
        // as given.
        JSONArraySimpleRequest<FilterModel> allBroadcastsByFilterRequest = new JSONArraySimpleRequest<FilterModel>(Request.Method.GET, String.format(ApiFacade.URL_BROADCASTS_FILTER, type, Uri.encode(term), providerId, fromTimestamp / 1000, toTimestamp / 1000), null, null, new Response.Listener<FilterModel>() {
            @Override
            public void onResponse(FilterModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected FilterModel handleResponse(JSONArray in) {
                FilterModel out = null;
                try {
                    out = FilterModel.fromJSONArray(in);
                } catch (JSONException e) {
                    Logger.e("ApiService :: broadcast.getFilterBroadcasts :: JSON Parse Exception ", e);
                    AnalyticsHelper.trackEvent(context, "Download", "Filter", "Failed", null);
                    e.printStackTrace();
                }
                return out;
            }
        };
        allBroadcastsByFilterRequest.setTag(this);
        parent.queue(allBroadcastsByFilterRequest);
    }


    /*
        /search/<query>
     */

    /**
     * Get the search results from the API
     *
     * @param query The search query.
     */
    public void getSearchBroadcasts(String query, final Response.Listener<SearchModel> successListener, final Response.ErrorListener errorListener) {
        Logger.i("ApiService :: broadcast.getSearchBroadcasts :: query " + query);
        // A null, empty or whitespace-only query is reported as a VolleyError straight away on the
        // caller's thread and nothing is queued; with no errorListener the call just returns.
        if (query == null || query.trim().length() <= 0) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("No search query entered."));
            }
            return;
        }

        // Properly encode the param in the URL
        Uri uri = Uri.parse("").buildUpon()
                .query(query.trim())
                .build();
        // Building a Uri with only a query encodes the trimmed text, and its string form starts
        // with "?", which substring(1) removes; "news tonight" becomes "news%20tonight" before it
        // fills the search URL.
        query = uri.toString().substring(1);

        Map<String, String> header = new HashMap<String, String>();
        // Only the search request sends the user's token as a "token" header; the user is read
        // from ApiUserFacade when this method runs, not when the reply arrives.
        header.put("token", ApiUserFacade.getInstance().getUser().getToken());
        JSONArraySimpleRequest<SearchModel> searchRequest = new JSONArraySimpleRequest<SearchModel>(Request.Method.GET, String.format(ApiFacade.URL_BROADCASTS_SEARCH, query), null, header, new Response.Listener<SearchModel>() {
            @Override
            public void onResponse(SearchModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected SearchModel handleResponse(JSONArray in) {
                SearchModel out = null;
                try {
                    out = SearchModel.fromJSONArray(in);
                } catch (JSONException e) {
                    Logger.e("ApiService :: broadcast.getSearchBroadcasts :: JSON Parse Exception ", e);
                    e.printStackTrace();
                }
                return out;
            }
        };
        searchRequest.setTag(this);
        parent.queue(searchRequest);
    }

    /*
        /broadcasts/program/<programId>/<providerId>
     */
    public void getProgramBroadcasts(String programId, final Response.Listener<ArrayList<ProgramModel>> successListener, final Response.ErrorListener errorListener) {
        // The provider id comes from the user held by ApiUserFacade at call time rather than from
        // a parameter, so this call relies on a user being available there.
        String url = String.format(ApiFacade.URL_BROADCASTS_PROGRAM, programId, ApiUserFacade.getInstance().getUser().getProviderId());
        JSONObjectSimpleRequest<ArrayList<ProgramModel>> programBroadcastsRequest = new JSONObjectSimpleRequest<ArrayList<ProgramModel>>(Request.Method.GET, url, null, null, new Response.Listener<ArrayList<ProgramModel>>() {
            @Override
            public void onResponse(ArrayList<ProgramModel> response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected ArrayList<ProgramModel> handleResponse(JSONObject in) {
                // Unlike the other parsers here, this one never returns null: a reply without a
                // "broadcasts" array gives an empty list.
                ArrayList<ProgramModel> out = new ArrayList<ProgramModel>();
                JSONArray broadcasts = null;
                try {
                    broadcasts = in.getJSONArray("broadcasts");
                } catch (JSONException e) {
                    Logger.e("ApiService :: broadcast.getProgramBroadcasts :: JSON Parse Exception ", e);
                }
                if (broadcasts != null) {
                    for (int i = 0; i < broadcasts.length(); i++) {
                        try {
                            // Each entry is parsed on its own, so a malformed one is logged and
                            // skipped while the rest are kept; three entries with the second bad
                            // yield a list of two.
                            out.add(ProgramModel.fromJSONObject(broadcasts.getJSONObject(i)));
                        } catch (JSONException e) {
                            Logger.e("ApiService :: broadcast.getProgramBroadcasts :: JSON Parse Exception ", e);
                            e.printStackTrace();
                        }
                    }
                }
                return out;
            }
        };
        programBroadcastsRequest.setTag(this);
        parent.queue(programBroadcastsRequest);
    }

    public void getSeriesBroadcasts(long seriesId, final Response.Listener<SeriesBroadcastsModel> successListener, final Response.ErrorListener errorListener) {
        // seriesId fills the first slot and the user's provider id the second, both read when this
        // method is called.
        String url = String.format(ApiFacade.URL_BROADCASTS_SERIES, seriesId, ApiUserFacade.getInstance().getUser().getProviderId());
        JSONArraySimpleRequest<SeriesBroadcastsModel> seriesBroadcastsRequest = new JSONArraySimpleRequest<SeriesBroadcastsModel>(Request.Method.GET, url, null, null, new Response.Listener<SeriesBroadcastsModel>() {
            @Override
            public void onResponse(SeriesBroadcastsModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected SeriesBroadcastsModel handleResponse(JSONArray in) {
                SeriesBroadcastsModel out = null;
                try {
                    // If parsing throws, the sort below is skipped and null is returned.
                    out = SeriesBroadcastsModel.fromJSONArray(in);
                    // Sort by start time, earliest first
                    Collections.sort(out.getFiltered(), new Comparator<SeriesBroadcastsModel.Broadcast>() {
                        @Override
                        public int compare(SeriesBroadcastsModel.Broadcast lhs, SeriesBroadcastsModel.Broadcast rhs) {
                            // Sorts the model's filtered list in place, ascending by programStart;
                            // comparing with < and > gives the right sign without subtracting, and
                            // Collections.sort is stable, so broadcasts with equal starts keep
                            // their parsed order.
                            return lhs.programStart < rhs.programStart ? -1 : (lhs.programStart > rhs.programStart) ? 1 : 0;
                        }
                    });
                } catch (JSONException e) {
                    Logger.e("ApiService :: broadcast.getSeriesBroadcasts :: JSON Parse Exception ", e);
                    e.printStackTrace();
                }
                return out;
            }
        };
        seriesBroadcastsRequest.setTag(this);
        parent.queue(seriesBroadcastsRequest);
    }

    /**
     * This cancels only requests tagged with this instance, as every request in this class is.
     */
    public void cancelAll() {
        Logger.i("ApiService :: broadcast.cancelAll");
        // Volley delivers no response for a cancelled request, so the listeners of these calls
        // stay silent after this.
        parent.getRequestQueue().cancelAll(this);
    }
}
