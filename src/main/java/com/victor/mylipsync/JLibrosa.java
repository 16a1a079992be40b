/*
 * Reads the samples of a .wav file through WavFile and returns them per channel, averaged to mono,
 * as a two-row stereo array or as a boxed list, and wraps AudioFeatureExtraction to compute MFCCs,
 * mel spectrograms, STFT and inverse STFT. Every loader goes through readMagnitudeValuesFromFile,
 * which stores the channel count, frame count and sample rate in this object. The mono, list and
 * stereo loaders read those stored values right after the read. Feature methods given a sample
 * rate of -1 fall back to the stored rate, so a file should be loaded before such a call.
 */
package com.victor.mylipsync;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.IntStream;

import org.apache.commons.math3.complex.Complex;

public class JLibrosa {

    private int BUFFER_SIZE = 4096;
    /**
     * -1 until the first file is read; readMagnitudeValuesFromFile overwrites it on each load.
     */
    private int noOfFrames = -1;
    private int sampleRate = -1;
    private int noOfChannels = -1;

    /**
     * Starts at half of 44100 Hz; setSampleRate replaces it with half of whatever rate is set.
     */
    private double fMax = 22050.0;
    private double fMin = 0;

    /**
     * These three defaults feed the shorter generateMFCCFeatures, STFT and inverse STFT overloads.
     */
    private int n_fft = 2048;
    private int hop_length = 512;
    private int n_mels = 128;

    public double getfMax() {
        return fMax;
    }

    public double getfMin() {
        return fMin;
    }

    public int getN_fft() {
        return n_fft;
    }

    public int getHop_length() {
        return hop_length;
    }

    public int getN_mels() {
        return n_mels;
    }

    public int getNoOfChannels() {
        return noOfChannels;
    }

    public void setNoOfChannels(int noOfChannels) {
        this.noOfChannels = noOfChannels;
    }

    public int getNoOfFrames() {
        return noOfFrames;
    }

    public void setNoOfFrames(int noOfFrames) {
        this.noOfFrames = noOfFrames;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        // Keeps fMax at the highest frequency the rate can represent, e.g. a rate of 16000 gives
        // 8000.0.
        this.fMax = sampleRate/2.0;
    }

    /**
     * Returns one row per channel; duration and offset are whole seconds, and -1 as duration reads
     * to the end.
     */
    public float[][] loadAndReadAcrossChannelsWithOffset(String audioFilePath, int numSamples, int duration, int offset) throws IOException, WavFileException, FileFormatNotSupportedException {
        return readMagnitudeValuesFromFile(audioFilePath, numSamples, duration, offset);
    }

    public float[][] loadAndReadAcrossChannels(String audioFilePath, int numSamples, int duration) throws IOException, WavFileException, FileFormatNotSupportedException {
        return loadAndReadAcrossChannelsWithOffset(audioFilePath,numSamples,duration,0);
    }

    /**
     * Shared by all loaders: it clips the requested span to the file, records channels, frames and
     * rate in this object, then reads.
     */
    private float[][] readMagnitudeValuesFromFile(String audioFilePath, int noOfSamples, int duration, int offset) throws IOException, WavFileException, FileFormatNotSupportedException {
        float[][] buffer;

        // Only .wav files are supported
        if(audioFilePath.endsWith(".wav") == false) {
            throw new FileFormatNotSupportedException("File format not supported. jLibrosa currently supports audio processing of only .wav files");
        }
        WavFile wavFile = WavFile.openWavFile(new File(audioFilePath));

        int totalFrames = (int)wavFile.getNumFrames();
        int samplesPerSec = (int) wavFile.getSampleRate();
        int channels = wavFile.getNumChannels();
        // The offset in seconds becomes a frame index, e.g. 2 s at 16000 Hz starts at frame 32000.
        int offsetInFrames = offset*samplesPerSec;
        // An offset past the end clamps to zero frames, which yields rows of length zero rather
        // than an exception here.
        int potentialFrames = Math.max(0, totalFrames - offsetInFrames);

        // A duration of -1 reads all that remains after the offset. Any other duration is in
        // seconds and is capped at what remains after the offset: 10 s at 16000 Hz asks for 160000
        // frames, but if only 100000 remain, 100000 are read.
        if(duration != -1) {
            int potentialNoOfFrames = duration * samplesPerSec;
            potentialFrames = potentialNoOfFrames > potentialFrames ? potentialFrames : potentialNoOfFrames;
        }
        // The reader is told the clipped frame count so the read covers only the requested span.
        wavFile.setNumFrames(potentialFrames);
        totalFrames = potentialFrames;

        // Stored before reading so callers that query getNoOfFrames and getNoOfChannels afterwards
        // see the values of this read.
        setNoOfChannels(channels);
        setNoOfFrames(totalFrames);
        setSampleRate(samplesPerSec);

        try {
            buffer = new float[channels][totalFrames];

            wavFile.readFrames(buffer, totalFrames,offsetInFrames);
        } finally {
            if (wavFile != null) {
                wavFile.close();
            }
        }
        return buffer;
    }

    /**
     * The extractor returns a flat array holding numMFCCs coefficients for each frame in turn;
     * this reshapes it to coefficient rows by frame columns. With 13 coefficients, value 30 of the
     * flat array belongs to frame 2 (30 / 13) and coefficient 4 (30 % 13), so it lands at [4][2].
     * A sampleRate of -1 uses the rate of the last loaded file.
     */
    public float[][] generateMFCCFeatures(float[] audioFeatureValues, int sampleRate, int numMFCCs, int numFFT, int numMels, int hop_length) {
        AudioFeatureExtraction audioFeatureExtraction = new AudioFeatureExtraction();
        audioFeatureExtraction.setN_mfcc(numMFCCs);
        audioFeatureExtraction.setN_mels(numMels);
        audioFeatureExtraction.setHop_length(hop_length);
        int SR = sampleRate == -1 ? getSampleRate(): sampleRate;
        audioFeatureExtraction.setSampleRate(SR);
        audioFeatureExtraction.setN_mfcc(numMFCCs);
        float[] featuresVal = audioFeatureExtraction.extractMFCCFeatures(audioFeatureValues);
        int size = featuresVal.length;
        // Integer division drops any trailing values that do not fill a whole frame.
        int noOfFrames = size / numMFCCs;
        float[][] outputDoubleValues = new float[numMFCCs][noOfFrames];
        int cnt = 0;
        while (cnt < noOfFrames) {
            int srcPos = (cnt * numMFCCs);
            // Since cnt stays below noOfFrames, this always equals cnt.
            int modulo = cnt % noOfFrames;
            for (int k = 0; k < numMFCCs; k++) {
                outputDoubleValues[k][modulo] = featuresVal[srcPos];
                srcPos++;
            }
            cnt++;
        }
        return outputDoubleValues;
    }

    public float[][] generateMFCCFeatures(float[] audioFeatureValues, int sampleRate, int numMFCCs){
        return generateMFCCFeatures(audioFeatureValues, sampleRate, numMFCCs, this.n_fft, this.n_mels, this.hop_length);
    }

    /**
     * Averages each row over its columns; the result has length row, so mfccs must not have more
     * rows than that. A row of length zero makes getAsDouble throw NoSuchElementException.
     */
    public float[] generateMeanMFCCFeatures(float[][] mfccs, int row, int col) {
        float[] meanMFCCFeatures = new float[row];
        for (int i=0;i<mfccs.length; i++) {
            float[] mfccValues = mfccs[i];
            double r = IntStream.range(0, mfccValues.length).mapToDouble(idx -> mfccValues[idx]).average().getAsDouble();
            meanMFCCFeatures[i] = (float) r;
        }
        return meanMFCCFeatures;
    }

    /**
     * None of this object's settings are applied; the extractor runs with its own initial
     * configuration.
     */
    public double[][] generateMelSpectroGram(float[] audioFeatureValues) {
        AudioFeatureExtraction audioFeatureExtraction = new AudioFeatureExtraction();
        return audioFeatureExtraction.melSpectrogram(audioFeatureValues);
    }

    /**
     * Every extractor setting is passed in explicitly, and the complex-valued processing path
     * returns floats.
     */
    public float[][] generateMelSpectroGram(float[] audioFeatureValues, int sampleRate, int window, int nFFT, int nMels, double fMin, double fMax, int hopLength) {
        AudioFeatureExtraction audioFeatureExtraction = new AudioFeatureExtraction();
        audioFeatureExtraction.setSampleRate(sampleRate);
        audioFeatureExtraction.setWin_size(window);
        audioFeatureExtraction.setN_fft(nFFT);
        audioFeatureExtraction.setN_mels(nMels);
        audioFeatureExtraction.setHop_length(hopLength);
        audioFeatureExtraction.setfMax(fMax);
        audioFeatureExtraction.setfMin(fMin);
        return audioFeatureExtraction.melSpectrogramWithComplexValueProcessing(audioFeatureValues);
    }

    public Complex[][] generateSTFTFeatures(float[] audioFeatureValues, int sampleRate, int numMFCCs, int numFFT, int numMels, int hop_length) {
        return generateSTFTFeaturesWithPadOption(audioFeatureValues, sampleRate,numMFCCs,numFFT,numMels,hop_length,true);
    }

    /**
     * sampleRate -1 falls back to the stored rate; padding is forwarded unchanged to the
     * extractor.
     */
    public Complex[][] generateSTFTFeaturesWithPadOption(float[] audioFeatureValues, int sampleRate, int numMFCCs, int numFFT, int numMels, int hop_length, boolean padding) {
        AudioFeatureExtraction audioFeatureExtraction = new AudioFeatureExtraction();
        audioFeatureExtraction.setN_fft(numFFT);
        audioFeatureExtraction.setN_mels(numMels);
        audioFeatureExtraction.setHop_length(hop_length);
        int SR = sampleRate == -1 ? getSampleRate(): sampleRate;
        audioFeatureExtraction.setSampleRate(SR);
        audioFeatureExtraction.setN_mfcc(numMFCCs);
        return audioFeatureExtraction.extractSTFTFeaturesAsComplexValues(audioFeatureValues,padding);
    }

    /**
     * Passes -1 as signal length and disables padding.
     */
    public float[] generateInvSTFTFeatures(Complex[][] stftValues, int sampleRate, int numMFCCs, int numFFT, int numMels, int hop_length) {
        return generateInvSTFTFeaturesWithPadOption(stftValues,sampleRate,numMFCCs, numFFT,numMels, hop_length,-1,false);
    }

    public float[] generateInvSTFTFeatures(Complex[][] stftValues, int sampleRate, int numMFCCs, int numFFT, int numMels, int hop_length, int signalLength) {
        return generateInvSTFTFeaturesWithPadOption(stftValues,sampleRate,numMFCCs,numFFT,numMels,hop_length,signalLength,false);
    }

    /**
     * signalLength is passed to the extractor through setLength before the inverse transform runs.
     */
    public float[] generateInvSTFTFeaturesWithPadOption(Complex[][] stftValues, int sampleRate, int numMFCCs, int numFFT, int numMels, int hop_length, int signalLength, boolean padding) {
        AudioFeatureExtraction audioFeatureExtraction = new AudioFeatureExtraction();
        audioFeatureExtraction.setN_fft(numFFT);
        audioFeatureExtraction.setN_mels(numMels);
        audioFeatureExtraction.setHop_length(hop_length);
        audioFeatureExtraction.setLength(signalLength);
        int SR = sampleRate == -1 ? getSampleRate(): sampleRate;
        audioFeatureExtraction.setSampleRate(SR);
        audioFeatureExtraction.setN_mfcc(numMFCCs);
        return audioFeatureExtraction.extractInvSTFTFeaturesAsFloatValues(stftValues,padding);
    }

    public float[] generateInvSTFTFeatures(Complex[][] stftValues, int sampleRate, int n_mfcc){
        return generateInvSTFTFeatures(stftValues, sampleRate, n_mfcc, this.n_fft, this.n_mels, this.hop_length);
    }

    public Complex[][] generateSTFTFeatures(float[] audioFeatureValues, int sampleRate, int n_mfcc) {
        return generateSTFTFeatures(audioFeatureValues, sampleRate, n_mfcc, this.n_fft, this.n_mels, this.hop_length);
    }


    public Complex[][] generateSTFTFeaturesWithPadOption(float[] audioFeatureValues, int sampleRate, int numMFCCs, boolean padding) {
        return generateSTFTFeaturesWithPadOption(audioFeatureValues, sampleRate, numMFCCs, this.n_fft, this.n_mels, this.hop_length, padding);
    }

    /**
     * Averages all channels per frame, then rounds through the five-decimal format with CEILING
     * rounding: (0.123451 + 0.123459) / 2 = 0.123455 becomes 0.12346, and negative values move
     * toward zero. Locale.ROOT keeps the decimal separator a period, so parseFloat accepts the
     * formatted text.
     */
    public float[] loadAndReadWithOffset(String audioFilePath, int noOfSamples, int duration, int offset) throws IOException, WavFileException, FileFormatNotSupportedException {
        float[][] file = readMagnitudeValuesFromFile(audioFilePath, noOfSamples, duration, offset);
        DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setRoundingMode(RoundingMode.CEILING);
        // Frame and channel counts come from the fields that the read just above set.
        int noOfFrames = getNoOfFrames();
        int channels = getNoOfChannels();
        float[] resultData = new float[noOfFrames];
        // Average the channels into a single mono signal
        for(int j = 0; j < noOfFrames; j++){
            double sum = 0.0;
            for(int i=0;i<channels;i++){
                sum += file[i][j];
            }
            resultData[j] = Float.parseFloat(df.format(sum/channels));
        }
        return resultData;
    }

    public float[] loadAndRead(String audioFilePath, int noOfSamples, int duration) throws IOException, WavFileException, FileFormatNotSupportedException {
        return loadAndReadWithOffset(audioFilePath,noOfSamples,duration,0);
    }

    /**
     * The result always has two rows; a mono file leaves the second row all zeros, and a file with
     * more than two channels indexes past it and throws.
     */
    public float[][] loadAndReadStereoWithOffset(String audioFilePath, int noOfSamples, int duration, int offset) throws IOException, WavFileException, FileFormatNotSupportedException {
        float[][] file = readMagnitudeValuesFromFile(audioFilePath, noOfSamples, duration, offset);
        int noOfFrames = getNoOfFrames();
        float[][] resultData = new float[2][noOfFrames];
        for (int i = 0; i < file.length; i++) {
            float[] current = file[i];
            // copyOfRange gives each row its own array, separate from the buffer that was read.
            resultData[i] = Arrays.copyOfRange(current, 0, noOfFrames);
        }
        return resultData;
    }

    public float[][] loadAndReadStereo(String audioFilePath, int noOfSamples, int duration) throws IOException, WavFileException, FileFormatNotSupportedException {
        return  loadAndReadStereoWithOffset(audioFilePath, noOfSamples, duration, 0);
    }

    /**
     * Same averaging and rounding as loadAndReadWithOffset, but each value is boxed into a list.
     */
    public ArrayList<Float> loadAndReadAsListWithOffset(String audioFilePath, int noOfSamples, int duration, int offset) throws IOException, WavFileException, FileFormatNotSupportedException {
        float[][] file = readMagnitudeValuesFromFile(audioFilePath, noOfSamples, duration, offset);
        DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setRoundingMode(RoundingMode.CEILING);
        int noOfFrames = getNoOfFrames();
        int channels = getNoOfChannels();
        ArrayList<Float> dataAsList = new ArrayList<>();
        // Average the channels into a single mono signal
        for(int j = 0; j < noOfFrames; j++){
            double sum = 0.0;
            for(int i=0;i<channels;i++){
                sum += file[i][j];
            }
            dataAsList.add(Float.parseFloat(df.format(sum/channels)));
        }
        return dataAsList;
    }

    public ArrayList<Float> loadAndReadAsList(String audioFilePath, int noOfSamples, int duration) throws IOException, WavFileException, FileFormatNotSupportedException {
        return loadAndReadAsListWithOffset(audioFilePath, noOfSamples, duration,0);
    }



}
