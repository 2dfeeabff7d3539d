/*
 * Writes little-endian values to a file or stream through a DataOutputStream, reversing the bytes
 * of each multi-byte value. Strings are written either with a 16-bit length prefix or padded or
 * cut to a fixed size, and each boolean takes two bytes. InputBuffer reads this layout back.
 */
package Communications;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputBuffer extends Buffer implements Closeable {
    private DataOutputStream buffer;
    
    public OutputBuffer(String filepath) throws IOException {
        /* Delete old file if any */
        File VB6File = new File(filepath);
        VB6File.delete();
        // The file is recreated empty, so the append-mode stream below writes from its start.
        VB6File.createNewFile();
        
        FileOutputStream fileStream = new FileOutputStream(VB6File, true);
        buffer = new DataOutputStream(fileStream);
    }
    
    public OutputBuffer(OutputStream outputStream) throws IOException {
        buffer = new DataOutputStream(outputStream);
    }
    
    @Override
    public void close() throws IOException {
        buffer.close();
    }
    
    /* Regular data management (values are little-endian) */
    public void writeInt(int value) throws IOException {
        buffer.writeInt(Integer.reverseBytes(value));
    }
    
    public void writeShort(short value) throws IOException {
        buffer.writeShort(Short.reverseBytes(value));
    }
    
    public void writeString(String text) throws IOException {
        int stringSize = text.length();
        // Only the low 16 bits of the length are kept, so lengths up to 65535 read back as
        // written.
        writeShort((short) stringSize);
        writeString(text, stringSize);
    }
    
    public void writeString(String text, int stringSize) throws IOException {
        /* Padding or truncating to exactly stringSize characters */
        text = (text + " ".repeat(stringSize)).substring(0, stringSize);
        // Writes the low byte of each char, which InputBuffer decodes as ISO-8859-1.
        buffer.writeBytes(text);
    }
    
    public void writeByte(byte value) throws IOException {
        buffer.writeByte(value);
    }
    
    public void writeBoolean(boolean value) throws IOException {
        buffer.writeBoolean(value);
        
        /* There is one byte added after a boolean */
        buffer.writeBoolean(value);
    }
    
    public void writeLong(long value) throws IOException {
        buffer.writeLong(Long.reverseBytes(value));
    }
    
    public void writeFloat(float value) throws IOException {
        // Float bits go out as a reversed int, which readFloat undoes.
        buffer.writeInt(Integer.reverseBytes(Float.floatToIntBits(value)));
    }
    
    public void writeDouble(double value) throws IOException {
        buffer.writeLong(Long.reverseBytes(Double.doubleToLongBits(value)));
    }    
}
