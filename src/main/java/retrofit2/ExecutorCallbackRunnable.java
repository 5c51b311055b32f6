/*
 * Carries one outcome of a Retrofit call, either a Response or a Throwable, in an untyped field.
 * When run, it forwards that outcome, the call and the Callback to one of two static methods on
 * the call class.
 */
package retrofit2;

public final class ExecutorCallbackRunnable implements Runnable {
    public final Callback callback;
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 call;
    /**
     * Must hold a Response when type is 0 and a Throwable otherwise, or the cast in run throws
     * ClassCastException.
     */
    public final Object value;
    // 0 delivers a Response, anything else delivers a Throwable
    public final int type;

    public ExecutorCallbackRunnable(DefaultCallAdapterFactory$ExecutorCallbackCall$1 defaultCallAdapterFactory$ExecutorCallbackCall$1, Callback callback, Object obj, int i) {
        this.type = i;
        this.call = defaultCallAdapterFactory$ExecutorCallbackCall$1;
        this.callback = callback;
        this.value = obj;
    }

    @Override
    public final void run() {
        if (this.type != 0) {
            DefaultCallAdapterFactory$ExecutorCallbackCall$1.c(this.call, this.callback, (Throwable) this.value);
        } else {
            DefaultCallAdapterFactory$ExecutorCallbackCall$1.d(this.call, this.callback, (Response) this.value);
        }
    }
}
