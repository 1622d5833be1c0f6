/*
 * Copies an asset into a file on disk. The asset named by fileName is streamed in 1024-byte chunks
 * into filePath/fileName, after any existing file there is deleted and missing parent directories
 * are created. Returns true when the copy finishes and false when opening, reading, writing or
 * closing the output fails.
 */
package com.fenrara.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 这个类是从asset目录下复制文件并存储到指定目录下
 * 
 */
public class FileUtils {

  public static boolean copy2DB(Context activity, String filePath, String fileName) {
    File oldfile = new File(filePath, fileName);
    if (oldfile.exists()) {
      oldfile.delete();
    }
    oldfile.getParentFile().mkdirs();
    OutputStream out = null;
    InputStream in = null;
    try {
      out = new FileOutputStream(oldfile);
      byte[] buff = new byte[1024];
      in = activity.getAssets().open(fileName);
      int len = 0;
      while ((len = in.read(buff)) > 0) {
        out.write(buff, 0, len);
      }
      out.flush();
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
      }
    }
    return true;
  }
}
