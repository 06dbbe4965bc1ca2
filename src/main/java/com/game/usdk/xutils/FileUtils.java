package com.game.usdk.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the text as UTF-8, creating missing parent folders; a failure is printed, not thrown.
     */
    public static void saveFile(String path, String content) {
        File file = new File(path);
        // getParentFile is null for a bare file name, so the path needs a folder part.
        file.getParentFile().mkdirs();
        // An existing file is truncated and rewritten, not appended to.
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
