// Stand-in for TensorFlow Lite's Tensor: the type and shape of one model input or output.
package org.tensorflow.lite;

public final class Tensor {
    private final DataType dataType;
    private final int[] shape;

    Tensor(DataType dataType, int[] shape) {
        this.dataType = dataType;
        this.shape = shape;
    }

    public DataType dataType() {
        return dataType;
    }

    public int[] shape() {
        return shape.clone();
    }
}
