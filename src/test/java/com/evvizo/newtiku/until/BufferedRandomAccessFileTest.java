/*
 * Tests of BufferedRandomAccessFile against a temporary file. They cover overwriting inside the
 * buffer, appending at the end and reading back, the read-only one-argument constructor, and a
 * 4-byte buffer where a write outruns the buffer or a read crosses a block. A last test checks
 * that truncation is reflected in length().
 */
package com.evvizo.newtiku.until;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BufferedRandomAccessFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesThroughTheBufferAndReadsBack() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "0123456789".getBytes());

        BufferedRandomAccessFile rw = new BufferedRandomAccessFile(file, "rw");
        rw.seek(2);
        rw.write("abcd".getBytes());
        rw.seek(2);
        // The single byte replaces only the 'a' still held from the previous write at offset 2.
        rw.write("X".getBytes());
        rw.close();
        // the shorter write keeps the end of the longer one
        assertEquals("01Xbcd6789", new String(Files.readAllBytes(file.toPath())));

        rw = new BufferedRandomAccessFile(file, "rw");
        // Offset 10 equals the length, so the write appends. The read from 0 then returns 13 bytes
        // even though the array holds 32.
        rw.seek(10);
        rw.write("END".getBytes());
        rw.seek(0);
        byte[] all = new byte[32];
        assertEquals(13, rw.read(all));
        assertEquals("01Xbcd6789END", new String(all, 0, 13));
        rw.close();

        // the one-argument constructor opens read-only with the mode from Res.properties
        BufferedRandomAccessFile r = new BufferedRandomAccessFile(file.getPath());
        assertEquals(13, r.length());
        // Byte 10 is the 'E' of the appended END.
        assertEquals('E', r.readByteAt(10));
        r.close();
        // Opening read-only and closing leaves the file's bytes unchanged.
        assertEquals("01Xbcd6789END", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aWriteLongerThanTheBufferLandsAfterTheBufferedBytes() throws Exception {
        File file = tmp.newFile();
        BufferedRandomAccessFile rw = new BufferedRandomAccessFile(file, "rw", 2); // a 4-byte buffer
        rw.seek(0);
        rw.write("ab".getBytes());
        rw.seek(0);
        // The six bytes don't fit the 4-byte buffer. The buffered "ab" at offset 0 must not be
        // flushed over them afterwards, so the file ends up all x.
        rw.write("xxxxxx".getBytes());
        rw.close();
        assertEquals("xxxxxx", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aReadAcrossTheBlockSeesTheBytesStillInTheBuffer() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "01234567".getBytes());
        BufferedRandomAccessFile rw = new BufferedRandomAccessFile(file, "rw", 2); // a 4-byte buffer
        rw.seek(1);
        rw.write("X".getBytes());
        rw.seek(0);
        byte[] six = new byte[6];
        // The 'X' at offset 1 is still in the buffer. The 6-byte read crosses from block 0 to 3
        // into bytes 4 to 5 and must return the buffered 'X', not the '1' on disk.
        assertEquals(6, rw.read(six));
        assertEquals("0X2345", new String(six));
        rw.close();
    }

    @Test
    public void aTruncatedFileReportsItsNewLength() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "0123456789".getBytes());
        BufferedRandomAccessFile rw = new BufferedRandomAccessFile(file, "rw");
        // Length shrinks from 10 to 4, and then to 0.
        rw.setLength(4);
        assertEquals(4, rw.length());
        rw.setLength(0);
        assertEquals(0, rw.length());
        rw.close();
    }
}
