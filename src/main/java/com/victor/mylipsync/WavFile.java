/*
 * Opens a RIFF/WAVE file and walks its chunks to find the sample format and where the sample data
 * starts. The file stays open so that readFrames can later seek into the data and turn interleaved
 * little-endian integer samples into floats per channel. openWavFile is the only way to get an
 * instance, and the instance owns the RandomAccessFile until close. numFrames starts at the number
 * of frames present, and setNumFrames only lowers or raises the most frames a single readFrames
 * call returns.
 */
package com.victor.mylipsync;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the integer PCM samples (8, 16, 24 or 32 bit) of a RIFF/WAVE file.
 */
public class WavFile {
    private final RandomAccessFile file;
    private final int numChannels;
    private final long sampleRate;
    /**
     * Always a whole number, 1 to 4, because openWavFile rejects bit depths that are not multiples
     * of 8 or lie outside 8..32.
     */
    private final int bytesPerSample;
    /**
     * Byte offset in the file of the first sample of frame 0.
     */
    private final long dataStart;
    /**
     * Frames actually present: the declared data size or the bytes left in the file, whichever is
     * smaller, divided by the frame size.
     */
    private final long dataFrames;
    /**
     * How many frames readFrames hands out at most.
     */
    private long numFrames;

    private WavFile(RandomAccessFile file, int numChannels, long sampleRate, int bitsPerSample,
                    long dataStart, long dataFrames) {
        this.file = file;
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bitsPerSample / 8;
        this.dataStart = dataStart;
        this.dataFrames = dataFrames;
        // No cap yet: readFrames may hand out every frame.
        this.numFrames = dataFrames;
    }

    /**
     * Reads the header; throws WavFileException when the file is not an integer PCM WAV.
     */
    public static WavFile openWavFile(File path) throws IOException, WavFileException {
        // Any failure below closes this file before rethrowing, so only a returned WavFile keeps
        // it open.
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            ByteBuffer header = read(file, 12);
            // Checks the magic words at bytes 0 and 8 only; the RIFF size in bytes 4..7 is
            // skipped.
            if (header.getInt() != 0x46464952 || header.getInt(8) != 0x45564157) {
                throw new WavFileException("Not a RIFF/WAVE file: " + path);
            }
            int channels = 0, bits = 0;
            long rate = 0;
            while (file.getFilePointer() + 8 <= file.length()) {
                ByteBuffer chunk = read(file, 8);
                int id = chunk.getInt();
                // Masked to unsigned so that a size above 2^31 does not turn negative.
                long size = chunk.getInt() & 0xffffffffL;
                if (id == 0x20746d66) { // "fmt "
                    ByteBuffer fmt = read(file, 16);
                    int format = fmt.getShort() & 0xffff;
                    channels = fmt.getShort() & 0xffff;
                    rate = fmt.getInt() & 0xffffffffL;
                    // Absolute read at offset 14 skips the byte rate and block align fields; the
                    // three reads before it are sequential from offset 0.
                    bits = fmt.getShort(14) & 0xffff;
                    // 1 is PCM; 0xFFFE (extensible) also carries integer PCM at these sizes
                    if ((format != 1 && format != 0xFFFE) || channels == 0 || bits % 8 != 0 || bits < 8 || bits > 32) {
                        throw new WavFileException("Unsupported WAV format " + format + ", " + bits + " bits");
                    }
                    // Skips the rest of the fmt body plus the pad byte of an odd size, e.g. an
                    // 18-byte fmt chunk moves 2 bytes on.
                    file.seek(file.getFilePointer() + size - 16 + (size & 1));
                } else if (id == 0x61746164) { // "data"
                    // The frame size depends on the format, so data can't be measured without it.
                    if (channels == 0) {
                        throw new WavFileException("WAV data before its format chunk");
                    }
                    long frameSize = (long) channels * (bits / 8);
                    // E.g. stereo 16-bit has 4-byte frames: a declared 1000 bytes with only 998
                    // left gives 249 frames, and the partial frame is dropped.
                    long frames = Math.min(size, file.length() - file.getFilePointer()) / frameSize;
                    return new WavFile(file, channels, rate, bits, file.getFilePointer(), frames);
                } else {
                    // Unknown chunks are skipped with their pad byte, e.g. a 5-byte chunk moves 6
                    // bytes on.
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            throw new WavFileException("No WAV format or data chunk in " + path);
        } catch (IOException | WavFileException | RuntimeException e) {
            file.close();
            throw e;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, int length) throws IOException, WavFileException {
        byte[] bytes = new byte[length];
        // A short read, including -1 at end of file, means the header is cut off.
        if (file.read(bytes) != length) {
            throw new WavFileException("Truncated WAV header");
        }
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getNumChannels() {
        return numChannels;
    }

    public long getNumFrames() {
        return numFrames;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public void setNumFrames(long numFrames) {
        this.numFrames = numFrames;
    }

    /**
     * Fills buffer[channel][frame] from frame 0 with up to numFrames frames taken offset frames
     * into the data, scaled to [-1, 1); returns how many frames were read.
     */
    public int readFrames(float[][] buffer, int numFrames, int offset) throws IOException {
        // E.g. 100 data frames, offset 90 and a request for 50 give 10; an offset past the end
        // gives 0 and an empty read.
        int frames = (int) Math.max(0, Math.min(Math.min(numFrames, this.numFrames), dataFrames - offset));
        byte[] bytes = new byte[frames * numChannels * bytesPerSample];
        // Long arithmetic keeps the byte offset from overflowing on large files.
        file.seek(dataStart + (long) offset * numChannels * bytesPerSample);
        file.readFully(bytes);
        // 2^(bits-1): the most negative sample maps to -1, the largest to just under 1.
        float scale = 1L << (bytesPerSample * 8 - 1);
        for (int f = 0, b = 0; f < frames; f++) {
            for (int c = 0; c < numChannels; c++) {
                int sample = 0;
                for (int i = 0; i < bytesPerSample; i++, b++) {
                    // Bytes are assembled least significant first; at 32 bits the top byte already
                    // fills the sign bit.
                    sample |= (bytes[b] & 0xff) << (8 * i);
                }
                if (bytesPerSample == 1) {
                    // E.g. 0 becomes -128, which scales to -1, and 255 becomes 127/128.
                    sample -= 128; // 8-bit samples are unsigned
                } else {
                    // Left then arithmetic right shift sign-extends, e.g. 24-bit 0xFFFFFF becomes
                    // -1; at 32 bits both shifts are 0.
                    sample = sample << (32 - 8 * bytesPerSample) >> (32 - 8 * bytesPerSample);
                }
                // b runs on across channels, since frames hold one sample per channel in turn.
                buffer[c][f] = sample / scale;
            }
        }
        return frames;
    }

    public void close() throws IOException {
        file.close();
    }
}
