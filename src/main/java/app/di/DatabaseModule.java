package app.di;

import android.content.Context;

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
        c.r.f_2.a dbBuilder = c.r.e_2.a(context,
                COSBrowserDatabase.class, "cos-client.db");
        // Only these upgrade steps are given to the builder: 1 to 2, 3 to 4 and 9 to 10.
        dbBuilder.b(Migrations.MIGRATION_1_2,
                Migrations.MIGRATION_3_4,
                Migrations.MIGRATION_9_10);
        dbBuilder.e();
        return (COSBrowserDatabase) dbBuilder.d();
    }
}
