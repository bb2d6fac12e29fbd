// Stand-in for TensorFlow Lite's Interpreter, whose native library is built for Android devices
// only. It takes the app's emotion model as mapped from the assets: input tensor 0 is a UINT8
// {1,100,100,12} face crop, output tensor 0 seven FLOAT32 scores. No trained model can be had, so
// run() scores each emotion by one plain rule: the mean brightness of its own seventh of the input.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Interpreter {
    private static final Tensor INPUT = new Tensor(DataType.UINT8, new int[]{1, 100, 100, 12});
    private static final Tensor OUTPUT = new Tensor(DataType.FLOAT32, new int[]{1, 7});
    private static final int INPUT_BYTES = 100 * 100 * 12;
    private static final int SCORES = 7;

    private boolean closed;

    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null || model.capacity() == 0)
            throw new IllegalArgumentException("Model ByteBuffer is empty");
    }

    public Tensor getInputTensor(int index) {
        return tensor(index, INPUT);
    }

    public Tensor getOutputTensor(int index) {
        return tensor(index, OUTPUT);
    }

    private Tensor tensor(int index, Tensor tensor) {
        checkOpen();
        if (index != 0)
            throw new IllegalArgumentException("Invalid tensor index " + index);
        return tensor;
    }

    /**
     * Writes the seven scores into the output ByteBuffer with put, as little-endian floats, so its
     * position moves on by the bytes written, as with the real runtime.
     */
    public void run(Object input, Object output) {
        checkOpen();
        if (!(input instanceof ByteBuffer) || !(output instanceof ByteBuffer))
            throw new IllegalArgumentException("Input and output must be ByteBuffers");
        ByteBuffer in = ((ByteBuffer) input).duplicate();
        if (in.remaining() != INPUT_BYTES)
            throw new IllegalArgumentException("Cannot copy " + in.remaining()
                    + " bytes to a tensor of " + INPUT_BYTES + " bytes");
        ByteBuffer scores = ByteBuffer.allocate(4 * SCORES).order(ByteOrder.LITTLE_ENDIAN);
        int start = in.position();
        for (int s = 0; s < SCORES; s++) {
            int from = start + INPUT_BYTES * s / SCORES, to = start + INPUT_BYTES * (s + 1) / SCORES;
            long sum = 0;
            for (int i = from; i < to; i++)
                sum += in.get(i) & 0xff;
            scores.putFloat(sum / (255f * (to - from)));
        }
        scores.flip();
        ((ByteBuffer) output).put(scores);
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }
}
