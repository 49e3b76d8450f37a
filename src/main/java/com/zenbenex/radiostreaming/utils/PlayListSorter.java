/*
 * Sorts a MediaData list in place by one of four keys and then hands the same list to an optional
 * listener. sortPlayList maps the SORT_BY_ constants to the individual sorters. A null list does
 * nothing, and an unrecognised sort type neither sorts nor calls the listener. Collections.sort is
 * stable, so items with equal keys keep their previous order, and the listener runs synchronously
 * on the caller's thread.
 */
package com.zenbenex.radiostreaming.utils;

import com.zenbenex.radiostreaming.handlers.MediaData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayListSorter 
{
	/**
	 * Values accepted as the sortType argument of sortPlayList.
	 */
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_AUTHOR = 1;
	public static final int SORT_BY_DURATION = 2;
	public static final int SORT_BY_ADDITION_TIME = 3;
	
	public PlayListSorter()
	{
	}
	

	public interface PlayListSortingListener 
	{
		void onPlaylistSorted (List<MediaData> playlist);
	}


	public static void sortByName(final List<MediaData> playlist, final PlayListSortingListener listener)
	{
		Collections.sort(playlist, new Comparator<MediaData>() 
		{
			@Override
			public int compare(MediaData lhs, MediaData rhs) 
			{
				// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zed"
				// sorts before "abc".
				return lhs.track.compareTo(rhs.track);
			}
		});

		if(listener != null)
			listener.onPlaylistSorted(playlist);
	}


	public static void sortByAuthor(final List<MediaData> list, final PlayListSortingListener listener)
	{
		Collections.sort(list, new Comparator<MediaData>() 
		{
			@Override
			public int compare(MediaData lhs, MediaData rhs) 
			{
				return lhs.author.compareTo(rhs.author);
			}
		});

		if(listener != null)
			listener.onPlaylistSorted(list);
	}


	public static void sortByDuration(final List<MediaData> list, final PlayListSortingListener listener)
	{
		Collections.sort(list, new Comparator<MediaData>() 
		{
			@Override
			public int compare(MediaData lhs, MediaData rhs) 
			{
				// Ascending, shortest first.
				return compareLong(lhs.durationMs, rhs.durationMs);
			}
		});
		
		if(listener != null)
			listener.onPlaylistSorted(list);
	}

	public static void sortByAdditionTime(final List<MediaData> list, final PlayListSortingListener listener)
	{
		Collections.sort(list, new Comparator<MediaData>()
		{
			@Override
			public int compare(MediaData lhs, MediaData rhs)
			{
				// Arguments are swapped to put the newest first; creation times 200 and 100 order
				// the 200 item ahead.
				return compareLong(rhs.creationTime, lhs.creationTime);
			}
		});

		if(listener != null)
			listener.onPlaylistSorted(list);
	}


	public static void sortPlayList (final List<MediaData> playList, final int sortType, final PlayListSortingListener listener)
	{
		if(playList == null)
    		return;
		
		// There is no default branch, so other values fall through without sorting or notifying.
		switch (sortType) 
		{
			case SORT_BY_ADDITION_TIME: 
			{
				sortByAdditionTime(playList, listener); 
				break;
			}

			case SORT_BY_AUTHOR:
			{
				sortByAuthor(playList, listener); 
				break;
			}

			case SORT_BY_DURATION:
			{
                sortByDuration(playList, listener); 
                break;
			}
			
			case SORT_BY_NAME:
			{
                sortByName(playList, listener); 
                break;
			}
		}
	}
	
	
	/**
	 * Uses comparisons rather than subtracting, so widely apart longs cannot overflow an int
	 * result.
	 */
	private static int compareLong(long lhs, long rhs)
	{
		if(lhs == rhs)
			return 0;
		else if(lhs > rhs)
			return 1;
		else
			return -1;

	}

}
