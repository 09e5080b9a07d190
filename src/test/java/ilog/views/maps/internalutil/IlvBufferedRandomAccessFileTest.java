/*
 * Checks that IlvBufferedRandomAccessFile with a 4-byte buffer keeps its file pointer right while
 * reads cross buffer refills, reach the end of a 10-byte file holding bytes 0 to 9, and seek back.
 */
package ilog.views.maps.internalutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class IlvBufferedRandomAccessFileTest {

    @Test
    public void positionStaysRightThroughBufferedReadsAndTheEnd() throws Exception {
        File f = File.createTempFile("braf", ".bin");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        for (int i = 0; i < 10; i++)
            out.write(i);
        out.close();

        // With a buffer of 4, the single read and the two 2-byte reads cover bytes 0 to 4, so they
        // cross a refill at byte 4.
        IlvBufferedRandomAccessFile in = new IlvBufferedRandomAccessFile(f.getPath(), 4);
        byte[] b = new byte[2];
        in.read();
        in.readFully(b);
        assertArrayEquals(new byte[] { 1, 2 }, b);
        in.readFully(b);
        assertArrayEquals(new byte[] { 3, 4 }, b);
        assertEquals(5, in.getFilePointer());
        in.seek(8);
        assertEquals(8, in.readUnsignedByte());
        assertEquals(9, in.read());
        // At the end, read returns -1 and the pointer stays at 10, the file length.
        assertEquals(-1, in.read());
        assertEquals(10, in.getFilePointer());
        // Seeking back to data already passed must return byte 6 again.
        in.seek(6);
        assertEquals(6, in.read());
        in.close();
    }
}
