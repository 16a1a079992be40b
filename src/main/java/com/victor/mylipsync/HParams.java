package com.victor.mylipsync;

public class HParams {


    // Data Processing
    int num_mels = 80;                   // Number of mel-spectrogram channels
    boolean rescale = true;                   // Whether to rescale audio prior to preprocessing
    float rescaling_max = 0.9f;               // Rescaling value

    // STFT (Spectrogram)
    int n_fft = 1024;
    /**
     * At 16000 Hz, 200 samples are 12.5 ms. Each 40 ms video frame at 25 fps (640 samples) covers
     * 3.2 hops.
     */
    int hop_size = 200;                   // For 16000Hz, 200 = 12.5 ms (0.0125 * sample_rate)
    int win_size = 800;                   // For 16000Hz, 800 = 50 ms

    /**
     * Changing this rate changes the time spans of hop_size and win_size, and frame_shift_ms must
     * then be recomputed.
     */
    int sample_rate = 16000;
    // frame_shift_ms = (hop_size * 1000) / sample_rate
    float frame_shift_ms = 12.5f;

    /**
     * With symmetric_mels and max_abs_value 4, normalized values fall in [-4, 4]; otherwise they
     * fall in [0, 4].
     */
    boolean signal_normalization = true;              // Whether to normalize mel spectrograms to some predefined range (following below parameters)
    boolean allow_clipping_in_normalization = true;   // Only relevant if signal_normalization is true
    boolean symmetric_mels = true;                    // Whether to scale the data to be symmetric around 0
    float max_abs_value = 4.0f;                  // max absolute value of data. If symmetric, data will be [-max, max] else [0, max]

    // Pre-emphasis
    boolean preemphasize = true;                      // whether to apply filter
    /**
     * Pre-emphasis uses y[n] = x[n] - 0.97 * x[n-1].
     */
    float preemphasis = 0.97f;                   // filter coefficient.

    // Mel spectograms
    int min_level_db = -100;
    int ref_level_db = 20;

    // Mel spectogram basis
    int fmin = 55;
    /**
     * Mel filters span 55 to 7600 Hz, below the 8000 Hz Nyquist limit.
     */
    int fmax = 7600;

    // image size
    int img_size = 96;

    // video fps
    int fps = 25;

    // batch size
    int batch_size = 16;

    // Initial Learning Rate
    float initial_learning_rate = 0.0001f;

    // number of training epochs
    int nepochs = 2000000;

    // number of workers for dataloader.
    int num_workers = 16;

    // Save
    int checkpoint_interval = 3000;
    int eval_interval = 3000;

    // Save optimizer state
    boolean save_optimizer_state = true;

    // SyncNet
    float syncnet_wt = 0.0f;
    int syncnet_batch_size = 64;
    // learning rate for training SyncNet
    float syncnet_lr = 0.0001f;
    int syncnet_eval_interval = 10000;
    int syncnet_checkpoint_interval = 10000;


    // Discriminator
    float disc_wt = 0.07f;
    float disc_initial_learning_rate = 0.0001f;

    int video_height_limit = 768, video_width_limit = 1024, audio_time_limit = 120;


}
