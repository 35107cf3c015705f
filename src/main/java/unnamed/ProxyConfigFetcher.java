/*
 * Fetches a JSON configuration from a URL held in VpnPrefs and reports the outcome to a
 * ResultListener. startFetch checks connectivity and then launches FetchConfigTask on an IO scope.
 * That task calls fetchConfig, which decodes the stored URL with CryptoHelper and sends a
 * browser-like request through an OkHttpClient built once in the constructor. The response body
 * goes to parseConfig, which calls onConfig directly on the calling thread, while every failure
 * goes through postError, which posts to the main looper. listener is read only when something is
 * delivered, so results that arrive while it is null are dropped.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** Fetches a remote JSON configuration, optionally through a SOCKS proxy. */
public final class ProxyConfigFetcher {
    /**
     * Kotlin-style companion holding the static openUrlAsync entry point.
     */
    public static final Companion Companion = new Companion(null);

    public final Context context;
    public final VpnPrefs settings;
    public final Handler mainHandler;

    /**
     * IO-dispatcher scope with its own Job, so coroutines launched here do not belong to any
     * caller's scope.
     */
    public final CoroutineScope scope;
    public final OkHttpClient client;
    public ResultListener listener;
    /**
     * Job of the latest launch from startFetch, used by cancelJob; each launch overwrites it.
     */
    public Job fetchJob;

    public interface ResultListener {
        void onConfig(boolean enabled, String value);
        void onError(String errorMessage);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Fire-and-forget: each call creates a new IO scope and launches OpenUrlContinuation,
         * which stores the config URL into settings. Nothing waits on or keeps the returned Job.
         */
        public final void openUrlAsync(VpnPrefs settings) {
            Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenUrlContinuation(settings, null));
        }

        public Companion() {
        }
    }

    public static final void openUrlAsync(VpnPrefs settings) {
        Companion.openUrlAsync(settings);
    }

    /**
     * torType and useProxy are used only by buildClient, so the proxy choice is fixed for this
     * instance's lifetime.
     */
    public ProxyConfigFetcher(Context context, String torType, boolean useProxy, VpnPrefs vpnPrefs) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(torType, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(vpnPrefs, StringDecoder.decode("", ""));
        this.context = context;
        this.settings = vpnPrefs;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job(null)));
        this.client = buildClient(torType, useProxy);
    }

    /**
     * Both timeouts are 60 seconds, and redirects are followed, including those that cross between
     * HTTP and HTTPS.
     */
    public final OkHttpClient buildClient(String torType, boolean useProxy) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS).followSslRedirects(true).followRedirects(true);
        Proxy proxy = null;
        // torType is compared with two decoded strings. The first match selects a SOCKS proxy on
        // port 10808 and the second a SOCKS proxy on port 1080. Any other value, or useProxy
        // false, leaves the client connecting directly.
        if (useProxy) {
            if (Intrinsics.areEqual(torType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(torType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    public final void setListener(ResultListener resultListener) {
        Intrinsics.checkNotNullParameter(resultListener, StringDecoder.decode("", ""));
        this.listener = resultListener;
    }

    /**
     * With no network, the error is posted and no coroutine starts, so fetchJob keeps its previous
     * value.
     */
    public final void startFetch() {
        if (!ActivityHelper.isNetworkAvailable(this.context)) {
            postError(StringDecoder.decode("", ""));
        } else {
            this.fetchJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchConfigTask(this, null));
        }
    }

    /**
     * One-shot coroutine body that runs fetchConfig and turns any Exception it throws, such as a
     * null or malformed decoded URL, into an "Error: " message.
     */
    private static final class FetchConfigTask extends SuspendLambda implements Function2<Object, Object, Object> {
        public int label;
        final ProxyConfigFetcher fetcher;

        FetchConfigTask(ProxyConfigFetcher proxyConfigFetcher, Continuation continuation) {
            super(2, continuation);
            this.fetcher = proxyConfigFetcher;
        }

        @Override
        public Object invoke(Object p1, Object p2) {
            return invoke((CoroutineScope) p1, (Continuation) p2);
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            return new FetchConfigTask(this.fetcher, continuation);
        }

        public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
            return ((FetchConfigTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // Only state 0 exists; a second resume throws.
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultKt.throwOnFailure(obj);
            try {
                // Returns as soon as the HTTP call is queued, so the coroutine ends before the
                // response arrives; the result comes later on OkHttp's callback thread.
                this.fetcher.fetchConfig();
            } catch (Exception e) {
                this.fetcher.postError("Error: " + e.getMessage());
            }
            return Unit.INSTANCE;
        }
    }

    public final void fetchConfig() {
        // The URL is stored in encoded form and must decode to a full URL; a null result fails the
        // checkNotNull below with NullPointerException.
        String decodedUrl = CryptoHelper.decode(this.settings.getConfigUrl());
        Request.Builder requestBuilder = new Request.Builder();
        Intrinsics.checkNotNull(decodedUrl);
        // Adds the string from buildUserAgent and two fixed values as headers, with header names
        // and values taken from StringDecoder.
        Request request = requestBuilder.url(decodedUrl)
                .addHeader(StringDecoder.decode("", ""), buildUserAgent())
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .build();
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
                Throwable failure = null;
                try {
                    // Only a 2xx response with a body is parsed. Any other status is reported with
                    // its code, so a 404 becomes "HTTP error: 404".
                    if (response.isSuccessful() && response.body() != null) {
                        ResponseBody responseBody = response.body();
                        String body = null;
                        if (responseBody != null) {
                            Throwable bodyFailure = null;
                            try {
                                // string() reads the whole body into memory. closeFinally closes
                                // the body even if reading throws and keeps the original throwable
                                // as the primary one.
                                body = responseBody.string();
                            } catch (Throwable t) {
                                bodyFailure = t;
                                throw t;
                            } finally {
                                CloseableKt.closeFinally(responseBody, bodyFailure);
                            }
                        }
                        // A missing body falls back to a decoded default string before parsing.
                        if (body == null) {
                            body = StringDecoder.decode("", "");
                        }
                        ProxyConfigFetcher.this.parseConfig(body);
                    } else {
                        ProxyConfigFetcher.this.postError("HTTP error: " + response.code());
                    }
                } catch (Throwable t) {
                    failure = t;
                    // Rethrows the original Throwable unchanged; the finally block then closes the
                    // response.
                    throw sneakyThrow(t);
                } finally {
                    CloseableKt.closeFinally(response, failure);
                }
            }

            @Override
            public void onFailure(Call call, IOException iOException) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(iOException, StringDecoder.decode("", ""));
                ProxyConfigFetcher.this.postError("Failed to fetch data: " + iOException.getMessage());
            }

            // Rethrows without declaring checked exceptions.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Builds a mobile Chrome-style user agent from device properties, replacing each one with a
     * decoded default when it is null. With RELEASE "13", MODEL "M" and ID "B" the result starts
     * "Mozilla/5.0 (Linux; Android 13; M Build/B) AppleWebKit/537.36".
     */
    public final String buildUserAgent() {
        String str;
        String str2;
        String str3;
        str = Build.VERSION.RELEASE;
        if (str == null) {
            str = StringDecoder.decode("", "");
        }
        str2 = Build.MODEL;
        if (str2 == null) {
            str2 = StringDecoder.decode("", "");
        }
        str3 = Build.ID;
        if (str3 == null) {
            str3 = StringDecoder.decode("", "");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Mozilla/5.0 (Linux; Android ");
        sb.append(str);
        sb.append("; ");
        sb.append(str2);
        sb.append(" Build/");
        sb.append(str3);
        sb.append(")");
        sb.append(" AppleWebKit/537.36 (KHTML, like Gecko)");
        sb.append(" Chrome/126.0.6478.122 Mobile Safari/537.36");
        return sb.toString();
    }

    /**
     * Expects a JSON object with a key equal to this app's package name. A top-level string is
     * read with optString, using a decoded default when absent, and a boolean is read from the
     * package-named object with default false.
     */
    public final void parseConfig(String body) {
        if (body != null) {
            String packageName = context.getPackageName();
            try {
                JSONObject json = new JSONObject(body);
                String value = json.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // A body without the package-name key is reported as an error, and onConfig is not
                // called.
                if (!json.has(packageName)) {
                    postError(StringDecoder.decode("", ""));
                    return;
                } else {
                    // getJSONObject throws if the value under the package name is not an object.
                    // The catch below reports that as a parse failure, as it does for a body that
                    // is not valid JSON.
                    boolean enabled = json.getJSONObject(packageName).optBoolean(StringDecoder.decode("", ""), false);
                    // onConfig runs on the caller's thread, which is OkHttp's callback thread when
                    // reached from fetchConfig, unlike errors, which are posted to the main
                    // thread. With no listener the result is dropped.
                    ResultListener resultListener = listener;
                    if (resultListener != null) {
                        Intrinsics.checkNotNull(value);
                        resultListener.onConfig(enabled, value);
                    }
                }
            } catch (Exception e) {
                postError("Failed to parse data: " + e.getMessage());
            }
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    /**
     * Always goes through the main looper, so onError runs on the main thread whichever thread
     * reported the failure.
     */
    public final void postError(final String str) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ProxyConfigFetcher.deliverResult(ProxyConfigFetcher.this, str);
            }
        });
    }

    /**
     * Cancels only the coroutine Job from the last startFetch; the OkHttp call queued by
     * fetchConfig is not linked to that Job. Does nothing if no fetch was launched.
     */
    public final void cancelJob() {
        Job job = fetchJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
    }

    /**
     * Reads listener when the posted Runnable runs, not when postError was called, and drops the
     * message if none is set.
     */
    public static final void deliverResult(ProxyConfigFetcher proxyConfigFetcher, String str) {
        Intrinsics.checkNotNullParameter(proxyConfigFetcher, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        ResultListener resultListener = proxyConfigFetcher.listener;
        if (resultListener != null) {
            resultListener.onError(str);
        }
    }
}
