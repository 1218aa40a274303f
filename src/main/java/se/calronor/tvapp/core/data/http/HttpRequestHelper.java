/*
 * Sends HTTP requests to a web service and returns the response body as a string. doHttpRequest
 * posts form-encoded credentials taken from the market strategy, and doHttpGetRequest sends a bare
 * GET. Both hand the request to performRequest, which asks for gzip and installs an interceptor
 * that swaps in GzipDecompressingEntity for gzip-encoded answers. It then maps the status to a
 * body or to one of the two exceptions. No state is kept between calls.
 */
package se.calronor.tvapp.core.data.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;

public class HttpRequestHelper {
    public static String doHttpRequest(String url) throws DownForMaintenanceException, ConnectionDownException {
        // The credentials travel in the POST body as UTF-8 form fields named username and
        // password, not in the URL.
        HttpPost activeRequest = new HttpPost(url);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("username", ApplicationSettings
                    .getMarketStrategy().getWsUser()));
            nvps.add(new BasicNameValuePair("password", ApplicationSettings
                    .getMarketStrategy().getWsPwd()));
            activeRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Logger.e("UnsupportedEncodingException when posting Username and Password");
        }

        return performRequest(activeRequest);
    }

    /**
     * Wraps an entity whose bytes are gzip-compressed so readers such as EntityUtils get plain
     * bytes; other entity calls pass through to the wrapped entity.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            // Each call wraps a fresh GZIPInputStream, whose constructor reads the gzip header at
            // once, so an empty or non-gzip body fails here with an IOException.
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }

    public static String doHttpGetRequest(String url) throws DownForMaintenanceException, ConnectionDownException {
    	return performRequest(new HttpGet(url));
    }
    
    /**
     * Each call builds its own client and shuts its connection manager down on both paths, so no
     * connection outlives the call. Any exception during execution or reading, not only I/O
     * errors, becomes ConnectionDownException, and so does a failed status.
     */
    public static String performRequest(HttpUriRequest activeRequest) throws ConnectionDownException, DownForMaintenanceException{
        Logger.i("Performing HTTP request to URI " + activeRequest.getURI());

        // This only advertises gzip; whether the answer is compressed depends on the
        // Content-Encoding the server returns, which the interceptor below checks.
        activeRequest.addHeader("Accept-Encoding", "gzip");
        activeRequest.setHeader("User-Agent", String.format(
                "TV Listings for Android %s", "2.4.3"));

        DefaultHttpClient client = new DefaultHttpClient();
        // The interceptor runs on each response before execute returns, so the entity read later
        // is already the decompressing wrapper.
        client.addResponseInterceptor(new HttpResponseInterceptor() {

            @Override
            public void process(final HttpResponse response,
                    final HttpContext context) throws HttpException,
                    IOException {

                HttpEntity entity = response.getEntity();
                // A response with no body, such as 204 No Content, has no entity to unwrap.
                Header ceheader = entity != null ? entity.getContentEncoding() : null;
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    // Content-Encoding may list several codings, such as "gzip, identity"; a gzip
                    // element anywhere triggers wrapping, and the return stops after one wrap so
                    // the body is never decompressed twice.
                    for (HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipDecompressingEntity(
                                    response.getEntity()));
                            return;
                        }
                    }
                }

            }
        });
        try {
            String xml = "";
            HttpResponse response = client.execute(activeRequest);
            HttpEntity entity = response.getEntity();

            // Only a 2xx status is an answer: 503 means the service is down for maintenance, with
            // its estimated finish in Retry-After, and any other status is a failed request.
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                Header retryAfter = response.getFirstHeader("Retry-After");
                // Without a Retry-After header the exception carries an empty string rather than
                // null.
                throw new DownForMaintenanceException(retryAfter != null ? retryAfter.getValue() : "");
            } else if (status < 200 || status >= 300) {
                // This is caught by the generic handler below, which shuts the client down and
                // throws a fresh ConnectionDownException.
                throw new ConnectionDownException();
            }

            // Logs the raw Content-Length header, which for a gzip response is the compressed
            // size; a missing header prints as null.
            Logger.v("Compressed response = "
                    + response.getLastHeader("Content-Length"));

            if (entity != null) {
                // UTF-8 applies only when the entity declares no charset; for a gzip response this
                // reads through the decompressing stream. A null entity leaves xml empty.
                xml = EntityUtils.toString(entity, "UTF-8");

                Logger.v("Uncompressed response = " + xml.length());
            }

            client.getConnectionManager().shutdown();

            return xml;
        } catch (DownForMaintenanceException e) {
            client.getConnectionManager().shutdown();
            throw e;
        } catch (Exception e) {
            client.getConnectionManager().shutdown();
            throw new ConnectionDownException();
        }
    }

}
