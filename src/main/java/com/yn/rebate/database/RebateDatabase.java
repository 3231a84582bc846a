/*
 * Keeps one row of binding data per WeChat account id in a local xUtils database, reached through
 * a lazily built singleton. Each save method looks up the row by wechat_id. It either rewrites one
 * column on that row or inserts a new row holding only the id and that value, so the three fields
 * can arrive in any order. Every database call, reads included, runs under one fair lock, so a
 * find-then-write step is never interleaved with another. getBindingField reads back for the
 * account id stored in preferences, not for an id passed in.
 */
package com.yn.rebate.database;

import android.text.TextUtils;

import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class RebateDatabase {

    /**
     * volatile so a thread that skips the synchronized block in getInstance still sees a fully
     * built object.
     */
    private static volatile RebateDatabase instance;
    private final DbManager db;
    /**
     * Fair lock: waiting threads get it in arrival order. It keeps two saves for the same id on
     * different threads from both finding no row and each inserting one.
     */
    private ReentrantLock lock;

    private RebateDatabase() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("rebate.db").setDbVersion(1);
        daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            }
        });
        db = x.getDb(daoConfig);
        lock = new ReentrantLock(true);
    }

    public static RebateDatabase getInstance() {
        // Double-checked locking: the outer test avoids the monitor once the instance exists, and
        // the inner one stops two threads that both saw null from building two.
        if (instance == null) {
            synchronized (RebateDatabase.class) {
                if (instance == null) {
                    instance = new RebateDatabase();
                }
            }
        }

        return instance;
    }

    /**
     * An existing row gets only its active_code column rewritten, so the other two codes keep
     * their values; otherwise a new row is inserted. Any exception is logged and swallowed, and
     * finally releases the lock either way.
     */
    public void saveActiveCode(String wechatId, String activeCode) {
        try {
            lock.lock();

            BindingInfo bindingInfo = db.selector(BindingInfo.class)
                    .where("wechat_id", "=", wechatId)
                    .findFirst();
            LogUtils.log("saveActiveCode info " + bindingInfo);
            if (bindingInfo != null) {
                LogUtils.log("saveActiveCode info.getActiveCode() " + bindingInfo.getActiveCode()
                    + " wechatid " + bindingInfo.getWechatId() + " activecode " + activeCode);
                bindingInfo.setActiveCode(activeCode);
                db.update(bindingInfo, "active_code");
            } else {
                BindingInfo info = new BindingInfo();
                info.setWechatId(wechatId);
                info.setActiveCode(activeCode);
                db.saveBindingId(info);
            }

        } catch (Exception e) {
            LogUtils.log("saveActiveCode e" + e);
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only DbException is caught here, so a runtime exception reaches the caller, though finally
     * still releases the lock.
     */
    public void saveGeneralActiveCode(String wechatId, String generalActiveCode) {
        try {
            lock.lock();

            BindingInfo bindingInfo = db.selector(BindingInfo.class)
                    .where("wechat_id", "=", wechatId)
                    .findFirst();
            LogUtils.log("saveGeneralActiveCode info " + bindingInfo);
            if (bindingInfo != null) {
                LogUtils.log("saveGeneralActiveCode info.getGeneralActiveCode() "
                        + bindingInfo.getGeneralActiveCode() + " wechatid " + bindingInfo.getWechatId());
                bindingInfo.setGeneralActiveCode(generalActiveCode);
                db.update(bindingInfo, "general_active_code");
            } else {
                BindingInfo info = new BindingInfo();
                info.setWechatId(wechatId);
                info.setGeneralActiveCode(generalActiveCode);
                db.saveBindingId(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.log("saveGeneralActiveCode e " + e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same find-update-or-insert step for general_active_code_path, without logging; a DbException
     * is printed and dropped.
     */
    public void saveGeneralActiveCodePath(String wechatId, String generalActiveCodePath) {
        try {
            lock.lock();

            BindingInfo bindingInfo = db.selector(BindingInfo.class)
                    .where("wechat_id", "=", wechatId)
                    .findFirst();
            if (bindingInfo != null) {
                bindingInfo.setGeneralActiveCodePath(generalActiveCodePath);
                db.update(bindingInfo, "general_active_code_path");
            } else {
                BindingInfo info = new BindingInfo();
                info.setWechatId(wechatId);
                info.setGeneralActiveCodePath(generalActiveCodePath);
                db.saveBindingId(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true only when findAll yields null, false when it yields any list, and false when
     * the query throws.
     */
    public boolean isTableEmpty() {
        try {
            lock.lock();

            List<BindingInfo> list = db.findAll(BindingInfo.class);
            return list == null;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return false;
    }

    // field: 0 = active code, 1 = general active code, 2 = general active code path
    public String getBindingField(int field) {
        // With no account id saved under wechat_id it returns an empty string without taking the
        // lock or touching the database.
        String wechatId;
        wechatId = PrefsUtil.getString("wechat_id", "");
        if (TextUtils.isEmpty(wechatId)) {
            return "";
        }

        try {
            lock.lock();
            BindingInfo bindingInfo = db.selector(BindingInfo.class)
                    .where("wechat_id", "=", wechatId)
                    .findFirst();
            if (bindingInfo == null) {
                return "";
            }
            // A missing row, a null or empty column, a field outside 0 to 2 and a DbException all
            // end as an empty string, so callers never get null; field 3, for example, matches no
            // case and reaches the final return.
            switch (field) {
                case 0:
                    return TextUtils.isEmpty(bindingInfo.getActiveCode()) ? "" : bindingInfo.getActiveCode();
                case 1:
                    return TextUtils.isEmpty(bindingInfo.getGeneralActiveCode()) ? "" : bindingInfo.getGeneralActiveCode();
                case 2:
                    return TextUtils.isEmpty(bindingInfo.getGeneralActiveCodePath()) ? "" : bindingInfo.getGeneralActiveCodePath();
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return "";
    }

}
