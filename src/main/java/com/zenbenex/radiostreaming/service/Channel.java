/*
 * A channel with an id and a list of streams, each with a bitrate and links, from which one stream
 * is picked by a position scaled to the stream count.
 */
package com.zenbenex.radiostreaming.service;

import java.util.List;

public abstract class Channel {

    public int id;

    public abstract List<Stream> getStreams();

    public static abstract class Stream {
        public int bitrate;

        public abstract String getLink();

        public abstract String getLink(String relativeUrl);
    }

    public Stream getStreamByQuality(int postionOnList, int listSize) {
		List<Stream> streams = getStreams();
		if (streams != null) {
			int count = streams.size();
			if (count > 0) {
				
				// Example: position 2 of 4 with 4 streams gives 2*4/4-1 = 1; position 1 of 4 with
				// 2 streams gives -0.5, truncated and raised to 0.
				int streamNumber = Math.max((int) (postionOnList * count *1.0 / listSize - 1), 0);//get the last stream if there are not enough streams
				return streams.get(Math.min(streamNumber, count - 1));
			}
		}
		return null;
	}
}
