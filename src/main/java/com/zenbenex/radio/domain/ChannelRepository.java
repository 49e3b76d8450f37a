/*
 * Declares the storage operations for stations: bulk and custom inserts, favorite and last-played
 * marks, removal, and paged lists of custom, favorite and recently played channels, each list
 * taking a limit and an offset.
 */
package com.zenbenex.radio.domain;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;

public interface ChannelRepository {
    List<DbChannel> insertChannels(List<DataModel.StationInfoData> channels);
    int addCustomChannel(DataModel.StationInfoData channel);
    boolean setChannelFavorite(int id, boolean isFavorite);
    void setFavoriteChannels(Map<DbChannel, Boolean> favoriteSet);
    void setFavoriteChannels(SparseArray<Boolean> favoriteSet);
    void setPlayed(int id);
    boolean isChannelFavorite(int id);

    boolean removeChannel(int channel_id);

    List<DbChannel> getCustomChannels(int limit, int offset);
    List<DbChannel> getFavoriteChannels(int limit, int offset);
    List<DbChannel> getPlayedChannels(int limit, int offset);
}
