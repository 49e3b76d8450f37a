/*
 * Static helpers for local files, zip entries, app assets and raw resources, holding no state
 * between calls. Text readers split input into lines and rejoin them with '\n', so a non-empty
 * result always ends in a newline and "\r\n" endings become "\n". Copy helpers stream bytes
 * through fixed buffers, and the name helpers split paths on dots or replace reserved characters.
 * Some helpers throw on failure while others return false, null or an empty string, so callers
 * must check per method.
 */
package com.zenbenex.radiostreaming.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileUtils
{

    /**
     * Writes a text-file using the platform default encoding
     * @param str String
     * @param fullFileName String
     * @throws Exception
     */
    public static final void writeFile(String str, String fullFileName) throws Exception
    {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try
        {
            // Without an append flag the file is overwritten, not extended.
            fos = new FileOutputStream(fullFileName);
            osw = new OutputStreamWriter(fos);
            osw.write(str);
            osw.flush();
        }
        finally
        {
            // The writer is closed first so its buffered characters reach the file stream before
            // that stream is closed.
            if (osw != null)
                osw.close();
            if (fos != null)
                fos.close();
        }


    }


    /**
     * Creates the folders for path: path itself when it is already a directory, otherwise its parent.
     * The result is mkdirs(), so it is false whenever nothing new was created, including when the
     * folders already exist.
     */
    public static final boolean checkDir(String path)
    {
        File file = new File(path);
        if (file.isDirectory())
            return file.mkdirs();
        else
        {
            // path needs a parent component here, because getParent() returns null for a bare name.
            String parentPath = file.getParent();
            File parentDir = new File(parentPath);
            return parentDir.mkdirs();
        }
    }


    public static final boolean checkFile(String fullFileName)
    {
        File file = new File(fullFileName);
        return file.exists();
    }


    public static final boolean checkFileWithDate(String fullFileName, long diff)
    {
        File file = new File(fullFileName);
        if (file.exists())
        {
            // True only when the file changed less than diff milliseconds ago; e.g. modified 30000
            // ms ago with diff 60000 gives true, and a missing file gives false.
            long updateDiff = System.currentTimeMillis() - file.lastModified();
            return (updateDiff < diff);
        }
        else
            return false;
    }


    public static final boolean deleteFile(String path)
    {
        File f = new File(path);
        boolean result = false;
        // Contents are removed depth-first because File.delete fails on a non-empty folder; the
        // result reflects only the final delete of path itself, and a missing path gives false.
        if (f.isDirectory())
        {
            String[] files = f.list();
            for (int i = 0; i < files.length; i++)
            {
                File entry = new File(path, files[i]);
                if (entry.isDirectory())
                    deleteFile(entry.getAbsolutePath());
                else
                    entry.delete();
            }
            result = f.delete();
        }
        else if (f.exists())
            result = f.delete();
        return result;
    }


    public static final String readFile(String path) throws Exception
    {
        // A missing file yields "" instead of an exception, so callers cannot tell it apart from
        // an empty file.
        if (!checkFile(path))
            return "";

        BufferedReader fr = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            fr = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf8"), 1024);
            String line;
            while ((line = fr.readLine()) != null)
            {
                // readLine strips terminators and one '\n' is added back per line; e.g. "a\r\nb"
                // becomes "a\nb\n".
                sb.append(line);
                sb.append('\n');
            }
        }
        finally
        {
            if (fr != null)
                fr.close();
        }
        return sb.toString();
    }


    public static final void copyFile(String src, String dst) throws IOException
    {
        // Copies raw bytes and overwrites dst.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0)
            out.write(buf, 0, len);

        in.close();
        out.close();
    }


    public static final String readZipTextFile(ZipFile zf, String fname) throws IOException
    {
        ZipEntry ze = zf.getEntry(fname);
        InputStream in = zf.getInputStream(ze);

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder result = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null)
        {
            result.append(line);
            result.append('\n');
        }
        reader.close();

        return result.toString();
    }


    /**
     * Unlike readZipTextFile, the reader is returned open; the caller must close it, which closes
     * the entry stream too.
     */
    public static final BufferedReader readerZipTextFile(ZipFile zf, String fname) throws IOException
    {
        ZipEntry ze = zf.getEntry(fname);
        InputStream in = zf.getInputStream(ze);

        return new BufferedReader(new InputStreamReader(in, "UTF-8"));
    }


    /**
     * Errors are printed and turned into null, unlike readFile, which throws or returns "".
     */
    public static final String readAssetTextFile(Context context, String fname)
    {
        try
        {
            InputStreamReader is = new InputStreamReader(context.getAssets().open(fname), "UTF-8");
            BufferedReader reader = new BufferedReader(is);
            StringBuilder result = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null)
            {
                result.append(line);
                result.append("\n");
            }
            reader.close();

            return result.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returned open; the caller owns and must close the reader.
     */
    public static final BufferedReader readerAssetTextFile(Context context, String fname) throws IOException
    {
        InputStreamReader is = new InputStreamReader(context.getAssets().open(fname), "UTF-8");
        return new BufferedReader(is);
    }
    
    public static String readRawTextFile(Context ctx, int resId)
    {
		InputStream inputStream = ctx.getResources().openRawResource(resId);	 
		// Decodes with the platform default charset, unlike the UTF-8 asset and zip readers; an
		// IOException while reading gives null.
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		StringBuilder text = new StringBuilder();
      
		try 
		{
			String line;
			
			while (( line = buffreader.readLine()) != null) 
		    {
		    	text.append(line);
		    	text.append('\n');
		    }
			buffreader.close();
		} 
		catch (IOException e)
		{
			return null;
		}
		return text.toString();
    }


    /**
     * A regex character class; fixFileName replaces each match with '_', so "a/b:c" becomes
     * "a_b_c", and path separators in a full path are replaced as well.
     */
    private static final String ReservedChars = "[|?*<\":>+\\[\\]/']";


    /**
     * Replaces characters that are reserved in file names with underscores.
     */
    public static String fixFileName(String filePath)
    {
        if (filePath != null)
            return filePath.replaceAll(ReservedChars, "_");
        else
            return null;

    }


    public static String getFileExt(String path)
    {
        // Returns the text after the last dot, e.g. "song.mp3" gives "mp3"; with no dot the whole
        // string comes back.
        String[] parts = path.split("\\.");
        return parts[parts.length - 1];
    }


    public static String getFileName(String path)
    {
        File f = new File(path);
        String name = f.getName();
        // Cuts the name at its last dot, e.g. "/x/track.live.mp3" gives "track.live".
        return (String) name.subSequence(0, name.lastIndexOf("."));
    }


    public static boolean copyFile(File src, File dst)
    {
        // False when src cannot be opened or closed; otherwise the result of copyToFile, with the
        // input closed in every case.
        boolean result = true;
        try
        {
            InputStream in = new FileInputStream(src);

            try
            {
                result = copyToFile(in, dst);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            result = false;
        }
        return result;
    }


    public static boolean copyToFile(InputStream inputStream, File destFile)
    {
        try
        {
            // An existing destination is removed before a fresh stream writes it.
            if (destFile.exists())
                destFile.delete();

            FileOutputStream out = new FileOutputStream(destFile);
            try
            {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies in 4096-byte chunks until read returns -1; the input stream is left open
                // for the caller to close.
                while ((bytesRead = inputStream.read(buffer)) >= 0)
                {
                    out.write(buffer, 0, bytesRead);
                }
            }
            finally
            {
                // Flushes and syncs to the device before closing; a failed sync is ignored, so
                // only write or open errors produce false.
                out.flush();
                try
                {
                    out.getFD().sync();
                }
                catch (IOException e)
                {
                }

                out.close();
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }

    }


    public static byte[] readFileBytes(String filePath)
    {
        byte[] buffer = null;
        if (filePath != null)
        {
            File file = new File(filePath);
            if (file.exists())
            {
                // The buffer is sized from the file length at this moment and filled by a single
                // read call; a null path or missing file returns null.
                buffer = new byte[(int) file.length()];

                try
                {
                    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                    inputStream.read(buffer, 0, buffer.length);
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return buffer;
    }
}
