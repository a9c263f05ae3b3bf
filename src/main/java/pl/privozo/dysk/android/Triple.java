/*
 * An immutable holder of three typed values, read through public final fields; the values
 * themselves may still change.
 */
package pl.privozo.dysk.android;

/**
 * Three values kept together, e.g. the cached file tree, public links and recent files.
 */
public final class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
