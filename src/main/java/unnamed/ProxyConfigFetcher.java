package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** Fetches a remote JSON configuration, optionally through a SOCKS proxy. */
public final class ProxyConfigFetcher {
    public static final Companion Companion = new Companion(null);

    public final Context context;
    public final VpnPrefs callback;
    public final Handler mainHandler;

    public final l6 scope;
    public final Oe client;
    public ResultListener listener;
    public dc fetchJob;

    public interface ResultListener {
        void onConfig(boolean enabled, String value);
        void onError(String errorMessage);
    }

    public static final class Companion {
        public Companion(M6 marker) {
            this();
        }

        public final void openUrlAsync(VpnPrefs callback) {
            Hb.e(callback, StringDecoder.decode("", ""));
            W2.b(m6.a(o7.b()), null, null, new OpenUrlContinuation(callback, null), 3, null);
        }

        public Companion() {
        }
    }

    public static final void openUrlAsync(VpnPrefs callback) {
        Companion.openUrlAsync(callback);
    }

    public ProxyConfigFetcher(Context context, String torType, boolean useProxy, VpnPrefs vpnPrefs) {
        Hb.e(context, StringDecoder.decode("", ""));
        Hb.e(torType, StringDecoder.decode("", ""));
        Hb.e(vpnPrefs, StringDecoder.decode("", ""));
        this.context = context;
        this.callback = vpnPrefs;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = m6.a(o7.b().I(Tl.b(null, 1, null)));
        this.client = buildClient(torType, useProxy);
    }

    public final Oe buildClient(String torType, boolean useProxy) {
        Oe.a builder = new Oe.a()
                .b(60L, TimeUnit.SECONDS)
                .J(60L, TimeUnit.SECONDS).d(true).c(true);
        Proxy proxy = null;
        if (useProxy) {
            if (Hb.a(torType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Hb.a(torType, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            builder.I(proxy);
        }
        return builder.a();
    }

    public final void setListener(ResultListener resultListener) {
        Hb.e(resultListener, StringDecoder.decode("", ""));
        this.listener = resultListener;
    }

    public final void startFetch() {
        if (!ActivityHelper.isNetworkAvailable(this.context)) {
            postError(StringDecoder.decode("", ""));
        } else {
            this.fetchJob = W2.b(this.scope, null, null, new FetchConfigTask(this, null), 3, null);
        }
    }

    private static final class FetchConfigTask extends Zl implements va {
        public int label;
        final ProxyConfigFetcher this$0;

        FetchConfigTask(ProxyConfigFetcher proxyConfigFetcher, Y5 continuation) {
            super(2, continuation);
            this.this$0 = proxyConfigFetcher;
        }

        @Override
        public Object j(Object p1, Object p2) {
            return invoke((l6) p1, (Y5) p2);
        }

        @Override
        public final Y5 a(Object obj, Y5 continuation) {
            return new FetchConfigTask(this.this$0, continuation);
        }

        public final Object invoke(l6 coroutineScope, Y5 continuation) {
            return ((FetchConfigTask) a(coroutineScope, continuation)).h(ho.a);
        }

        @Override
        public final Object h(Object obj) {
            Jb.c();
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            Dj.b(obj);
            try {
                this.this$0.fetchConfig();
            } catch (Exception e) {
                ProxyConfigFetcher proxyConfigFetcher = this.this$0;
                proxyConfigFetcher.postError("Error: " + e.getMessage());
            }
            return ho.a;
        }
    }

    public final void fetchConfig() {
        String decodedUrl = CryptoHelper.decode(this.callback.getK1Value());
        kj.a requestBuilder = new kj.a();
        Hb.b(decodedUrl);
        kj request = requestBuilder.g(decodedUrl)
                .b(StringDecoder.decode("", ""), buildUserAgent())
                .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .a();
        this.client.v(request).e(new j3() {
            @Override
            public void a(g3 call, xj response) {
                Hb.e(call, StringDecoder.decode("", ""));
                Hb.e(response, StringDecoder.decode("", ""));
                Throwable failure = null;
                try {
                    if (response.y() && response.a() != null) {
                        zj responseBody = response.a();
                        String body = null;
                        if (responseBody != null) {
                            Throwable bodyFailure = null;
                            try {
                                body = responseBody.h();
                            } catch (Throwable t) {
                                bodyFailure = t;
                                throw t;
                            } finally {
                                Y3.a(responseBody, bodyFailure);
                            }
                        }
                        if (body == null) {
                            body = StringDecoder.decode("", "");
                        }
                        ProxyConfigFetcher.this.parseConfig(body);
                    } else {
                        ProxyConfigFetcher proxyConfigFetcher2 = ProxyConfigFetcher.this;
                        proxyConfigFetcher2.postError("HTTP error: " + response.h());
                    }
                    ho unit = ho.a;
                } catch (Throwable t) {
                    failure = t;
                    throw sneakyThrow(t);
                } finally {
                    Y3.a(response, failure);
                }
            }

            @Override
            public void b(g3 call, IOException iOException) {
                Hb.e(call, StringDecoder.decode("", ""));
                Hb.e(iOException, StringDecoder.decode("", ""));
                ProxyConfigFetcher proxyConfigFetcher = ProxyConfigFetcher.this;
                proxyConfigFetcher.postError("Failed to fetch data: " + iOException.getMessage());
            }

            // Rethrows without declaring checked exceptions.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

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

    public final void parseConfig(String str) {
        if (str != null) {
            String str2 = context.getPackageName();
            try {
                JSONObject jSONObject = new JSONObject(str);
                String configance = jSONObject.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (!jSONObject.has(str2)) {
                    postError(StringDecoder.decode("", ""));
                    return;
                } else {
                    boolean r = jSONObject.getJSONObject(str2).optBoolean(StringDecoder.decode("", ""), false);
                    ResultListener resultListener = listener;
                    if (resultListener != null) {
                        Hb.b(configance);
                        resultListener.onConfig(r, configance);
                    }
                }
            } catch (Exception e) {
                postError("Failed to parse data: " + e.getMessage());
            }
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    public final void postError(final String str) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ProxyConfigFetcher.deliverResult(ProxyConfigFetcher.this, str);
            }
        });
    }

    public final void cancelJob() {
        dc dcVar = fetchJob;
        if (dcVar != null) {
            dc.a.a(dcVar, null, 1, null);
        }
    }

    public static final void deliverResult(ProxyConfigFetcher proxyConfigFetcher, String str) {
        Hb.e(proxyConfigFetcher, StringDecoder.decode("", ""));
        Hb.e(str, StringDecoder.decode("", ""));
        ResultListener resultListener = proxyConfigFetcher.listener;
        if (resultListener != null) {
            resultListener.onError(str);
        }
    }
}
