/**
 * Static helpers that pack an int as four big-endian bytes and a String as two big-endian bytes
 * per char, and unpack them again; readInt and fromUtf16Bytes invert writeInt and toUtf16Bytes.
 */
public final class ByteCodec {
    public static void writeInt(byte[] bytes, int index, int value) {
        bytes[index] = (byte)(value >> 24);
        bytes[index + 1] = (byte)(value >> 16);
        bytes[index + 2] = (byte)(value >> 8);
        bytes[index + 3] = (byte)value;
    }
    
    public static int readInt(byte[] bytes, int index) {
        // Only the top byte is left signed, so its sign extension fills bits 24..31 and restores
        // negative values; the other bytes are masked with 0xFF. The bytes FF FF FF FE read back
        // as -2.
        return (bytes[index] << 24)
            | ((bytes[index + 1] & 0xFF) << 16)
            | ((bytes[index + 2] & 0xFF) << 8)
            | (bytes[index + 3] & 0xFF);
    }
    
    public static byte[] toUtf16Bytes(String value) {
        char[] chars = value.toCharArray();
        byte[] bytes = new byte[chars.length * 2];
        
        for (int i = 0; i < chars.length; i++) {
            bytes[i * 2] = (byte)(chars[i] >> 8);
            bytes[i * 2 + 1] = (byte)chars[i];
        }
        
        return bytes;
    }
    
    public static String fromUtf16Bytes(byte[] bytes, int index, int length) {
        // An odd length drops the last byte; for length 5, count is 2.
        int count = length >> 1;
        char[] chars = new char[count];
        
        for (int i = 0; i < count; i++) {
            chars[i] = (char)((bytes[index + i * 2] << 8) 
                | (bytes[index + i * 2 + 1] & 0xFF));
        }
        
        return new String(chars);
    }
}
