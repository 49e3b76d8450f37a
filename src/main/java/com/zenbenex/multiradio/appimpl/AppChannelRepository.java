/*
 * Acts as a process-wide singleton that runs channel queries and updates through DbChannelHelper
 * on one shared SQLiteDatabase. Every operation locks on the static helper, opens the database
 * through a reference count, delegates to the helper and closes again, so calls from different
 * threads run one at a time. The database is opened only when the count goes from zero to one and
 * closed only when it returns to zero. getInstance or initializeInstance must run before any
 * operation, because the operations lock on the helper they set.
 */
package com.zenbenex.multiradio.appimpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zenbenex.radio.db.DbChannelHelper;
import com.zenbenex.radio.domain.ChannelRepository;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.domain.DbChannel;

import java.util.List;
import java.util.Map;

public class AppChannelRepository implements ChannelRepository {

    /**
     * Static and assigned once together with the instance; it is also the lock object for every
     * data operation, so a null helper would make those synchronized blocks throw.
     */
    private static DbChannelHelper channelHelper;
    private SQLiteDatabase database;
    private static AppChannelRepository instance;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; guarded by the instance lock
     * through the two synchronized methods.
     */
    private int openCount;

    public static synchronized AppChannelRepository getInstance(Context context) {
        if (instance == null) { // control multithread access
            // Uses the database file name multiradio.db. The context is read only on the first
            // call; later calls return the existing instance whatever context they pass.
            initializeInstance(new DbChannelHelper(context, "multiradio.db"));
        }
        return instance;
    }

    public static synchronized void initializeInstance(DbChannelHelper helper) {
        // A second call is ignored, so a helper passed after initialization, for example a test
        // helper, never replaces the first one.
        if (instance == null) {
            instance = new AppChannelRepository();
            channelHelper = helper;
        }
    }

    @Override
    public int addCustomChannel(DataModel.StationInfoData channel) {
        int id;
        synchronized (channelHelper) {
            // ensure that return the same id
            SQLiteDatabase db = openDatabase();
            id = channelHelper.addCustomChannel(db, channel);
            closeDatabase();
        }
        return id;
    }

    /**
     * Each call must follow a matching openDatabase. Example: two opens give a count of 2, the
     * first close leaves 1 with the database still open, and the second brings the count to 0 and
     * closes it.
     */
    public synchronized void closeDatabase() {
        openCount--;
        if (openCount == 0) {
            database.close();
        }
    }

    @Override
    public List<DbChannel> getCustomChannels(int offset, int limit) {
        synchronized (channelHelper) {
            // This is the pattern every operation follows: lock the helper, then open, delegate
            // and close. The instance lock is taken inside openDatabase and closeDatabase, always
            // after the helper lock.
            SQLiteDatabase db = openDatabase();
            List<DbChannel> customChannels = channelHelper.getCustomChannels(db, offset, limit);
            closeDatabase();
            return customChannels;
        }
    }

    @Override
    public List<DbChannel> getFavoriteChannels(int offset, int limit) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            List<DbChannel> favoriteChannels = channelHelper.getFavoriteChannels(db, offset, limit);
            closeDatabase();
            return favoriteChannels;
        }
    }

    @Override
    public List<DbChannel> getPlayedChannels(int offset, int limit) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            List<DbChannel> playedChannels = channelHelper.getPlayedChannels(db, offset, limit);
            closeDatabase();
            return playedChannels;
        }
    }

    @Override
    public List<DbChannel> insertChannels(List<DataModel.StationInfoData> channels) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            List<DbChannel> addedChannels = channelHelper.insertChannels(db, channels);
            closeDatabase();
            return addedChannels;
        }
    }

    @Override
    public boolean isChannelFavorite(int id) {

        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            boolean contains = channelHelper.isChannelFavorite(db, id);
            closeDatabase();
            return contains;
        }
    }

    /**
     * Public so a caller can keep the database open across several operations; the operations' own
     * open and close calls then only move the count between higher values.
     */
    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        if (openCount == 1) {
            // Opening new database
            database = channelHelper.getWritableDatabase();
        }
        return database;
    }

    @Override
    public boolean removeChannel(int stationId) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            boolean removed = channelHelper.removeChannel(db, stationId);
            closeDatabase();
            return removed;
        }
    }

    @Override
    public boolean setChannelFavorite(int stationId, boolean favorite) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            boolean favoriteIsSuccess = channelHelper.setChannelFavorite(db, stationId, favorite);
            closeDatabase();
            return favoriteIsSuccess;
        }
    }

    @Override
    public void setFavoriteChannels(Map<DbChannel, Boolean> channels) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            channelHelper.setFavoriteChannels(db, channels);
            closeDatabase();
        }
    }

    @Override
    public void setFavoriteChannels(SparseArray<Boolean> channels) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            channelHelper.setFavoriteChannels(db, channels);
            closeDatabase();
        }
    }

    @Override
    public void setPlayed(int id) {
        synchronized (channelHelper) {
            SQLiteDatabase db = openDatabase();
            channelHelper.setPlayed(db, id);
            closeDatabase();
        }
    }
}
