/*
 * Keeps one shared client that turns each NetworkBuilder into an HttpURLConnection on a pooled
 * thread and then posts the outcome to the main thread. initialize supplies optional header,
 * result and error hooks that every request uses; without them no extra headers are sent, the raw
 * text is the result, and the error body is the error result. Live requests are tracked by their
 * callback so they can be cancelled; a cancelled request still runs, but none of its callbacks
 * fire.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the platform's HTTP requests off the main thread and delivers each outcome on the main
 * looper: exactly one of result or error, then always finish.
 */
public class NetworkCenter {

    private static final NetworkCenter INSTANCE = new NetworkCenter();
    /**
     * Milliseconds, used for both connect and read, so a stalled request fails after at most 15 s
     * per phase.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Grows threads as needed, so concurrent requests do not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by callback: reusing one callback for two requests replaces the first entry, so
     * cancelling by callback then reaches only the later request.
     */
    private final Map<OnNetworkCallBack, Request> requests = new ConcurrentHashMap<OnNetworkCallBack, Request>();
    private RequestHeaders requestHeaders;
    private ResultParser resultParser;
    private ErrorParsable errorParsable;
    private boolean debugLog;
    private String name = "network";

    public static NetworkCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The hooks are read on every request, so calling this after requests have started affects
     * only those not yet performed.
     */
    public void initialize(Context context, RequestHeaders headers, ResultParser resultParser, ErrorParsable errorParsable) {
        this.requestHeaders = headers;
        this.resultParser = resultParser;
        this.errorParsable = errorParsable;
    }

    public void configNetwork(boolean debugLog, String name) {
        this.debugLog = debugLog;
        this.name = name;
    }

    public Request execute(final NetworkBuilder builder) {
        final Request request = new Request(builder);
        // Requests without a callback are not tracked and can only be cancelled through the
        // returned Request.
        if (builder.getCallBack() != null) {
            requests.put(builder.getCallBack(), request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    public void cancelRequest(OnNetworkCallBack callBack) {
        // Removing first means a second cancel with the same callback finds nothing.
        Request request = requests.remove(callBack);
        if (request != null) {
            request.cancel();
        }
    }

    public void cancelRequest(Request request) {
        if (request != null) {
            request.cancel();
            if (request.getBuilder().getCallBack() != null) {
                requests.remove(request.getBuilder().getCallBack());
            }
        }
    }

    private void perform(Request request) {
        NetworkBuilder builder = request.getBuilder();
        Object result = null;
        HandleError error = null;
        try {
            String url = builder.getUrl();
            String query = buildQuery(builder.getSpellParams());
            if (query != null) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            String body = builder.getNoEncrptyBody();
            // A post body overrides the unencrypted body, and only the post body is encrypted by
            // DesUtil, when key mode is on.
            if (builder.getPostBody() != null) {
                body = builder.getPostBody();
                if (UrlParser.getPdKeyMode() == UrlParser.PD_KEY_MODE_ON) {
                    body = new DesUtil().encrypt(body);
                }
            }
            // The logged body is the one sent, so it is encrypted when key mode is on.
            log("request " + builder.getAction() + " " + url + (body == null ? "" : " body=" + body));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(body == null ? "GET" : "POST");
            // A request with a body defaults to JSON; a GET gets a Content-Type only when one was
            // set.
            if (body != null || builder.getContentType() != null) {
                connection.setRequestProperty("Content-Type",
                        builder.getContentType() == null ? "application/json" : builder.getContentType());
            }
            Map<String, String> headers = requestHeaders == null ? null
                    : requestHeaders.getHeaders(builder.getAction(), url, body != null ? body : (query == null ? "" : query));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Null header values are skipped rather than sent.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up put the reply in the error stream, which may be null; read then
            // gives an empty string.
            String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
            log("reply " + builder.getAction() + " " + code + " " + text);
            if (code >= 400) {
                error = new HandleError(code, text, null);
            } else {
                result = resultParser == null ? text : resultParser.parseResult(builder.getAction(), text);
                // A parser that returns null yields an empty string, so the result path never
                // receives null.
                if (result == null) {
                    result = "";
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
            // Code 0 marks a failure without a usable reply: connection, stream, parser or
            // encryption errors.
            error = new HandleError(0, null, e);
        }
        // Always posted, including after errors, so each request reaches the main thread exactly
        // once.
        deliver(request, result, error);
    }

    private void deliver(final Request request, final Object result, final HandleError error) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                OnNetworkCallBack callBack = request.getBuilder().getCallBack();
                // Checked on the main thread, so a cancel issued before this runs suppresses
                // result, error and finish alike.
                if (request.isCancelled() || callBack == null) {
                    return;
                }
                requests.remove(callBack);
                HandleStatus status = error == null ? HandleStatus.SUCCESS : HandleStatus.ERROR;
                // Callbacks see the action and the builder's URL, without the appended query.
                Object[] params = new Object[]{request.getBuilder().getAction(), request.getBuilder().getUrl()};
                try {
                    if (error == null) {
                        callBack.onHandlerResult(params, status, result);
                    } else {
                        // Without an ErrorParsable, the error's body is passed on as the error
                        // result.
                        Object errorResult = errorParsable == null ? error.getBody()
                                : errorParsable.parseError(request.getBuilder().getAction(), error);
                        callBack.onHandlerError(params, status, errorResult, error);
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                // In its own try so finish still runs when the result or error callback throws.
                try {
                    callBack.onHandlerFinish(params, status);
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
            }
        });
    }

    /**
     * Null params give null and no query; an empty map gives an empty query, which still appends a
     * bare ?. Keys are not encoded and null values give key=, e.g. {a:1, b:null} yields a=1&b=.
     */
    private static String buildQuery(Map<String, Object> params) throws Exception {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=");
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop; the bytes are decoded as UTF-8
        // only once all are read, so multi-byte characters split across buffers stay intact.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    private void log(String msg) {
        // Off unless configNetwork enables it; the logs include URLs and bodies.
        if (debugLog) {
            PlatformLog.d(name + ": " + msg);
        }
    }
}
