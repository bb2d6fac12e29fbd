// Stand-in for TensorFlow Lite's DataType: the element types the app's model uses. The runtime's
// native library is built for Android devices only, so it can't run here.
package org.tensorflow.lite;

public enum DataType {
    FLOAT32,
    UINT8
}
