/*
 * A one-step coroutine body that sorts a fetched page into success or error and calls the matching
 * method on the fetcher's listener. HtmlFetcher's fetch coroutine creates it with the downloaded
 * text and runs it through withContext on the IO dispatcher. As a result, the listener is called
 * on an IO thread.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class DeliverResult extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String html;
    public int label;

    public final HtmlFetcher fetcher;

    public DeliverResult(String str, HtmlFetcher htmlFetcher, Continuation continuation) {
        super(2, continuation);
        this.html = str;
        this.fetcher = htmlFetcher;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeliverResult(this.html, this.fetcher, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineUtils.getCoroutineSuspended();
        // The body never suspends, so any label other than 0 means a repeated resume, which is
        // rejected.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(obj);
        // ignoreCase is false, so the decoded marker must match case-sensitively. requestHtml's
        // fixed failure strings arrive in html too and are sorted by this same test. Whichever
        // branch runs, the listener receives the same html text.
        if (StringsKt.contains(this.html, StringDecoder.decode("", ""), false)) {
            HtmlFetcher.getListener(this.fetcher).onSuccess(this.html);
        } else {
            HtmlFetcher.getListener(this.fetcher).onError(this.html);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invokeTyped((CoroutineScope) obj, (Continuation) obj2);
    }

    public final Object invokeTyped(CoroutineScope coroutineScope, Continuation continuation) {
        return ((DeliverResult) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
