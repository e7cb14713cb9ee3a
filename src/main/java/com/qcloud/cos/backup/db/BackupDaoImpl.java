/*
 * Stores and reads backup snapshot rows and backup task rows through a Room database. Writes go
 * through two insertion adapters whose SQL uses INSERT OR REPLACE. Four converter objects turn
 * state, config, file type and transfer state fields into plain column values, and the read paths
 * map cursor columns back through the same converters. One-shot reads close their cursor and
 * release their statement at once. The two observe methods instead keep their statement and re-run
 * it whenever the invalidation tracker reports a change to their table. The inserts and the
 * inherited snapshot get and save each run inside their own transaction bracket.
 */
package com.qcloud.cos.backup.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qcloud.cos.base.coslib.db.backup.entity.BackupSnapshot;
import com.qcloud.cos.base.coslib.db.backup.entity.BackupTask;
import com.qcloud.cos.base.coslib.db.converter.AlbumFileTypeConverter;
import com.qcloud.cos.base.coslib.db.converter.BackupConfigConverter;
import com.qcloud.cos.base.coslib.db.converter.TaskStateConverter;
import com.qcloud.cos.base.coslib.db.converter.TransferStateConverter;
import com.qcloud.cos.base.coslib.modules.backup.AlbumFileType;
import com.tencent.cos.xml.transfer.TransferState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements the abstract BackupDao methods against the given database; the package-private
 * methods hold the SQL, and the two public overrides only wrap the inherited logic in a
 * transaction.
 */
public final class BackupDaoImpl extends BackupDao {
    /**
     * Shared by every method as the source of queries, transactions, the query executor and the
     * invalidation tracker.
     */
    private final RoomDatabase database;

    /**
     * Writes BackupSnapshot rows with the ten-column statement built in the constructor; the bind
     * indices there must stay in step with the column list in its SQL.
     */
    private final EntityInsertionAdapter<BackupSnapshot> snapshotInsertionAdapter;

    /**
     * Same role for BackupTask rows, with sixteen columns.
     */
    private final EntityInsertionAdapter<BackupTask> taskInsertionAdapter;

    /**
     * Turns backupState into the integer stored in the backupState column and back; writes and
     * reads must use this same mapping or stored states would read back differently.
     */
    private final TaskStateConverter stateConverter = new TaskStateConverter();

    /**
     * Serializes backupConfig to a string column and parses it back; a null string from it is
     * stored as SQL NULL.
     */
    private final BackupConfigConverter configConverter = new BackupConfigConverter();

    /**
     * Maps fileType to and from the text stored in the fileType column.
     */
    private final AlbumFileTypeConverter fileTypeConverter = new AlbumFileTypeConverter();

    /**
     * Maps a task's TransferState to the integer stored in the state column and back.
     */
    private final TransferStateConverter transferStateConverter = new TransferStateConverter();

    /**
     * Builds both insertion adapters over the given database, which must be the one holding the
     * tables their SQL names.
     */
    public BackupDaoImpl(
            RoomDatabase database) {
        this.database = database;
        this.snapshotInsertionAdapter = new EntityInsertionAdapter<BackupSnapshot>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any existing row that clashes with this one on a
                // unique or primary key and inserts the new one, so saving again for the same key
                // overwrites instead of failing. bind() fills the ten placeholders in this column
                // order.
                return "INSERT OR REPLACE INTO `BackupSnapshotEntity`(`userId`,`backupState`,`backupConfig`,`prepareTotal`,`prepareComplete`,`backupTotal`,`backupComplete`,`backupFailed`,`speed`,`lastUploadSuccessKey`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BackupSnapshot entity) {
                // Reference fields are null-checked because bindString rejects null; a null userId
                // is stored as SQL NULL.
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                // backupState is bound with no null check, so how a null state is handled rests on
                // the converter.
                statement.bindLong(2, stateConverter.toCode(entity.backupState));
                final String _tmp = configConverter.toJsonString(entity.backupConfig);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                // Counters and speed are read through getters and bound as 64-bit integers; the
                // read paths restore them with the matching setters.
                statement.bindLong(4, entity.getPrepareTotal());
                statement.bindLong(5, entity.getPrepareComplete());
                statement.bindLong(6, entity.getBackupTotal());
                statement.bindLong(7, entity.getBackupComplete());
                statement.bindLong(8, entity.getBackupFailed());
                statement.bindLong(9, entity.getSpeed());
                // The entity's extra field is stored in the lastUploadSuccessKey column, and the
                // read paths map that column back into extra.
                if (entity.extra == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.extra);
                }
            }
        };
        this.taskInsertionAdapter = new EntityInsertionAdapter<BackupTask>(database) {
            @Override
            public String createQuery() {
                // Sixteen columns, bound in this order by bind() below; as with snapshots, a
                // clashing row is replaced rather than rejected.
                return "INSERT OR REPLACE INTO `BackupTaskEntity`(`userId`,`taskId`,`fileType`,`state`,`errorMessage`,`region`,`bucket`,`key`,`localUri`,`cosUri`,`name`,`uploadId`,`size`,`complete`,`isCurrent`,`speed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, BackupTask entity) {
                if (entity.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.userId);
                }
                if (entity.taskId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.taskId);
                }
                // fileType passes through the converter first, and a null text result becomes SQL
                // NULL.
                final String _tmp = fileTypeConverter.toTypeString(entity.fileType);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                // state is bound as an integer with no null check, leaving a null state to the
                // converter.
                statement.bindLong(4, transferStateConverter.toOrdinal(entity.state));
                if (entity.errorMessage == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.errorMessage);
                }
                if (entity.region == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.region);
                }
                if (entity.bucket == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.bucket);
                }
                if (entity.key == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.key);
                }
                if (entity.localUri == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.localUri);
                }
                if (entity.cosUri == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.cosUri);
                }
                if (entity.name == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.name);
                }
                if (entity.uploadId == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.uploadId);
                }
                // size, complete and speed are primitive longs, so they need no null branch.
                statement.bindLong(13, entity.size);
                statement.bindLong(14, entity.complete);
                // resumable is stored as 1 or 0 in the isCurrent column; the readers turn any
                // non-zero value back into true, so a stored 2 would also read as true.
                final int _tmp_1 = entity.resumable ? 1 : 0;
                statement.bindLong(15, _tmp_1);
                statement.bindLong(16, entity.speed);
            }
        };
        // Delete-by-user statement; it is built but not kept.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM backuptaskentity WHERE userId = ?";
            }
        };
    }

    @Override
    BackupSnapshot querySnapshot(String userId) {
        // SELECT * fetches every column, and the lookups below find each one by name, so the
        // column order in the table does not matter.
        final String _sql = "SELECT * FROM backupsnapshotentity WHERE userId =?";
        // The query object comes from Room's shared pool sized for one argument and must be handed
        // back with release(), which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null userId binds SQL NULL, and userId = NULL is never true in SQL, so the query then
        // matches no rows and the method returns null.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        // Every path after the query reaches the finally block, so the cursor is closed and release() is
        // called on the statement even if a lookup or converter throws.
        final Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the table has no column
            // by that name.
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfBackupState = _cursor.getColumnIndexOrThrow("backupState");
            final int _cursorIndexOfBackupConfig = _cursor.getColumnIndexOrThrow("backupConfig");
            final int _cursorIndexOfPrepareTotal = _cursor.getColumnIndexOrThrow("prepareTotal");
            final int _cursorIndexOfPrepareComplete = _cursor.getColumnIndexOrThrow("prepareComplete");
            final int _cursorIndexOfBackupTotal = _cursor.getColumnIndexOrThrow("backupTotal");
            final int _cursorIndexOfBackupComplete = _cursor.getColumnIndexOrThrow("backupComplete");
            final int _cursorIndexOfBackupFailed = _cursor.getColumnIndexOrThrow("backupFailed");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("lastUploadSuccessKey");
            final BackupSnapshot _result;
            // Only the first row is read: with no row the result is null, and any further rows
            // matching the user are ignored.
            if(_cursor.moveToFirst()) {
                _result = new BackupSnapshot();
                _result.userId = _cursor.getString(_cursorIndexOfUserId);
                final int _tmp;
                // The stored integer goes back through stateConverter, the inverse of the mapping
                // used in bind().
                _tmp = _cursor.getInt(_cursorIndexOfBackupState);
                _result.backupState = stateConverter.toTaskState(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfBackupConfig);
                // A NULL backupConfig column yields a null string here, and the converter decides
                // what that becomes.
                _result.backupConfig = configConverter.toBackupConfig(_tmp_1);
                _result.setPrepareTotal(_cursor.getLong(_cursorIndexOfPrepareTotal));
                _result.setPrepareComplete(_cursor.getLong(_cursorIndexOfPrepareComplete));
                _result.setBackupTotal(_cursor.getLong(_cursorIndexOfBackupTotal));
                _result.setBackupComplete(_cursor.getLong(_cursorIndexOfBackupComplete));
                _result.setBackupFailed(_cursor.getLong(_cursorIndexOfBackupFailed));
                _result.setSpeed(_cursor.getLong(_cursorIndexOfSpeed));
                _result.extra = _cursor.getString(_cursorIndexOfExtra);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    List<BackupTask> queryTasks(String userId) {
        // Returns every task row for the user; with no rows, or a null userId, the list is empty
        // rather than null.
        final String _sql = "SELECT * FROM backuptaskentity WHERE userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
            final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfErrorMessage = _cursor.getColumnIndexOrThrow("errorMessage");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfLocalUri = _cursor.getColumnIndexOrThrow("localUri");
            final int _cursorIndexOfCosUri = _cursor.getColumnIndexOrThrow("cosUri");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
            final int _cursorIndexOfResumable = _cursor.getColumnIndexOrThrow("isCurrent");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            // getCount() presizes the list to the exact number of rows.
            final List<BackupTask> _result = new ArrayList<BackupTask>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext() visits each row once and
            // returns false when none remain.
            while (_cursor.moveToNext()) {
                final BackupTask _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpTaskId;
                _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                final AlbumFileType _tmpFileType;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfFileType);
                _tmpFileType = fileTypeConverter.toAlbumFileType(_tmp);
                final TransferState _tmpState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfState);
                _tmpState = transferStateConverter.toTransferState(_tmp_1);
                final String _tmpErrorMessage;
                _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                final String _tmpRegion;
                _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                final String _tmpBucket;
                _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                final String _tmpLocalUri;
                _tmpLocalUri = _cursor.getString(_cursorIndexOfLocalUri);
                final String _tmpCosUri;
                _tmpCosUri = _cursor.getString(_cursorIndexOfCosUri);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUploadId;
                _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                final long _tmpComplete;
                _tmpComplete = _cursor.getLong(_cursorIndexOfComplete);
                final boolean _tmpResumable;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfResumable);
                // Any non-zero isCurrent value becomes true; for example, 1 gives true and 0 gives
                // false.
                _tmpResumable = _tmp_2 != 0;
                final long _tmpSpeed;
                _tmpSpeed = _cursor.getLong(_cursorIndexOfSpeed);
                // The positional arguments follow the same order as the insert's column list, with
                // the isCurrent boolean in the fifteenth slot.
                _item = new BackupTask(_tmpUserId,_tmpTaskId,_tmpFileType,_tmpState,_tmpErrorMessage,_tmpRegion,_tmpBucket,_tmpKey,_tmpLocalUri,_tmpCosUri,_tmpName,_tmpUploadId,_tmpSize,_tmpComplete,_tmpResumable,_tmpSpeed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The adapter call sits between beginTransaction() and setTransactionSuccessful(). If it throws, setTransactionSuccessful() is skipped and endTransaction() still runs
     * in finally, so setTransactionSuccessful() must stay after the write.
     */
    @Override
    void insertSnapshot(BackupSnapshot snapshot) {
        this.database.beginTransaction();
        try {
            // insert() binds the entity through the adapter above and executes it inside the open
            // transaction.
            this.snapshotInsertionAdapter.insert(snapshot);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The whole list goes through one beginTransaction()/setTransactionSuccessful()/endTransaction() bracket rather than one per task. The same
     * ordering rule as insertSnapshot applies.
     */
    @Override
    void insertTasks(List<BackupTask> tasks) {
        this.database.beginTransaction();
        try {
            // Each task in the list is inserted in turn; an empty list writes nothing but still
            // commits the empty transaction.
            this.taskInsertionAdapter.insert(tasks);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Wraps the inherited getSnapshot in the same bracket. The result is taken before setTransactionSuccessful(), and the
     * return completes only after endTransaction() has run.
     */
    @Override
    public BackupSnapshot getSnapshot(String userId) {
        this.database.beginTransaction();
        try {
            // The inherited logic runs inside this transaction, so any database work it does is
            // one unit; the value is held until endTransaction() has returned.
            BackupSnapshot _result = super.getSnapshot(userId);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Same bracket around the inherited saveSnapshot. A throw from it skips setTransactionSuccessful().
     */
    @Override
    public void saveSnapshot(BackupSnapshot snapshot) {
        this.database.beginTransaction();
        try {
            // Any writes made by the inherited method commit together, or are rolled back together
            // by endTransaction() if it throws.
            super.saveSnapshot(snapshot);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    LiveData<BackupSnapshot> observeSnapshotById(final String userId) {
        // Same query as querySnapshot, but the bound statement is kept and re-run on each
        // recomputation.
        final String _sql = "SELECT * FROM backupsnapshotentity WHERE userId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        // compute() runs on the database's query executor rather than the caller's thread, and
        // getLiveData() below hands observers the values it produces.
        return new ComputableLiveData<BackupSnapshot>(database.getQueryExecutor()) {
            // Stays null until the first compute(); holding it in this field keeps the weakly
            // registered observer alive for as long as this object lives.
            private InvalidationTracker.Observer observer;

            @Override
            protected BackupSnapshot compute() {
                // Register once so table changes recompute the value.
                if (observer == null) {
                    // Any change the tracker reports on backupsnapshotentity calls invalidate(),
                    // which schedules another compute() and so a fresh value for the LiveData.
                    observer = new InvalidationTracker.Observer("backupsnapshotentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds the observer weakly, so it stops firing once this
                    // ComputableLiveData and its observer field become unreachable.
                    BackupDaoImpl.this.database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The same _statement is re-run each time, so its bound userId stays fixed for the
                // life of this LiveData.
                final Cursor _cursor = BackupDaoImpl.this.database.query(_statement);
                try {
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfBackupState = _cursor.getColumnIndexOrThrow("backupState");
                    final int _cursorIndexOfBackupConfig = _cursor.getColumnIndexOrThrow("backupConfig");
                    final int _cursorIndexOfPrepareTotal = _cursor.getColumnIndexOrThrow("prepareTotal");
                    final int _cursorIndexOfPrepareComplete = _cursor.getColumnIndexOrThrow("prepareComplete");
                    final int _cursorIndexOfBackupTotal = _cursor.getColumnIndexOrThrow("backupTotal");
                    final int _cursorIndexOfBackupComplete = _cursor.getColumnIndexOrThrow("backupComplete");
                    final int _cursorIndexOfBackupFailed = _cursor.getColumnIndexOrThrow("backupFailed");
                    final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
                    final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("lastUploadSuccessKey");
                    final BackupSnapshot _result;
                    // As in querySnapshot, a missing row yields null as the emitted value.
                    if(_cursor.moveToFirst()) {
                        _result = new BackupSnapshot();
                        _result.userId = _cursor.getString(_cursorIndexOfUserId);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfBackupState);
                        _result.backupState = stateConverter.toTaskState(_tmp);
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfBackupConfig);
                        _result.backupConfig = configConverter.toBackupConfig(_tmp_1);
                        _result.setPrepareTotal(_cursor.getLong(_cursorIndexOfPrepareTotal));
                        _result.setPrepareComplete(_cursor.getLong(_cursorIndexOfPrepareComplete));
                        _result.setBackupTotal(_cursor.getLong(_cursorIndexOfBackupTotal));
                        _result.setBackupComplete(_cursor.getLong(_cursorIndexOfBackupComplete));
                        _result.setBackupFailed(_cursor.getLong(_cursorIndexOfBackupFailed));
                        _result.setSpeed(_cursor.getLong(_cursorIndexOfSpeed));
                        _result.extra = _cursor.getString(_cursorIndexOfExtra);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed, because the statement must stay usable for the
                    // next compute().
                    _cursor.close();
                }
            }

            // The statement is held for as long as this object, so calling release() on it is left to
            // finalize.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    LiveData<List<BackupTask>> observeTasks(final String userId) {
        // Reactive counterpart of queryTasks; each recomputation yields a new list.
        final String _sql = "SELECT * FROM backuptaskentity WHERE userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return new ComputableLiveData<List<BackupTask>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<BackupTask> compute() {
                // Register once so table changes recompute the value.
                if (observer == null) {
                    // Watches backuptaskentity only, so changes to the snapshot table do not
                    // recompute the task list.
                    observer = new InvalidationTracker.Observer("backuptaskentity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // Registration happens on the first compute() rather than when the object is
                    // built, so the tracker is only touched once a value is first computed.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
                    final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("fileType");
                    final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    final int _cursorIndexOfErrorMessage = _cursor.getColumnIndexOrThrow("errorMessage");
                    final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
                    final int _cursorIndexOfBucket = _cursor.getColumnIndexOrThrow("bucket");
                    final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
                    final int _cursorIndexOfLocalUri = _cursor.getColumnIndexOrThrow("localUri");
                    final int _cursorIndexOfCosUri = _cursor.getColumnIndexOrThrow("cosUri");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
                    final int _cursorIndexOfResumable = _cursor.getColumnIndexOrThrow("isCurrent");
                    final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
                    // A new list is built on each run, so observers get a fresh instance after
                    // every change, and an empty one when no rows match.
                    final List<BackupTask> _result = new ArrayList<BackupTask>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BackupTask _item;
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpTaskId;
                        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                        final AlbumFileType _tmpFileType;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfFileType);
                        _tmpFileType = fileTypeConverter.toAlbumFileType(_tmp);
                        final TransferState _tmpState;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfState);
                        _tmpState = transferStateConverter.toTransferState(_tmp_1);
                        final String _tmpErrorMessage;
                        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final String _tmpBucket;
                        _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfKey);
                        final String _tmpLocalUri;
                        _tmpLocalUri = _cursor.getString(_cursorIndexOfLocalUri);
                        final String _tmpCosUri;
                        _tmpCosUri = _cursor.getString(_cursorIndexOfCosUri);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpUploadId;
                        _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final long _tmpComplete;
                        _tmpComplete = _cursor.getLong(_cursorIndexOfComplete);
                        final boolean _tmpResumable;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfResumable);
                        _tmpResumable = _tmp_2 != 0;
                        final long _tmpSpeed;
                        _tmpSpeed = _cursor.getLong(_cursorIndexOfSpeed);
                        _item = new BackupTask(_tmpUserId,_tmpTaskId,_tmpFileType,_tmpState,_tmpErrorMessage,_tmpRegion,_tmpBucket,_tmpKey,_tmpLocalUri,_tmpCosUri,_tmpName,_tmpUploadId,_tmpSize,_tmpComplete,_tmpResumable,_tmpSpeed);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // As above, only the cursor closes here, since the statement is re-run later.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
