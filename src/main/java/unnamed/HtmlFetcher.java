/*
 * Downloads a page's HTML on a background coroutine and passes the outcome to a Listener. The
 * constructor builds an OkHttpClient that goes through a SOCKS proxy when the VPN settings match.
 * startFetch launches FetchCoroutine in this object's scope. That coroutine transforms url with
 * CryptoHelper, downloads it with the blocking requestHtml, and then switches to the IO dispatcher
 * to run DeliverResult, or DeliverError if an exception escaped. cancel cancels the whole scope,
 * so any later startFetch launches an already-cancelled coroutine.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import android.os.Build;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class HtmlFetcher {
    public final OkHttpClient client;
    public final Listener listener;
    /**
     * Uses the Default dispatcher plus a parentless Job, so cancel affects only coroutines this
     * fetcher launched.
     */
    public final CoroutineScope scope;
    public final String url;

    public interface Listener {
        void onSuccess(String html);

        void onError(String message);
    }

    public HtmlFetcher(String url, String vpnType, boolean isVpnEnabled, Listener listener) {
        // A null url, vpnType or listener throws here before any field is assigned.
        Intrinsics.checkNotNullParameter(url, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(vpnType, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));

        this.url = url;
        this.listener = listener;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(JobKt.Job(null)));

        Proxy selectedProxy = null;

        // A proxy is set only when isVpnEnabled is true and vpnType equals one of the two decoded
        // names. The first name selects port 10808 and the second port 1080. Any other vpnType
        // leaves the client connecting directly.
        if (isVpnEnabled) {
            if (Intrinsics.areEqual(vpnType, StringDecoder.decode("", ""))) {
                selectedProxy = new Proxy(
                        Proxy.Type.SOCKS,
                        new java.net.InetSocketAddress(StringDecoder.decode("", ""), 10808)
                );
            } else if (Intrinsics.areEqual(vpnType, StringDecoder.decode("", ""))) {
                selectedProxy = new Proxy(
                        Proxy.Type.SOCKS,
                        new java.net.InetSocketAddress(StringDecoder.decode("", ""), 1080)
                );
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (selectedProxy != null) {
            builder.proxy(selectedProxy);
        }

        TimeUnit timeoutUnit = TimeUnit.SECONDS;
        // Connect, read and write each time out after 60 seconds. Connection failures are retried
        // and redirects followed, so requestHtml sees only the final response.
        this.client = builder
                .connectTimeout(60L, timeoutUnit)
                .readTimeout(60L, timeoutUnit)
                .writeTimeout(60L, timeoutUnit)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .build();
    }

    /**
     * Each call launches another independent fetch and returns at once. The result reaches the
     * listener later on an IO thread, not on the caller's thread.
     */
    public final void startFetch() {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
    }

    public final void cancel() {
        // Cancels every coroutine in scope with a decoded message and no cause. The fetch
        // coroutine catches that cancellation and logs it without calling the listener.
        CoroutineScopeKt.cancel(scope, StringDecoder.decode("", ""), null);
    }

    /**
     * Blocks the calling thread. No Exception escapes: any failure comes back as a fixed decoded
     * string, which the listener can tell apart from page text only through DeliverResult's
     * content test. An Error still propagates.
     */
    public final String requestHtml(String requestUrl) {
        try {
            // Sends three headers: the first carries userAgent(), and the other two have fixed
            // decoded values.
            Response response = client.newCall(
                    new Request.Builder()
                            .url(requestUrl)
                            .addHeader(StringDecoder.decode("", ""), userAgent())
                            .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            .build()
            ).execute();

            String result;
            try {
                // For a status outside 200 to 299, a fixed string is returned without reading the
                // body.
                if (!response.isSuccessful()) {
                    result = StringDecoder.decode("", "");
                } else {
                    ResponseBody body = response.body();
                    String text = null;

                    if (body != null) {
                        try {
                            // Reads the entire body into memory as one string.
                            text = body.string();
                        } catch (Throwable t) {
                            // closeFinally closes the body and attaches any failure from close to
                            // t as a suppressed exception before t is rethrown.
                            CloseableKt.closeFinally(body, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(body, null);
                    }

                    // A missing body falls back to a fixed string, so result is never null.
                    result = text != null
                            ? text
                            : StringDecoder.decode("", "");
                }
            } catch (Throwable t) {
                // The response is closed on both the failing path and the normal path below, using
                // the same closeFinally pattern as the body.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            CloseableKt.closeFinally(response, null);
            return result;

        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Builds a mobile User-Agent string from the device's Build fields, and each null field is
     * replaced by a fixed decoded value. For example, RELEASE 14, MODEL X1 and ID AB12 produce
     * "(Linux; Android 14; X1 Build/AB12)" followed by the fixed engine and browser suffix.
     */
    public final String userAgent() {
        String androidVersion = Build.VERSION.RELEASE;
        if (androidVersion == null) {
            androidVersion = StringDecoder.decode("", "");
        }

        String model = Build.MODEL;
        if (model == null) {
            model = StringDecoder.decode("", "");
        }

        String buildId = Build.ID;
        if (buildId == null) {
            buildId = StringDecoder.decode("", "");
        }

        return "Mozilla/5.0 (Linux; Android " + androidVersion +
                "; " + model +
                " Build/" + buildId +
                ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36";
    }

    /**
     * A state machine keyed by label: 0 starts the fetch, 1 resumes after DeliverResult, and 2
     * resumes after DeliverError. create always starts a new instance at 0.
     */
    private final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
        int label;

        FetchCoroutine(Continuation continuation) {
            super(2, continuation);
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            return new FetchCoroutine(continuation);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            Object coroutineSuspended = CoroutineUtils.getCoroutineSuspended();
            int i = this.label;
            String transformedUrl;
            String html;

            switch (i) {
                case 0:
                    ResultKt.throwOnFailure(obj);
                    try {
                        HtmlFetcher htmlFetcher = HtmlFetcher.this;
                        // If transform returns null, the check on the next line throws a
                        // NullPointerException. The catch below handles it as an ordinary
                        // Exception, so DeliverError runs.
                        transformedUrl = CryptoHelper.transform(HtmlFetcher.getUrl(htmlFetcher));
                        Intrinsics.checkNotNullExpressionValue(transformedUrl, StringDecoder.decode("", ""));
                        html = htmlFetcher.requestHtml(transformedUrl);
                        CoroutineDispatcher dispatcherIo = Dispatchers.getIO();
                        DeliverResult deliverResult = new DeliverResult(html, HtmlFetcher.this, null);
                        // label must be set before withContext, so that a suspended call resumes
                        // into case 1 with DeliverResult's outcome in obj.
                        this.label = 1;
                        if (BuildersKt.withContext(dispatcherIo, deliverResult, this) == coroutineSuspended) {
                            return coroutineSuspended;
                        }
                        break;
                    } catch (CancellationException cancellationException) {
                        Logger.log(StringDecoder.decode("", ""));
                        break;
                    } catch (Exception exception) {
                        Logger.log(StringDecoder.decode("", ""));
                        CoroutineDispatcher dispatcherIo = Dispatchers.getIO();
                        DeliverError deliverError = new DeliverError(HtmlFetcher.this, null);
                        this.label = 2;
                        if (BuildersKt.withContext(dispatcherIo, deliverError, this) == coroutineSuspended) {
                            return coroutineSuspended;
                        }
                        break;
                    }
                // Resumed after DeliverResult. If the delivery failed, for example because the
                // listener threw, throwOnFailure rethrows it and DeliverError runs next.
                case 1:
                    try {
                        ResultKt.throwOnFailure(obj);
                    } catch (CancellationException cancellationException) {
                        Logger.log(StringDecoder.decode("", ""));
                    } catch (Exception exception) {
                        Logger.log(StringDecoder.decode("", ""));
                        CoroutineDispatcher dispatcherIo = Dispatchers.getIO();
                        DeliverError deliverError = new DeliverError(HtmlFetcher.this, null);
                        this.label = 2;
                        if (BuildersKt.withContext(dispatcherIo, deliverError, this) == coroutineSuspended) {
                            return coroutineSuspended;
                        }
                    }
                    break;
                // Resumed after DeliverError. A failure there escapes the coroutine, and because
                // scope's Job is not a supervisor, it cancels scope as well.
                case 2:
                    ResultKt.throwOnFailure(obj);
                    break;
                // Only labels 0 to 2 are valid; any other value means an unexpected resume.
                default:
                    throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            return Unit.INSTANCE;
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            return invokeTyped((CoroutineScope) obj, (Continuation) obj2);
        }

        public final Object invokeTyped(CoroutineScope coroutineScope, Continuation continuation) {
            return ((FetchCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Static accessors through which DeliverResult, DeliverError and FetchCoroutine read the
     * fetcher's fields.
     */
    public static final Listener getListener(HtmlFetcher htmlFetcher) {
        return htmlFetcher.listener;
    }

    public static final String getUrl(HtmlFetcher htmlFetcher) {
        return htmlFetcher.url;
    }
}
