/*
 * Groups plain, Serializable data records with public fields: stream entries, station details,
 * grouped stations, id and name pairs, filter items, complaint results and auth tokens.
 * StationInfoData is the type DbChannelHelper stores as JSON through Gson.
 */
package com.zenbenex.radio.domain;

import java.io.Serializable;
import java.util.Map;

public class DataModel {

    public static class StreamData implements Serializable {

        public static final String QUALITY_LOW = "low";
        public static final String QUALITY_MEDIUM = "medium";
        public static final String QUALITY_HIGH = "high";

        public String link;
        public int bitrate;
        public String quality;
    }

    public static class StationInfoData implements Serializable {
        /**
         * Starts true; Gson also leaves it true when parsed JSON lacks the field, because the
         * no-argument constructor runs first.
         */
        public boolean has_meta = true;
        public int id;
        public String name;
        public String logo;
        public StreamData[] streams;
        public String city;
        public String site;
        public String localization;
        public String desc;
        public Map<String, String> share;

        public StationInfoData() {

        }

        /**
         * Builds a station with a single stream carrying only its link, so that stream's bitrate
         * stays 0 and its quality null; url is stored as site and locale as localization.
         */
        public StationInfoData(int id, String name, String link, String logo, String url, String logo_main, String locale, String city) {
            this.id = id;
            this.name = name;
            this.logo = logo;
            this.site = url;
            this.localization = locale;
            this.city = city;
            StreamData stream = new StreamData();
            stream.link = link;
            this.streams = new StreamData[]{stream};
        }
    }

    public static class GroupedChannelData extends StationInfoData {
        public String[] group;
    }

    public static class NameIdData implements Serializable {
        public long id;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class FilterItemData extends NameIdData {
        public String description;

        @Override
        public String toString() {
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // returning null.
            return name + "";
        }
    }

    public static class ComplaintResult implements Serializable {
        public boolean status;
        public String message;

        @Override
        public String toString() {
            return message;
        }
    }

    public static class AuthData implements Serializable {
        public String message;
        public String access_token;
        public String refresh_token;
        public long expires_in;
    }
}
