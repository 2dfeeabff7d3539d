package Communications;

/**
 * Empty common base type of InputBuffer and OutputBuffer.
 */
public class Buffer {
}
