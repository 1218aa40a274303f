package com.ralnoren.android.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.ralnoren.android.util.FixedDiskBasedCache;

import java.io.File;

/**
 * An abstraction facade around our API and Volley.
 * Use this class as a singleton; call init before the first getInstance.
 * This class isn't thread safe.
 *
 */
public class ApiFacade {

    // ApiFacade
    static final String URL_API_VERSION = "v2/";

    // Broadcasts
    static final String URL_BROADCASTS_OVERVIEW = "https://api.guide.example/v4/broadcasts/overview/%s/%s";
    static final String URL_BROADCASTS_CHANNEL = "https://api.guide.example/v2/broadcasts/channel/%s/%s/%s";
    static final String URL_BROADCASTS_FILTER = "https://api.guide.example/v4/broadcasts/filter/%s/%s/%s/%s/%s";
    static final String URL_BROADCASTS_SEARCH = "https://api.guide.example/v2/search/%s";
    static final String URL_BROADCASTS_PROGRAM = "https://api.guide.example/v2/broadcasts/program/%s/%s";
    static final String URL_BROADCASTS_SERIES = "https://api.guide.example/v2/broadcasts/series/%s/%s";

    // Channels
    static final String URL_CHANNELS_ALL = "https://api.guide.example/v4/providers/channels/%s";

    // Program stuff
    static final String URL_PROGRAM_INFO = "https://api.guide.example/v5/meta/program/%s";

    // Series stuff
    static final String URL_SERIES_INFO = "https://api.guide.example/v2/meta/series/%s";

    // Locations
    static final String URL_GOOGLE_API_LOCATIONS = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true";
    static final String URL_GOOGLE_API_ZIP_LOCATION = "http://maps.googleapis.com/maps/api/geocode/json?components=postal_code:%s&sensor=true";

    // Providers
    static final String URL_PROVIDERS = "https://api.guide.example/v4/providers/zip/%s";

    /**
     * The instance is created lazily and without synchronisation, so getInstance is meant for a
     * single thread.
     */
    private static ApiFacade instance;
    private static Context applicationContext;

    public final ApiBroadcast broadcast;
    public final ApiProgram program;
    public final ApiChannel channel;
    public final ApiLocation location;
    public final ApiProvider provider;
    public final ApiSeries series;

    private RequestQueue requestQueue;


    /**
     * init() must run first, because initRequestQueue reads applicationContext. The queue is built
     * before the sub-APIs that use it.
     */
    private ApiFacade() {
        initRequestQueue();
        this.broadcast = new ApiBroadcast(this);
        this.program = new ApiProgram(this);
        this.channel = new ApiChannel(this);
        this.location = new ApiLocation(this);
        this.provider = new ApiProvider(this);
        this.series = new ApiSeries(this);
    }

    /**
     * This only stores the context. Once the instance exists, a later call does not change its
     * cache directory.
     */
    public static void init(Context applicationContext_) {
        applicationContext = applicationContext_;
    }

    public static ApiFacade getInstance() {
        if (instance == null) {
            instance = new ApiFacade();
        }
        return instance;
    }

    private void initRequestQueue() {
        File cacheDir = new File(applicationContext.getCacheDir(), "volley");
        // 12582912 bytes is 12 × 1024 × 1024.
        FixedDiskBasedCache cache = new FixedDiskBasedCache(cacheDir, 12582912); //12mb cache

        //setup the network with a standard httpstack
        BasicNetwork networkAdapter = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, networkAdapter);

        //start the queue
        requestQueue.start();
    }

    /**
     * Any retry policy a caller set on the request is replaced here, by a new one for each request,
     * since a policy counts its own retries. Volley adds timeout × multiplier on each retry, so a
     * multiplier of 1 doubles the timeout: 2500, 5000, 10000, then 20000 ms over four attempts.
     */
    public void queue(Request request) {
        request.setRetryPolicy(new DefaultRetryPolicy(2500/* ms */, 3, 1F)); // 2.5 seconds timeout, 3 retries, backoff multiplier 1
        requestQueue.add(request);
    }

    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Each sub-API cancels only the requests tagged with itself. Untagged requests keep running.
     */
    public void cancelAll() {
        this.broadcast.cancelAll();
        this.program.cancelAll();
        this.channel.cancelAll();
        this.location.cancelAll();
        this.provider.cancelAll();
        this.series.cancelAll();
    }

}
