/*
 * Drives each screen in turn under Robolectric, from the sign-in result through the front page,
 * onboarding and step screens to the sound list and the result player. It clicks views and hands
 * back picker results, then checks which screen opened next, what was saved and what was shown.
 * The static helpers are shared: nextStarted consumes Robolectric's queue of started intents, so
 * each check sees only what opened since the last one. Storage is reset before each test so that
 * FileProvider can map the sound and video files that pickedSound and mp4 put under the public
 * Movies folder.
 */
package com.victor.mylipsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.tradplus.ads.open.nativead.TPNativeBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The screens from the sign-in result to the sound, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {

    /**
     * Runs every task already due on the main looper, such as work posted by a result callback,
     * without moving the clock; delayed tasks still wait for idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this app that the activity opened; the pickers it started are passed over. */
    static String nextStarted(Activity activity) {
        // Each call removes the intent it returns from Robolectric's queue, so the loop drops
        // implicit intents, which have no component, and a later call starts after the screen
        // returned here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * As on a device, the external storage holds the public Movies folder (Robolectric puts the two
     * apart); FileProvider keeps the roots it found first for the whole run, and each test has its own.
     */
    @Before
    public void deviceLikeExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        // The cache is a private static field read by reflection; if the library renames it,
        // getDeclaredField throws NoSuchFieldException and every test in the class fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates Movies/myLipSync if missing, ignoring the result of mkdirs, and returns it;
     * pickedSound, mp4 and the browse picker check all use this folder.
     */
    static File moviesDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "myLipSync");
        dir.mkdirs();
        return dir;
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order, each followed
     * by a newline; other leaf views add nothing. For a dialog holding "Ad in 1 Second " and
     * "DON'T TOUCH!" it gives "Ad in 1 Second \nDON'T TOUCH!\n", which contains the string checked
     * in the ad test.
     */
    static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            text.append(shownText(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /**
     * setup takes LoginActivity through create to resume, which starts the sign-in Intent for a
     * result; receiveResult hands the given code and data back as the answer to that very Intent,
     * and idle then runs what the result callback posted.
     */
    private static LoginActivity signInScreenReturns(int resultCode, Intent data) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, resultCode, data);
        idle();
        return login;
    }

    @Test
    public void signInOkOpensFrontStartPage() {
        // With RESULT_OK, the FirebaseAuthUIActivityResultContract stub reads the IdpResponse and
        // makes its uid the current user, which the next line checks.
        LoginActivity login = signInScreenReturns(Activity.RESULT_OK, new IdpResponse("user-1").toIntent());
        assertEquals("user-1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(FrontStartPage.class.getName(), nextStarted(login));
    }

    @Test
    public void signInWithAnAdReadyCountsDownShowsTheAdThenOpensFrontStartPage() {
        IronSource.makeInterstitialReadyForTest();
        LoginActivity login = signInScreenReturns(Activity.RESULT_OK, new IdpResponse("user-2").toIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull("nothing opens before the ad", nextStarted(login));
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains("Ad in 1 Second \nDON'T TOUCH!"));
        // Moves the main looper's clock 2000 ms ahead, running every callback delayed up to then,
        // so the countdown ends, the ad shows and FrontStartPage is started after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse("the opened ad dismisses the dialog", dialog.isShowing());
        assertFalse(IronSource.isInterstitialReady());
        assertEquals(FrontStartPage.class.getName(), nextStarted(login));
    }

    @Test
    public void cancelledOrFailedSignInStaysAndLogsTheCause() {
        // Clears any user left by earlier steps, so the null check below shows that the failed
        // sign-in set no user.
        FirebaseAuth.getInstance().signOut();
        LoginActivity cancelled = signInScreenReturns(Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(cancelled));
        assertFalse(cancelled.isFinishing());

        // A failure also arrives as RESULT_CANCELED, but its data carries the IdpResponse built
        // from the exception, whose message is expected in the log.
        LoginActivity failed = signInScreenReturns(Activity.RESULT_CANCELED,
                IdpResponse.from(new IOException("network down")).toIntent());
        assertNull(nextStarted(failed));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // get(0) is the first entry under the tag Error, so the cancelled sign-in without data
        // must not log under that tag before the failed one does.
        assertTrue(ShadowLog.getLogsForTag("Error").get(0).msg.contains("network down"));
    }

    @Test
    public void frontStartPageLinksTheTermsShowsBannersAndGetsStarted() {
        FrontStartPage page = Robolectric.buildActivity(FrontStartPage.class).setup().get();
        TextView terms = page.findViewById(R.id.terms);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals("http://app.example/terms-and-conditions/", links[0].getURL());
        assertEquals("http://app.example/privacy-policy/", links[1].getURL());
        assertTrue(((android.view.ViewGroup) page.findViewById(R.id.native_banner)).getChildAt(0) instanceof TPNativeBanner);
        // assertSame checks identity: the view in bannerContainer must be the very object held in
        // the page's banner field, not another of the same kind.
        assertSame(page.banner, ((android.view.ViewGroup) page.findViewById(R.id.bannerContainer)).getChildAt(0));

        page.findViewById(R.id.getStarted).performClick();
        assertEquals(OnboardActivity.class.getName(), nextStarted(page));
    }

    @Test
    public void onboardContinuesToFirstStepAndIgnoresBack() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        onboard.onBackPressed();
        assertFalse(onboard.isFinishing());
        onboard.findViewById(R.id.continueBtnSecond).performClick();
        assertEquals(FirstStepStart.class.getName(), nextStarted(onboard));

        // Now an interstitial reports ready but fails when shown; the countdown dialog still
        // appears, and the screen must still move on.
        IronSource.makeInterstitialReadyButFailingToShowForTest();
        onboard.findViewById(R.id.continueBtnSecond).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse("an ad that fails to show takes the countdown away", dialog.isShowing());
        // The first click's FirstStepStart was already taken from the queue by nextStarted, so
        // this one comes from the second click, after the ad failed to show.
        assertEquals(FirstStepStart.class.getName(), nextStarted(onboard));
    }

    @Test
    public void firstStepContinuesAndItsMenuSignsOut() {
        FirstStepStart first = Robolectric.buildActivity(FirstStepStart.class).setup().get();
        first.findViewById(R.id.continueBtnSecond).performClick();
        assertEquals(SecondStepStart.class.getName(), nextStarted(first));

        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("user-3"));
        Toolbar toolbar = first.findViewById(R.id.toolbar);
        // performIdentifierAction returns true when the menu holds an item with the id more and
        // runs its action.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.more, 0));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), nextStarted(first));
    }

    @Test
    public void secondStepNeedsAPhotoThenKeepsTheChosenOne() throws Exception {
        SecondStepStart second = Robolectric.buildActivity(SecondStepStart.class).setup().get();
        second.findViewById(R.id.cntBtn).performClick();
        assertEquals("You need to select a photo with face", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(second));

        second.findViewById(R.id.retakeBtn).performClick();
        Intent picker = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        File photo = new File(second.getCacheDir(), "face.png");
        // A 40 by 40 solid magenta PNG in the cache directory gives Glide a real, decodable image
        // for the preview.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri is answered here; the ChoosePhotoHelper stub hands such a Uri's path on
        // unchanged, which matches the photo.getPath() expected below.
        shadowOf(second).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView preview = second.findViewById(R.id.imagePreview);
        // Glide decodes off the main thread and posts the drawable back, so the loop alternates
        // idle with a 20 ms sleep, up to 100 times (about two seconds), before the assertion gives
        // up.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull("Glide shows the photo", preview.getDrawable());
        assertEquals(photo.getPath(), SecondStepStart.getUriForLipSync());
        assertEquals(photo.getPath(), second.getSharedPreferences("your_prefs_photo", Context.MODE_PRIVATE)
                .getString("uriForLipSync", null));
        assertEquals("the banner made anew replaces the old one", 1,
                ((android.view.ViewGroup) second.findViewById(R.id.bannerContainer)).getChildCount());

        second.findViewById(R.id.cntBtn).performClick();
        assertEquals(ThirdStepStart.class.getName(), nextStarted(second));
    }

    /**
     * Makes an empty file in Movies/myLipSync and returns its FileProvider content Uri. The
     * durationMs string is registered as the duration Robolectric's MediaMetadataRetriever reports
     * for the Uri only when it is given, so null leaves the length unknown.
     */
    private static Uri pickedSound(String name, String durationMs) throws IOException {
        File sound = new File(moviesDir(), name);
        new FileOutputStream(sound).close();
        Uri uri = FileProvider.getUriForFile(app(), "com.victor.mylipsync.provider", sound);
        if (durationMs != null) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        return uri;
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that have been laid out, so the list is
     * measured and laid out in a fixed 480 by 2000 pixel box; a row left out would give null, and
     * the itemView read would throw NullPointerException.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static int cardColor(RecyclerView list, int row) {
        CardView card = (CardView) list.findViewHolderForAdapterPosition(row).itemView;
        return card.getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void thirdStepListsSamplesPicksOneOrAnOwnShortSoundAndContinues() throws Exception {
        ThirdStepStart third = Robolectric.buildActivity(ThirdStepStart.class).setup().get();
        RecyclerView list = third.findViewById(R.id.recyclerAudio);
        layOut(list);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("I AM YOUR FATHER", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.audioNames)).getText().toString());
        assertEquals("THE TIME (SONG)", ((TextView) list.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.audioNames)).getText().toString());
        // lighter_primary marks the chosen row and md_theme_light_primary the rest; row 0 starts
        // chosen, and its sound has been written into the files directory, hence the non-zero
        // length.
        int lighter = third.getColor(R.color.lighter_primary), plain = third.getColor(R.color.md_theme_light_primary);
        assertEquals(lighter, cardColor(list, 0));
        assertEquals(new File(third.getFilesDir(), "I am your father.mp3").getPath(), ThirdStepStart.getAudioLip());
        assertTrue(new File(ThirdStepStart.getAudioLip()).length() > 0);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        layOut(list);
        assertEquals(plain, cardColor(list, 0));
        assertEquals(lighter, cardColor(list, 2));
        assertEquals(new File(third.getFilesDir(), "Had to pick that one.mp3").getPath(), ThirdStepStart.getAudioLip());

        TextView audioName = third.findViewById(R.id.audioName);
        third.findViewById(R.id.pckOwn).performClick();
        Intent picker = shadowOf(third).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", picker.getType());
        // 9500 ms is under the 10 seconds named in the toast, so the sound is taken: its display
        // name is shown, and the path ends in voice.mp3 and points at an existing file.
        shadowOf(third).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pickedSound("voice.mp3", "9500")));
        assertEquals("voice.mp3", audioName.getText().toString());
        String own = ThirdStepStart.getAudioLip();
        assertTrue(own.endsWith("voice.mp3") && new File(own).exists());

        third.findViewById(R.id.pckOwn).performClick();
        picker = shadowOf(third).getNextStartedActivityForResult().intent;
        shadowOf(third).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pickedSound("untimed.mp3", null)));
        assertEquals("a sound of unknown length is refused", "Audio too long. Must be less than or equal to 10 seconds",
                ShadowToast.getTextOfLatestToast());
        assertEquals(own, ThirdStepStart.getAudioLip());

        third.findViewById(R.id.pckOwn).performClick();
        picker = shadowOf(third).getNextStartedActivityForResult().intent;
        // 10001 ms is 1 ms over 10 seconds, so it is refused where 9500 was accepted; both the
        // shown name and the path keep voice.mp3.
        shadowOf(third).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pickedSound("long.mp3", "10001")));
        assertEquals("Audio too long. Must be less than or equal to 10 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals("voice.mp3", audioName.getText().toString());
        assertEquals(own, ThirdStepStart.getAudioLip());

        third.findViewById(R.id.cntBtn).performClick();
        assertEquals(own, third.getSharedPreferences("your_prefs_audio", Context.MODE_PRIVATE).getString("audioLip", null));
        assertEquals(MainActivity.class.getName(), nextStarted(third));
    }

    /**
     * Runs the machine's ffmpeg to write a real one-second 64 by 64 blue video (lavfi colour
     * source, yuv420p frames), overwriting with -y and discarding the output. A missing ffmpeg
     * makes start throw IOException, and any non-zero exit fails the assertion.
     */
    static File mp4(File file) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1",
                "-pix_fmt", "yuv420p", file.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    @Test
    public void resultPlaysSharesBrowsesAndGoesBack() throws Exception {
        File video = mp4(new File(moviesDir(), "abcde.mp4"));
        VideoViewResult result = Robolectric.buildActivity(VideoViewResult.class,
                new Intent(app(), VideoViewResult.class).putExtra("videoFileName", video.getPath())).setup().get();
        VideoView player = result.findViewById(R.id.resultVideoView);
        assertEquals(Uri.fromFile(video).toString(), shadowOf(player).getVideoURIString());

        result.findViewById(R.id.shareVideo).performClick();
        // The share button starts a chooser, so the send Intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals("content://com.victor.mylipsync.provider/movies/abcde.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File other = mp4(new File(moviesDir(), "fghij.mp4"));
        result.findViewById(R.id.browseVideo).performClick();
        Intent pick = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(moviesDir().getPath(), pick.getData().toString());
        shadowOf(result).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        assertEquals(Uri.fromFile(other).toString(), shadowOf(player).getVideoURIString());
        result.findViewById(R.id.shareVideo).performClick();
        send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.victor.mylipsync.provider/movies/fghij.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // the gallery's picker answers with a content Uri ending in the video's id
        Uri media = Uri.parse("content://media/external/video/media/123");
        // Opening the media Uri through the shadow resolver now yields the bytes of fghij.mp4.
        shadowOf(result.getContentResolver()).registerInputStream(media, new FileInputStream(other));
        result.findViewById(R.id.browseVideo).performClick();
        pick = shadowOf(result).getNextStartedActivityForResult().intent;
        shadowOf(result).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));
        result.findViewById(R.id.shareVideo).performClick();
        send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Bytes are compared rather than Uris, because the activity decides how to turn the media
        // Uri into a shareable one; whatever it picks must read back as the same video.
        try (InputStream shared = app().getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals("the picked video is the one shared", Files.readAllBytes(other.toPath()), shared.readAllBytes());
        }

        result.findViewById(R.id.backToCamera).performClick();
        assertEquals(SecondStepStart.class.getName(), nextStarted(result));
    }
}
