// Stand-in for the TensorFlow Lite support library's TensorImage: it carries a loaded TensorBuffer
// to the interpreter. The served versions accept only RGB (h,w,3) buffers, not the app's
// {100,100,12} face crop.
package org.tensorflow.lite.support.image;

import java.nio.ByteBuffer;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class TensorImage {
    private TensorBuffer tensorBuffer;

    /** The app loads buffers of the same type, so nothing is converted. */
    public TensorImage(DataType dataType) {
    }

    public void load(TensorBuffer buffer) {
        tensorBuffer = buffer;
    }

    public ByteBuffer getBuffer() {
        if (tensorBuffer == null)
            throw new IllegalStateException("No image has been loaded yet.");
        return tensorBuffer.getBuffer();
    }
}
