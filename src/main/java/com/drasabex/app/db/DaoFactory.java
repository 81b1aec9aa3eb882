/*
 * Every call builds a new DAO object over the database from AppDatabase.getInstance. A DAO built
 * on generic.GenericDao, as LogDao is, repeats its reflective table and column lookup each time it
 * is constructed. Code that runs several operations can keep one returned DAO instead of calling
 * here again.
 */
package com.drasabex.app.db;

import android.content.Context;

import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.LogEntity;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.entity.User;

/**
 * Hands out the DAO of each entity over the shared AppDatabase.
 */
public final class DaoFactory {

    private DaoFactory() {
    }

    public static GenericDao<Order> getOrderDao(Context context) {
        return new OrderDao(AppDatabase.getInstance(context));
    }

    public static GenericDao<OrderEvent> getOrderEventDao(Context context) {
        return new OrderEventDao(AppDatabase.getInstance(context));
    }

    public static GenericDao<EventFile> getEventFileDao(Context context) {
        return new EventFileDao(AppDatabase.getInstance(context));
    }

    /**
     * Gives the user-table DAO that ZZQSApplication uses for getUser, saveUser, deleteUser and
     * logout.
     */
    public static GenericDao<User> getUserDao(Context context) {
        return new UserDao(AppDatabase.getInstance(context));
    }

    public static GenericDao<Company> getCompanyDao(Context context) {
        return new CompanyDao(AppDatabase.getInstance(context));
    }

    public static GenericDao<DriverTrace> getDriverTraceDao(Context context) {
        return new DriverTraceDao(AppDatabase.getInstance(context));
    }

    public static GenericDao<LogEntity> getLogDao(Context context) {
        return new LogDao(AppDatabase.getInstance(context));
    }
}
