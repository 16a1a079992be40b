/*
 * Turns a waveform into normalized mel-spectrogram windows. Audio is loaded through JLibrosa,
 * converted to a mel spectrogram, mapped to decibels and, if enabled, normalized. It is then cut
 * into fixed-width overlapping windows. Every setting comes from the HParams instance built in the
 * constructor.
 */
package com.victor.mylipsync;

public class AudioAPI {
    private HParams hParams = null;
    private JLibrosa jLibrosa = null;
    public AudioAPI() {
        jLibrosa = new JLibrosa();
        hParams = new HParams();
    }

    public float[] LoadWav(String audio_path, int sample_rate,int duration){
        float [] y = null;
        try {
            // A sample_rate of -1 selects hParams.sample_rate. Any exception is printed and the
            // method returns null.
            y = jLibrosa.loadAndRead(audio_path, (sample_rate == -1 ? hParams.sample_rate : sample_rate),duration);
        }catch (Exception ex){
            System.out.println(ex.getMessage());
        }
        return y;
    }
    public float Amp2Db(float amp){
        // ref is 10^(min_level_db/20), e.g. 1e-5 when min_level_db is -100. Flooring amp at ref
        // keeps log10 finite for zero amplitude and bounds the result below by min_level_db.
        float ref = (float) Math.exp((hParams.min_level_db/20.0)*(Math.log(10)));
        return (float) (20.0*Math.log10(Math.max(amp,ref )));
    }
    public float melNormalize(float db){
        if(hParams.allow_clipping_in_normalization){
            if(hParams.symmetric_mels){
                // Maps db from [min_level_db, 0] linearly onto [-max_abs_value, max_abs_value]. db
                // equal to half of min_level_db lands on 0.
                db = hParams.max_abs_value*2.0f*((db-hParams.min_level_db)/(-hParams.min_level_db))-hParams.max_abs_value;
                if(db<-hParams.max_abs_value){
                    db = -hParams.max_abs_value;
                }else if(db>hParams.max_abs_value){
                    db = hParams.max_abs_value;
                }
            }else{
                // Maps db from [min_level_db, 0] onto [0, max_abs_value].
                db = hParams.max_abs_value*(((db-hParams.min_level_db)/(-hParams.min_level_db)));
                if(db<0){
                    db = 0;
                }else if(db>hParams.max_abs_value){
                    db = hParams.max_abs_value;
                }
            }
        }else{
            if(hParams.symmetric_mels){
                db = hParams.max_abs_value*2.0f*((db-hParams.min_level_db)/(-hParams.min_level_db))-hParams.max_abs_value;
            }else{
                db = hParams.max_abs_value*(((db-hParams.min_level_db)/(-hParams.min_level_db)));
            }
        }
        return db;
    }
    public float[][] Melspectrogram(float[] y){
        float[][] spectrogram = null;
        // An empty waveform returns null, which CreateMelChunks also turns into null.
        if(y.length<1){
            return spectrogram;
        }
        if(hParams.preemphasize){
            float pre_y = 0;
            float[] refy = new float[y.length];
            for(int i = 0;i<y.length;i++){
                // Pre-emphasis subtracts the scaled previous sample. The first sample has no
                // predecessor and is left unchanged.
                refy[i] = y[i]-hParams.preemphasis*pre_y;
                pre_y = y[i];
            }
            spectrogram = jLibrosa.generateMelSpectroGram(refy, hParams.sample_rate, hParams.win_size, hParams.n_fft, hParams.num_mels, hParams.fmin, hParams.fmax, hParams.hop_size);
        }
        else{
            spectrogram = jLibrosa.generateMelSpectroGram(y, hParams.sample_rate, hParams.win_size, hParams.n_fft, hParams.num_mels, hParams.fmin, hParams.fmax, hParams.hop_size);
        }
        for(int i=0;i<spectrogram.length;i++) {
            // Every row is walked with the width of row 0, so the spectrogram is assumed
            // rectangular.
            for (int j = 0; j < spectrogram[0].length; j++) {
                float db = Amp2Db(spectrogram[i][j]) - hParams.ref_level_db;
                if (hParams.signal_normalization) {
                    db = melNormalize(db);
                }
                spectrogram[i][j] = db;
            }
        }
        return spectrogram;
    }
    public float[][][] CreateMelChunks(float[][] spectrogram,int  mel_step_size,float step){

        float[][][] chunks = null;
        if (spectrogram == null || spectrogram.length < 1 || spectrogram[0] == null || spectrogram[0].length < 1) {
            return chunks;
        }
        int _row = spectrogram.length;
        int _col = spectrogram[0].length;
        int t = 0;
        // Counts the full windows that fit. With 20 columns, width 16 and step 3.2, starts 0 and 3
        // fit but 6+16=22 does not, so t ends at 2.
        while (((int) (step * t) + mel_step_size <= _col)) {
            t = t + 1;
        }
        // One extra slot holds the end-aligned tail chunk, giving 3 chunks in the example. With
        // fewer columns than the width, r is 1.
        int r = t + 1;
        chunks = new float[r][_row][mel_step_size];
        t = 0;
        while (((int) (step * t) + mel_step_size <= _col)) {
            // The start is truncated, so 3.2 and 6.4 become columns 3 and 6.
            int start_idx = (int) (step * t);
            for (int i = 0; i < spectrogram.length; i++) {
                for (int j = 0; j < mel_step_size; j++) {
                    chunks[t][i][j] = spectrogram[i][start_idx + j];
                }
            }
            t = t + 1;
        }
        // the last chunk is aligned to the end of the spectrogram; with fewer columns than
        // mel_step_size its leading columns stay 0
        t = r - 1;
        for (int i = 0; i < spectrogram.length; i++) {
            for (int j = Math.max(0, mel_step_size - _col); j < mel_step_size; j++) {
                chunks[t][i][j] = spectrogram[i][_col - mel_step_size + j];
            }
        }
        return chunks;
    }
    public float[][][] CreateMelChunks(float[][] spectrogram,int fps) {
        // The window width is hParams.batch_size columns. The step is 80/fps columns per video
        // frame, e.g. 3.2 at 25 fps.
        return CreateMelChunks(spectrogram, hParams.batch_size,80.0f / fps);
    }
    public float[][][] CreateMelChunksFromWav(float [] waveform,int fps){
        float[][] spectrogram = Melspectrogram(waveform);
        return CreateMelChunks(spectrogram,fps);
    }
}
