/*
 * Writes each source's stream as a gzip-compressed file inside a directory, named after the
 * source. archiveEntries loops over the sources and hands each open stream to writeGzip. A source
 * that yields no stream is skipped, and an IOException abandons only that source.
 */
package com.aliyun.emas.apm.crash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

abstract class GzipFileArchiver {

    public static void archiveEntries(File directory, List<FileSource> entries) {
        for (FileSource entry : entries) {
            InputStream input = null;
            try {
                input = entry.openStream();
                if (null == input) {
                    continue;
                }
                // FileOutputStream replaces any existing file of the same name.
                writeGzip(input, new File(directory, entry.getName()));
            } catch (IOException e) {
            } finally {
                // Runs even when the source was skipped or failed, so each opened stream gets
                // closed.
                DeviceUtils2.closeQuietly(input);
            }
        }
    }

    private static void writeGzip(InputStream input, File output) throws IOException {
        if (null == input) {
            return;
        }

        int readBytes;
        final byte[] buffer = new byte[8192];
        GZIPOutputStream gzipOutput = null;

        try {
            gzipOutput = new GZIPOutputStream(new FileOutputStream(output));
            while ((readBytes = input.read(buffer)) > 0) {
                gzipOutput.write(buffer, 0, readBytes);
            }
            // finish writes the gzip trailer so the file is complete.
            gzipOutput.finish();
        } finally {
            // Closing the gzip stream also closes the underlying file stream.
            DeviceUtils2.closeQuietly(gzipOutput);
        }
    }
}
