/*
 * Subclass of mp4parser's AACTrackImpl that passes the data source straight to the parent
 * constructor, which may throw IOException.
 */
package com.zenbenex.radiostreaming.mp4;

import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.IOException;

/**
 * Reads a raw ADTS stream (the recorder's temporary .aac) as an MP4 audio track.
 */
public class MyAACTrackImpl extends AACTrackImpl
{
	public MyAACTrackImpl(DataSource dataSource) throws IOException
	{
		super(dataSource);
	}
}
