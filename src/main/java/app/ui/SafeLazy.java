/*
 * Computes a value once from a Producer on first use and caches it. Double-checked locking on the
 * instance itself means concurrent first callers share a single result.
 */
package app.ui;

import java.io.Serializable;

public final class SafeLazy<T> implements Serializable {

    /**
     * Volatile so that a thread reading outside the lock sees a fully stored result.
     * MathUtils.UNINITIALIZED marks a value not yet computed.
     */
    public volatile Object value;

    public Producer<? extends T> initializer;

    public final Object lock;

    public SafeLazy(Producer producer) {
        this.initializer = producer;
        this.value = MathUtils.UNINITIALIZED;
        this.lock = this;
    }

    public final T getValue() {
        Object current = this.value;
        MathUtils unset = MathUtils.UNINITIALIZED;
        if (current != unset) {
            return (T) current;
        }
        synchronized (this.lock) {
            Object computed = this.value;
            // The value is checked again under the lock because another thread may have finished
            // computing while this one waited.
            if (computed == unset) {
                Producer producer = this.initializer;
                Intrinsics.checkNotNull(producer);
                computed = producer.compute();
                this.value = computed;
                // The producer is released once it has run. If compute throws instead, value stays
                // UNINITIALIZED and the producer is kept, so the next call tries again.
                this.initializer = null;
            }
            return (T) computed;
        }
    }

    @Override
    public final String toString() {
        // Reading the state here does not trigger the computation.
        if (this.value == MathUtils.UNINITIALIZED) {
            return "Lazy value not initialized yet.";
        }
        return String.valueOf(getValue());
    }
}
