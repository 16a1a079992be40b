/*
 * Drives MainActivity under Robolectric with the choices the earlier steps would have saved in
 * shared preferences, then checks the video it makes, the cases where it refuses or fails, and how
 * it counts kombos. The static helpers draw a synthetic photo with OpenCV, save the photo path,
 * sound path and kombo count, open the activity, and click Run while idling the main looper until
 * the worker hands the button back. Made videos are inspected with the external ffprobe tool. app,
 * idle, moviesDir and nextStarted come from StepsTest.
 */
package com.victor.mylipsync;

import static com.victor.mylipsync.StepsTest.app;
import static com.victor.mylipsync.StepsTest.idle;
import static com.victor.mylipsync.StepsTest.moviesDir;
import static com.victor.mylipsync.StepsTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.pytorch.Tensor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** MainActivity makes the video from the chosen photo and sound. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * An asset name, turned into a file path by ThirdStepStart.assetFilePath.
     */
    static final String SOUND = "I am your father.mp3";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void packsFromTheProject() {
        // One test points this property at a temporary folder; clearing it keeps later tests from
        // inheriting that.
        System.clearProperty("assetpacks.root");
    }

    /** A photo of width x height, plain grey, with a face-coloured ellipse when withFace. */
    static String photo(int width, int height, boolean withFace) {
        // The native OpenCV library must be loaded before the first Mat is built.
        nu.pattern.OpenCV.loadLocally();
        // Colours are in OpenCV's blue, green, red order, so the ellipse below is reddish brown on
        // light grey.
        Mat image = new Mat(height, width, org.opencv.core.CvType.CV_8UC3, new Scalar(200, 200, 200));
        if (withFace) {
            // Half-axes of a fifth of each side make a filled ellipse spanning 3/10 to 7/10 of the
            // width and the height.
            Imgproc.ellipse(image, new Point(width / 2.0, height / 2.0), new Size(width / 5.0, height / 5.0),
                    0, 0, 360, new Scalar(60, 110, 190), -1);
        }
        // Fixed names: each call overwrites the last photo of the same kind.
        File file = new File(app().getCacheDir(), withFace ? "face.jpg" : "plain.jpg");
        Imgcodecs.imwrite(file.getPath(), image);
        return file.getPath();
    }

    /** Saves the choices as SecondStepStart and ThirdStepStart do, with this many kombos left. */
    static void chosen(String photo, int kombos) throws Exception {
        Context app = app();
        // commit writes synchronously, so the activity sees the values when it is created.
        app.getSharedPreferences("your_prefs_photo", Context.MODE_PRIVATE).edit().putString("uriForLipSync", photo).commit();
        app.getSharedPreferences("your_prefs_audio", Context.MODE_PRIVATE).edit()
                .putString("audioLip", ThirdStepStart.assetFilePath(app, SOUND)).commit();
        app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit().putInt("counter", kombos).commit();
    }

    static int savedKombos() {
        // -1 means the counter was never saved.
        return app().getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getInt("counter", -1);
    }

    static MainActivity open() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks Run and lets the worker go on, idling the main looper, until the Run button is back. */
    static void runAndWait(MainActivity main) throws InterruptedException {
        View run = main.findViewById(R.id.runButton);
        run.performClick();
        // The click hides Run while the worker goes on.
        assertEquals(View.INVISIBLE, run.getVisibility());
        // Polls for up to five minutes; idling lets the worker's posted UI updates run on the main
        // looper.
        for (long end = System.currentTimeMillis() + 300_000; run.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertEquals("the Run button is back when the worker stops", View.VISIBLE, run.getVisibility());
    }

    static String probe(String media) throws Exception {
        // Prints key=value lines for each stream and the container duration; ffprobe must be on
        // the PATH.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", media)
                .redirectErrorStream(true).start();
        // stderr is merged in, and the output is read fully before waitFor so the process can't
        // block on a full pipe.
        String out = new String(ffprobe.getInputStream().readAllBytes());
        ffprobe.waitFor();
        return out;
    }

    static double duration(String probed) {
        // DOTALL lets the pattern span lines and keep only the number after "duration=".
        return Double.parseDouble(probed.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    @Test
    public void runMakesTheLipSyncedVideoOnceThePackIsFetched() throws Exception {
        chosen(photo(1200, 1600, true), 2);
        // The model pack is absent at first, so Run has to fetch it before it can make the video.
        assertNull(AssetPackManagerFactory.getInstance(app()).getPackLocation("asset_pack_0"));
        MainActivity main = open();
        assertEquals("You have: 2 Kombos", ((TextView) main.findViewById(R.id.komboCount)).getText().toString());

        runAndWait(main);
        // One kombo is spent on the video.
        assertEquals(1, savedKombos());
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewResult.class.getName(), result.getComponent().getClassName());
        File video = new File(result.getStringExtra("videoFileName"));
        assertEquals(moviesDir(), video.getParentFile());
        // Five characters of hex digits and hyphens, then .mp4.
        assertTrue(video.getName().matches("[0-9a-f-]{5}\\.mp4"));

        String streams = probe(video.getPath());
        // 576x768 keeps the 3:4 shape of the 1200x1600 photo.
        assertTrue(streams, streams.contains("codec_type=video\nwidth=576\nheight=768"));
        assertTrue(streams, streams.contains("codec_type=audio"));
        // The video should last as long as the sound, give or take 0.3 s.
        assertEquals(streams, duration(probe(ThirdStepStart.assetFilePath(app(), SOUND))), duration(streams), 0.3);
        File temp = new File(main.getExternalFilesDir(null), "myLipSync");
        // The intermediate video and sound files must be gone afterwards.
        assertFalse(new File(temp, "temp.avi").exists());
        assertFalse(new File(temp, "temp.wav").exists());
    }

    @Test
    public void aPhotoWithoutAFaceOrAMissingPhotoMakesNoVideo() throws Exception {
        chosen(photo(640, 480, false), 2);
        MainActivity main = open();
        runAndWait(main);
        // A photo without a face ends with this message, no next screen and nothing in the movies
        // folder.
        assertEquals("FAILED TO CREATE KOMBO! \n NO FACE DETECTED \n GO BACK AND TRY AGAIN",
                ((TextView) main.findViewById(R.id.komboCreate)).getText().toString());
        assertNull(nextStarted(main));
        assertEquals(0, moviesDir().list().length);

        // A path to a file that was never written.
        chosen(new File(app().getCacheDir(), "gone.jpg").getPath(), 2);
        main = open();
        runAndWait(main);
        assertNull(nextStarted(main));
        assertEquals(0, moviesDir().list().length);
    }

    @Test
    public void theModelsChannelPlanesBecomeOnePictureOfOneColour() throws Exception {
        chosen(photo(640, 480, true), 2);
        MainActivity main = open();
        // 1x3x4x4: the red plane all 1, the green and blue planes all 0
        float[] red = new float[3 * 16];
        Arrays.fill(red, 0, 16, 1f);
        Mat picture = main.ConvertTensor2Mat(Tensor.fromBlob(red, new long[]{1, 3, 4, 4}));
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Every pixel must equal pixel (0, 0), so the three planes merged into one uniform
                // picture.
                assertArrayEquals(row + "," + col, picture.get(0, 0), picture.get(row, col), 0);
            }
        }
    }

    @Test
    public void withThePackOnTheDeviceButNoKombosRunIsRefused() throws Exception {
        // Fetching and idling puts the pack on the device, so only the kombo check can stop the
        // run.
        AssetPackManagerFactory.getInstance(app()).fetch(Collections.singletonList("asset_pack_0"));
        idle();
        chosen(photo(640, 480, true), 0);
        MainActivity main = open();
        assertEquals("You have: 0 Kombos", ((TextView) main.findViewById(R.id.komboCount)).getText().toString());
        main.findViewById(R.id.runButton).performClick();
        assertEquals("Limit reached. Complete Offerwall or Rewarded Video to get more kombos",
                ShadowToast.getTextOfLatestToast());
        // With 0 kombos the click only shows the toast, and Run stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.runButton).getVisibility());
    }

    @Test
    public void adRewardsAddKombosSavedOnTheNextRunClickEvenWithoutAModel() throws Exception {
        // An empty folder as the pack root, so no model is found.
        System.setProperty("assetpacks.root", tmp.getRoot().getPath());
        chosen(photo(640, 480, true), 2);
        MainActivity main = open();
        TextView count = main.findViewById(R.id.komboCount);
        // Before a video is made available, the click leaves the count at 2.
        main.findViewById(R.id.rewardedVideo).performClick();
        assertEquals("You have: 2 Kombos", count.getText().toString());

        // Test hook making a rewarded video available that pays 3 kombos.
        IronSource.makeRewardedVideoAvailableForTest(3);
        main.findViewById(R.id.rewardedVideo).performClick();
        assertEquals("You have: 5 Kombos", count.getText().toString());
        assertEquals("Success! You have received 3 Kombo", ShadowToast.getTextOfLatestToast());
        IronSource.makeOfferwallAvailableForTest(2);
        main.findViewById(R.id.offerWallBtn).performClick();
        assertEquals("Success! You have received 2 Kombos", ShadowToast.getTextOfLatestToast());
        // The label shows 7, yet the saved counter still holds the 2 from before the rewards.
        assertEquals(2, savedKombos());

        main.findViewById(R.id.runButton).performClick();
        assertEquals("Model not downloaded yet. Try again in a few seconds!", ShadowToast.getTextOfLatestToast());
        // The click saves 2 + 3 + 2 = 7 before it stops on the missing model.
        assertEquals(7, savedKombos());
    }

    @Test
    public void backToPhotoOpensSecondStep() throws Exception {
        chosen(photo(640, 480, true), 2);
        MainActivity main = open();
        main.findViewById(R.id.backToPhoto).performClick();
        assertEquals(SecondStepStart.class.getName(), nextStarted(main));
    }

    @Test
    public void mtcnnFindsTheFaceBoxWithItsChinOrNothing() throws Exception {
        chosen(photo(640, 480, true), 2);
        MainActivity main = open();
        // The detector must be loaded before FaceDetect is called.
        main.LoadFaceDetectModel();
        Object[] found = main.FaceDetect(Imgcodecs.imread(photo(200, 100, true)));
        // the ellipse covers x 60..140 and y 30..70, so the box ends at 141 and 71; the bottom
        // grows by a tenth of the height
        int[] box = (int[]) found[1];
        // The box reads y 30..75 and x 60..141: 71 plus a tenth of the 41-pixel box height gives
        // 75, and the crop's 45 rows are 75 - 30.
        assertArrayEquals(new int[]{30, 75, 60, 141}, box);
        assertEquals(45, ((Mat) found[0]).rows());
        // A photo without the ellipse gives null rather than an empty result.
        assertNull(main.FaceDetect(Imgcodecs.imread(photo(200, 100, false))));
    }
}
