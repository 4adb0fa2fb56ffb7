/*
 * Holds one process-wide OkHttpClient behind a lazily created singleton and offers blocking GET
 * and POST helpers that return the response, its body, or the body text. initNetTools must run
 * before any request helper, since each one uses the static ohc directly. It builds the client
 * with 30-second timeouts, no automatic retry, an MHttpDns resolver, and, when it can be set up,
 * an SSL socket factory backed by the platform's default trust store. release drops both the
 * resolver and the client, so later requests fail until initNetTools runs again. Most helpers
 * catch every exception, print it and return null; getJsonUrlStrNew instead records the failure in
 * an HttpResult.
 */
package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.rendara.data.HttpResult;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OKHttpUtils {
    private static final String TAG = "OKHttpUtils";
    /**
     * Static, so one client is shared by every caller even though it is set through the instance.
     */
    private static OkHttpClient ohc;
    private MHttpDns mHttpDns;

    public void initNetTools(Context context) {
        // Releases an earlier resolver so a repeated init does not leave the old one alive.
        if (mHttpDns != null) mHttpDns.release();
        mHttpDns = new MHttpDns(context);
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager = null;
        try {
            // The platform's own trust store checks each server certificate
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            tmf.init((KeyStore) null);
            // The first manager is taken and cast to the X509 form that OkHttp's builder needs
            // alongside the factory.
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // Create an ssl socket factory with the platform's trust manager
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dns(mHttpDns)
                .retryOnConnectionFailure(false);
        // If any step above threw, the factory stays null and the client keeps OkHttp's own
        // default TLS setup.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        ohc = builder.build();
    }

    /**
     * Called before the null check in getUrlBoby, so any code added here must accept a null
     * response.
     */
    public void printHeaders(Response response) {
    }

    public void release() {
        if (mHttpDns != null) {
            mHttpDns.release();
            mHttpDns = null;
        }
        ohc = null;
    }

    private OKHttpUtils() {
    }

    private static OKHttpUtils okHttpUtils;

    /**
     * Creates the single instance on first use; the second check inside the lock stops two threads
     * that both saw null from each building one. It does not set up the client.
     */
    public static OKHttpUtils getIns() {
        if (okHttpUtils == null) {
            synchronized (OKHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    public Response pUrl(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            // Blocks the calling thread; any failure, including ohc still being null before init,
            // yields null.
            return ohc.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ResponseBody getUrlBoby(String url) {
        Response response = pUrl(url);
        printHeaders(response);
        if (response == null) return null;
        // The response is not closed here, so the caller owns the returned body and must close it.
        return response.body();
    }

    public String getJsonUrlStr(String url, String posjson) {
        // The JSON text is sent as the raw body with a JSON content type.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8")
                , posjson);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        String retStr = null;
        ResponseBody rb = null;
        try {
            Response response = ohc.newCall(request).execute();
            printHeaders(response);
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            rb = response.body();
            // string() reads the whole body into memory as text.
            retStr = rb.string();
            return retStr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure; if execute threw, rb is still null and nothing is
            // closed.
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public HttpResult getJsonUrlStrNew(String url, String posjson) {
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8")
                , posjson);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        HttpResult retValue = new HttpResult();
        ResponseBody rb = null;
        try {
            Response response = ohc.newCall(request).execute();
            // The status code is stored before the body is read, so a failure while reading still
            // reports it.
            retValue.setCode(response.code());
            printHeaders(response);
            MLog.d(TAG, String.format("url=%s code=%d", url, retValue.getCode()));
            rb = response.body();
            retValue.setResult(rb.string());
        } catch (Exception e) {
            e.printStackTrace();
            retValue.setErrMsg(e.getMessage());
            MLog.e(TAG, "getJsonUrlStrNew " + e.getMessage());
        } finally {
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e) {
                }
            }
            // Always hands back the result, even if an error was thrown
            return retValue;
        }
    }

    public String getJsonUrlStr(String url, ArrayMap<String, String> headers, ArrayMap<String, String> post) {
        Request.Builder reqBuilder = new Request.Builder();
        // Null or empty maps add nothing; with no post fields the request stays a GET, otherwise
        // it becomes a form-encoded POST.
        if (headers != null && headers.size() > 0) {
            for (String k : headers.keySet()) {
                reqBuilder.addHeader(k, headers.get(k));
            }
        }
        if (post != null && post.size() > 0) {
            FormBody.Builder builder = new FormBody.Builder();
            for (String k : post.keySet()) {
                builder.add(k, post.get(k));
            }
            reqBuilder = reqBuilder.post(builder.build());
        }
        // The URL is set last, after headers and body, on the same builder.
        Request request = reqBuilder.url(url).build();
        String retStr = null;
        ResponseBody rb = null;
        try {
            Response response = ohc.newCall(request).execute();
            MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
            rb = response.body();
            retStr = rb.string();
            return retStr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public String getUrlStr(String url) {
        Log.d(TAG, "getUrlStr url=" + url);
        String urlStr = null;
        Response response = pUrl(url);
        ResponseBody rb = null;
        try {
            // If pUrl returned null, this line throws and the catch turns it into a null result.
            rb = response.body();
            Log.d(TAG, String.format("url=%s code=%d", url, response.code()));
            urlStr = rb.string();
            return urlStr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rb != null) {
                // Unlike the other helpers, this close is not wrapped in its own try.
                rb.close();
            }
        }
        return null;
    }

    public String getUrlStr(String url, Map<String, String> headers) {
        Request.Builder reqBuilder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            for (String k : headers.keySet()) {
                reqBuilder.addHeader(k, headers.get(k));
            }
        }
        Request request = reqBuilder.url(url).build();
        String retStr = null;
        ResponseBody rb = null;
        try {
            // A GET with the given headers; the body text is returned and the body closed in
            // finally.
            Response response = ohc.newCall(request).execute();
            printHeaders(response);
            rb = response.body();
            retStr = rb.string();
            return retStr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rb != null) {
                try {
                    rb.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public ResponseBody getResponseBody(String url, Map<String, String> headers) {
        Request.Builder reqBuilder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            for (String k : headers.keySet()) {
                reqBuilder.addHeader(k, headers.get(k));
            }
        }
        try {
            Response response = ohc.newCall(reqBuilder.url(url).build()).execute();
            printHeaders(response);
            // The body is left open for the caller, who must close it to free the connection.
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public OkHttpClient getOhc() {
        // Null before initNetTools or after release.
        return ohc;
    }
}
