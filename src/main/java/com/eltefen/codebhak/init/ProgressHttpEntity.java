/*
 * Wraps another Apache HttpEntity and reports how many bytes of its body have been written, by
 * handing writeTo a counting output stream. Every other HttpEntity method forwards directly to the
 * wrapped entity. The listener receives a running total each time bytes go out, not the size of
 * each write.
 */
package com.eltefen.codebhak.init;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ProgressHttpEntity implements HttpEntity {

    private HttpEntity wrappedEntity;

    private final ProgressListener listener;

    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * FilterOutputStream's own array write goes one byte at a time through write(int). Routing
     * write(byte[]) to the three-argument write means subclasses only need to override that one
     * method to handle arrays.
     */
    static class DelegateOutputStream extends FilterOutputStream {

        public DelegateOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void close() throws IOException {
            out.close();
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }

    }

    static class ProgressOutputStream extends DelegateOutputStream {

        private final ProgressListener listener;
        /**
         * Counts bytes since this stream was created; writeTo builds a new stream each time, so
         * the count starts at zero for every call.
         */
        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            listener.transferred(bytesWritten);
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            int remainingLength = length;
            while (remainingLength > 0) {
                // Splits each write into chunks of at most 10000 bytes. Example: a length of 25000
                // writes 10000, 10000 and 5000 bytes and reports 10000, 20000 and 25000.
                int writeLength = 10000;
                if (remainingLength < writeLength) {
                    writeLength = remainingLength;
                }
                out.write(buffer, offset + (length - remainingLength),
                        writeLength);
                remainingLength -= writeLength;
                bytesWritten += writeLength;
                listener.transferred(bytesWritten);
            }
        }
    }

    public ProgressHttpEntity(ProgressListener listener,
                              HttpEntity wrappedEntity) {
        this.listener = listener;
        this.wrappedEntity = wrappedEntity;
    }

    public void consumeContent() throws IOException {
        wrappedEntity.consumeContent();
    }

    public InputStream getContent() throws IOException {
        return wrappedEntity.getContent();
    }

    public Header getContentEncoding() {
        return wrappedEntity.getContentEncoding();
    }

    public long getContentLength() {
        return wrappedEntity.getContentLength();
    }

    public Header getContentType() {
        return wrappedEntity.getContentType();
    }

    public boolean isChunked() {
        return wrappedEntity.isChunked();
    }

    public boolean isRepeatable() {
        return wrappedEntity.isRepeatable();
    }

    public boolean isStreaming() {
        return wrappedEntity.isStreaming();
    }

    public void writeTo(OutputStream out) throws IOException {
        // The wrapped entity writes through the counting stream, so every byte it sends reaches
        // the listener.
        wrappedEntity.writeTo(new ProgressOutputStream(out, listener));
    }
}
