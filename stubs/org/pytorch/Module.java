package org.pytorch;

import java.io.File;

/**
 * Stand-in for a PyTorch Android Module holding the wav2lip network, whose runtime and weights
 * can't be had. forward(mel, face) takes a 1x1xMxT mel chunk and a 1x6xHxW face (masked face
 * planes, then full face planes, values in [0, 1]) and returns a 1x3xHxW mouth image, one channel
 * plane after another: the full face, its lower half shaded by the chunk's level.
 */
public class Module {
    private Module() {
    }

    /** Throws on a missing model file, as the real loader does. */
    public static Module load(String path) {
        if (path == null || !new File(path).isFile()) {
            throw new RuntimeException("Model file not found: " + path);
        }
        return new Module();
    }

    public IValue forward(IValue... inputs) {
        float[] mel = inputs[0].toTensor().getDataAsFloatArray();
        Tensor face = inputs[1].toTensor();
        int h = (int) face.shape()[2], w = (int) face.shape()[3], plane = h * w;
        float sum = 0;
        for (float v : mel) {
            sum += v;
        }
        // mel values lie in [-4, 4]: map the chunk's mean to a shade in [0, 1]
        float level = Math.max(0f, Math.min(1f, (sum / mel.length + 4f) / 8f));
        float[] in = face.getDataAsFloatArray();
        float[] out = new float[3 * plane];
        for (int p = 0; p < plane; p++) {
            float shade = p / w >= h / 2 ? level : 1f;
            for (int c = 0; c < 3; c++) {
                out[c * plane + p] = in[(3 + c) * plane + p] * shade;
            }
        }
        return IValue.from(Tensor.fromBlob(out, new long[]{1, 3, h, w}));
    }
}
