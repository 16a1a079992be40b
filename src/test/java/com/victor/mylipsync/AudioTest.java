/*
 * Checks audio loading and feature extraction end to end by writing WAV files of synthetic sine
 * tones into a temporary folder and reading them back through JLibrosa and AudioAPI. tone and wav
 * build the inputs at one fixed rate, and wav writes the same scaling that WavFile reads, so
 * loaded samples can be compared with the source floats. Each test then checks lengths, sample
 * values, spectral peak positions or value ranges against numbers worked out by hand from the tone
 * frequency, frame size and hop.
 */
package com.victor.mylipsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.complex.Complex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** JLibrosa and AudioAPI on WAV files of known tones. */
public class AudioTest {
    /**
     * Used both for the tones and in the WAV header, so a duration in seconds times RATE gives the
     * expected sample count.
     */
    private static final int RATE = 16000;

    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sample i is amplitude * sin(2π hz i / RATE); e.g. 1000 Hz repeats every 16 samples.
     */
    static float[] tone(double hz, int samples, double amplitude) {
        float[] y = new float[samples];
        for (int i = 0; i < y.length; i++) {
            y[i] = (float) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return y;
    }

    /** Writes integer PCM of the given bit depth; channels[c][frame] in [-1, 1). */
    static File wav(File file, int bits, float[]... channels) throws IOException {
        // Every channel is taken to be as long as the first.
        int bytes = bits / 8, frames = channels[0].length;
        // 44 header bytes: 12 for RIFF/WAVE, 24 for the fmt chunk and 8 for the data chunk header.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * channels.length * bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data bytes, the file length less its first 8 bytes.
        b.put("RIFF".getBytes()).putInt(36 + frames * channels.length * bytes).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) channels.length).putInt(RATE)
                .putInt(RATE * channels.length * bytes).putShort((short) (channels.length * bytes))
                .putShort((short) bits).put("data".getBytes()).putInt(frames * channels.length * bytes);
        for (int f = 0; f < frames; f++) {
            for (float[] channel : channels) {
                // Scales by 2^(bits-1), as WavFile divides by, and shifts 8-bit samples to
                // unsigned; e.g. -1 at 8 bits gives -128 + 128 = 0.
                long v = Math.round(channel[f] * (1L << (bits - 1))) + (bits == 8 ? 128 : 0);
                for (int i = 0; i < bytes; i++) {
                    // Writes the low bytes first; shifting a negative long keeps its two's
                    // complement bytes.
                    b.put((byte) (v >> (8 * i)));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Test
    public void loadsMonoStereoAndListWithOffsetAndDuration() throws Exception {
        // Different frequencies and amplitudes per channel, so a swapped or mixed channel would
        // show.
        float[] left = tone(440, 3 * RATE, 0.5), right = tone(1000, 3 * RATE, 0.25);
        String path = wav(tmp.newFile("stereo.wav"), 16, left, right).getPath();
        JLibrosa librosa = new JLibrosa();

        float[][] stereo = librosa.loadAndReadStereo(path, -1, -1);
        assertEquals(3 * RATE, stereo[0].length);
        assertEquals(left[100], stereo[0][100], 1e-4);
        assertEquals(right[100], stereo[1][100], 1e-4);
        assertEquals(2, librosa.getNoOfChannels());
        assertEquals(RATE, librosa.getSampleRate());

        float[] mono = librosa.loadAndReadWithOffset(path, -1, 1, 2);
        assertEquals("offset 2 s, 1 s left of the asked 1 s", RATE, mono.length);
        int frame = 2 * RATE + 123;
        // mono[123] lies 2 s into the file, so it must equal the average of both channels at that
        // frame.
        assertEquals((stereo[0][frame] + stereo[1][frame]) / 2, mono[123], 1e-5);
        List<Float> list = librosa.loadAndReadAsListWithOffset(path, -1, 1, 2);
        assertEquals(mono[123], list.get(123), 0);

        assertEquals(2 * RATE, librosa.loadAndRead(path, -1, 2).length);
        // Asking for 120 s of a 3 s file still gives only the 3 s present.
        assertEquals(3 * RATE, new AudioAPI().LoadWav(path, -1, 120).length);
        assertEquals("offset 2 s, no duration: the 1 s left", RATE, librosa.loadAndReadWithOffset(path, -1, -1, 2).length);

        // The German default locale writes decimals with a comma; the finally restores the locale
        // so later tests are not affected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("a decimal comma in the default locale", mono[123], librosa.loadAndReadWithOffset(path, -1, 1, 2)[123], 0);
            assertEquals(mono[123], librosa.loadAndReadAsListWithOffset(path, -1, 1, 2).get(123), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void readsEachPcmSampleSizeScaledToOne() throws Exception {
        // Every value is exact at every size, e.g. 0.25 at 8 bits is 32, so the 1e-6 tolerance
        // holds.
        float[] ramp = {-1f, -0.5f, 0f, 0.25f, 0.5f};
        for (int bits : new int[]{8, 16, 24, 32}) {
            File file = wav(tmp.newFile("ramp" + bits + ".wav"), bits, ramp);
            assertArrayEquals(bits + " bit", ramp, new JLibrosa().loadAndReadStereo(file.getPath(), -1, -1)[0], 1e-6f);
        }
    }

    @Test
    public void refusesOtherFormatsAndBrokenWavs() throws Exception {
        File mp3 = tmp.newFile("sound.mp3");
        assertThrows(FileFormatNotSupportedException.class, () -> new JLibrosa().loadAndRead(mp3.getPath(), -1, -1));
        File broken = tmp.newFile("broken.wav");
        // Passes the magic check, but the 16 bytes end before another 8-byte chunk header fits, so
        // no fmt or data chunk is found.
        Files.write(broken.toPath(), "RIFF....WAVEjunk".getBytes());
        assertThrows(WavFileException.class, () -> new JLibrosa().loadAndRead(broken.getPath(), -1, -1));
        File notRiff = tmp.newFile("text.wav");
        // Fails the RIFF/WAVE magic check.
        Files.write(notRiff.toPath(), "just some text, not a wave file".getBytes());
        assertThrows(WavFileException.class, () -> new JLibrosa().loadAndRead(notRiff.getPath(), -1, -1));
        // For the same broken file AudioAPI returns null instead of throwing.
        assertNull(new AudioAPI().LoadWav(broken.getPath(), -1, 10));
    }

    @Test
    public void stftPeaksAtTheToneBinAndInvertsBackToTheSignal() {
        float[] y = tone(1000, RATE, 0.5);
        JLibrosa librosa = new JLibrosa();
        // 513 bins means n_fft 1024; with centring padding 16000 + 1024 samples give 1 + 16000 /
        // 256 = 63 frames at hop 256.
        Complex[][] stft = librosa.generateSTFTFeaturesWithPadOption(y, RATE, 20, 1024, 128, 256, true);
        assertEquals(513, stft.length);
        assertEquals(1 + RATE / 256, stft[0].length);
        int peak = 0;
        for (int k = 0; k < stft.length; k++) {
            // Frame 30 lies well inside the tone, away from the reflected edges.
            if (stft[k][30].abs() > stft[peak][30].abs()) {
                peak = k;
            }
        }
        // Bins are 16000 / 1024 = 15.625 Hz apart, and 1000 / 15.625 = 64.
        assertEquals("1000 Hz at 16 kHz, n_fft 1024", 64, peak);
        // Without padding: 1 + (16000 - 1024) / 256 = 59 frames.
        assertEquals(1 + (RATE - 1024) / 256, librosa.generateSTFTFeaturesWithPadOption(y, RATE, 20, 1024, 128, 256, false)[0].length);

        float[] back = librosa.generateInvSTFTFeaturesWithPadOption(stft, RATE, 20, 1024, 128, 256, RATE, true);
        assertArrayEquals(y, back, 1e-4f);
        float[] unpadded = librosa.generateInvSTFTFeaturesWithPadOption(stft, RATE, 20, 1024, 128, 256, -1, true);
        // Without a length the overlap-add gives 1024 + 256 * 62 samples, and removing 512 from
        // each end leaves 256 * 62.
        assertEquals(256 * (stft[0].length - 1), unpadded.length);
    }

    @Test
    public void melEnergySitsInTheToneBandAndMfccHasItsShape() {
        float[] y = tone(2000, RATE, 0.5);
        JLibrosa librosa = new JLibrosa();
        // 80 mel bands between 55 and 7600 Hz with a hop of 200 give 1 + 16000 / 200 = 81 frames.
        float[][] mel = librosa.generateMelSpectroGram(y, RATE, 800, 1024, 80, 55, 7600, 200);
        assertEquals(80, mel.length);
        assertEquals(1 + RATE / 200, mel[0].length);
        int band = 0;
        for (int m = 0; m < 80; m++) {
            if (mel[m][40] > mel[band][40]) {
                band = m;
            }
        }
        // Slaney mel scale: 55 Hz, 2000 Hz and 7600 Hz lie at 0.825, 25.08 and 44.5 mels
        assertEquals(Math.round((25.08 - 0.825) / (44.5 - 0.825) * 81) - 1, band, 1);

        double[][] power = librosa.generateMelSpectroGram(y);
        assertEquals(128, power.length);
        // The defaults give 128 bands and hop 512, so 1 + 16000 / 512 = 32 frames.
        assertEquals(1 + RATE / 512, power[0].length);

        float[][] mfcc = librosa.generateMFCCFeatures(y, RATE, 13);
        assertEquals(13, mfcc.length);
        assertEquals(1 + RATE / 512, mfcc[0].length);
        // silence: every mel band at the -100 dB floor, so only c0 = -100 * sqrt(128) is left
        float[] mean = librosa.generateMeanMFCCFeatures(librosa.generateMFCCFeatures(new float[RATE], RATE, 13), 13, 0);
        // c0 sums 128 values of -100 scaled by sqrt(1/128), which is -100 * sqrt(128); every
        // higher coefficient sums its cosines to zero.
        assertEquals(-100 * Math.sqrt(128), mean[0], 1e-2);
        assertEquals(0, mean[1], 1e-3);
    }

    @Test
    public void audioApiNormalisesMelsAndCutsChunksEvery80OverFpsColumns() {
        AudioAPI api = new AudioAPI();
        assertEquals(-100f, api.Amp2Db(0f), 1e-4);
        // Values beyond the range clamp to -4 and 4, and -50 lands at the middle, 0.
        assertEquals(-4f, api.melNormalize(-150f), 0);
        assertEquals(4f, api.melNormalize(10f), 0);
        assertEquals(0f, api.melNormalize(-50f), 1e-6);

        float[][] mel = api.Melspectrogram(tone(300, RATE, 0.8));
        assertEquals(80, mel.length);
        for (float[] row : mel) {
            for (float v : row) {
                assertTrue(v >= -4 && v <= 4);
            }
        }
        // An empty signal gives null rather than an empty spectrogram.
        assertNull(api.Melspectrogram(new float[0]));

        // Row 0 holds each column's own index, so a chunk's values show the columns it was cut
        // from.
        float[][] columns = new float[2][100];
        for (int c = 0; c < 100; c++) {
            columns[0][c] = c;
        }
        float[][][] chunks = api.CreateMelChunks(columns, 25);
        // windows of 16 start at (int) (3.2 * t) while they fit in 100 columns: t = 0..26, then the end
        assertEquals(28, chunks.length);
        assertEquals(16, chunks[0][0].length);
        assertEquals(3f, chunks[1][0][0], 0);
        assertEquals(83f, chunks[26][0][0], 0);
        assertEquals(84f, chunks[27][0][0], 0);
        assertEquals(99f, chunks[27][0][15], 0);

        // fewer columns than one window: a single chunk, its end aligned to the last column
        chunks = api.CreateMelChunks(new float[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}}, 25);
        assertEquals(1, chunks.length);
        // The 10 columns sit at positions 6..15 of the 16-wide window.
        assertEquals(1f, chunks[0][0][6], 0);
        assertEquals(10f, chunks[0][0][15], 0);
    }
}
