package unnamed;

import android.os.Build;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class HtmlFetcher {
    public final HttpClient client;
    public final Listener listener;
    public final CoroutineScope scope;
    public final String url;

    public interface Listener {
        void onSuccess(String html);

        void onError(String message);
    }

    public HtmlFetcher(String url, String vpnType, boolean isVpnEnabled, Listener listener) {
        Preconditions.checkNotNullParameter(url, StringDecoder.decode("", ""));
        Preconditions.checkNotNullParameter(vpnType, StringDecoder.decode("", ""));
        Preconditions.checkNotNullParameter(listener, StringDecoder.decode("", ""));

        this.url = url;
        this.listener = listener;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(JobFactory.create(null, 1, null)));

        Proxy selectedProxy = null;

        if (isVpnEnabled) {
            if (Preconditions.areEqual(vpnType, StringDecoder.decode("", ""))) {
                selectedProxy = new Proxy(
                        Proxy.Type.SOCKS,
                        new java.net.InetSocketAddress(StringDecoder.decode("", ""), 10808)
                );
            } else if (Preconditions.areEqual(vpnType, StringDecoder.decode("", ""))) {
                selectedProxy = new Proxy(
                        Proxy.Type.SOCKS,
                        new java.net.InetSocketAddress(StringDecoder.decode("", ""), 1080)
                );
            }
        }

        HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder();

        if (selectedProxy != null) {
            builder.proxy(selectedProxy);
        }

        TimeUnit timeoutUnit = TimeUnit.SECONDS;
        this.client = builder
                .connectTimeout(60L, timeoutUnit)
                .readTimeout(60L, timeoutUnit)
                .writeTimeout(60L, timeoutUnit)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .build();
    }

    public final void startFetch() {
        BuildersKt.launch(scope, null, null, new FetchCoroutine(null), 3, null);
    }

    public final void cancel() {
        CoroutineScopeKt.cancel(scope, StringDecoder.decode("", ""), null, 2, null);
    }

    public final String requestHtml(String requestUrl) {
        try {
            Response response = client.newCall(
                    new Request.RequestBuilder()
                            .url(requestUrl)
                            .addHeader(StringDecoder.decode("", ""), userAgent())
                            .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            .build()
            ).execute();

            String result;
            try {
                if (!response.isSuccessful()) {
                    result = StringDecoder.decode("", "");
                } else {
                    ResponseBody body = response.body();
                    String text = null;

                    if (body != null) {
                        try {
                            text = body.readUtf8();
                        } catch (Throwable t) {
                            CloseUtils.close(body, t);
                            throw t;
                        }
                        CloseUtils.close(body, null);
                    }

                    result = text != null
                            ? text
                            : StringDecoder.decode("", "");
                }
            } catch (Throwable t) {
                CloseUtils.close(response, t);
                throw t;
            }
            CloseUtils.close(response, null);
            return result;

        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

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

    private final class FetchCoroutine extends SuspendLambda implements Function2 {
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
                        transformedUrl = CryptoHelper.transform(HtmlFetcher.getUrl(htmlFetcher));
                        Preconditions.checkNotNullExpressionValue(transformedUrl, StringDecoder.decode("", ""));
                        html = HtmlFetcher.access$requestHtml(htmlFetcher, transformedUrl);
                        CoroutineDispatcher dispatcherIo = Dispatchers.getIO();
                        DeliverResult deliverResult = new DeliverResult(html, HtmlFetcher.this, null);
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
                case 2:
                    ResultKt.throwOnFailure(obj);
                    break;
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

    public static final String access$requestHtml(HtmlFetcher htmlFetcher, String str) {
        return htmlFetcher.requestHtml(str);
    }

    public static final Listener getListener(HtmlFetcher htmlFetcher) {
        return htmlFetcher.listener;
    }

    public static final String getUrl(HtmlFetcher htmlFetcher) {
        return htmlFetcher.url;
    }
}
