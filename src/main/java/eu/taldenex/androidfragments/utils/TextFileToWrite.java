/*
 * Writes lines of text to a numbered log file in a directory on external storage, either as plain
 * text or as one entry inside a zip. Both constructors end in init, which builds the directory
 * path, picks the file name by scanning existing numbered files, and then opens the stream,
 * keeping it and the file in fields the other methods share. Each writeln is flushed at once.
 * close must be called to finish the file, and for zip output it also renames the temporary file
 * to its .zip name.
 */
package eu.taldenex.androidfragments.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TextFileToWrite {

    private String workingFileName;
    private File fd;
    private OutputStream outStream;
    private String dir;
    private String postfix;

    /**
     * Returns headFilename__N, where N is the highest number among files named headFilename__N.txt
     * or .zip, plus one unless overwrite is set. Example: with log__3.txt and log__7.zip present
     * it gives log__8, or log__7 when overwriting; with no matches it gives log__1.
     */
    private String getNextDirFileNoSuffix(String dir, final String headFilename, final boolean overwrite) {
        File myDir = new File(dir, "");
        String[] children = myDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(headFilename) && (name.endsWith("txt") || name.endsWith("zip"));
            }
        });

        Pattern p = Pattern.compile(Pattern.quote(headFilename) + "__([0-9]*).(txt|zip)");

        int fileNo = 0;
        // list gives null if the directory does not exist yet, which leaves N at 0.
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                String child = children[i];
                Matcher m = p.matcher(child);

                if (m.find()) {
                    int fn = Integer.parseInt(m.group(1));
                    if (fn > fileNo) {
                        fileNo = fn;
                    }
                }
            }
        }
        if (!overwrite) {
            fileNo++;
        }
        return headFilename + "__" + fileNo;
    }

    /**
     * Creates the directory if needed, sets fd and opens the stream. Any postfix other than txt,
     * ignoring case, yields a zip stream whose entry named filename.txt is already open, so
     * written bytes land in that entry.
     */
    private OutputStream getFileStream(String dir, String filename, String postfix) throws Exception {
        OutputStream outStream;

        File myDir = new File(dir);
        if (!myDir.exists()) {
            if (!myDir.mkdirs()) {
                throw new Exception("Cant create directory " + dir);
            }

        }
        if (postfix.equalsIgnoreCase("txt")) {
            fd = new File(dir, filename + ".txt");
            outStream = new BufferedOutputStream(new FileOutputStream(fd));
        } else {
            // While it is being written, the zip's name does not end in zip, so the numbering scan
            // skips it.
            fd = new File(dir, filename + ".zip.stop.writing");
            OutputStream os = new FileOutputStream(fd);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os));
            ZipEntry zipEntry = new ZipEntry(filename + ".txt");
            zos.putNextEntry(zipEntry);
            outStream = zos;
        }
        return outStream;
    }


    public TextFileToWrite(Context ctx, String appDirectory) throws Exception {
        String headFilename = WriteSettingsActivity.getFilePrefix(ctx);
        String postfix = WriteSettingsActivity.isZipFile(ctx) ? "zip" : "txt";
        boolean overwriteFile = WriteSettingsActivity.overwriteFile(ctx);

        init(appDirectory, headFilename, postfix, overwriteFile);
    }

    public TextFileToWrite(String appDirectory, String headFilename, String postfix, boolean overwriteFile) throws Exception {
       init(appDirectory, headFilename, postfix, overwriteFile);
    }

    public static String getStorageDirectory(String appDirectory) {
        return Environment.getExternalStorageDirectory().toString() + "/" + appDirectory;
    }

    private void init(String appDirectory, String headFilename, String postfix, boolean overwriteFile) throws Exception {
        this.postfix = postfix;

        dir = getStorageDirectory(appDirectory);

        // The path must be known before the scan, and the name before the stream is opened.
        workingFileName = getNextDirFileNoSuffix(dir, headFilename, overwriteFile);
        outStream = getFileStream(dir, workingFileName, postfix);
    }

    public void writeln(String txt) throws IOException {
        write(txt + "\r\n");
    }

    /**
     * On failure the file is closed before the exception is rethrown.
     */
    private void write(String txt) throws IOException {
        try {
            outStream.write(txt.getBytes());
            outStream.flush();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public boolean isZip() {
        return (outStream.getClass() == ZipOutputStream.class);
    }

    public String getWorkingFileName() {
        return workingFileName;
    }

    public void close() throws IOException {
        outStream.flush();

        boolean zip = isZip();

        if (zip) {
            ((ZipOutputStream) outStream).closeEntry();
            outStream.close();
            File fd2 = new File(dir, workingFileName + ".zip");
            fd.renameTo(fd2);
        } else {
            outStream.close();
        }
    }

    public String getFileDirectory() {
        return fd.getParent();
    }
	
	/**
	 * Gives the final name, which for a zip differs from fd's temporary file until close has
	 * renamed it.
	 */
	public String getFileName() {
		return workingFileName + "." + postfix;	
	}

    public String getAbsolutePathFile() {
        return fd.getAbsolutePath();
    }

    public File getFd() {
        return fd;
    }
}
