package com.ralnoren.android.api;

import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnoren.android.api.model.channel.Channel;
import com.ralnoren.android.api.requests.GsonRequest;
import com.ralnoren.android.api.user.ApiUserFacade;
import com.ralnoren.android.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class ApiChannel {

    private ApiFacade parent;

    ApiChannel(ApiFacade parent) {
        this.parent = parent;
    }

    /*
        /providers/channels/<providerId>
     */

    /**
     * This will yield all channels of the provider. Each channel is marked as selected if it is part of the
     * user's channel selection.
     *
     * @param providerId               The provider id.
     * @param filterUsersSelection     If true, only the channels in the user's selection are returned, in the order of that selection. If false, all channels are returned.
     * @param successListener          Set the listener that will get the list of channels.
     * @param errorListener            Set the listener that will get an error.
     */
    public void getListOfChannelsForProvider(String providerId, final boolean filterUsersSelection, final Response.Listener<List<Channel>> successListener, final Response.ErrorListener errorListener) {
        String urlreq = String.format(ApiFacade.URL_CHANNELS_ALL, providerId);
        // Gson maps the response body straight to an array of Channel.
        GsonRequest<Channel[]> req = new GsonRequest<Channel[]>(urlreq, Channel[].class, null, new Response.Listener<Channel[]>() {
            @Override
            public void onResponse(Channel[] response) {
                // Without a success listener the response is dropped before any channel is marked
                // as selected.
                if (successListener == null) {
                    Logger.w("Calling ApiChannel.getListOfChannelsForProvider without a successlistener");
                    return;
                }

                // Get the users channel selection
                LinkedHashSet<Integer> usr = ApiUserFacade.getInstance().getUser().getChannelSelection();
                // Arrays.asList wraps the response array, so isSelected is set on the same Channel
                // objects that are delivered.
                List<Channel> responseList = Arrays.asList(response);
                for (Channel channel : responseList) {
                    channel.isSelected = usr.contains(channel.id);
                }

                if (!filterUsersSelection) {
                    successListener.onResponse(responseList);
                    return;
                } else {
                    // The map is keyed by channel id. If the response has duplicate ids, the last
                    // one wins.
                    SparseArray<Channel> channelsById = new SparseArray<Channel>();
                    for (Channel channel : responseList) {
                        channelsById.put(channel.id, channel);
                    }

                    List<Channel> selection = new ArrayList<Channel>();
                    // Walking the LinkedHashSet keeps the user's selection order. Selected ids
                    // that are missing from the response are left out.
                    for (Integer sel : usr) {
                        Channel selectedChannel = channelsById.get(sel);
                        if (selectedChannel != null) {
                            selection.add(selectedChannel);
                        }
                    }
                    successListener.onResponse(selection);
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(e);
                }
            }
        });
        req.setTag(this);
        parent.queue(req);
    }

    public void cancelAll() {
        Logger.i("ApiService :: channel.cancelAll");
        parent.getRequestQueue().cancelAll(this);
    }
}
