/*
 * Runs one scripted pass over the customer, order, line and note managers and returns one text
 * line per observation, in the order they were made. After each change it looks the record up
 * again, mostly through findByPrimaryKey, so each line shows what a fresh lookup returns rather
 * than the object that was just changed. Steps depend on earlier ones. Bob's new city, Carl's
 * deletion and the transactions on customer 1 all change what the later finder call and reads
 * report. Changing an early key or value therefore changes later lines too.
 */
package com.shop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBTransaction;
import nl.quarara.jsql.exception.FinderException;

/**
 * Generate all, run on the generated shop model (test data, compiled with the generated sources): stores,
 * finds, updates and deletes (an owner with its orders), and reports what it saw, one line per step.
 */
public class ShopScenario implements Callable<List<String>> {

    /**
     * Customers 1, 2 and 3 and order 10 are created first. Every later lookup and finder argument
     * assumes exactly these keys, cities and names.
     */
    public List<String> call() throws Exception {
        List<String> seen = new ArrayList<String>();
        CustomerManager customers = CustomerManagerFactory.getInstance();
        Customer alice = customers.create(1);
        alice.setName("Alice");
        alice.setCity("Amsterdam");
        alice.setSecret("open sesame");
        Address address = new Address();
        address.setStreet("Dam 1");
        alice.setAddress(address);
        Customer bob = customers.create(2);
        bob.setName("Bob");
        bob.setCity("Berlin");
        Customer carl = customers.create(3);
        carl.setName("Carl");
        carl.setCity("Amsterdam");
        Order order = OrderManagerFactory.getInstance().create(10);
        order.setTotal(new BigDecimal("12.50"));
        alice.addOrders(order);

        // Reads customer 1 back and reports the name, the secret and the nested Address street set
        // just above.
        Customer found = customers.findByPrimaryKey(1);
        seen.add("by key: " + found.getName() + ", " + found.getSecret() + ", " + found.getAddress().getStreet());
        seen.add("orders of Alice: " + found.getOrdersCollection(null).size());
        // Favourites is a second relation to the same order 10. It is counted through a new lookup
        // of key 1, not through the found object.
        found.addFavourites(order);
        seen.add("favourites of Alice: " + customers.findByPrimaryKey(1).getFavouritesCollection(null).size());
        // number >= 2 AND (city = Amsterdam OR city = Berlin), by name descending
        seen.add("finder: " + names(customers.findByCity("Amsterdam", "Berlin", 2)));
        // With Bob moved to Amsterdam, the second finder call matches him by city.
        bob.setCity("Amsterdam");
        seen.add("updated: " + customers.findByPrimaryKey(2).getCity());
        // The secret goes to x and then to null, so the read-back line shows whether a null
        // replaces a value already set.
        bob.setSecret("x");
        bob.setSecret(null);
        seen.add("secret set to null: " + customers.findByPrimaryKey(2).getSecret());
        // Deletion shows up as a FinderException from the lookup. A returned object is reported as
        // still found.
        carl.delete();
        try {
            customers.findByPrimaryKey(3);
            seen.add("deleted: still found");
        } catch (FinderException e) {
            seen.add("deleted: not found");
        }
        // Minimum number 1 now admits Alice. Carl is deleted and Bob is in Amsterdam, so the names
        // come out as Bob Alice in descending order. The earlier call with 2 gave Carl Bob.
        seen.add("finder: " + names(customers.findByCity("Amsterdam", "Berlin", 1)));

        // a composite key: 1/23 and 12/3 are two lines
        LineManager lines = LineManagerFactory.getInstance();
        lines.create(1, 23).setProduct("tea");
        lines.create(12, 3).setProduct("milk");
        LinePK key = new LinePK();
        key.setOrderNo(1);
        key.setLineNo(23);
        seen.add("line 1/23: " + lines.findByPrimaryKey(key).getProduct());

        NoteManager notes = NoteManagerFactory.getInstance();
        // Notes are created without a key. The line reports the object ids given to two creates in
        // a row, leaving two notes.
        Note note = notes.create();
        note.setText("first");
        seen.add("object ids: " + note.getObjId() + " " + notes.create().getObjId());
        // Between begin and rollback, customer 1's city and a third note are changed. The line
        // shows Amsterdam and 2 notes if rollback discarded both.
        DBTransaction transaction = new DBTransaction(DBData.getDefaultDBData("shop"));
        transaction.begin();
        customers.findByPrimaryKey(1).setCity("Utrecht");
        notes.create();
        transaction.rollback();
        seen.add("rolled back: " + customers.findByPrimaryKey(1).getCity() + ", " + notes.getCollection(null).size() + " notes");
        transaction.begin();
        customers.findByPrimaryKey(1).setCity("Delft");
        transaction.commit();
        seen.add("committed: " + customers.findByPrimaryKey(1).getCity());
        // Customer 4 owns order 11 and is deleted. The order lookup shows whether deleting an
        // owner also removes its orders.
        Customer dave = customers.create(4);
        dave.addOrders(OrderManagerFactory.getInstance().create(11));
        dave.delete();
        try {
            OrderManagerFactory.getInstance().findByPrimaryKey(11);
            seen.add("order of deleted customer: still found");
        } catch (FinderException e) {
            seen.add("order of deleted customer: not found");
        }
        return seen;
    }

    /**
     * Joins the names with single spaces in iteration order, and an empty collection gives an
     * empty string. Each element is cast to Customer. Since the separator depends on the buffer
     * length, an empty first name makes the second name follow with no space.
     */
    private static String names(Collection customers) throws Exception {
        StringBuffer names = new StringBuffer();
        for (Iterator it = customers.iterator(); it.hasNext();)
            names.append(names.length() == 0 ? "" : " ").append(((Customer) it.next()).getName());
        return names.toString();
    }
}
