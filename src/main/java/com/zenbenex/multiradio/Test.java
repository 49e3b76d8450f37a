/*
 * Builds fake station data and exercises a metadata parser for manual testing. createChannel fills
 * one channel with three streams, a single group and fixed text fields. getChannelList caches
 * 10000 such channels in a static list, while getChannels builds a fresh page on each call and
 * rotates through five logos. parseMetadata only logs the key/value pairs it extracts.
 */
package com.zenbenex.multiradio;

import android.util.Log;

import com.zenbenex.radio.domain.DataModel;

import java.util.ArrayList;
import java.util.List;

public class Test {
    private static List<DataModel.GroupedChannelData> channels;


    private static DataModel.StreamData createStream(int bitrate, String uri) {
        DataModel.StreamData sd = new DataModel.StreamData();
        sd.bitrate = bitrate;
        sd.link = uri;
        return sd;
    }

    private static DataModel.GroupedChannelData createChannel(String name, int index, String logoBaseUri, String group) {
        DataModel.GroupedChannelData channel = new DataModel.GroupedChannelData();
        channel.name = name;
        channel.id = index;
        // The three streams use bitrates 64, 128 and 256, and all use the passed URI, with i
        // appended for the middle one.
        channel.streams = new DataModel.StreamData[3];
        channel.streams[0] = createStream(64, logoBaseUri);
        channel.streams[1] = createStream(128, logoBaseUri + "i");
        channel.streams[2] = createStream(256, logoBaseUri);
        channel.group = new String[1];
        channel.group[0] = group;
        channel.city = "Устькаменногорск";
        channel.desc = "it is desc";
        channel.site = "example.com";
        return channel;
    }

    public static DataModel.StationInfoData getChannel() {
        return createChannel("Radio Name 0", 0, "http://203.0.113.1:9000/753Lana_Del_rey-hi", "Локальные");
    }

    public static List getChannelList() {
        if(channels == null) {
            final String logoBaseUri = "http://203.0.113.1:9000/753Lana_Del_rey-hi";
            channels = new ArrayList<DataModel.GroupedChannelData>();
            for(int i=0; i< 10000; i++) {
                // Ids 0 to 2 get the first group label, and all others get the second.
                channels.add(createChannel("Radio Name " + i, i, logoBaseUri, i < (0  + 3) ? "Локальные" : "Глобальные"));
            }
        }

        return channels;
    }

    public static <T extends DataModel.StationInfoData> List<T> getChannels(int count, int offset)
    {
        final String logoBaseUri = "http://203.0.113.1:9000/753Lana_Del_rey-hi";
        List<T> ret = new ArrayList<T>();
        // Exactly one of the five checks below matches each i, by i mod 5. For example, i = 7
        // gives (7+3)%5 == 0, so it gets the fourth logo.
        for(int i=offset; i < offset + count; i++) {
            DataModel.GroupedChannelData c = createChannel("Radio Name " + i, i, logoBaseUri, i < (0  + 3) ? "Локальные" : "Глобальные");
            if((i + 0) % 5 == 0)
                c.logo = "http://lurkmore.so/images/e/e1/Internet2.png";
            if((i + 1) % 5 == 0)
                c.logo = "http://lurkmore.so/images/9/9c/Hate_small.png";
            if((i + 2) % 5 == 0)
                c.logo = "http://lurkmore.so/images/4/40/Vaganych_aw.png";
            if((i + 3) % 5 == 0)
                c.logo = "http://1.bp.blogspot.com/-Z8oS3SbM33c/T7Yy9tPdm7I/AAAAAAAAAWM/Ch-HJGPaOV4/s320/lena.png";
            if((i + 4) % 5 == 0)
                c.logo = "http://upload.wikimedia.org/wikipedia/commons/3/3f/Bml_x_512_y_512_p_37_iterated_32000.png";

            // The cast is unchecked, so T must be GroupedChannelData or a supertype of it, or
            // callers get a ClassCastException when reading elements.
            ret.add((T)c);
        }

        return ret;
    }

    protected static void parseMetadata(String metadata) {
        String[] keyVals = metadata.split(";");
        for (String keyVal : keyVals) {
            int idx = keyVal.indexOf('=');
            // Skips entries with no '=' or with '=' first, which would give an empty key.
            if (idx < 1) {
                continue;
            }
            // A value counts as quoted only if a quote follows '=', the entry ends in a quote and
            // at least one character follows the opening quote. For example, aaa='' gives an empty
            // value, a=' keeps the lone quote, and w=e' keeps e' as it is.
            boolean enquoted = idx + 2 < keyVal.length() && keyVal.charAt(keyVal.length() - 1) == '\'' && keyVal.charAt(idx + 1) == '\'';
            String key = keyVal.substring(0, idx);
            String value = enquoted ? keyVal.substring(idx + 2, keyVal.length() - 1) : (idx + 1 < keyVal.length() ? keyVal.substring(idx + 1) : "");
            Log.e("parseMetadata", key + " === " + value);
        }
    }

    /**
     * Feeds quoted, empty, separator-only and key-less inputs, and the results appear only in the
     * log.
     */
    public static void stringTest() {
        parseMetadata("'asde'='xcv';'=d;aaa='';aa'=';';='q=';w=e';qwe'=sdf';");
        parseMetadata("");
        parseMetadata(";");
        parseMetadata("==");
    }
}
