/*
 * Adapts OkHttp to Volley's HttpStack. performRequest rebuilds each Volley request as an OkHttp
 * request and runs it synchronously on the calling thread. It then copies the status, body and
 * headers into an Apache BasicHttpResponse. bodyOf supplies POST and PUT bodies, and versionOf
 * maps OkHttp's protocol to an Apache ProtocolVersion.
 */
package kr.co.j2n.ppleshoppro.network;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * An HttpStack that sends Volley requests with OkHttp and hands the answer back as an Apache
 * HttpResponse for BasicNetwork.
 */
public class OkHttpStack implements HttpStack {
    /**
     * One client per stack, reused for every request so its connection pool is shared between
     * calls.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copied into a new map before merging. additionalHeaders go in second, so on a name clash
        // their value wins.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any earlier value of the same name.
            builder.header(header.getKey(), header.getValue());
        }
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(bodyOf(request));
                break;
            case Request.Method.PUT:
                builder.put(bodyOf(request));
                break;
            // Only GET, DELETE, POST and PUT are mapped; any other method, such as HEAD or PATCH,
            // fails here before a call is made.
            default:
                throw new IllegalStateException("Unknown request method " + request.getMethod());
        }

        // try-with-resources closes the OkHttp response on return or exception. The body is read
        // fully into bytes first, so the returned entity does not depend on the closed stream.
        try (Response okResponse = mClient.newCall(builder.build()).execute()) {
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                    versionOf(okResponse.protocol()), okResponse.code(), okResponse.message()));
            ResponseBody body = okResponse.body();
            // A response without a body gets an empty entity rather than none.
            ByteArrayEntity entity = new ByteArrayEntity(body != null ? body.bytes() : new byte[0]);
            entity.setContentType(okResponse.header("Content-Type"));
            response.setEntity(entity);
            for (int i = 0; i < okResponse.headers().size(); i++) {
                response.addHeader(new BasicHeader(okResponse.headers().name(i), okResponse.headers().value(i)));
            }
            return response;
        }
    }

    /**
     * A null Volley body is sent as zero bytes, so POST and PUT always carry a body.
     */
    private static RequestBody bodyOf(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
    }

    private static ProtocolVersion versionOf(Protocol protocol) {
        if (protocol == Protocol.HTTP_1_0) {
            return new ProtocolVersion("HTTP", 1, 0);
        }
        if (protocol == Protocol.HTTP_2 || protocol == Protocol.H2_PRIOR_KNOWLEDGE) {
            return new ProtocolVersion("HTTP", 2, 0);
        }
        // Any protocol not matched above is reported as HTTP/1.1.
        return new ProtocolVersion("HTTP", 1, 1);
    }
}
