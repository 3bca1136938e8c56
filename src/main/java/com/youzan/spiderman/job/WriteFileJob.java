/*
 * Job that writes a string to a path through a sibling temporary file: the text goes to
 * "<path>_tmp", any regular file already at the path is deleted, and the temporary file is renamed
 * onto it. Instances are built only through create.
 */
package com.youzan.spiderman.job;

import com.youzan.spiderman.utils.FileUtils;
import com.youzan.spiderman.utils.LogUtils;
import com.youzan.spiderman.utils.StringUtils;

import java.io.File;
import java.io.FileWriter;

/**
 * write to file job, will write into tmp file first, then rename it to target file.
 */
public class WriteFileJob extends Job {

    private static final String TAG = WriteFileJob.class.getSimpleName();

    public static WriteFileJob create(String path, String text) {
        return new WriteFileJob(path, text);
    }

    private String path;
    private String content;

    private WriteFileJob(String path, String content) {
        this.path = path;
        this.content = content;
    }

    @Override
    public final void execute() throws Throwable {

        String target = path;
        // For path "/cache/a.js" the temporary file is "/cache/a.js_tmp".
        String tmp = String.format("%s_tmp", path);

        File file = new File(tmp);
        if (!file.exists()) {
            // Parent directories are made first because createNewFile does not create them.
            FileUtils.createParentDirs(file);
            file.createNewFile();
        }

        FileWriter writer = new FileWriter(tmp);
        try {
            writer.write(content);
        } finally {
            writer.close();
        }

        // An empty path ends the job here with IllegalArgumentException, before the target is
        // touched.
        if (!StringUtils.isNotEmpty(target)) {
            throw new IllegalArgumentException("Path cannot be empty");
        }
        // remove an existing target so the rename can take its place
        File targetFile = new File(target);
        if (targetFile.exists() && targetFile.isFile() && target != null) {
            File oldFile = new File(target);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
        new File(tmp).renameTo(new File(target));
    }


    @Override
    public final void onError(Throwable throwable) {
        // Any Throwable passed in, such as an IOException from the write, is only logged under
        // this class's tag.
        LogUtils.logException(TAG, throwable);
    }
}
