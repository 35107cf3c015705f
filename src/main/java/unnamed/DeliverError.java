/*
 * A one-step coroutine body that HtmlFetcher's fetch coroutine runs with withContext on the IO
 * dispatcher after an exception. It reports to the fetcher's listener through onSuccess, passing a
 * fixed decoded string rather than calling onError. invoke casts its arguments, and create builds
 * a fresh instance bound to the same fetcher before invokeSuspend runs the body.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeliverError extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;

    public final HtmlFetcher fetcher;

    public DeliverError(HtmlFetcher htmlFetcher, Continuation continuation) {
        super(2, continuation);
        this.fetcher = htmlFetcher;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeliverError(this.fetcher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineUtils.getCoroutineSuspended();
        // The body never suspends, so label stays 0. Any other value means this instance was
        // resumed a second time, which is rejected.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        // Rethrows if the incoming result carries a failure, before the listener is touched.
        ResultKt.throwOnFailure(obj);
        HtmlFetcher.getListener(this.fetcher).onSuccess(StringDecoder.decode("", ""));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeTyped((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invokeTyped(CoroutineScope coroutineScope, Continuation continuation) {
        return ((DeliverError) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
