package com.ixdelor.ismartandroid2.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class FileOperation {

    /**
     * Opens the file at path for writing, replacing what it held.
     */
    public static BufferedWriter createWriter(String path) throws IOException {
        return new BufferedWriter(new FileWriter(path));
    }

    public static void writeTxtFile(BufferedWriter writer, String text) throws IOException {
        writer.write(text);
        writer.flush();
    }
}
