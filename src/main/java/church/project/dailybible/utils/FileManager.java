package church.project.dailybible.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the quarterly data files under the app's internal files directory.
 */
public class FileManager {

    /** The file's text (UTF-8), or null when it is missing or cannot be read. */
    public static String getJsonDataFromStorageWithPath(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            return readString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** folder is relative to the files directory, written with its leading slash ("/DAILY_BIBLE"). */
    public static boolean checkFileInInternalStorage(Context context, String folder, String fileName) {
        return new File(context.getFilesDir() + folder, fileName).isFile();
    }

    public static void saveJsonDataToInternalStorage(Context context, String folder, String fileName, String data) throws IOException {
        File directory = new File(context.getFilesDir() + folder);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        try (OutputStream outputStream = new FileOutputStream(new File(directory, fileName))) {
            outputStream.write(data.getBytes("UTF-8"));
        }
    }

    public static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
