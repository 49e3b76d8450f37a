/*
 * Stores radio stations in SQLite and tracks which stored rows are favorites and when each was
 * last played. Each channels row holds a station's channel_id, the station serialised to JSON, and
 * custom/removed flags; favorites and time rows point back at the local channels row id through
 * base_channel_id and carry a millisecond timestamp. Every public method takes the SQLiteDatabase
 * to run on, so the caller opens and owns it, and only insertChannels wraps its work in a
 * transaction. Reads rebuild DbChannel objects by parsing the JSON back and pairing it with the
 * row id and flags.
 */
package com.zenbenex.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.domain.DbChannel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DbChannelHelper extends SQLiteOpenHelper {

    private static final String LOGCAT = "DbChannelHelper";

    private static final String CHANNELS_TABLE = "channels";
    private static final String TIME_TABLE = "time";
    private static final String FAVORITES_TABLE = "favorites";
    /**
     * One Gson instance, shared by all helper instances, turns StationInfoData to and from the
     * chanel_data column.
     */
    private static Gson gson = new Gson();
    /**
     * Matches channels rows by the station's channel_id, not by the local row id.
     */
    private static String whereIdClause = "channel_id = ?";
    /**
     * Matches favorites or time rows by the local channels row id they point to.
     */
    private String baseIdWhereClause = "base_channel_id = ?";
    private Context applicationcontext;

    public DbChannelHelper(Context context, String dbfile) {
        // Schema version 20; opening a file stored with a lower version runs onUpgrade, which
        // rebuilds every table.
        super(context, dbfile, null, 20);
        applicationcontext = context;
        Log.d(LOGCAT, "Created");
    }

    public Context getContext() {
        return applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // chanel_data holds a StationInfoData as JSON; the bulk insert leaves is_custom and
        // is_removed unset, and readers count only a stored 1 as true.
        String query = "CREATE TABLE " + CHANNELS_TABLE
                + " (id INTEGER PRIMARY KEY, channel_id INTEGER, chanel_data TEXT, is_custom BOOLEAN, is_removed BOOLEAN);";
        db.execSQL(query);
        // Backs the channel_id lookup that insertChannels makes before every insert or update.
        query = "CREATE INDEX channel_id_idx ON " + CHANNELS_TABLE + "(channel_id)";
        db.execSQL(query);
        query = "CREATE TABLE " + TIME_TABLE
                + " (id INTEGER PRIMARY KEY, base_channel_id INTEGER, timestamp INTEGER);";
        db.execSQL(query);
        // Same shape as the time table: a row's presence marks a favorite, and its timestamp
        // orders the favorites list.
        query = "CREATE TABLE " + FAVORITES_TABLE
                + " (id INTEGER PRIMARY KEY, base_channel_id INTEGER, timestamp INTEGER);";
        db.execSQL(query);
        // Only the time table's timestamp is indexed, though both joined lists sort by timestamp.
        query = "CREATE INDEX channel_timestamp_idx ON " + TIME_TABLE + "(timestamp)";
        db.execSQL(query);
        Log.d(LOGCAT, CHANNELS_TABLE + " Created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int _oldVersion, int _newVersion) {
        Log.i(LOGCAT, "onUpgrade");
        // No migration: all three tables are dropped, so every stored station, favorite and play
        // time is lost before onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + CHANNELS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TIME_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE);
        onCreate(db);
    }

    /**
     * Runs the given where clause and order on the channels table and maps each row, in cursor
     * order, to a DbChannel; no match yields an empty list.
     */
    public List<DbChannel> getDbChannelBy(SQLiteDatabase db, String whereClause, String[] args, String orderBy) {
        Cursor cursor = db.query(CHANNELS_TABLE, new String[]{"id", "chanel_data", "is_custom", "is_removed"},
                whereClause, args, null, null, orderBy);
        List<DbChannel> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                DbChannel channel = new DbChannel();
                final int idIndex = cursor.getColumnIndex("id");
                final int dataIndex = cursor.getColumnIndex("chanel_data");
                final int custIndex = cursor.getColumnIndex("is_custom");
                final int remIndex = cursor.getColumnIndex("is_removed");
                String dataString = cursor.getString(dataIndex);
                channel.channelData = gson.fromJson(dataString, DataModel.StationInfoData.class);
                int id = cursor.getInt(idIndex);
                boolean isCustom = cursor.getInt(custIndex) == 1;
                boolean isRemoved = cursor.getInt(remIndex) == 1;
                channel.dbData = new DbChannel.DbData(id, isCustom, isRemoved);
                result.add(channel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Reads only the first matching row and returns null when none matches; insertChannels uses
     * that null to choose insert over update.
     */
    public DbChannel.DbData getDbDataByChannelArgs(SQLiteDatabase db, String whereClause, String[] selectionArgs) {
        Cursor cursor = db.query(CHANNELS_TABLE, new String[]{"id", "is_custom", "is_removed"},
                whereClause, selectionArgs, null, null, null);
        DbChannel.DbData result = null;
        if (cursor.moveToFirst()) {
            final int idIndex = cursor.getColumnIndex("id");
            final int custIndex = cursor.getColumnIndex("is_custom");
            final int remIndex = cursor.getColumnIndex("is_removed");
            int id = cursor.getInt(idIndex);
            boolean isCustom = cursor.getInt(custIndex) == 1;
            boolean isRemoved = cursor.getInt(remIndex) == 1;
            result = new DbChannel.DbData(id, isCustom, isRemoved);
        }
        cursor.close();
        return result;
    }

    // The where clause argument is not used; the lookup is always by channel_id.
    public int getIdByChannelArg(SQLiteDatabase db, String whereClause, String[] selectionArgs) {
        Cursor cursor = db.query(CHANNELS_TABLE, new String[]{"id"},
                whereIdClause, selectionArgs, null, null, null);
        // -1 means no row has the given channel_id.
        int result = -1;
        if (cursor.moveToFirst()) {
            final int idIndex = cursor.getColumnIndex("id");
            result = cursor.getInt(idIndex);
        }
        cursor.close();
        return result;
    }

    /**
     * Upserts a batch by channel_id in one transaction and returns the stations paired with their
     * row data, in input order. Example: with a stored row for channel_id 5 only, input ids [5, 9]
     * update row 5, keeping its flags, and insert 9 with both flags false. A null or empty list
     * returns an empty list without touching the database; any exception rolls the batch back and
     * returns null.
     */
    public List<DbChannel> insertChannels(SQLiteDatabase db, List<DataModel.StationInfoData> channels) {
        List<DbChannel> result = new ArrayList<>();
        if (channels != null && channels.size() > 0) {
            db.beginTransaction();
            try {
                // Reused for every station; both keys are overwritten each pass, so nothing from
                // the previous station carries over.
                ContentValues outValues = new ContentValues();
                for (DataModel.StationInfoData stationInfo : channels) {
                    outValues.put("channel_id", stationInfo.id);
                    String dataString = gson.toJson(stationInfo);
                    outValues.put("chanel_data", dataString);
                    String[] selectionArgs = new String[]{Integer.toString(stationInfo.id)};
                    DbChannel.DbData dbData = getDbDataByChannelArgs(db, whereIdClause, selectionArgs);
                    if (dbData != null) {
                        // The update sets only channel_id and chanel_data, so the stored custom
                        // and removed flags, already read into dbData, stay as they are.
                        db.updateWithOnConflict(CHANNELS_TABLE, outValues, whereIdClause, selectionArgs, SQLiteDatabase.CONFLICT_FAIL);
                    } else {
                        // SQLite's long row id is narrowed to int here.
                        int id = (int) db.insertWithOnConflict(CHANNELS_TABLE, null, outValues, SQLiteDatabase.CONFLICT_FAIL);
                        dbData = new DbChannel.DbData(id, false, false);
                    }
                    DbChannel dbChannel = new DbChannel();
                    dbChannel.channelData = stationInfo;
                    dbChannel.dbData = dbData;
                    result.add(dbChannel);
                }
                // Without this call endTransaction rolls back, which is how the catch path
                // discards the partial batch.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                result = null;
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Inserts a row flagged is_custom without looking up channel_id first, so it adds a row even
     * when a station with that id is already stored; returns the new row id narrowed to int.
     */
    public int addCustomChannel(SQLiteDatabase db, DataModel.StationInfoData stationInfo) {
        ContentValues outValues = new ContentValues();
        outValues.put("channel_id", stationInfo.id);
        String dataString = gson.toJson(stationInfo);
        outValues.put("chanel_data", dataString);
        outValues.put("is_custom", true);
        return (int) db.insertWithOnConflict(CHANNELS_TABLE, null, outValues, SQLiteDatabase.CONFLICT_FAIL);
    }

    /**
     * Deletes by local row id, one statement per channel and outside any transaction; favorites
     * and time rows that pointed at a deleted id stay, and the inner join in getJoinedChannels
     * then leaves them out.
     */
    public void removeChannels(SQLiteDatabase db, Collection<DbChannel> dbChannels) {
        for (DbChannel dbChannel : dbChannels) {
            int dbId = dbChannel.dbData.id;
            db.delete(CHANNELS_TABLE, "id = ?", new String[]{dbId + ""});
        }
    }

    /**
     * True when at least one row with that local id was deleted.
     */
    public boolean removeChannel(SQLiteDatabase db, int dbId) {
        return db.delete(CHANNELS_TABLE, "id = ?", new String[]{dbId + ""}) > 0;
    }

    /**
     * The id is a local channels row id; true when any favorites row references it.
     */
    public boolean isChannelFavorite(SQLiteDatabase db, int id) {
        String[] columns = {"base_channel_id"};
        String[] selectionArgs = {id + ""};
        Cursor cursor = db.query(FAVORITES_TABLE, columns, baseIdWhereClause, selectionArgs, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    public boolean removeFavorite(SQLiteDatabase db, int id) {
        return db.delete(FAVORITES_TABLE, "base_channel_id = ?", new String[]{id + ""}) > 0;
    }

    /**
     * Refreshes the timestamp when the update touches exactly one existing favorites row for
     * base_id, otherwise inserts a new row; false only when the insert returns -1.
     */
    public boolean setFavorite(SQLiteDatabase db, int base_id) {
        ContentValues values = new ContentValues();
        values.put("base_channel_id", base_id);
        values.put("timestamp", System.currentTimeMillis());
        String[] selectionArgs = new String[]{Integer.toString(base_id)};
        long affectedRows = db.updateWithOnConflict(FAVORITES_TABLE, values, "base_channel_id = ?", selectionArgs, SQLiteDatabase.CONFLICT_FAIL);
        if (affectedRows == 1) {
            return true;
        }
        long rowID = db.insertWithOnConflict(FAVORITES_TABLE, null, values, SQLiteDatabase.CONFLICT_FAIL);
        return rowID != -1;
    }

    /**
     * Adding reports success even for a station that was already a favorite, while removal reports
     * true only when a favorites row existed and was deleted.
     */
    public boolean setChannelFavorite(SQLiteDatabase db, int id, boolean isFavorite) {
        if (isFavorite) {
            return setFavorite(db, id);
        } else {
            return removeFavorite(db, id);
        }
    }

    /**
     * Stamps the current time as the row's last play with the same update-then-insert steps as
     * setFavorite; the outcome is not reported.
     */
    public void setPlayed(SQLiteDatabase db, int base_id) {
        ContentValues values = new ContentValues();
        values.put("base_channel_id", base_id);
        values.put("timestamp", System.currentTimeMillis());
        String[] selectionArgs = new String[]{Integer.toString(base_id)};
        long affectedRows = db.updateWithOnConflict(TIME_TABLE, values, "base_channel_id = ?", selectionArgs, SQLiteDatabase.CONFLICT_FAIL);
        if (affectedRows == 1) {
            return;
        }
        db.insertWithOnConflict(TIME_TABLE, null, values, SQLiteDatabase.CONFLICT_FAIL);
    }

    public List<DbChannel> getCustomChannels(SQLiteDatabase db, int limit, int offset) {
        String whereClause = "is_custom = 1";
        // Higher row ids come first, so rows inserted later are normally listed first.
        String orderBy = "id DESC";
        return getChannelsByArgs(db, limit, offset, whereClause, null, orderBy);
    }

    public List<DbChannel> getChannelsByArgs(SQLiteDatabase db, int limit, int offset, String whereClause, String[] args, String orderBy) {
        // A null projection fetches every column; the limit string uses SQLite's offset,count
        // form, so limit 20 and offset 40 give "40,20", skipping 40 rows and returning the next
        // 20.
        Cursor cursor = db.query(false, CHANNELS_TABLE, null,
                whereClause, args, null, null,
                orderBy, offset + "," + limit);
        List<DbChannel> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                DbChannel channel = new DbChannel();
                final int idindex = cursor.getColumnIndex("id");
                final int dataIndex = cursor.getColumnIndex("chanel_data");
                final int custIndex = cursor.getColumnIndex("is_custom");
                final int remIndex = cursor.getColumnIndex("is_removed");
                String dataString = cursor.getString(dataIndex);
                channel.channelData = gson.fromJson(dataString, DataModel.StationInfoData.class);
                int id = cursor.getInt(idindex);
                boolean isCustom = cursor.getInt(custIndex) == 1;
                boolean isRemoved = cursor.getInt(remIndex) == 1;
                channel.dbData = new DbChannel.DbData(id, isCustom, isRemoved);
                result.add(channel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public List<DbChannel> getFavoriteChannels(SQLiteDatabase db, int limit, int offset) {
        return getJoinedChannels(db, FAVORITES_TABLE, limit, offset);
    }

    public List<DbChannel> getPlayedChannels(SQLiteDatabase db, int limit, int offset) {
        return getJoinedChannels(db, TIME_TABLE, limit, offset);
    }

    /**
     * Joins channels to favorites or time on the local row id and returns one page, latest
     * timestamp first; a channel referenced by several rows of the joined table appears once per
     * row.
     */
    public List<DbChannel> getJoinedChannels(SQLiteDatabase db, String table, int limit, int offset) {
        String table_join = CHANNELS_TABLE + " as C inner join " + table + " as T on C.id = T.base_channel_id";
        Cursor cursor = db.query(false, table_join,
                new String[]{"C.id as id", "chanel_data", "is_custom", "is_removed"},
                null, null,
                null, null,
                "timestamp DESC", offset + "," + limit);
        List<DbChannel> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                DbChannel channel = new DbChannel();
                final int idindex = cursor.getColumnIndex("id");
                final int dataIndex = cursor.getColumnIndex("chanel_data");
                final int custIndex = cursor.getColumnIndex("is_custom");
                final int remIndex = cursor.getColumnIndex("is_removed");
                String dataString = cursor.getString(dataIndex);
                channel.channelData = gson.fromJson(dataString, DataModel.StationInfoData.class);
                int id = cursor.getInt(idindex);
                boolean isCustom = cursor.getInt(custIndex) == 1;
                boolean isRemoved = cursor.getInt(remIndex) == 1;
                channel.dbData = new DbChannel.DbData(id, isCustom, isRemoved);
                result.add(channel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Each key's dbData.id, the local row id, is what gets marked, so every key needs dbData set.
     */
    public void setFavoriteChannels(SQLiteDatabase db, Map<DbChannel, Boolean> map) {
        for (Map.Entry<DbChannel, Boolean> entry : map.entrySet()) {
            int dbId = entry.getKey().dbData.id;
            boolean isFavorite = entry.getValue();
            setChannelFavorite(db, dbId, isFavorite);
        }
    }

    /**
     * Keys are local row ids; each value is unboxed to boolean, so a null value throws.
     */
    public void setFavoriteChannels(SQLiteDatabase db, SparseArray<Boolean> favSet) {
        for (int i = 0; i < favSet.size(); i++) {
            int dbKey = favSet.keyAt(i);
            boolean isFavorite = favSet.get(dbKey);
            setChannelFavorite(db, dbKey, isFavorite);
        }
    }
}
