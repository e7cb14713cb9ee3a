/*
 * Builds the Room database stored in cos-client.db with its registered migrations.
 */
package app.di;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.qcloud.cos.base.coslib.db.COSBrowserDatabase;
import com.qcloud.cos.base.coslib.db.migration.Migrations;

import javax.inject.Singleton;

public class DatabaseModule {
    /**
     * Provides the COSBrowser database.
     * @return database
     */
    @Singleton
    public COSBrowserDatabase provideDatabase(Context context) {
        // Each call builds a new database object; a single instance comes from the DoubleCheck in
        // DaggerAppComponent.
        RoomDatabase.Builder dbBuilder = Room.databaseBuilder(context,
                COSBrowserDatabase.class, "cos-client.db");
        dbBuilder.addMigrations(Migrations.MIGRATION_1_2,
                Migrations.MIGRATION_3_4,
                Migrations.MIGRATION_9_10);
        // When the stored schema version has no path through the registered migrations, Room drops
        // and recreates the tables, losing stored rows, instead of throwing.
        dbBuilder.fallbackToDestructiveMigration();
        return (COSBrowserDatabase) dbBuilder.build();
    }
}
