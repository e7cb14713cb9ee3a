/*
 * Opens the Room database file backup.db with the application context, so the database does not
 * hold a shorter-lived context.
 */
package com.qcloud.cos.backup.di;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.qcloud.cos.backup.db.BackupDatabase;

import javax.inject.Singleton;

public class DatabaseModule {
  @Singleton
  public BackupDatabase provideDatabase(Context context) {
    RoomDatabase.Builder<BackupDatabase> databaseBuilder =
        Room.databaseBuilder(context.getApplicationContext(), BackupDatabase.class, "backup.db");
    // When the schema version changes and no migration is given, Room drops and recreates the
    // tables, so stored rows are lost instead of the open failing.
    databaseBuilder.fallbackToDestructiveMigration();
    BackupDatabase database = databaseBuilder.build();
    return database;
  }
}
