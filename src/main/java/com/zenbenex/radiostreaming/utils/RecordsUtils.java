/*
 * Finds recording files under one or more directories and turns each into a MediaData filled from
 * its embedded tags. getFileList walks the folder tree through RecordsFilter, getRecordsFileList
 * sorts the hits newest-modified first, and getRecordsList builds one item per file. All tag and
 * artwork reads go through one static MediaMetadataRetriever, and each call replaces the data
 * source set by the previous call.
 */
package com.zenbenex.radiostreaming.utils;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.zenbenex.radiostreaming.handlers.MediaData;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class RecordsUtils
{
	/**
	 * Matched as case-insensitive suffixes by RecordsFilter; the array is public and can be
	 * changed at run time.
	 */
	public static String[] MEDIA_EXTENSIONS = {".m4a", ".mp3"};
	private static MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

	/**
	 * A larger lastModified returns -1, so the most recently changed file comes first.
	 */
	private static Comparator<File> recordsDateComparator = new Comparator<File>()
	{
		@Override
		public int compare(File lhs, File rhs)
		{
			if (lhs.lastModified() > rhs.lastModified())
				return -1;
			else if (lhs.lastModified() < rhs.lastModified())
				return 1;
			else
				return 0;
		}
	};

	public RecordsUtils()
	{
	}



	/**
	 * Returns the raw embedded picture bytes, or null when the file is missing, has no picture or
	 * cannot be read.
	 */
	public static byte[] getMediaArtWork(String path)
	{
        File f = new File(path);
        if(!f.exists())
        	return null;
        
		try (FileInputStream inputStream = new FileInputStream(path))
		{
            // The descriptor is handed over before try-with-resources closes the stream.
            metadataRetriever.setDataSource(inputStream.getFD());

			return metadataRetriever.getEmbeddedPicture();
        } 
		catch (Exception e)
		{
			e.printStackTrace();
		}
        return null;
	}


	public static byte[] getMediaArtWork(MediaData md)
	{
        return getMediaArtWork(md.path);
	}


	public static MediaData buildRecordItem(File file)
	{
		String path = file.getAbsolutePath();
		String name = file.getName();
		String artist = null;
		String album = null;
		// Fallbacks kept if the retriever fails: the file name, null artist and album, and "0" so
		// the parsed duration is 0.
		String duration = "0";
		boolean hasArt = false;
		
		try (FileInputStream inputStream = new FileInputStream(path))
		{
            metadataRetriever.setDataSource(inputStream.getFD());
            
            artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // The title tag, when there is one, replaces the file name.
            String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null)
                name = title;
            duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

 
            try
            {
            	// A separate try, so a failure reading the artwork keeps the tags already read.
            	if(metadataRetriever.getEmbeddedPicture() != null)
            		hasArt = true;
            	else
            		hasArt = false;
            }
            catch (Exception e)
            {
    			e.printStackTrace();
    		}

        } 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("buildRecordItem", path + "");
		}

		return new MediaData(path, name, artist, album, Long.parseLong(duration), file.lastModified(), hasArt);
	}


	public static List<MediaData> getRecordsList(String dir)
	{
		ArrayList<MediaData> list = new ArrayList<MediaData>();
		List<File> fileList = getRecordsFileList(dir);

		for(File file : fileList)
		{
			list.add(buildRecordItem(file));
		}

		return list;
	}
	
	
	public static List<File> getRecordsFileList(String dir)
	{
		List<File> list = new ArrayList<File>();
        FileFilter filter = new RecordsFilter(MEDIA_EXTENSIONS);
		getFileList(dir, list, filter);
		sortFilesByDate(list);
		return list;
	}
	

	private static void sortFilesByDate(List<File> fileList)
	{
		Collections.sort(fileList, recordsDateComparator);
	}


    /**
     * If path is a plain file it is added without the filter. The filter accepts every directory, so
     * recursion reaches all subfolders.
     */
    private static void getFileList(String path, Collection<File> list, FileFilter fileFilter)
    {
        File dir = new File(path);
        if(!dir.exists())
        	return;
        
    	if (!dir.isDirectory())
    		list.add(dir);
        else
        {
        	File[] dirFiles = dir.listFiles(fileFilter);
            // listFiles returns null when the folder cannot be listed; that folder is then
            // skipped.
            if (dirFiles != null)
                for(int i = 0; i < dirFiles.length; i++)
                {
    	            if (dirFiles[i].isDirectory())
    	                getFileList(dirFiles[i].getAbsolutePath(), list, fileFilter);
    	            else
    	                list.add(dirFiles[i]);
              }
         }
    }
	
	public static List<MediaData> getRecordsList(String[] dirs)
	{
		ArrayList<MediaData> list = new ArrayList<MediaData>();
		List<File> fileList = getRecordsFileList(dirs);

		for(File file : fileList)
		{
			Log.d("getRecordsList", file + "");
			if(buildRecordItem(file) != null)
				list.add(buildRecordItem(file));
		}

		return list;
	}
	
	
	private static List<File> getRecordsFileList(String[] dirs)
	{
		// Collecting into a HashSet drops a file reached twice through overlapping directories,
		// since File equality compares the path strings produced by both walks.
		HashSet<File> list = new HashSet<File>();
        FileFilter filter = new RecordsFilter(MEDIA_EXTENSIONS);
        for(String dir:dirs)
        	getFileList(dir, list, filter);
        
        ArrayList<File> fileList = new ArrayList<File>(list);
		sortFilesByDate(fileList);
		return fileList;
	}	
	
	
	public static class RecordsFilter implements FileFilter
	{
	    private String[] extensions;
	   
	    public RecordsFilter(String[] extensions)
	    {
	        this.extensions = extensions;
	    }

	    @SuppressLint("DefaultLocale")
		public boolean accept(File file)
	    {
	        // Folders always pass so getFileList can descend into them; file names match by suffix
	        // ignoring case, so "Song.MP3" is accepted.
	        if (file.isDirectory())
	            return true;
	        
	        String fileName = file.getName();
	        for (String ext : extensions)
	            if (fileName.toLowerCase().endsWith(ext.toLowerCase()))
	                return true;
	        
	        return false;
	    }
	}

}
