/*
 * Manages the database "huancun" at version 1. On first creation it makes table biao, with an
 * auto-increment id and a username. onUpgrade is empty, so raising the version leaves the schema
 * unchanged. test opens a database by name directly instead of through the helper and then runs
 * statements on it.
 */
package com.eldarel.cxun;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MysqliteOpenHelper extends SQLiteOpenHelper{
    public  MysqliteOpenHelper(Context context){
        //context: 表示上下文
        //name:数据库名字
        //factory:游标工厂 一般直接传null ,使用系统默认
        //version:当前类的版本编号 不能小于1
        super(context,"huancun",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // 创建数据表
       //只在数据库第一次创建时调用
        db.execSQL("CREATE TABLE IF NOT EXISTS biao (id integer primary key autoincrement, username varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    //当数据库升级时候 调用此方法
    }

    public void test(SQLiteDatabase db){
        // The db argument is replaced at once, so what the caller passes has no effect.
        db = SQLiteDatabase.openOrCreateDatabase("huancun",null);   //创建指定名称的数据库
        db.execSQL("CREATE TABLE IF NOT EXISTS biao (id integer primary key autoincrement, username varchar(20))");
        db.execSQL("insert into biao(username) values('10000000000') ");
        db.execSQL("select username from biao");
        db.rawQuery("SELECT username FROM sqlite_masterbiao WHERE username='10000000000' AND id='0'",null);
    }
}
