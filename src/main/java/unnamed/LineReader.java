/*
 * Wraps a Reader with a char buffer and serves single chars, char ranges and lines under the
 * Reader's lock. The read methods and readLine refill the buffer through fillBuffer when it runs
 * dry. On a Siemens handset no buffer is allocated, and readLine instead reads the wrapped reader
 * one char at a time. After close the reader is null, so the buffered methods throw IOException
 * from ensureOpen.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

// Buffered reader with line support; on Siemens handsets lines are read unbuffered from the underlying reader.
public final class LineReader extends Reader {

    private Reader reader;
    private char[] buffer;
    private int bufferLimit;
    private int bufferPos;
    /**
     * A markPos of -1 means no mark, and fillBuffer sets -2 once the mark is dropped.
     */
    private int markPos = -1;
    private int markLimit = 0;
    private static int defaultBufferSize = 8192;
    private static int initialLineCapacity = 80;
    private boolean siemensPlatform = false;

    public LineReader(Reader reader, int i) {
        super(reader);

        if (i <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        this.reader = reader;
        bufferLimit = 0;
        bufferPos = 0;
        try {

            // Only the presence of this class matters: if loading it throws anything, including
            // NoClassDefFoundError, the flag stays false.
            Class.forName("com.siemens.mp.game.Sound");
            siemensPlatform = true;
        } catch (Throwable t) {
        }
        if (!siemensPlatform) {
            buffer = new char[i];
        }
    }

    public LineReader(Reader reader) {
        this(reader, defaultBufferSize);
    }

    private void ensureOpen() throws IOException {
        if (reader == null) {
            throw new IOException("Stream closed");
        }
    }

    private void fillBuffer() throws IOException {
        int i;
        if (markPos <= -1) {
            i = 0;
        } else {

            int j;
            // Once more chars than markLimit have been read past the mark, the mark is dropped and
            // the buffer refills from index 0. Otherwise the marked chars are moved to the front,
            // into a larger array if needed, and new data is appended after them.
            if ((j = bufferPos - markPos) >= markLimit) {
                markPos = -2;

                markLimit = 0;
                i = 0;
            } else if (markLimit <= buffer.length) {
                System.arraycopy(buffer, markPos, buffer, 0, j);
                markPos = 0;
                i = j;
            } else {
                char ac[] = new char[markLimit];
                System.arraycopy(buffer, markPos, ac, 0, j);
                buffer = ac;
                markPos = 0;
                i = j;
            }
        }
        int k;
        while ((k = reader.read(buffer, i, buffer.length - i)) == 0);
        // At end of stream (-1) the positions are left unchanged, so callers detect the end by
        // finding bufferPos still at or past bufferLimit.
        if (k > 0) {
            bufferLimit = i + k;
            bufferPos = i;
        }
    }

    public final int read() throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (bufferPos >= bufferLimit) {
                fillBuffer();
                if (bufferPos >= bufferLimit) {
                    return -1;
                }
            }
            return buffer[bufferPos++];
        }
    }

    public final int read(char ac[], int i, int j) throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (bufferPos >= bufferLimit) {
                // A request at least as large as the buffer, with no mark, bypasses the buffer and
                // reads straight into the caller's array.
                if (j >= buffer.length && markPos <= -1) {
                    return reader.read(ac, i, j);
                }
                fillBuffer();
            }
            if (bufferPos >= bufferLimit) {
                return -1;
            }

            // Returns at most the chars already buffered, so the count may be below j even when
            // the stream has more.
            int k = Math.min(j, bufferLimit - bufferPos);
            System.arraycopy(buffer, bufferPos, ac, i, k);
            bufferPos += k;
            return k;
        }
    }

    public final String readLine() throws IOException {
        if (siemensPlatform) {
            return readLineSiemens();
        }
        StringBuffer stringbuffer = new StringBuffer(initialLineCapacity);
        synchronized (lock) {
            ensureOpen();
            while (true) {
                if (bufferPos >= bufferLimit) {
                    fillBuffer();
                }
                if (bufferPos >= bufferLimit) {
                    // At end of stream an unterminated last line is still returned. Null comes
                    // back only when no chars remain, so "ab\r\ncd" yields "ab", then "cd", then
                    // null.
                    if (stringbuffer.length() > 0) {
                        return stringbuffer.toString();
                    }
                    return null;
                }
                boolean flag = false;
                char c = '\0';
                int i;
                // Scans for the first '\n' or '\r', and flag records whether one was found before
                // bufferLimit.
                for (i = bufferPos; i < bufferLimit
                        && !(flag = ((c = buffer[i]) == '\n' || c == '\r'));
                i++);
                // When no terminator is found, the loop refills and appends again, so lines
                // spanning several refills are joined.
                stringbuffer.append(buffer, bufferPos, i - bufferPos);
                bufferPos = i;
                if (flag) {
                    bufferPos++;
                    if (c == '\r') {
                        // The '\r' may be the last buffered char, so the buffer is refilled before
                        // checking for a following '\n'.
                        if (bufferPos >= bufferLimit) {
                            fillBuffer();
                        }
                        // Swallow the '\n' of a "\r\n" pair
                        if (bufferPos < bufferLimit && buffer[bufferPos] == '\n') {
                            bufferPos++;
                        }
                    }
                    break;
                }
            }
        }
        return stringbuffer.toString();
    }

    public final void close() throws IOException {
        synchronized (lock) {
            // A second close returns quietly.
            if (reader == null) {
                return;
            }
            reader.close();

            reader = null;
            buffer = null;
        }
    }

    /**
     * Drops every '\r' and stops at '\n'. At end of stream it returns an empty string rather than
     * null. Any Throwable ends the loop and returns the chars gathered so far.
     */
    private String readLineSiemens() {
        StringBuffer stringbuffer = new StringBuffer(initialLineCapacity);

        char c;
        int i;

        try {
            while ((i = reader.read()) != -1) {
                if ((c = (char) i) == '\r') {

                    continue;
                }
                if (c == '\n') {
                    break;
                }
                stringbuffer.append(c);
            }
        } catch (Throwable t) {
        }
        return stringbuffer.toString();
    }
}
