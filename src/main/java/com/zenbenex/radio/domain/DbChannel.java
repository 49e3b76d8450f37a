/*
 * Pairs a station's parsed data with the database row it was read from or written to: the local
 * row id plus the custom and removed flags.
 */
package com.zenbenex.radio.domain;

import java.io.Serializable;

public class DbChannel implements Serializable {

    public DataModel.StationInfoData channelData;
    public DbData dbData;

    public static class DbData implements Serializable {
        public DbData(int id, boolean isCustom, boolean isRemoved) {
            this.id = id;
            this.isCustom = isCustom;
            this.isRemoved = isRemoved;
        }
        public int id;
        public boolean isCustom;
        public boolean isRemoved;
    }
}
