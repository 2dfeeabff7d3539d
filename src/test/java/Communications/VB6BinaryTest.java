/*
 * Checks the byte layout that VB6Binary subclasses write and accept, using hand-written hex as the
 * expected output or the input file content. The TemporaryFolder rule supplies the files: bytes
 * turns hex into an array, and fileWith writes that array to a new file and returns its path. One
 * test uses OutputBuffer and InputBuffer over memory streams instead, and the last test checks
 * ParsingException messages.
 */
package Communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Annotations.DeserializeIgnore;
import Annotations.StaticArray;
import Annotations.StringSize;

import Miscs.ParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VB6BinaryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Written extends VB6Binary {
        public int number;
        public String name;
        @StringSize(size = 6)
        public String code;
        public int[][] grid;
    }

    public static class Inner extends VB6Binary {
        public short value;
    }

    public static class Read extends VB6Binary {
        public boolean flag;
        public byte[][] grid;
        public Inner inner;
        public Inner[] list;
        /**
         * Skipped when reading: the input file has no bytes for it, so the initial 7 survives.
         */
        @DeserializeIgnore
        public int kept = 7;
    }

    public static class Streamed extends VB6Binary {
        public double ratio;
        public float scale;
        public byte small;
        public String name;
        public String empty;
        /**
         * Written and read as bare elements with no dimension header, which is why the expected
         * size counts only 2 * 2 bytes for it.
         */
        @StaticArray
        public short[] fixed = new short[2];
    }

    public static class Named extends VB6Binary {
        public int number;
        public String name;
    }

    public static class Grid extends VB6Binary {
        public int[][] grid;
    }

    /* "02 01" gives {0x02, 0x01} */
    private static byte[] bytes(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] rval = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parsing in base 16 and then narrowing to byte turns "FF" into -1.
            rval[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return rval;
    }

    private String fileWith(byte[] content) throws Exception {
        File rval = folder.newFile();
        Files.write(rval.toPath(), content);
        return rval.getPath();
    }

    @Test
    public void serializeWritesTheVB6Layout() throws Exception {
        Written record = new Written();
        record.number = 258;
        record.name = "Bob";
        record.code = "AB12";
        record.grid = new int[][] {{1, 2, 3}, {4, 5, 6}};
        String path = folder.newFile().getPath();

        record.serialize(path);

        // Little-endian throughout, so 258 is 02 01 00 00, and Bob is a two-byte length followed
        // by its bytes. code is padded with spaces to six bytes. The grid has a two-byte dimension
        // count and eight bytes per dimension, with the inner length 3 before the outer 2. Its
        // elements follow with the first index changing fastest: 1, 4, 2, 5, 3, 6.
        assertArrayEquals(bytes("02 01 00 00  03 00 42 6F 62  41 42 31 32 20 20  02 00"
                + " 03 00 00 00 00 00 00 00  02 00 00 00 00 00 00 00"
                + " 01 00 00 00  04 00 00 00  02 00 00 00  05 00 00 00  03 00 00 00  06 00 00 00"),
                Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void deserializeReadsTheVB6Layout() throws Exception {
        // FF FF reads as true. In the byte grid, the first dimension entry (2) becomes the inner
        // length, which gives one row {10, 11}. Inner takes only its two-byte short, with no
        // header. The one-element list still carries a dimension count and one eight-byte entry.
        String path = fileWith(bytes("FF FF  02 00  02 00 00 00 00 00 00 00  01 00 00 00 00 00 00 00  0A 0B"
                + " 05 00  01 00  01 00 00 00 00 00 00 00  09 00"));
        Read record = new Read();

        record.deserialize(path);

        assertTrue(record.flag);
        assertArrayEquals(new byte[][] {{10, 11}}, record.grid);
        assertEquals(5, record.inner.value);
        assertEquals(1, record.list.length);
        assertEquals(9, record.list[0].value);
        assertEquals(7, record.kept);
    }

    @Test
    public void streamsRoundTripAndReadOnAfterTheRecord() throws Exception {
        Streamed written = new Streamed();
        written.ratio = 2.5;
        written.scale = -1.25f;
        written.small = -3;
        written.name = "café";
        written.empty = "";
        written.fixed = new short[] {300, -2};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        OutputBuffer output = new OutputBuffer(stream);
        written.serialize(output);
        // Written after the record so the read side can show that deserialize stops at the
        // record's end.
        output.writeInt(99);
        output.close();

        /* 8 + 4 + 1 + (2 + 4) + 2 + 2 * 2 for the static array, then the int */
        assertEquals(25 + 4, stream.size());

        Streamed read = new Streamed();
        InputBuffer input = new InputBuffer(new ByteArrayInputStream(stream.toByteArray()));
        read.deserialize(input);
        assertEquals(2.5, read.ratio, 0);
        assertEquals(-1.25f, read.scale, 0);
        assertEquals(-3, read.small);
        assertEquals("café", read.name);
        assertEquals("", read.empty);
        assertArrayEquals(new short[] {300, -2}, read.fixed);
        // This read succeeds only if deserialize consumed exactly the 25 record bytes.
        assertEquals(99, input.readInt());
    }

    @Test
    public void mistakesGiveParsingExceptions() throws Exception {
        try {
            // The int number is written without complaint, and the exception comes from the unset
            // name.
            new Named().serialize(new OutputBuffer(new ByteArrayOutputStream()));
            fail("null field written");
        } catch (ParsingException e) {
            assertEquals("Field name is not set.", e.getMessage());
        }

        try {
            // The length prefix asks for five bytes but only two follow, so the message names the
            // field being read.
            new Named().deserialize(fileWith(bytes("01 00 00 00  05 00 41 42")));
            fail("short file read");
        } catch (ParsingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'name'"));
        }

        try {
            // The file declares one dimension, but the field is a two-dimensional int[][].
            new Grid().deserialize(fileWith(bytes("01 00  01 00 00 00 00 00 00 00  01 00 00 00")));
            fail("wrong dimension read");
        } catch (ParsingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("dimension 1"));
        }
    }
}
