/*
 * Provides a Kotlin Random backed by a separate java.util.Random for each thread. Each thread's
 * generator is created on its first getImpl call, so threads do not share generator state.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

import java.util.Random;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {

    public final ThreadLocal<Random> randomHolder = ThreadLocal.withInitial(Random::new);

    @Override
    public Random getImpl() {
        Object random = this.randomHolder.get();
        // withInitial guarantees a value, so this non-null check passes unless the initializer
        // itself returned null.
        Intrinsics.checkNotNullExpressionValue(random, "get(...)");
        return (Random) random;
    }
}
