package com.victor.mylipsync;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * STFT, mel spectrogram and MFCC features, after the conventions of the Python audio tools these
 * names come from: a periodic Hann window of win_size centred in n_fft (a power of two), frames
 * every hop_length, Slaney mel filters between fMin and fMax, MFCCs as the orthonormal DCT-II of
 * the mel power in dB.
 */
public class AudioFeatureExtraction {

    private int sampleRate = 22050;
    private int n_fft = 2048;
    private int hop_length = 512;
    /**
     * 0 means the window spans n_fft.
     */
    private int win_size = 0;
    private int n_mels = 128;
    private int n_mfcc = 40;
    private double fMin = 0;
    /**
     * -1 means half the sample rate.
     */
    private double fMax = -1;
    /**
     * -1 keeps the whole signal that the inverse STFT gives.
     */
    private int length = -1;

    private final FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setN_fft(int n_fft) {
        this.n_fft = n_fft;
    }

    public void setHop_length(int hop_length) {
        this.hop_length = hop_length;
    }

    public void setWin_size(int win_size) {
        this.win_size = win_size;
    }

    public void setN_mels(int n_mels) {
        this.n_mels = n_mels;
    }

    public void setN_mfcc(int n_mfcc) {
        this.n_mfcc = n_mfcc;
    }

    public void setfMin(double fMin) {
        this.fMin = fMin;
    }

    public void setfMax(double fMax) {
        this.fMax = fMax;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Periodic Hann window of win_size samples, zero-padded to n_fft with the window in the middle.
     */
    private double[] window() {
        int win = win_size > 0 ? win_size : n_fft;
        double[] window = new double[n_fft];
        int start = (n_fft - win) / 2;
        for (int i = 0; i < win; i++) {
            window[start + i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / win);
        }
        return window;
    }

    /**
     * Complex[bin][frame] with n_fft/2+1 bins; with padding the signal is first centred by n_fft/2
     * reflected samples on each side.
     */
    public Complex[][] extractSTFTFeaturesAsComplexValues(float[] y, boolean padding) {
        int pad = padding ? n_fft / 2 : 0;
        double[] signal = new double[y.length + 2 * pad];
        for (int i = 0; i < signal.length; i++) {
            int j = i - pad;
            if (j < 0) {
                j = -j;
            } else if (j >= y.length) {
                j = 2 * (y.length - 1) - j;
            }
            signal[i] = y[j];
        }
        double[] window = window();
        int frames = signal.length < n_fft ? 0 : 1 + (signal.length - n_fft) / hop_length;
        Complex[][] stft = new Complex[n_fft / 2 + 1][frames];
        double[] frame = new double[n_fft];
        for (int t = 0; t < frames; t++) {
            for (int i = 0; i < n_fft; i++) {
                frame[i] = signal[t * hop_length + i] * window[i];
            }
            Complex[] spectrum = fft.transform(frame, TransformType.FORWARD);
            for (int k = 0; k <= n_fft / 2; k++) {
                stft[k][t] = spectrum[k];
            }
        }
        return stft;
    }

    /**
     * Windowed overlap-add of each frame's inverse transform, divided by the summed squared
     * window; with padding the centring is trimmed, and a set length cuts (or zero-fills) the
     * signal to that length.
     */
    public float[] extractInvSTFTFeaturesAsFloatValues(Complex[][] stft, boolean padding) {
        int frames = stft[0].length;
        double[] window = window();
        int total = n_fft + hop_length * (frames - 1);
        double[] signal = new double[total];
        double[] windowSum = new double[total];
        Complex[] spectrum = new Complex[n_fft];
        for (int t = 0; t < frames; t++) {
            for (int k = 0; k <= n_fft / 2; k++) {
                spectrum[k] = stft[k][t];
                if (k > 0 && k < n_fft / 2) {
                    spectrum[n_fft - k] = stft[k][t].conjugate();
                }
            }
            Complex[] frame = fft.transform(spectrum, TransformType.INVERSE);
            for (int i = 0; i < n_fft; i++) {
                signal[t * hop_length + i] += frame[i].getReal() * window[i];
                windowSum[t * hop_length + i] += window[i] * window[i];
            }
        }
        int start = padding ? n_fft / 2 : 0;
        int size = length > 0 ? length : total - 2 * start;
        float[] y = new float[Math.max(0, size)];
        for (int i = 0; i < y.length && start + i < total; i++) {
            double norm = windowSum[start + i];
            y[i] = (float) (norm > 1e-10 ? signal[start + i] / norm : signal[start + i]);
        }
        return y;
    }

    /**
     * float[mel][frame]: the STFT magnitudes through the mel filter bank.
     */
    public float[][] melSpectrogramWithComplexValueProcessing(float[] y) {
        double[][] mel = melSpectrogram(y, 1);
        float[][] result = new float[mel.length][mel[0].length];
        for (int m = 0; m < mel.length; m++) {
            for (int t = 0; t < mel[0].length; t++) {
                result[m][t] = (float) mel[m][t];
            }
        }
        return result;
    }

    /**
     * double[mel][frame]: the STFT power through the mel filter bank.
     */
    public double[][] melSpectrogram(float[] y) {
        return melSpectrogram(y, 2);
    }

    private double[][] melSpectrogram(float[] y, int power) {
        Complex[][] stft = extractSTFTFeaturesAsComplexValues(y, true);
        double[][] filters = melFilters();
        int frames = stft[0].length;
        double[][] mel = new double[n_mels][frames];
        for (int t = 0; t < frames; t++) {
            for (int k = 0; k < stft.length; k++) {
                double magnitude = Math.pow(stft[k][t].abs(), power);
                for (int m = 0; m < n_mels; m++) {
                    mel[m][t] += filters[m][k] * magnitude;
                }
            }
        }
        return mel;
    }

    private static double hzToMel(double hz) {
        return hz < 1000 ? hz * 3 / 200 : 15 + 27 * Math.log(hz / 1000) / Math.log(6.4);
    }

    private static double melToHz(double mel) {
        return mel < 15 ? mel * 200 / 3 : 1000 * Math.exp((mel - 15) * Math.log(6.4) / 27);
    }

    /**
     * Slaney-normalised triangular filters [mel][bin] between fMin and fMax.
     */
    private double[][] melFilters() {
        double top = fMax < 0 ? sampleRate / 2.0 : fMax;
        double[] edges = new double[n_mels + 2];
        double low = hzToMel(fMin), high = hzToMel(top);
        for (int i = 0; i < edges.length; i++) {
            edges[i] = melToHz(low + (high - low) * i / (n_mels + 1));
        }
        double[][] filters = new double[n_mels][n_fft / 2 + 1];
        for (int m = 0; m < n_mels; m++) {
            double norm = 2 / (edges[m + 2] - edges[m]);
            for (int k = 0; k <= n_fft / 2; k++) {
                double hz = (double) k * sampleRate / n_fft;
                double rising = (hz - edges[m]) / (edges[m + 1] - edges[m]);
                double falling = (edges[m + 2] - hz) / (edges[m + 2] - edges[m + 1]);
                filters[m][k] = Math.max(0, Math.min(rising, falling)) * norm;
            }
        }
        return filters;
    }

    /**
     * The MFCCs, n_mfcc consecutive values per frame.
     */
    public float[] extractMFCCFeatures(float[] y) {
        double[][] mel = melSpectrogram(y);
        int frames = mel[0].length;
        double[][] db = new double[n_mels][frames];
        double max = Double.NEGATIVE_INFINITY;
        for (int m = 0; m < n_mels; m++) {
            for (int t = 0; t < frames; t++) {
                db[m][t] = 10 * Math.log10(Math.max(1e-10, mel[m][t]));
                max = Math.max(max, db[m][t]);
            }
        }
        float[] mfcc = new float[frames * n_mfcc];
        for (int t = 0; t < frames; t++) {
            for (int k = 0; k < n_mfcc; k++) {
                double sum = 0;
                for (int m = 0; m < n_mels; m++) {
                    // the dB values are floored 80 dB below their peak
                    sum += Math.max(db[m][t], max - 80) * Math.cos(Math.PI * k * (2 * m + 1) / (2.0 * n_mels));
                }
                mfcc[t * n_mfcc + k] = (float) (sum * Math.sqrt((k == 0 ? 1.0 : 2.0) / n_mels));
            }
        }
        return mfcc;
    }
}
