/*
 * Wraps one SQLite file at a fixed absolute path in the app data directory, holding a bookkeeping
 * table of transactions and a chatrecord table of chat lines. Every method opens the file with
 * openOrCreateDatabase, does one job and closes it, so no connection or cursor outlives a call and
 * callers share nothing but the file. createTable must run before the other methods because the
 * tables are made only there. The read and report methods either fill lists passed in by the
 * caller or return arrays and lists of totals. They filter by type, category, year and month,
 * using SQLite STRFTIME on the date column.
 */
package com.fenritor.chatterboxxxx;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public class Databases {
    /*
    Record: id, input, responce, date, time, others
    Transaction: id, price, category, date, time, type, notes, others
     */
    public void createTable(Context context){
        // Create folder: databases
        File db_path = context.getDir("databases", Context.MODE_PRIVATE);
        // getDir makes a folder with an app_ prefix inside the app data directory; its parent is
        // that data directory, so this creates a databases folder beside it before the database
        // file is opened there. mkdir simply returns false when the folder already exists.
        new File(db_path.getParentFile().getAbsolutePath() + "/databases").mkdir();

        // Every method opens this same hard-coded path, so a change to it must be made in all of
        // them.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        String sqlTransactions = "CREATE TABLE bookkeeping(\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    price REAL NOT NULL,\n" +
                "    category TEXT NOT NULL,\n" +
                "    date DATE NOT NULL,\n" +
                "    time TEXT NOT NULL,\n" +
                "    type TEXT NOT NULL,\n" +
                "    notes TEXT NOT NULL,\n" +
                "    others TEXT NOT NULL\n" + ");";
        // CREATE TABLE without IF NOT EXISTS throws SQLException when the table already exists, so
        // this method needs a database that has neither table. STRFTIME returns NULL for dates it
        // cannot parse, so rows whose date is not in a form such as YYYY-MM-DD never match the
        // year and month filters used elsewhere.
        db.execSQL(sqlTransactions);
        // chatrecord holds the Record columns listed in the comment above.
        String sqlChatRecord = "CREATE TABLE chatrecord(\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    input TEXT NOT NULL,\n" +
                "    responce TEXT NOT NULL,\n" +
                "    date TEXT NOT NULL\n" +
                ",    time TEXT NOT NULL,\n" +
                "    others TEXT NOT NULL\n" + ");";
        db.execSQL(sqlChatRecord);
        db.close();
        // Seeds chatrecord with guide lines. Ids autoincrement, so the insertion order fixes the
        // order of the lines; date and time are the literal string 0, and each call reopens and
        // closes the database.
        writeChatRecords("First run help⬇️", "📢Here's some guide to use command mode :-)", "0", "0", "");
        writeChatRecords("doubleResponse", " 0. Directly click send button to add transaction", "0", "0", "");
        writeChatRecords("doubleResponse", " 1. QRCodes: /aqr: Alipay QR, /aqr2: Alipay collect QR", "0", "0", "");
        writeChatRecords("doubleResponse", "     /ascan: Alipay scan, /wsacn: WeChat scan", "0", "0", "");
        writeChatRecords("doubleResponse", " 2. Add Tran: /n or new", "0", "0", "");
        writeChatRecords("doubleResponse", " 3. Guides: /h or help", "0", "0", "");
        writeChatRecords("doubleResponse", " 4. Settings: /s, se, setting or settings", "0", "0", "");
        writeChatRecords("doubleResponse", " 5. Transactions: /t, /d, tran or transaction", "0", "0", "");
        writeChatRecords("doubleResponse", " 6. Analysis: /a, an or analysis", "0", "0", "");
        writeChatRecords("doubleResponse", " 7. Search: /f, find or search", "0", "0", "");
        writeChatRecords("doubleResponse", "enjoy!!!😁", "0", "0", "");
    }
    public void writeTransactions(String price, String category, String date, String time, String type, String notes, String others){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Object[] tran = new Object[]{
                price, category, date, time, type, notes, others
        };
        // Values are bound as parameters, so quotes in notes or category need no escaping. price
        // arrives as a string, and the column's REAL affinity stores a numeric string such as 12.5
        // as a number. A null value violates the NOT NULL constraints and throws.
        String sql = "INSERT INTO bookkeeping (price, category, date, time, type, notes, others) VALUES (?,?,?,?,?,?,?)";
        db.execSQL(sql, tran);
        db.close();
    }
    public int readTransactions(String sqlSel, ArrayList<Integer> id, ArrayList<String> price, ArrayList<String> category, ArrayList<String> date,
                                ArrayList<String> time, ArrayList<String> type, ArrayList<String> notes, ArrayList<String> others){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        // The caller's query runs unchanged and must return id, price, category, date, time, type,
        // notes and others as columns 0 to 7, as SELECT * FROM bookkeeping does, because values
        // are read by position.
        Cursor tran_SelCursor = db.rawQuery(sqlSel, null);
        int count = tran_SelCursor.getCount();
        // On an empty result the cursor already counts as after the last row, so the loop is
        // skipped and 0 is returned. The lists are appended to and never cleared.
        tran_SelCursor.moveToFirst();
        while (!tran_SelCursor.isAfterLast()){
            id.add(tran_SelCursor.getInt(0));
            price.add(tran_SelCursor.getString(1));
            category.add(tran_SelCursor.getString(2));
            date.add(tran_SelCursor.getString(3));
            time.add(tran_SelCursor.getString(4));
            type.add(tran_SelCursor.getString(5));
            notes.add(tran_SelCursor.getString(6));
            others.add(tran_SelCursor.getString(7));
            tran_SelCursor.moveToNext();
        }
        tran_SelCursor.close();
        db.close();
        return count;
    }
    public void updateTransactions(int id, String price, String category, String date, String time, String type, String notes, String others){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        // The array order follows the SET placeholders, with id last for the WHERE clause; an id
        // with no row updates nothing and raises no error.
        Object[] tran_upd = new Object[]{price, category, date, time, type, notes, others, id};
        String sqlUpd = "UPDATE bookkeeping SET price=?, category=?, date=?, time=?, type=?, notes=?, others=? WHERE id=?;";
        db.execSQL(sqlUpd, tran_upd);
        db.close();
    }
    /**
     * The others value of one row, which Details keeps when it saves an edit. A missing row gives
     * "Others", the value AddTransaction writes.
     */
    public String readOthers(int id){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Cursor cursor = db.rawQuery("SELECT others FROM bookkeeping WHERE id=?", new String[]{Integer.toString(id)});
        String others = cursor.moveToFirst() ? cursor.getString(0) : "Others";
        cursor.close();
        db.close();
        return others;
    }
    public void deleteTransactions(int id){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        // The id is an int, so the concatenated SQL holds only digits; an id with no row deletes
        // nothing.
        String sql = "DELETE FROM bookkeeping WHERE id=" + Integer.toString(id);
        db.execSQL(sql);
        db.close();
    }
    public void deleteTransactions(String others){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        // Removes every row whose others value equals the argument, which may be many rows or
        // none.
        String sql = "DELETE FROM bookkeeping WHERE others=?";
        db.execSQL(sql, new Object[]{others});
        db.close();
    }
    public void writeChatRecords(String input, String responce, String date, String time, String others){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Object[] chatRecord = new Object[]{
                input, responce, date, time, others
        };
        // No id is supplied, so SQLite assigns the next AUTOINCREMENT value; clearData resets that
        // counter.
        String sql = "INSERT INTO chatrecord (input, responce, date, time, others) VALUES (?,?,?,?,?)";
        db.execSQL(sql, chatRecord);
        db.close();
    }
    public int readCategories(ArrayList<String> category, String type, String year, @Nullable String month){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Cursor category_SelCursor;
        // A null month widens the filter to the whole year. Both year and month are compared as
        // text against STRFTIME output, so they must be padded the way it pads: a four-digit year
        // and a two-digit month such as 03. A month given as 3 matches nothing.
        if (month == null){
            category_SelCursor = db.rawQuery("SELECT DISTINCT category From bookkeeping WHERE type=? AND STRFTIME('%Y', date)=?", new String[]{type, year});
        } else{
            category_SelCursor = db.rawQuery("SELECT DISTINCT category From bookkeeping WHERE type=? AND STRFTIME('%Y', date)=? AND STRFTIME('%m', date)=?", new String[]{type, year, month});
        }
        // The count of distinct categories equals the number of entries appended to the list.
        int count = category_SelCursor.getCount();
        category_SelCursor.moveToFirst();
        while (!category_SelCursor.isAfterLast()){
            category.add(category_SelCursor.getString(0));
            category_SelCursor.moveToNext();
        }
        category_SelCursor.close();
        db.close();
        return count;
    }
    public float[] calculateMoney(String c, String type, String year, @Nullable String month){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Cursor calculateCursor;
        // Index 0 receives the sum of price and index 1 the row count, stored as a float.
        float[] sum_count = new float[2];
        // The category value all drops the category filter; any other value restricts the totals
        // to rows of that category.
        if (c.equals("all")){
            if (month == null){
                calculateCursor = db.rawQuery("SELECT SUM(price), COUNT(price) FROM bookkeeping WHERE type=? AND STRFTIME('%Y', date)=?", new String[]{type, year});
            } else{
                calculateCursor = db.rawQuery("SELECT SUM(price), COUNT(price) FROM bookkeeping WHERE type=? AND STRFTIME('%Y', date)=? AND STRFTIME('%m', date)=?", new String[]{type, year, month});
            }
            calculateCursor.moveToFirst();
            // An aggregate query without GROUP BY always yields exactly one row, so moveToFirst
            // succeeds even when nothing matches, and COUNT is 0 in that case.
            sum_count[0] = calculateCursor.getFloat(0);
            sum_count[1] = calculateCursor.getFloat(1);
            calculateCursor.close();
        } else{
            if (month == null){
                calculateCursor = db.rawQuery("SELECT SUM(price), COUNT(price) FROM bookkeeping WHERE type=? AND category=? AND STRFTIME('%Y', date)=?", new String[]{type, c, year});
            } else{
                calculateCursor = db.rawQuery("SELECT SUM(price), COUNT(price) FROM bookkeeping WHERE type=? AND category=? AND STRFTIME('%Y', date)=? AND STRFTIME('%m', date)=?", new String[]{type, c, year, month});
            }
            calculateCursor.moveToFirst();
            sum_count[0] = calculateCursor.getFloat(0);
            sum_count[1] = calculateCursor.getFloat(1);
            calculateCursor.close();
        }
        db.close();
        return sum_count;
    }
    public ArrayList<Float> preTransactions(String type){
        OtherMethods otherMethods = new OtherMethods();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        // Seven dates come from OtherMethods.getYesterday with arguments 144 down to 0 in steps of
        // 24, and GROUP BY sums each date separately; a date without transactions produces no row
        // at all.
        Cursor sumCursor = db.rawQuery("SELECT SUM(price), date FROM bookkeeping WHERE type=? AND (date=? OR date=? OR date=? OR date=? OR date=? OR date=? OR date=?) GROUP BY date",
                new String[]{type, otherMethods.getYesterday(144), otherMethods.getYesterday(120), otherMethods.getYesterday(96),
                        otherMethods.getYesterday(72), otherMethods.getYesterday(48), otherMethods.getYesterday(24), otherMethods.getYesterday(0)});
        sumCursor.moveToFirst();
        ArrayList<Float> newSum = new ArrayList<>();
        // The checks below walk the result in step with the seven dates and advance only after a
        // match, so rows must arrive in the same order as the checks. The isLast guards keep the
        // cursor on the final row, so later checks still read a valid row and simply fail to
        // match. Example: rows only for the dates of 120 and 24 give 0, sum, 0, 0, 0, sum, 0.
        if (!sumCursor.isAfterLast()){
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(144))){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(120))){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(96))){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(72))){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(48))){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(24))){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getYesterday(0))){
                newSum.add(sumCursor.getFloat(0));
            } else{
                newSum.add(0f);
            }
        } else{
            // With no matching rows, seven zeros are added; each check above also adds exactly one
            // value, so callers always get seven.
            for (int i = 0; i < 7; i++) {
                newSum.add(0f);
            }
        }
        sumCursor.close();
        db.close();
        return newSum;
    }
    public ArrayList<Float> yearTransactions(String type){
        OtherMethods otherMethods = new OtherMethods();
        // The first getDate part is parsed as the current year so that the previous year can be
        // computed and passed back as text.
        int curYear = Integer.parseInt(otherMethods.getDate().get(0).toString());
        String lastYear = Integer.toString(curYear - 1);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Cursor sumCursor = db.rawQuery("SELECT SUM(price), STRFTIME('%Y', date) FROM bookkeeping WHERE type=? AND " +
                        "( STRFTIME('%Y', date)=? OR STRFTIME('%Y', date)=? ) GROUP BY STRFTIME('%Y', date)",
                new String[]{type, lastYear, otherMethods.getDate().get(0).toString()});
        sumCursor.moveToFirst();
        ArrayList<Float> newSum = new ArrayList<>();
        // Uses the same stepwise matching as preTransactions over two years; the list is always
        // previous year then current year. For example, rows only for the current year give 0
        // followed by its sum.
        if (!sumCursor.isAfterLast()){
            if (sumCursor.getString(1).equals(lastYear)){
                newSum.add(sumCursor.getFloat(0));
                if (!sumCursor.isLast()){
                    sumCursor.moveToNext();
                }
            } else{
                newSum.add(0f);
            }
            if (sumCursor.getString(1).equals(otherMethods.getDate().get(0).toString())){
                newSum.add(sumCursor.getFloat(0));
            } else{
                newSum.add(0f);
            }
        } else{
            for (int i = 0; i < 2; i++) {
                newSum.add(0f);
            }
        }
        sumCursor.close();
        db.close();
        return newSum;
    }
    public ArrayList<Float> monthTransactions(String type, String gainedYear){
        // Two-digit month strings matching STRFTIME('%m') output; position i holds month i + 1.
        String[] month = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        Cursor sumCursor = db.rawQuery("SELECT SUM(price), STRFTIME('%m', date) FROM bookkeeping WHERE type=? AND STRFTIME('%Y', date)=? AND ( STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR " +
                        "STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR " +
                        "STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? OR STRFTIME('%m', date)=? ) GROUP BY STRFTIME('%m', date)",
                new String[]{type, gainedYear, month[0], month[1], month[2], month[3], month[4], month[5],
                        month[6], month[7], month[8], month[9], month[10], month[11]});
        sumCursor.moveToFirst();
        ArrayList<Float> newSum = new ArrayList<>();
        // Each of the twelve months adds exactly one entry, and the cursor advances only on a
        // match. For example, rows for 03 and 11 put their sums at indexes 2 and 10, with zeros
        // elsewhere. The isLast check keeps the cursor on a valid row once the last month with
        // data has been used.
        if (!sumCursor.isAfterLast()){
            for (int i = 1; i < 13; i++) {
                if (sumCursor.getString(1).equals(month[i - 1])){
                    newSum.add(sumCursor.getFloat(0));
                    if (!sumCursor.isLast()){
                        sumCursor.moveToNext();
                    }
                } else{
                    newSum.add(0f);
                }
            }
        } else{
            for (int i = 0; i < 12; i++) {
                newSum.add(0f);
            }
        }
        sumCursor.close();
        db.close();
        return newSum;
    }
    public void clearData(){
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase("/data/data/com.fenritor.chatterboxxxx/databases/bookkeeping.db", null);
        // Only rows are removed and both tables remain, so the other methods keep working without
        // createTable being run again.
        String delChatRecord = "DELETE FROM chatrecord;";
        db.execSQL(delChatRecord);
        String delTransactions = "DELETE FROM bookkeeping;";
        db.execSQL(delTransactions);
        // Clearing sqlite_sequence resets the AUTOINCREMENT counters, so new ids in both tables
        // start at 1 again.
        String delSequence = "DELETE FROM sqlite_sequence;";
        db.execSQL(delSequence);
        db.close();
    }
}
