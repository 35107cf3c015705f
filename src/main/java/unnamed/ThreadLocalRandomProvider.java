package unnamed;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomSource {

    public final RandomHolder randomHolder = new RandomHolder();

    @Override
    public Random getRandom() {
        Object random = this.randomHolder.get();
        Preconditions.checkNotNullExpressionValue(random, "get(...)");
        return (Random) random;
    }
}
