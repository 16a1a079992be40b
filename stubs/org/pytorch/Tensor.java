package org.pytorch;

/** Stand-in for PyTorch Android's Tensor: a float array with its shape. */
public class Tensor {
    private final float[] data;
    private final long[] shape;

    private Tensor(float[] data, long[] shape) {
        this.data = data;
        this.shape = shape;
    }

    public static Tensor fromBlob(float[] data, long[] shape) {
        return new Tensor(data, shape.clone());
    }

    public long[] shape() {
        return shape.clone();
    }

    public float[] getDataAsFloatArray() {
        return data;
    }
}
