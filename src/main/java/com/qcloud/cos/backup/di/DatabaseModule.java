package com.qcloud.cos.backup.di;

import android.content.Context;

import c.r.e_2;
import c.r.f_2;

import com.qcloud.cos.backup.db.BackupDatabase;

import javax.inject.Singleton;

public class DatabaseModule {
  @Singleton
  public BackupDatabase provideDatabase(Context context) {
    f_2.a<BackupDatabase> databaseBuilder =
        e_2.a(context.getApplicationContext(), BackupDatabase.class, "backup.db");
    databaseBuilder.e();
    BackupDatabase database = databaseBuilder.d();
    return database;
  }
}
