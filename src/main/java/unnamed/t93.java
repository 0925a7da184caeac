package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** Helpers over an AtomicReference<j83> slot, with DISPOSED as the marker of a disposed slot. */
public enum t93 implements j83 {
    DISPOSED;

    @Override
    public void dispose() {
    }

    @Override
    public boolean a() {
        return true;
    }

    /** Whether d is the disposed marker. */
    public static boolean a(j83 d) {
        return d == DISPOSED;
    }

    /** Sets d once; if the slot is taken, d is disposed (and an error reported unless the slot was disposed). */
    public static boolean b(AtomicReference<j83> field, j83 d) {
        if (d == null) {
            throw new NullPointerException("d is null");
        }
        if (!field.compareAndSet(null, d)) {
            d.dispose();
            if (field.get() != DISPOSED) {
                hx3.b(new IllegalStateException("Disposable already set!"));
            }
            return false;
        }
        return true;
    }

    /** Replaces the slot's disposable without disposing the old one; disposes d if the slot is disposed. */
    public static boolean c(AtomicReference<j83> field, j83 d) {
        for (;;) {
            j83 current = field.get();
            if (current == DISPOSED) {
                if (d != null) {
                    d.dispose();
                }
                return false;
            }
            if (field.compareAndSet(current, d)) {
                return true;
            }
        }
    }

    /** Disposes the slot's disposable and marks it disposed. */
    public static boolean a(AtomicReference<j83> field) {
        j83 current = field.get();
        if (current != DISPOSED) {
            current = field.getAndSet(DISPOSED);
            if (current != DISPOSED) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
        return false;
    }
}
