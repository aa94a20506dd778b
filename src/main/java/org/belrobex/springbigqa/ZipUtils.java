/*
 * Extracts every entry of a zip archive into a directory with zip4j, returning false instead of
 * throwing when zip4j fails.
 */
package org.belrobex.springbigqa;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {

  public static boolean unzip(String zipFilePath, String unzipLocation) {
    try {
      ZipFile zipFile = new ZipFile(zipFilePath);
      zipFile.extractAll(unzipLocation);
      return true;
    } catch (ZipException e) {
      e.printStackTrace();
      return false;
    }
  }
}
