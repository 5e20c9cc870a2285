public final class BookmarkItem {
    public String title;
    public int page;
    public int recordId;
    
    /**
     * The layout is a 4-byte big-endian page followed by the UTF-16 title; recordId is not stored. The
     * title "Ab" gives 8 bytes.
     */
    public byte[] toBytes() {
        byte[] titleBytes = ByteCodec.toUtf16Bytes(title);
        byte[] bytes = new byte[titleBytes.length + 4];
        
        ByteCodec.writeInt(bytes, 0, page);
        System.arraycopy(titleBytes, 0, bytes, 4, titleBytes.length);

        return bytes;
    }
    
    private void fromBytes(byte[] bytes) {
        // Needs at least 4 bytes.
        page = ByteCodec.readInt(bytes, 0);
        title = ByteCodec.fromUtf16Bytes(bytes, 4, bytes.length - 4);
    }
    
    public BookmarkItem(int recordId, byte[] bytes) {
        this.recordId = recordId;
        fromBytes(bytes);
    }
    
    public BookmarkItem(int page, String title) {
        this.page = page;
        this.title = title;
    }
}
