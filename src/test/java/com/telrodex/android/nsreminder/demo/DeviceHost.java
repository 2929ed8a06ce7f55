package com.telrodex.android.nsreminder.demo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Sets Robolectric's host up like a device where the app's code relies on it: the backup code
 * reads the database at the fixed path data/com.telrodex.android.nsreminder.demo/databases under
 * Environment.getDataDirectory() (ANDROID_DATA, a folder under target/), which is linked here to
 * the folder that getDatabasePath("dbReminder") names.
 */
final class DeviceHost {

    static void linkDatabases(Context context) throws IOException {
        File databases = context.getDatabasePath("dbReminder").getParentFile();
        databases.mkdirs();
        Path link = new File(Environment.getDataDirectory(), "data/" + context.getPackageName() + "/databases").toPath();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, databases.toPath());
    }
}
