package com.dorteza.learnchinese;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Does a device's part under Robolectric, then starts the app as the launcher does. The app opens
 * its databases under /data/data/com.dorteza.learnchinese, which a device gives it as its data
 * dir, and Robolectric's media player needs to know a clip before it "plays" it.
 */
final class Device {

    static void prepare() throws IOException {
        Path link = Paths.get("/data/data/com.dorteza.learnchinese");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static ActivityController<MainActivity> launch() throws IOException {
        prepare();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
