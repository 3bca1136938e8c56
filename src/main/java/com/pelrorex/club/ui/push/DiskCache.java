/*
 * Stores each key as a file named by the key, directly in the cache directory. An Editor writes
 * into key + ".tmp", and commit renames that file over the old one. open stamps the directory with
 * the app version in cache.version; when the stamp differs or is missing, it wipes every file and
 * then rewrites the stamp. An in-memory set of keys being edited, guarded by this object's
 * monitor, allows one editor per key at a time. Every editor must end in commit or abort to free
 * its key.
 */
package com.pelrorex.club.ui.push;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * A disk cache of one file per key under one directory (a single-value DiskLruCache without the
 * size limit). An entry is written through an Editor into a temporary file and shows only after
 * commit(); a new app version starts with an empty cache.
 */
final class DiskCache {

    private static final String VERSION_FILE = "cache.version";

    private final File directory;

    /**
     * A key stays here until its editor commits or aborts, even if the caller drops the editor
     * without doing either.
     */
    private final Set<String> editing = new HashSet<String>();

    private DiskCache(File directory) {
        this.directory = directory;
    }

    static DiskCache open(File directory, int appVersion) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        // A missing version file reads as null, which never equals the version, so a fresh
        // directory is cleared and stamped as well.
        if (!version.equals(readText(versionFile))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    // This also deletes the old version file and any leftover .tmp files; the new
                    // stamp is written afterwards.
                    f.delete();
                }
            }
            FileOutputStream out = new FileOutputStream(versionFile);
            try {
                out.write(version.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return new DiskCache(directory);
    }

    /** The committed entry for the key, or null. */
    synchronized Snapshot get(String key) {
        File file = new File(directory, key);
        // The snapshot keeps only the path, so a stream opened later reads whatever is committed
        // at that time.
        return file.isFile() ? new Snapshot(file) : null;
    }

    /** An editor for the key, or null while another edit of it is open. */
    synchronized Editor edit(String key) {
        return editing.add(key) ? new Editor(key) : null;
    }

    private synchronized void endEdit(String key) {
        editing.remove(key);
    }

    private static String readText(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        // The whole file is read into one array sized by its length. The loop repeats because read
        // may return fewer bytes than asked, and it stops early at end of file.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }

    final class Snapshot {
        private final File file;

        private Snapshot(File file) {
            this.file = file;
        }

        /** A new stream over the entry (a FileInputStream); the caller closes it. */
        InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }
    }

    final class Editor {
        private final String key;
        private final File temp;

        private Editor(String key) {
            this.key = key;
            this.temp = new File(directory, key + ".tmp");
        }

        OutputStream newOutputStream() throws IOException {
            // Each call truncates the temporary file and writes from its start.
            return new FileOutputStream(temp);
        }

        /** Makes what was written the entry's value. */
        void commit() throws IOException {
            try {
                File file = new File(directory, key);
                // The old value is deleted before the rename. endEdit runs in finally, so the key
                // is freed even when the rename fails.
                file.delete();
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot commit " + key);
                }
            } finally {
                endEdit(key);
            }
        }

        /** Drops what was written; the entry stays as it was. */
        void abort() {
            // The key is freed whether or not a temporary file existed to delete.
            temp.delete();
            endEdit(key);
        }
    }
}
