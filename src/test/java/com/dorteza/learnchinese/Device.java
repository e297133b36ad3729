/*
 * Test-only helpers that stand in for the device and drive MainActivity. prepare() points the
 * fixed data path at the current application's data dir and hooks Robolectric's media player, so
 * the last clip given to any player can be compared with one built from an asset. launch() always
 * runs prepare() before building the activity. tab() and dialog() idle the main looper so that
 * pending fragment transactions have been applied before a test looks at the screen.
 */
package com.dorteza.learnchinese;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does a device's part under Robolectric, then starts the app as the launcher does. The app opens
 * its purchase database under /data/data/com.dorteza.learnchinese, which a device gives it as its
 * data dir, and Robolectric's media player needs to know a clip before it "plays" it. The clip last
 * given to a player is kept in lastClip: a clip is known by its place in the resource apk.
 */
final class Device {

    /**
     * Static and shared by every player, so it holds whichever clip was handed over most recently.
     * It is reset to null on each prepare().
     */
    static DataSource lastClip;

    static void prepare() throws IOException {
        Path link = Paths.get("/data/data/com.dorteza.learnchinese");
        Files.createDirectories(link.getParent());
        // A stale link from an earlier launch, or one repointed by a test, is removed first.
        // Without this, createSymbolicLink would fail because the path already exists.
        // deleteIfExists removes the link itself, not the directory it points to.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
        lastClip = null;
        // The transform ignores the descriptor and keys a source by its offset alone. A DataSource
        // built here from an asset therefore equals the one the app builds from the same asset,
        // even though they hold different descriptors.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            lastClip = source;
            // Every source is reported as one second long and ready at once, with no preparation
            // delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** The action bar's menu, as MainActivity filled it. */
    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** The dialog of this type that MainActivity shows, or null. */
    static <T> T dialog(MainActivity activity, Class<T> type) {
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // first. The first fragment of the requested type wins.
        shadowOf(activity.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Opens a tab of MainActivity's bottom navigation. */
    static void tab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Yields the same offset-keyed identity the hooked player records, so a test can assertEquals
     * it against lastClip.
     */
    static DataSource clip(Activity activity, String asset) throws IOException {
        AssetFileDescriptor afd = activity.getAssets().openFd(asset);
        return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    static ActivityController<MainActivity> launch() throws IOException {
        // Must run before the activity is built, because MainActivity's creation already relies on
        // the data link and the media hooks.
        prepare();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
