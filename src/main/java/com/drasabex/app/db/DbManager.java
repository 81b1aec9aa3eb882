/*
 * Forwards to DaoFactory. The returned DAOs widen to QueryDao because HibernateDao.GenericDao
 * extends dao.GenericDao, which extends QueryDao. It offers no user, trace or log DAO.
 */
package com.drasabex.app.db;

import android.content.Context;

import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;

/**
 * The DAOs of DaoFactory under the QueryDao type that the older screens hold.
 */
public final class DbManager {

    private DbManager() {
    }

    /**
     * Each call still builds a new DAO through DaoFactory.
     */
    public static QueryDao<Order> getOrderDao(Context context) {
        return DaoFactory.getOrderDao(context);
    }

    public static QueryDao<OrderEvent> getOrderEventDao(Context context) {
        return DaoFactory.getOrderEventDao(context);
    }

    public static QueryDao<EventFile> getEventFileDao(Context context) {
        return DaoFactory.getEventFileDao(context);
    }

    public static QueryDao<Company> getCompanyDao(Context context) {
        return DaoFactory.getCompanyDao(context);
    }
}
