// Stand-in for the Youzan SDK's com.youzan.spiderman.utils.FileUtils: UTF-8 text files and parent folders.
package com.youzan.spiderman.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    public static void createParentDirs(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static void writeFile(String path, String content) throws IOException {
        File file = new File(path);
        createParentDirs(file);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
