/*
 * An empty package-private class with only a public no-argument constructor.
 */
package shark.internal;

class ByteStringCompat {
    public ByteStringCompat() {
    }
}
