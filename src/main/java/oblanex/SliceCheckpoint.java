/*
 * Mutable value holder whose equals, hashCode and toString cover every field, with null paths
 * handled. Two checkpoints are therefore interchangeable exactly when all fields match. The fields
 * are public and non-final, so changing one after storing the object in a hash-based collection
 * changes its hash.
 */
package oblanex;

import androidx.annotation.Nullable;

// Extraction checkpoint of a slice: file status, file path, file offset, remaining bytes and previous chunk.
public final class SliceCheckpoint {
    public int fileExtractionStatus;
    public long fileOffset;
    public @Nullable String filePath;
    public long remainingBytes;
    public int previousChunk;

    /**
     * The argument order differs from the field order: status, previous chunk, offset, remaining
     * bytes, then path.
     */
    public SliceCheckpoint(int status, int previous, long offset, long bytes, @Nullable String path){
        this();
        this.fileExtractionStatus = status;
        this.filePath = path;
        this.fileOffset = offset;
        this.remainingBytes = bytes;
        this.previousChunk = previous;
    }
    /**
     * Leaves the numeric fields at 0 and the path null.
     */
    public SliceCheckpoint(){}

    @Override
    public final boolean equals(Object obj) {
        boolean result;
        // Identity gives true at once; otherwise only a SliceCheckpoint with equal fields matches,
        // and null or other types give false.
        if (! ( obj == this)){
            result = false;
            if (obj instanceof SliceCheckpoint){
                SliceCheckpoint sooo = (SliceCheckpoint) obj;
                if ((this.fileExtractionStatus == sooo.fileExtractionStatus) && ((this.filePath == null ? sooo.filePath == null : this.filePath.equals(sooo.filePath)) && (this.fileOffset == sooo.fileOffset) && (this.remainingBytes == sooo.remainingBytes) && (this.previousChunk == sooo.previousChunk))) {
                    result = true;
                }
            }
        }else{
            result = true;
        }
        return result;
    }
    @Override
    public final int hashCode() {
        int result = 1;
        // Each field is folded in by multiplying by 1000003 and XOR-ing, in the order that equals
        // compares them.
        result = ((result * 1000003)^(fileExtractionStatus));
        result = ((result * 1000003)^(filePath == null ? 0 : this.filePath.hashCode()));
        long offset = fileOffset;
        // Longs are reduced to an int by XOR-ing their high and low halves; an offset of
        // 0x100000002 contributes 1 ^ 2 = 3.
        result = ((result * 1000003)^((int) (offset^(offset >>> 32))));
        long remain = remainingBytes;

        result = (((result * 1000003) ^ (int) (remain ^ (remain >>> 32))) * 1000003) ^ previousChunk;
        return result;
    }
    @Override
    public final String toString() {
        int status = fileExtractionStatus;
        // String.valueOf turns a null path into "null", so the capacity estimate below cannot fail
        // on it.
        String path = String.valueOf(this.filePath);
        long offset = fileOffset;
        long remain = remainingBytes;
        int pchunk = previousChunk;
        // The capacity is only a size hint; longer output still grows the builder.
        StringBuilder sb = new StringBuilder(path.length() + 157);
        sb.append("SliceCheckpoint{fileExtractionStatus=");
        sb.append(status);
        sb.append(", filePath=");
        sb.append(path);
        sb.append(", fileOffset=");
        sb.append(offset);
        sb.append(", remainingBytes=");
        sb.append(remain);
        sb.append(", previousChunk=");
        sb.append(pchunk);
        sb.append("}");
        return sb.toString();
    }

}
