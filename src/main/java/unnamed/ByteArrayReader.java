/*
 * A read-only cursor over a slice of a byte array. setBufferRange marks the window from offset up
 * to offset plus length, read copies at most available() bytes and advances position, and write
 * always throws.
 */
package unnamed;

public final class ByteArrayReader extends BaseInputStream {
    public byte[] buffer;
    public int position;
    public int limit;

    public ByteArrayReader() {
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        throw new UnsupportedOperationException("No writing allowed!");
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        // Clamps the request to what is left. For example, with limit 10, position 7 and length 5,
        // three bytes are copied and 3 is returned. An exhausted buffer returns 0.
        int remaining = this.available();
        if (length > remaining) {
            length = remaining;
        }

        if (length > 0) {
            System.arraycopy(this.buffer, this.position, bytes, offset, length);
            this.skip(length);
        }

        return length;
    }

    @Override
    public void skip(int count) {
        this.position = this.position + count;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public void setBuffer(byte[] bytes) {
        this.setBufferRange(bytes, 0, bytes.length);
    }

    public void setBufferRange(byte[] bytes, int offset, int length) {
        this.buffer = bytes;
        this.position = offset;
        // limit is an exclusive end index into buffer.
        this.limit = offset + length;
    }

    @Override
    public int available() {
        return this.limit - this.position;
    }

    @Override
    public byte[] getBuffer() {
        return this.buffer;
    }
}
