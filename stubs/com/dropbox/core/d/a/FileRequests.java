/*
 * Stand-in for the Dropbox SDK's file calls, given by the client's a(). Part of the small local
 * replacement for Dropbox's SDK and server: b(path) uploads, a(path) downloads, through the
 * config's requestor.
 */
package com.dropbox.core.d.a;

import com.dropbox.core.f;
import com.dropbox.core.h;

import java.io.InputStream;
import java.io.OutputStream;

public class FileRequests {
    private final h config;

    public FileRequests(h config) {
        this.config = config;
    }

    /** An upload to the path: a(mode) sets the write mode, a(stream) uploads. */
    public Upload b(final String path) {
        return new Upload(path);
    }

    /** A download of the path: a(stream) writes the file out. */
    public Download a(final String path) {
        return new Download(path);
    }

    public class Upload {
        private final String path;

        Upload(String path) {
            this.path = path;
        }

        /** Overwrite, the only write mode here, is what the requestor does. */
        public Upload a(aa mode) {
            return this;
        }

        public com.dropbox.core.d.a.h a(InputStream in) throws f {
            return new com.dropbox.core.d.a.h(path, config.requestor().upload(path, in));
        }
    }

    public class Download {
        private final String path;

        Download(String path) {
            this.path = path;
        }

        public void a(OutputStream out) throws f {
            config.requestor().download(path, out);
        }
    }
}
