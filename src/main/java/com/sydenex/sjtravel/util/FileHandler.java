package com.sydenex.sjtravel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.util.Scanner;

public class FileHandler {

    /** The file's UTF-8 text, or "" when it can't be read. */
    public static String read(File file) {
        try {
            return read(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The stream's UTF-8 text; the stream is closed. */
    public static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            scanner.close();
        }
    }
}
