/*
 * Each test checks one helper without the backend: removing duplicate images, copying files, a
 * Badge sent through a Parcel, resizing a bitmap, storing the chosen culture and switching songs.
 * Files are written into a JUnit TemporaryFolder, and the music test reaches MusicManager's static
 * player by reflection to see the exact instance that gets replaced.
 */
package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Parcel;

import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.model.Badge;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.MusicManager;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The rules under the jobs' downloads, images, stored choices and sounds, each on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesAndDataTest {
    /**
     * A fresh folder for each test, deleted afterwards, so files made by one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the file's own name as its content and sets its modification time, which is what the
     * duplicate check compares.
     */
    private static File file(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void duplicateImagesLeaveTheNewestOfEachNameAndOtherFiles() throws Exception {
        File dir = folder.newFolder("com.fennenor.app");
        // Three images share the base name logo, with different extensions and times of 1000000,
        // 2000000 and 3000000 ms. README and LICENCE have no image extension and must stay
        // whatever their age.
        File oldest = file(dir, "logo.png", 1000000);
        File middle = file(dir, "logo.jpg", 2000000);
        File newest = file(dir, "logo.webp", 3000000);
        File readme = file(dir, "README", 1000000);
        File licence = file(dir, "LICENCE", 2000000);

        assertTrue(FileUtil.removeDuplicateImages(dir));
        assertFalse(oldest.exists());
        assertFalse(middle.exists());
        assertTrue(newest.exists());
        assertTrue(readme.exists());
        assertTrue(licence.exists());
    }

    @Test
    public void aFailedCopySaysSoAndLeavesNoPartOfTheFile() throws Exception {
        File target = new File(folder.getRoot(), "packages/home.zip");
        // The stream yields 100 bytes of 'x' and then throws. The target's packages folder does
        // not exist yet.
        InputStream breaking = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 100) {
                    return 'x';
                }
                throw new IOException("connection reset");
            }
        };
        // A failed stream copy returns null and must not leave a partial file at the target.
        assertNull(FileUtil.copy(breaking, target.getPath(), new FileUtil.ProgressUpdate() {
            @Override
            public void progress(long progress) {
            }
        }));
        assertFalse(target.exists());

        File copy = new File(folder.getRoot(), "copy.png");
        // The path overload returns false when the source is missing. It returns true on success,
        // after which the copy holds the source's bytes.
        assertFalse(FileUtil.copy(new File(folder.getRoot(), "missing.png").getPath(), copy.getPath()));
        assertTrue(FileUtil.copy(file(folder.getRoot(), "logo.png", 1000000).getPath(), copy.getPath()));
        assertEquals("logo.png", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void aBadgeKeepsItsCoinsWonAndPointsThroughAParcel() {
        // The JSON field badge_earned maps to isBadgeEarned. The round trip must keep coins 5, won
        // 2 and points 40.
        Badge badge = new Gson().fromJson("{\"name\":\"Starter\",\"coins\":5,\"won\":2,\"points\":40,\"badge_earned\":true}", Badge.class);
        Parcel parcel = Parcel.obtain();
        badge.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        Badge copy = Badge.CREATOR.createFromParcel(parcel);
        assertEquals("Starter", copy.getName());
        assertTrue(copy.isBadgeEarned());
        assertEquals(5, copy.getCoins());
        assertEquals(2, copy.getWon());
        assertEquals(40, copy.getPoints());
    }

    @Test
    public void resizingToTheSizeItHasKeepsTheBitmapUsable() {
        // copy with false gives an immutable bitmap. Resizing it to its own 40 by 30 size must
        // still return a bitmap that has not been recycled.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap resized = ImageManager.getResizedBitmap(picked, 40, 30);
        assertFalse(resized.isRecycled());
        assertEquals(30, resized.getHeight());
    }

    @Test
    public void aChosenCultureIsStoredAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).setCulture("fr");
        // What a new start of the app reads.
        assertEquals("fr", new AppPreferences(app).getCulture());
    }

    @Test
    public void anotherSongStopsTheLoopingOneAndPlays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Every source is reported as 60000 ms long with no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicManager.play(app, 0, R.raw.background_music_geral);
        // The current player is read from the static mediaPlayer field, because the test needs
        // that exact instance after the switch.
        java.lang.reflect.Field player = MusicManager.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer first = (MediaPlayer) player.get(null);
        MusicManager.play(app, 0, R.raw.gamelet_music_background);
        // Playing another song must release the first player, which the shadow reports as END, and
        // the field's new player must be playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(((MediaPlayer) player.get(null)).isPlaying());
    }
}
