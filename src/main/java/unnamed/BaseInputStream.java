package unnamed;

/**
 * A byte transport read and written in ranges. Buffered transports expose their buffer,
 * position and remaining count; others keep the defaults (no buffer, -1 remaining).
 */
public abstract class BaseInputStream {

    public abstract int read(byte[] bytes, int offset, int length);

    public abstract void write(byte[] bytes, int offset, int length);

    public byte[] getBuffer() {
        return null;
    }

    public int getPosition() {
        return 0;
    }

    public int available() {
        return -1;
    }

    public void skip(int count) {
    }
}
