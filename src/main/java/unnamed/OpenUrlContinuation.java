/*
 * Coroutine body, launched by ProxyConfigFetcher.Companion.openUrlAsync on the IO dispatcher, that
 * copies OpenVPNClient.configUrl() into the given VpnPrefs through setConfigUrl. It runs to
 * completion in a single step and never suspends.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.pridevex.vpncore.crownXv2ray.activities.OpenVPNClient;

public final class OpenUrlContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VpnPrefs settings;
    public int label;

    @Override
    public Object invoke(Object p1, Object p2) {
        return invoke((CoroutineScope) p1, (Continuation) p2);
    }

    public OpenUrlContinuation(VpnPrefs vpnPrefs, Continuation continuation) {
        super(2, continuation);
        this.settings = vpnPrefs;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OpenUrlContinuation(this.settings, continuation);
    }

    /**
     * Each invocation builds a fresh instance through create, so every launch starts at label 0.
     */
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((OpenUrlContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Only state 0 exists; resuming the same instance again throws.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(obj);
        this.settings.setConfigUrl(OpenVPNClient.configUrl());
        return Unit.INSTANCE;
    }
}
