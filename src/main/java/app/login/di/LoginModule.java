/*
 * Supplies the application Context, a Room LoginDatabase stored in "login.db", and the LoginDao
 * taken from that database. The component's providers call these methods in that order.
 */
package app.login.di;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.login.model.db.LoginDao;
import com.qcloud.cos.login.model.db.LoginDatabase;
import com.qcloud.cos.login.model.db.LoginMigrations;

import javax.inject.Singleton;

public class LoginModule {

    public Context getContext() {
        return CosApplication.getInstance().getApplicationContext();
    }

    @Singleton
    public LoginDatabase provideDatabase(Context context) {
        // Migrations are applied in sequence: version 1 goes to 2, then 2 goes to 3.
        RoomDatabase.Builder builder = Room.databaseBuilder(context, LoginDatabase.class, "login.db");
        builder.addMigrations(LoginMigrations.MIGRATION_1_2);
        builder.addMigrations(LoginMigrations.MIGRATION_2_3);
        // When no migration path exists from the installed schema version, Room drops and
        // recreates the tables, losing stored logins.
        builder.fallbackToDestructiveMigration();
        // Needed because LoginManager calls DAO methods straight on the caller's thread, for
        // example in init, logout and saveShareCredentials.
        builder.allowMainThreadQueries();
        return (LoginDatabase) builder.build();
    }

    @Singleton
    public LoginDao provideAccountDao(LoginDatabase db) {
        return db.getLoginDao();
    }

}
