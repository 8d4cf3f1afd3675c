package callara.client.android.server;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of Fresco's NativeMemoryChunk (libimagepipeline), which Robolectric
 * cannot load: the pipeline keeps every downloaded or read picture in such chunks before decoding
 * it. Each chunk is a Java byte array at a made-up address; an address inside a chunk reaches its
 * bytes at that offset, as a pointer would.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    /** Chunks by start address; addresses are spaced so that chunks never overlap. */
    private static final TreeMap<Long, byte[]> sChunks = new TreeMap<Long, byte[]>();
    private static long sNextAddress = 0x10000L;

    @Implementation
    protected static long nativeAllocate(int size) {
        synchronized (sChunks) {
            long address = sNextAddress;
            sNextAddress += size + 0x1000L;
            // The memory comes zero-filled here, while Fresco's native allocation uses malloc,
            // which leaves it uninitialised.
            sChunks.put(address, new byte[size]);
            return address;
        }
    }

    @Implementation
    protected static void nativeFree(long address) {
        synchronized (sChunks) {
            sChunks.remove(address);
        }
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(from);
        // Reading or writing past a chunk's end throws here, since System.arraycopy checks bounds;
        // the native memcpy does not check.
        System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunkAt(to);
        System.arraycopy(from, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> target = chunkAt(to);
        Map.Entry<Long, byte[]> source = chunkAt(from);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        Map.Entry<Long, byte[]> chunk = chunkAt(from);
        return chunk.getValue()[(int) (from - chunk.getKey())];
    }

    private static Map.Entry<Long, byte[]> chunkAt(long address) {
        synchronized (sChunks) {
            Map.Entry<Long, byte[]> chunk = sChunks.floorEntry(address);
            if (chunk == null || address - chunk.getKey() > chunk.getValue().length) {
                throw new IllegalStateException("no memory chunk at " + address);
            }
            return chunk;
        }
    }
}
