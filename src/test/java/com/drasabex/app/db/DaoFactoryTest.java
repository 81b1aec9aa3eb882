/*
 * Checks the generic DAOs on the app database: inserting, finding with the selections and raw SQL
 * the screens use, updating and deleting, singly and in lists. The queries name columns such as
 * is_new, order_type and file_path, so the tests also prove how entity properties map onto them.
 */
package com.drasabex.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drasabex.app.StandIns;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoFactoryTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * State 100 is what the is_new=100 query finds, and the role is stored in order_type, as the
     * raw query below shows.
     */
    private static Order order(String orderId, String role, String status) {
        Order order = new Order();
        order.setOrderId(orderId);
        order.setRole(role);
        order.setStatus(status);
        order.setState(100);
        return order;
    }

    @Test
    public void orderIsFoundByTheSelectionsTheScreensUseThenUpdatedAndDeleted() {
        GenericDao<Order> dao = DaoFactory.getOrderDao(context);
        // insert returns the new row id, which getId later gives back as a string.
        long id = dao.insert(order("s1", "driver", "unPickuped"));

        List<Order> found = dao.query(null, "order_id=?", new String[]{"s1"}, null, null, null, null);
        assertEquals(1, found.size());
        Order stored = found.get(0);
        assertEquals(String.valueOf(id), stored.getId());
        assertEquals("driver", stored.getRole());
        assertEquals(1, dao.query(null, "is_new=?", new String[]{"100"}, null, null, null, null).size());

        stored.setState(200);
        stored.setStatus("unDeliveried");
        dao.update(stored);
        // State 200 no longer matches is_new=100, which shows the update reached the row.
        assertEquals(0, dao.query(null, "is_new=?", new String[]{"100"}, null, null, null, null).size());
        // Filters on role and either of two statuses.
        assertEquals(1, dao.rawQuery("select * from zz_order where order_type=? and (status=? or status=?) order by _id desc",
                new String[]{"driver", "unDeliveried", "unDeliverySigned"}).size());

        dao.delete(stored.getId());
        assertTrue(dao.query(null, "order_id=?", new String[]{"s1"}, null, null, null, null).isEmpty());
    }

    @Test
    public void listsAreInsertedAndUpdatedTogether() {
        GenericDao<Order> dao = DaoFactory.getOrderDao(context);
        // Inserted in list order, so b gets the higher _id and comes first under "_id desc".
        dao.insertAll(Arrays.asList(order("a", "driver", "unPickupSigned"), order("b", "warehouse", "unDeliveried")));
        List<Order> stored = dao.query(null, null, null, null, null, "_id desc", null);
        assertEquals("b", stored.get(0).getOrderId());

        for (Order order : stored) {
            order.setStatus("completed");
        }
        // One call updates both rows, and the raw query counts both as completed.
        dao.updateAll(stored);
        assertEquals(2, dao.rawQuery("select * from zz_order where status=? or status=? order by _id desc",
                new String[]{"completed", "invaild"}).size());
        // Deleting the list leaves the table empty.
        dao.delete(stored);
        assertTrue(dao.query(null, null, null, null, null, null, null).isEmpty());
    }

    @Test
    public void eventsAndTheirFilesAreFoundByTheTimeAxisQueries() {
        GenericDao<OrderEvent> eventDao = DaoFactory.getOrderEventDao(context);
        GenericDao<EventFile> fileDao = DaoFactory.getEventFileDao(context);
        OrderEvent event = new OrderEvent();
        event.setOrderId("7");
        event.setMold("pickup");
        event.setStatus(1);
        event.setLatitude(31.5);
        event.setDamaged(true);
        // The row id becomes each file's event_id.
        int eventId = (int) eventDao.insert(event);
        // One file of mold 1 and one of mold 3; the photo query below excludes mold 3.
        for (int mold : new int[]{1, 3}) {
            EventFile file = new EventFile();
            file.setEventId(eventId);
            file.setMold(mold);
            file.setPath("/photos/" + mold + ".jpg");
            fileDao.insert(file);
        }

        List<OrderEvent> events = eventDao.query(null, "order_id=? and status=?", new String[]{"7", "1"}, null, null, null, null);
        assertEquals(1, events.size());
        // Latitude and damaged survive the round trip through their columns.
        assertEquals(31.5, events.get(0).getLatitude(), 0);
        assertTrue(events.get(0).isDamaged());
        // With mold<>3 only the mold 1 file is left.
        List<EventFile> photos = fileDao.query(null, "event_id=? and mold<>?", new String[]{"" + events.get(0).getId(), "3"}, null, null, null, null);
        assertEquals(1, photos.size());
        assertEquals("/photos/1.jpg", photos.get(0).getPath());

        // Deletes by file_path, the column the path is stored in, so the mold 3 file remains.
        fileDao.execSql("delete from event_file where file_path=?", new String[]{"/photos/1.jpg"});
        assertEquals(1, fileDao.rawQuery("select * from event_file where event_id=?", new String[]{"" + eventId}).size());
    }
}
