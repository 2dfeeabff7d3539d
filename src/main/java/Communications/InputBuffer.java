/*
 * Reads little-endian values from a file or stream by wrapping a big-endian DataInputStream and
 * reversing the bytes of each multi-byte value. Strings come either after an unsigned 16-bit
 * length or at a size the caller gives, and booleans take two bytes. It mirrors OutputBuffer, so
 * values must be read back in the order and with the methods used to write them.
 */
package Communications;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputBuffer extends Buffer implements Closeable {
    /**
     * Owns the underlying stream, and close() closes it.
     */
    private DataInputStream buffer;
    
    public InputBuffer(String filepath) throws IOException {
        FileInputStream fileStream = new FileInputStream(new File(filepath));
        buffer = new DataInputStream(fileStream);
    }
    
    public InputBuffer(InputStream inputStream) {
        buffer = new DataInputStream(inputStream);
    }
    
    @Override
    public void close() throws IOException {
        buffer.close();
    }
    
    /* Regular data management (values are little-endian) */
    public int readInt() throws IOException {
        int rval = 0;
        // Bytes 01 00 00 00 read big-endian give 0x01000000, and reversing them gives 1.
        rval = Integer.reverseBytes(buffer.readInt());
        return rval;
    }
    
    public short readShort() throws IOException {
        short rval = 0;
        rval = Short.reverseBytes(buffer.readShort());
        return rval;
    }
    
    public String readString() throws IOException {
        /* The 2-byte length is unsigned */
        int stringSize = Short.toUnsignedInt(readShort());
        return readString(stringSize);
    }
    
    /**
     * Reads exactly stringSize bytes with no prefix, and is also the second step of readString().
     */
    public String readString(int stringSize) throws IOException {
        String rval = "";
        
        byte[] byteString = new byte[stringSize];
        /* Throws EOFException if fewer than stringSize bytes remain */
        buffer.readFully(byteString);
        
        /* Each byte is the character writeString wrote it from (ISO-8859-1), whatever the default charset */
        rval = new String(byteString, StandardCharsets.ISO_8859_1);
        return rval;
    }
    
    public byte readByte() throws IOException {
        byte rval = 0;
        rval = buffer.readByte();
        return rval;
    }
    
    public boolean readBoolean() throws IOException {
        boolean rval = false;
        rval = buffer.readBoolean();
        
        /* There is one byte added after a boolean */
        buffer.skipBytes(1);
        return rval;
    }
    
    public long readLong() throws IOException {
        long rval = 0;
        rval = Long.reverseBytes(buffer.readLong());
        return rval;
    }
    
    public float readFloat() throws IOException {
        // The raw bits come through readInt, so they get the same byte reversal before becoming a
        // float.
        float rval = Float.intBitsToFloat(readInt());
        return rval;
    }
    
    public double readDouble() throws IOException {
        // The raw bits are reversed by readLong before being turned into a double.
        double rval = Double.longBitsToDouble(readLong());
        return rval;
    }
    
    public void skipBytes(int n) throws IOException {
        // Skips at most n bytes; near the end of the stream fewer may be skipped.
        buffer.skipBytes(n);
    }
}
