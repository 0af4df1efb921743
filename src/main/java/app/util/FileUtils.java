package app.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import i.StatisticStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides static functions to manage files
 *
 */
public class FileUtils {

    /**
     * delete path
     *
     * @param path file path
     */
    public static boolean deletePath(String path) {
        // A missing path returns false; files and directories use separate deletion routes.
        File file = new File(path);
        if (!file.exists()) {
            LogUtil.verbose("FileUtils", "delete :" + path + " not exist\uff01");
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        }
        return deleteDir(path);
    }

    /**
     * delete directory
     *
     * @param sPath delete directory
     * @return delete success or fail
     */
    public static boolean deleteDir(String sPath) {
        String sep = File.separator;
        // if path not sep ,add sep
        if (!sPath.endsWith(sep)) {
            // java.io.File drops a trailing separator, so this only changes the logged path text.
            sPath = sPath + sep;
        }
        File dirFile = new File(sPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            LogUtil.verbose("FileUtils", "delete: " + sPath + " not exist\uff01");
            return false;
        }
        // init flag
        boolean flag = true;
        // delete all sub file
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error, which counts as a failure below.
        if (files != null) {
            // Stops at the first entry that cannot be deleted, leaving the rest in place.
            for (int i = 0; i < files.length; i++) {
                // delete subfile
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
                // delete subdir
                else if (files[i].isDirectory()) {
                    flag = deleteDir(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        } else {
            flag = false;
        }

        if (!flag) {
            LogUtil.verbose("FileUtils", " delete fail! ");
            return false;
        }

        // delete dir
        if (dirFile.delete()) {
            LogUtil.verbose("FileUtils", "delete: " + sPath + " success\uff01");
            return true;
        }
        return false;
    }

    /**
     * delete file
     *
     * @param filePath file path
     * @return delete success or fail
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            LogUtil.verbose("FileUtils", "delete: " + filePath + " not exist\uff01");
            return false;
        }
        if (file.delete()) {
            LogUtil.verbose("FileUtils", "delete: " + filePath + " success\uff01");
            return true;
        }
        LogUtil.verbose("FileUtils", "delete: " + filePath + " fail\uff01");
        return false;
    }


    /**
     * create directory , create fail and return false
     *
     * @param dir File directory File object
     * @return if return true,directory exist. false,directory not exist.
     */
    public static boolean createDir(File dir) {
        if (null == dir) {
            return false;
        }
        // A regular file occupying the path is deleted so the directory can be created there.
        if (dir.exists() && !dir.isDirectory() && !dir.delete()) {
            return false;
        }
        // mkdirs returns false when the directory already exists, so isDirectory covers that case.
        return dir.mkdirs() || dir.isDirectory();
    }


    /**
     * create file, create fail and return false
     *
     * @param file File file File object
     * @return if return true,file exist. false,file not exist.
     */
    public static boolean createFile(File file) {
        // check file
        if (null == file) {
            return false;
        }

        // An existing directory at this path also counts as existing and returns true.
        boolean isFileExist; // return value, if file exist return true, not exist return false
        if (!file.exists()) {
            try {
                // file not exist and create file success
                isFileExist = file.createNewFile();
            } catch (IOException ioEx) {
                LogUtil.error("FileUtils", "create saveFile IOException!", ioEx);
                // create file fail
                return false;
            }
        } else {
            // file already exist
            isFileExist = true;
        }
        return isFileExist;
    }


    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        // Uses the last dot in the whole path, e.g. "a.tar.gz" gives "gz", and "a." gives "".
        int lastSp = path.lastIndexOf(".");

        if (lastSp >= 0) {
            return path.substring(lastSp + 1);
        }
        return "";
    }


    public static String getFileName(String path) {

        // Only '/' is a separator; with no slash, -1 + 1 = 0 returns the whole string.
        return path.substring(path.lastIndexOf('/') + 1);
    }


    /**
     * from dir list sub file with filter
     *
     * @param dir    dir
     * @param filter filter
     * @return sub file path list
     */
    public static List<String> listFilePaths(String dir, StatisticStore filter) {
        // Returns null for a null or empty dir, and an empty list when nothing is listed or
        // matched.
        List<String> paths = null;
        if (!TextUtils.isEmpty(dir)) {
            paths = new ArrayList<>();
            // list returns null when dir is missing or not a directory.
            String[] files = new File(dir).list();
            if (null != files && files.length > 0) {
                String tPath;
                for (int i = 0; i < files.length; i++) {
                    // A null filter accepts every entry; the filter sees bare names, not full
                    // paths.
                    if (null == filter || filter.accept(files[i])) {
                        tPath = joinPath(files[i], dir);
                        paths.add(tPath);
                        LogUtil.verbose("FileUtils", " File Path: " + tPath);
                    }
                }
            }
        }

        return paths;
    }


    /**
     * File name comes first; a dir ending in '/' yields a doubled slash.
     */
    public static String joinPath(String fileName, String dir) {
        return dir + "/" + fileName;
    }

    /**
     * Whether the directory has no files accepted by the filter
     *
     * @param path   dir
     * @param filter filter
     * @return true if no matching file was found
     */
    public static boolean isDirEmpty(String path, StatisticStore filter) {
        List<String> paths = listFilePaths(path, filter);

        // A null result (no dir given) is treated as empty.
        return null == paths || paths.isEmpty();
    }


    /**
     * rename file
     *
     * @param oldFile old file
     * @return true:successful   false:fail
     */
    public static boolean renameToBackup(File saveDir, File oldFile, String fileSufix) {
        // <suffix>_<time>.bak
        String newName = fileSufix + "_" + System.currentTimeMillis() + ".bak";
        // For suffix "log" at time 1000 the backup is named "log_1000.bak".
        File newFile = new File(saveDir, newName);
        if (newFile.exists()) {
            // rename file name can't already exist, if exist add time retry rename
            newName = fileSufix + "_" + (System.currentTimeMillis() + 1L) + ".bak";
            newFile = new File(saveDir, newName);
        }

        return oldFile.renameTo(newFile);
    }

    /**
     * read data from file,and convert to string
     *
     * @param file          to read data file
     * @param isStoreBase64 is need base64 encode and decode
     * @return read string
     */
    public static String readFileToString(File file, boolean isStoreBase64) {
        // check file
        if (null == file) {
            return null;
        }

        InputStream is = null;
        String dataString = null;
        // read file all data to string
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            is = new FileInputStream(file);

            // not have data
            if (is.available() <= 0) {
                return null;
            }

            // Reassigning is lets the finally block close the wrapper, which also closes the file
            // stream.
            if (isStoreBase64) {
                is = new Base64InputStream(is, Base64.DEFAULT);
            }

            int readLen;
            byte[] buffer = new byte[1024];
            // Loops until read returns -1; a 1024-byte buffer never yields 0.
            while ((readLen = is.read(buffer)) > 0) {
                bos.write(buffer, 0, readLen);
            }
            byte[] data = bos.toByteArray();
            // An unknown charset name would throw UnsupportedEncodingException, an IOException
            // caught below.
            dataString = new String(data, "utf-8");

            // remove invisible character
            if (dataString.startsWith("\uFEFF")) {
                dataString = dataString.substring(1);
            }
        } catch (FileNotFoundException fnfEx) {
            LogUtil.error("FileUtils", "create FileInputStream from saved file FileNotFoundException!", fnfEx);
            // return null value
            return null;
        } catch (IOException ioEx) {
            LogUtil.error("FileUtils", "read FileInputStream from saved file FileNotFoundException!", ioEx);
            // return null value
            return null;
        } finally {
            // read complete close input stream
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioEx) {
                    LogUtil.error("FileUtils", "close FileInputStream IOException!", ioEx);
                }
            }
        }

        return dataString;
    }

    /**
     * write an entire string of data to a file, replacing its content
     *
     * @param saveFile            to save data file
     * @param needSaveString      string to write
     * @param isStoreBase64       is need base64 encode and decode
     */
    public static void writeStringToFile(File saveFile,
                                         String needSaveString,
                                         boolean isStoreBase64) {
        // check data and save file
        if (null == saveFile || null == needSaveString) {
            return;
        }

        // write data to file
        OutputStream os = null;
        try {
            // Opening a FileOutputStream truncates any existing content before writing.
            os = new FileOutputStream(saveFile);
            if (isStoreBase64) {
                // The Base64 wrapper writes its final encoded bytes on close, so close must run in
                // finally.
                os = new Base64OutputStream(os, Base64.DEFAULT);
            }
            os.write(needSaveString.getBytes("utf-8"));
            os.flush();
        } catch (FileNotFoundException fnfEx) {
            // Failures are only logged; the void return gives callers no signal that the write
            // failed.
            LogUtil.error("FileUtils", "writeAllDataToFile, create OutputStream " + ", FileNotFoundException!", fnfEx);
        } catch (IOException ioEx) {
            LogUtil.error("FileUtils", "writeAllDataToFile, write data " + ", IOException!", ioEx);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioEx) {
                    LogUtil.error("FileUtils", "writeAllDataToFile, close os " + ", IOException!", ioEx);
                }
            }

        }
    }

}
