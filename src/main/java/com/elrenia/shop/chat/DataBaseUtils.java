/*
 * Single ORMLite SQLite helper for the database file "CJH.db" at version 1. It creates tables for
 * chat messages, history, cities and searches, and hands out one lazily created DAO per entity.
 * getInstance builds the shared helper under the class lock. close drops the shared instance, so
 * the next getInstance call creates a new helper.
 */
package com.elrenia.shop.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elrenia.shop.bean.customer.CityBean;
import com.elrenia.shop.bean.customer.HistoryBean;
import com.elrenia.shop.bean.customer.SearchBean;

import java.sql.SQLException;

public class DataBaseUtils extends OrmLiteSqliteOpenHelper {

    public static final String DBname = "CJH.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * The shared instance; it is reset to null in close so that it can be created again.
     */
    private static DataBaseUtils utils = null;
    private Dao<ChatMsgBean, Integer> chatMsgDAO = null;
    private Dao<HistoryBean, Integer> historyDAO = null;
    private Dao<CityBean, Integer> cityDAO = null;
    private Dao<SearchBean, Integer> searchDAO = null;

    private DataBaseUtils(Context context) {
        super(context, DBname, null, DATABASE_VERSION);

    }

    /**
     * Synchronized, so two first calls at the same moment still create only one helper; once it
     * exists, the context passed to later calls is ignored.
     */
    public synchronized static DataBaseUtils getInstance(Context context) {
        if (utils == null) {
            utils = new DataBaseUtils(context);
        }
        return utils;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        Log.e(DataBaseUtils.class.getName(), "开始创建数据库");
        try {
            // createTableIfNotExists leaves existing tables alone; because all four calls share
            // one try, an SQLException on one table skips the creation of every table after it.
            TableUtils.createTableIfNotExists(connectionSource, ChatMsgBean.class);
            TableUtils.createTableIfNotExists(connectionSource, HistoryBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CityBean.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.e(DataBaseUtils.class.getName(), "创建数据库成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {

    }

    /**
     * Created on the first call and then cached; if getDao throws, only a message is printed and
     * null is returned, and the next call tries again because the field is still null.
     */
    public Dao<ChatMsgBean, Integer> getChatMsgDAO() {
        if (null == chatMsgDAO) {
            try {

                chatMsgDAO = getDao(ChatMsgBean.class);
            } catch (Exception e) {
                System.out.println("操作数据失败");
            }
        }
        return chatMsgDAO;
    }

    public Dao<HistoryBean, Integer> getHistoryDAO() {
        if (null == historyDAO) {
            try {
                historyDAO = getDao(HistoryBean.class);
            } catch (Exception e) {
                System.out.println("操作数据失败");
            }
        }
        return historyDAO;
    }

    public Dao<CityBean, Integer> getCityDAO() {
        if (null == cityDAO) {
            try {
                cityDAO = getDao(CityBean.class);
            } catch (Exception e) {
                System.out.println("操作数据失败");
            }
        }
        return cityDAO;
    }

    public Dao<SearchBean, Integer> getSearchDAO() {
        if (null == searchDAO) {
            try {
                searchDAO = getDao(SearchBean.class);
            } catch (Exception e) {
                System.out.println("操作数据失败");
            }
        }
        return searchDAO;
    }


    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes this object, so the release has no fixed
        // timing.
        OpenHelperManager.release();
        super.finalize();
    }

    @Override
    public void close() {
        chatMsgDAO = null;
        historyDAO = null;
        cityDAO = null;
        utils = null;
        super.close();
    }


}
