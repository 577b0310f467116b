package com.zendabex.businessmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Runs the app's screens against the real Parse Server that server/start.sh starts. Every test
 * makes its own company, users and rows under fresh names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    static final String PASSWORD = "secret1";
    static final Date PAST = new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
    private static final AtomicInteger counter = new AtomicInteger();

    @Before
    public void logOut() {
        ParseUser.logOut();
    }

    /** A fresh lower-case name: usernames, cities and (capitalised) company classes. */
    static String unique(String prefix) {
        return prefix + Long.toString(System.currentTimeMillis() % 100000000L, 36) + counter.incrementAndGet();
    }

    /** Signs up a user (which logs it in), readable and writable by all like the app's shopkeepers. */
    static ParseUser user(String username, String role, String company, String warehouse) throws ParseException {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(PASSWORD);
        user.put("Role", role);
        user.put("Company", company);
        user.put("Phone", "9876543210");
        user.put("Address", "1 Main Road");
        if (warehouse != null) user.put("Warehouse", warehouse);
        if (role.equals("Admin")) user.put("Service", PAST);
        if (role.equals("User")) user.put("Permission", "Access");
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(true);
        user.setACL(acl);
        user.signUp();
        return user;
    }

    /**
     * A company class with its "City" row; the admin's username is the company's name. The class
     * gets its View column here, as a company's set-up gives it: PostgreSQL refuses a query on a
     * column that the class lacks, and the stock screens ask for View.
     */
    static String company(String... cities) throws ParseException {
        String name = "Co" + unique("");
        ParseObject city = new ParseObject(name);
        city.put("Products", "City");
        city.put("View", true);
        for (int i = 0; i < cities.length; i++) city.put("City" + (i + 1), cities[i]);
        city.save();
        return name;
    }

    static ParseObject product(String company, String name, int price, String... stock) throws ParseException {
        ParseObject p = new ParseObject(company);
        p.put("Products", name);
        p.put("Price", price);
        for (int i = 0; i < stock.length; i++) p.put("City" + (i + 1), stock[i]);
        p.save();
        return p;
    }

    /** An add-on row: Products "null", AddOn = warehouse + product. */
    static ParseObject addOn(String company, String key, int price, String... stock) throws ParseException {
        ParseObject row = product(company, "null", price, stock);
        row.put("AddOn", key);
        row.save();
        return row;
    }

    /** Prints through the screen's Print menu item and reads the PDF's first page back. */
    static String printedPdf(Activity screen) throws IOException {
        File pdf = new File(Environment.getExternalStorageDirectory(), "Business Manager/Business_Manager.pdf");
        pdf.delete();
        shadowOf(screen).clickMenuItem(R.id.print);
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
    }

    static void logIn(String username) throws ParseException {
        ParseUser.logOut();
        ParseUser.logIn(username, PASSWORD);
    }

    /** Runs the paused main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Creates the screen and lets the test act on it before it starts, while its first lookups
     * are still on their way; then starts it.
     */
    static <T extends Activity> T startAfter(Class<T> screen, Consumer<T> early) {
        ActivityController<T> created = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create();
        early.accept(created.get());
        return created.start().postCreate(null).resume().visible().get();
    }

    /** Ends the logged-in user's sessions on the server, so that its next request fails. */
    static void endSessions() throws ParseException {
        for (ParseSession session : ParseQuery.getQuery(ParseSession.class).find()) session.delete();
    }

    /** Waits for the next screen the app starts and returns its intent. */
    static Intent started() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertStarts(Class<?> screen) {
        String name = started().getComponent().getClassName();
        assertTrue("started " + name, name.equals(screen.getName()));
    }

    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void waitForSnackbar(Activity activity, String message) {
        waitFor(() -> message.equals(snackbar(activity)));
    }

    /** The rows a RecyclerView shows, each as its TextViews' texts joined by " | ". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null) return rows;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (text.isEmpty()) continue;
                if (all.length() > 0) all.append(" | ");
                all.append(text);
            }
        }
        return all.toString();
    }

    /** Taps row i of a RecyclerView as a user would. */
    static void tap(RecyclerView list, int i) {
        laidOutRow(list, i).performClick();
    }

    /** Lays the list out again, so its rows match the adapter's current rows, and returns row i. */
    static View laidOutRow(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }
}
