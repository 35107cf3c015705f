package unnamed;

public abstract class CoroutineUtils extends CoroutineBase {
    public static Object getCoroutineSuspended() {
        return IntrinsicsKt.COROUTINE_SUSPENDED;
    }
}
