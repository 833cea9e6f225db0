/*
 * Only stores a mode and an untyped target and has no behaviour, so its users must cast target
 * themselves.
 */
package listeners;

/**
 * Carries the BookViewActivity to the page-list touch listeners.
 */
public final class ClassroomListener {
    public final int mode;
    public final Object target;

    public ClassroomListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
