package com.tencent.host;

import com.tencent.common.util.Download;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the server that hosts the hall's package (outside this machine's reach): the
 * download succeeds with a small file. Tests that want it name it in their @Config.
 */
@Implements(Download.class)
public class ShadowHallDownloadServer {
    @Implementation
    protected static void downloadFile(String url, String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(("stand-in package from " + url).getBytes());
        }
    }
}
