/*
 * Fetches a program's metadata from the guide API as one Volley GET request and hands the parsed
 * ProgramModel to the caller's listener. The request is tagged with this instance, so cancelAll
 * can drop it while it is pending.
 */
package com.ralnoren.android.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnoren.android.api.model.broadcast.ProgramModel;
import com.ralnoren.android.api.requests.JSONObjectSimpleRequest;
import com.ralnoren.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiProgram {

    private ApiFacade parent;

    ApiProgram(ApiFacade parent) {
        this.parent = parent;
    }

    /**
     * This cancels only requests tagged with this instance.
     */
    public void cancelAll() {
        Logger.i("ApiService :: program.cancelAll");
        parent.getRequestQueue().cancelAll(this);
    }

    /**
     * Only model.programId is read; the reply is parsed into a new ProgramModel, and the passed
     * model is not written to. A null successListener is tolerated, and a parse failure is logged
     * and yields null from handleResponse.
     */
    public void getProgramInfo(ProgramModel model, final Response.Listener<ProgramModel> successListener, final Response.ErrorListener errorListener) {
        Logger.i("ApiService :: program.getProgramInfo :: programId " + model.programId);
        JSONObjectSimpleRequest<ProgramModel> req = new JSONObjectSimpleRequest<ProgramModel>(Request.Method.GET, String.format(ApiFacade.URL_PROGRAM_INFO, model.programId), null, null, new Response.Listener<ProgramModel>() {
            @Override
            public void onResponse(ProgramModel response) {
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        }, errorListener, null) {
            @Override
            protected ProgramModel handleResponse(JSONObject in) {
                ProgramModel out = null;
                try {
                    out = ProgramModel.fromJSONObject(in);
                } catch (JSONException e) {
                    Logger.e("ApiService :: program.getProgramInfo :: JSON Parse Exception ", e);
                    e.printStackTrace();
                }
                return out;
            }
        };
        req.setTag(this);
        parent.queue(req);
    }
}
