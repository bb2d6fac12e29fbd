// Stand-in for the TensorFlow Lite support library's TensorBuffer: a fixed-size byte buffer for a
// tensor of the given shape and type. Every served version of the library is built on the runtime
// that can't run here.
package org.tensorflow.lite.support.tensorbuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.tensorflow.lite.DataType;

public class TensorBuffer {
    private ByteBuffer buffer;

    private TensorBuffer(int bytes) {
        buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
    }

    public static TensorBuffer createFixedSize(int[] shape, DataType dataType) {
        int bytes = dataType == DataType.FLOAT32 ? 4 : 1;
        for (int dim : shape)
            bytes *= dim;
        return new TensorBuffer(bytes);
    }

    /**
     * Takes the given buffer, from its position to its limit, as the tensor's data; its size must
     * match the tensor's.
     */
    public void loadBuffer(ByteBuffer data) {
        if (data.remaining() != buffer.capacity())
            throw new IllegalArgumentException("The size of byte buffer and the shape do not match.");
        buffer = data.slice();
    }

    /** The tensor's own buffer: what is written into it is what this buffer holds. */
    public ByteBuffer getBuffer() {
        return buffer;
    }
}
