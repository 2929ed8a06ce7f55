/*
 * Stand-in for com.dropbox.core.a.b, the obfuscated name of the Dropbox SDK's HTTP requestor.
 * Dropbox's server can't be had here: this requestor stores the files in a local folder instead,
 * named by the system property "dropbox.standin.dir" (by default "dropbox-standin" under the temp
 * folder). c is the default requestor.
 */
package com.dropbox.core.a;

import com.dropbox.core.f;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class b {
    public static final b c = new b();

    private Path file(String path) {
        String dir = System.getProperty("dropbox.standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath());
        return new File(dir, path.replaceFirst("^/+", "")).toPath();
    }

    /** Stores the stream under the path, replacing what was there, and returns its size. */
    public long upload(String path, InputStream in) throws f {
        try {
            Path target = file(path);
            Files.createDirectories(target.getParent());
            return Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new f("upload of " + path + " failed", e);
        }
    }

    /** Writes the file stored under the path to the stream; a path never uploaded fails. */
    public void download(String path, OutputStream out) throws f {
        try {
            Files.copy(file(path), out);
            out.close();
        } catch (IOException e) {
            throw new f("download of " + path + " failed", e);
        }
    }
}
