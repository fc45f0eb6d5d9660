/*
 * Keeps the app's local SQLite store with three tables: the logged-in user's profile, the shopping
 * cart rows, and a city list used for region lookups. Each public method fetches the database from
 * the helper, runs one insert, query or update, and closes the database before returning; the next
 * call reopens it. Query methods copy cursor rows into LoginData, CartGoodBean or City objects by
 * column name, and the user and cart reads first check through isTableExists that the table is
 * there. Most methods catch and print exceptions, so callers get null, an empty or partial result,
 * 0 or false instead; delectTable and hasTableData let exceptions through.
 */
package com.garrivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.City;
import com.garrivex.vo.GoodBean;
import com.garrivex.vo.LoginData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关于App的数据库操作的工具类
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DbHelper";
    private static DbHelper instance = null;
    /**
     * Shared by nearly every method: each one assigns it again from the helper and closes it
     * before returning. So code must not rely on it staying open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Shared by the query methods that read rows; isTableExists and hasTableData use their own
     * local cursors instead. The finally blocks close it even when the try block already did.
     */
    private Cursor cursor;
    /** 数据库版本 */
    public static final int DATABASE_VERSION = 2;
    /**
     * The database file name has no extension; the helper creates the file under this exact name.
     */
    public static final String DATABASE_NAME = "freshmall";
    /** 个人信息表 */
    private static final String USER_INFO = "create table userinfo(_id integer primary key autoincrement,"
            + "userId text,"
            + "account text,"
            + "mobile text,"
            + "createDate text,"
            + "headImage text,"
            + "shopName text,"
            + "shopAddress text,"
            + "shopScope text,"
            + "shopmanName text,"
            + "shopmanCardid text,"
            + "licenseNo text,"
            + "licenceImg text,"
            + "idPositiveImg text,"
            + "idNegativeImg text,"
            + "longitude text,"
            + "latitude text,"
            + "shopId text,"
            + "authType text,"
            + "accountAmount text)";
    /** 购物车表 */
    private static final String SHOP_CART = "create table shopcart(_id integer primary key autoincrement,"
            + "id text,"
            + "goodName text,"
            + "goodImage text,"
            + "price text,"
            + "goodsProperty text,"
            + "goodNum text,"
            + "group_code text)";

    /**
     * The city methods below read cityCode as a long and then turn it back into a string. Some of
     * them take characters 2 to 6 of that string, so they expect codes of at least six digits.
     */
    private static final String CREATE_TABLE_PROVINCE = "create table province(_id integer primary key autoincrement,"
            + "cityName text,"
            + "cityCode text,"
            + "cityLat text,"
            + "cityLon text)";

    /**
     * Uses the fixed name and version, so every helper built this way opens the same database
     * file.
     */
    public DbHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 传参，获取数据库 /创建数据库
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        // The helper creates or upgrades the file only when the database is first opened. The call
        // on the next lines is what opens it, so onCreate or onUpgrade may run inside this
        // constructor.
        super(context, name, factory, version);
        try {
            // A failure here is only printed, and db stays null until a later method fetches the
            // database again.
            db = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the static instance only on the first call; later calls ignore their context.
     */
    public static void Init(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
    }
    /**
     * Builds a new helper on every call; it does not return the instance stored by Init.
     */
    public static DbHelper getInstance(Context context) {
     return new DbHelper(context);
    }
    public static DbHelper getNewInstance(Context context) {
        return new DbHelper(context);
    }
    /**
     * 数据库创建时候调用的方法
     * 一些表和字段的创建
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created together. Every later method assumes their column names
        // match the ones used in its ContentValues and getColumnIndex calls.
        db.execSQL(USER_INFO);
        db.execSQL(SHOP_CART);
        db.execSQL(CREATE_TABLE_PROVINCE);
    }

    /**
     * Any version change drops all three tables and recreates them empty. The saved user, the cart
     * and the city list are all lost and must be written again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS userinfo");
        db.execSQL("DROP TABLE IF EXISTS shopcart");
        db.execSQL("DROP TABLE IF EXISTS province");
        onCreate(db);
    }

    /**
     * 清空一张表的数据
     */
    public void delectTable(String table) {
        // Removes every row but keeps the table, because delete with a null where-clause matches
        // all rows. The database is closed afterwards, so callers such as insertUserInfo fetch it
        // again.
        db = getReadableDatabase();
        db.delete(table, null, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 通过输入的表名判断表是否存在
     */
    public boolean isTableExists(String tabName) {
        // Looks the name up in sqlite_master, so a table created by onCreate is found even when it
        // holds no rows. Any exception leaves the result false.
        boolean isExists = false;
        try {
            db = getReadableDatabase();
            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExists = true;
                } else {
                    isExists = false;
                }
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
        return isExists;
    }

    /**
     * 用来判断表中是否有数据
     */
    public boolean hasTableData(String table) {
       // There is no try block here, so a missing table makes rawQuery throw out of this method
       // rather than return false.
       db = getReadableDatabase();
        // The table name is joined into the SQL text, so it must be a plain table name.
        String sql = "select * from " + table;
        Cursor cursor = db.rawQuery(sql, null);
        boolean hasData = cursor.getCount() > 0;
        cursor.close();
        if (db != null && db.isOpen()) {
            db.close();
        }
        return hasData;
    }

    /**
     * 保存用户信息，先清空旧的记录
     */
    public void insertUserInfo(LoginData loginData) {
        // Clears the old rows first, so the table holds at most the one profile written here.
        // isTableExists and delectTable each close the database, which is why it is fetched again
        // on the next lines.
        try {
            if (isTableExists("userinfo")) {
                delectTable("userinfo");
            }
            db = getWritableDatabase();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("userId", loginData.getUserId());
            cv.put("mobile", loginData.getMobile());
            cv.put("account", loginData.getAccount());
            cv.put("createDate", loginData.getCreateDate());
            cv.put("headImage", loginData.getHeadImage());
            cv.put("shopName", loginData.getShopName());
            cv.put("shopAddress", loginData.getShopAddress());
            cv.put("shopScope", loginData.getShopScope());
            // The nickname is kept in the shopmanName column, and selectUserInfo reads it back
            // from that same column into setNickName.
            cv.put("shopmanName", loginData.getNickName());
            cv.put("shopmanCardid", loginData.getShopmanCardid());
            cv.put("licenseNo", loginData.getLicenseNo());
            cv.put("licenceImg", loginData.getLicenceImg());
            cv.put("idPositiveImg", loginData.getIdPositiveImg());
            cv.put("idNegativeImg", loginData.getIdNegativeImg());
            cv.put("longitude", loginData.getLongitude());
            cv.put("latitude", loginData.getLatitude());
            cv.put("shopId", loginData.getShopId());
            cv.put("authType", loginData.getAuthType());
            cv.put("accountAmount", loginData.getAccountAmount());
            // The insert runs inside a transaction that commits when endTransaction is called
            // after setTransactionSuccessful.
            db.insert("userinfo", null, cv);
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (Constants.ISLOG)
                Log.d(TAG, "insertUserInfoError==>" + e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if (Constants.ISLOG)
            Log.d(TAG, "insertUserInfo");
    }

    /**
     * 查询用户信息
     */
    public LoginData selectUserInfo() {
        // Returns null when the userinfo table is missing or has no rows.
        LoginData loginData = null;

        try {
            if (isTableExists("userinfo")) {
                db = getReadableDatabase();
                String sql = "select * from userinfo";
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    // Each row overwrites loginData, so if several rows were present the last one
                    // read is returned; insertUserInfo keeps the table at one row.
                    while (cursor.moveToNext()) {
                        loginData = new LoginData();
                        // Columns are declared as text but read here as int, long or double, so
                        // SQLite converts the stored strings when they are read.
                        loginData.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                        loginData.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                        loginData.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                        loginData.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
                        loginData.setHeadImage(cursor.getString(cursor.getColumnIndex("headImage")));
                        loginData.setShopName(cursor.getString(cursor.getColumnIndex("shopName")));
                        loginData.setShopAddress(cursor.getString(cursor.getColumnIndex("shopAddress")));
                        loginData.setShopScope(cursor.getString(cursor.getColumnIndex("shopScope")));
                        loginData.setNickName(cursor.getString(cursor.getColumnIndex("shopmanName")));
                        loginData.setShopmanCardid(cursor.getString(cursor.getColumnIndex("shopmanCardid")));
                        loginData.setLicenseNo(cursor.getString(cursor.getColumnIndex("licenseNo")));
                        loginData.setLicenceImg(cursor.getString(cursor.getColumnIndex("licenceImg")));
                        loginData.setIdPositiveImg(cursor.getString(cursor.getColumnIndex("idPositiveImg")));
                        loginData.setIdNegativeImg(cursor.getString(cursor.getColumnIndex("idNegativeImg")));
                        loginData.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        loginData.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        loginData.setShopId(cursor.getInt(cursor.getColumnIndex("shopId")));
                        loginData.setAuthType(cursor.getString(cursor.getColumnIndex("authType")));
                        // The amount is parsed from its string, for example "12.5" becomes 12.5. A
                        // null or non-numeric value throws; the catch below then returns the
                        // object with the fields filled before this line.
                        loginData.setAccountAmount(Double.valueOf(cursor.getString(cursor.getColumnIndex("accountAmount"))));

                    }
                }
                cursor.close();
            } else {
                // Returning inside the try still runs the finally block, which closes the database
                // that isTableExists already closed.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if (Constants.ISLOG)
            Log.d(TAG, "selectUserInfo");
        return loginData;

    }

    /**
     * Adds a new row on every call, even when a row with the same id already exists; isHasGoods is
     * the check callers can use for that.
     */
    public void insertShopCart(CartGoodBean cartGoodBean) {
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("id", cartGoodBean.getId());
            cv.put("goodName", cartGoodBean.getGoodName());
            cv.put("goodImage", cartGoodBean.getGoodImg());
            cv.put("price", cartGoodBean.getPrice());
            cv.put("goodsProperty", cartGoodBean.getGoodsProperty());
            cv.put("goodNum", cartGoodBean.getGoodNum());
            cv.put("group_code", cartGoodBean.getGroupCode());
            db.insert("shopcart", null, cv);
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (Constants.ISLOG)
                Log.d(TAG, "insertShopCartError==>" + e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if (Constants.ISLOG)
            Log.d(TAG, "insertShopCart");
    }

    /**
     * 从购物车中查询商品
     */
    public ArrayList<CartGoodBean> selectShopCart() {
        // Returns null when the shopcart table is missing and an empty list when it has no rows.
        // If a row fails partway, the catch leaves the rows read before it in the list.
        ArrayList<CartGoodBean> goodBeans = new ArrayList<CartGoodBean>();
        try {
            if (isTableExists("shopcart")) {
                db = getReadableDatabase();
                String sql = "select * from shopcart";
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CartGoodBean cartGoodBean = new CartGoodBean();
                        cartGoodBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        cartGoodBean.setGoodName(cursor.getString(cursor.getColumnIndex("goodName")));
                        cartGoodBean.setGoodImg(cursor.getString(cursor.getColumnIndex("goodImage")));
                        cartGoodBean.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
                        cartGoodBean.setGoodsProperty(cursor.getString(cursor.getColumnIndex("goodsProperty")));
                        cartGoodBean.setGoodNum(cursor.getInt(cursor.getColumnIndex("goodNum")));
                        cartGoodBean.setGroupCode(cursor.getString(cursor.getColumnIndex("group_code")));
                        MyLog.d(TAG, "the good name==>" + cartGoodBean.getGoodName());
                        goodBeans.add(cartGoodBean);
                    }
                }
                cursor.close();
            } else {
                // Returns null here, not an empty list, so callers must tell "no table" apart from
                // "no items".
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if (Constants.ISLOG)
            Log.d(TAG, "selectShopCart");
        return goodBeans;
    }

    /**
     * 购物车中商品数量
     */
    public int getShopCartNum() {
        // Counts cart rows, not the sum of their goodNum values. For example, two rows with
        // quantities 3 and 1 give 2. Each row is still fully copied into a bean just to be
        // counted.
        ArrayList<CartGoodBean> goodBeans = new ArrayList<CartGoodBean>();
        try {
            if (isTableExists("shopcart")) {
                db = getReadableDatabase();
                String sql = "select * from shopcart";
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CartGoodBean cartGoodBean = new CartGoodBean();
                        cartGoodBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        cartGoodBean.setGoodName(cursor.getString(cursor.getColumnIndex("goodName")));
                        cartGoodBean.setGoodImg(cursor.getString(cursor.getColumnIndex("goodImage")));
                        cartGoodBean.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
                        cartGoodBean.setGoodsProperty(cursor.getString(cursor.getColumnIndex("goodsProperty")));
                        cartGoodBean.setGoodNum(cursor.getInt(cursor.getColumnIndex("goodNum")));
                        MyLog.d(TAG, "the good name==>" + cartGoodBean.getGoodName());
                        goodBeans.add(cartGoodBean);
                    }
                }
                cursor.close();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if (Constants.ISLOG)
            Log.d(TAG, "selectShopCart");
        // After an exception partway through, this is the number of rows read before the failure.
        return goodBeans.size();
    }

    /**
     * 从购物车中查询商品以组的形式
     */
    public String selectGoodsByGroupId() {
        // Builds a JSON array text with one object per group_code, holding that group's ids and
        // quantities as comma-joined strings.
        JSONArray jsonMembers = new JSONArray();
        try {
            if (isTableExists("shopcart")) {
                db = getReadableDatabase();
                // GROUP_CONCAT joins values from the rows of each group. For example, rows (id 5,
                // num 2, group A) and (id 7, num 1, group A) give goodsIds "5,7", goodsNums "2,1"
                // and group_code "A".
                String sql = "select GROUP_CONCAT(id),GROUP_CONCAT(goodNum), group_code FROM shopcart GROUP BY group_code";
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        JSONObject jsonMember = new JSONObject();
                        jsonMember.put("goodsIds", cursor.getString(0));
                        jsonMember.put("goodsNums", cursor.getString(1));
                        jsonMember.put("group_code", cursor.getString(2));
                        jsonMembers.put(jsonMember);
                    }
                }
                cursor.close();
            } else {
                // Returns an empty string when the table is missing, while an existing empty table
                // gives "[]".
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if (Constants.ISLOG)
            Log.d(TAG, "selectShopCart");
        return jsonMembers.toString();
    }

    /**
     * 修改数据
     */
    public void updateShopCartGoodNum(ArrayList<CartGoodBean> goodBeans) {
        // A null or empty list changes nothing and does not open the database.
        if (goodBeans != null && goodBeans.size() != 0) {
            try {
                db = getReadableDatabase();
                for (int i = 0; i < goodBeans.size(); i++) {
                    // Each bean sets goodNum on every row whose id matches its id. Both values are
                    // written inside quotes, so they are compared and stored as text like the
                    // other columns.
                    String sql = "update shopcart SET goodNum=" +
                            "'" + goodBeans.get(i).getGoodNum()
                            + "' WHERE id=" + "'" + goodBeans.get(i).getId() + "'";
                    db.execSQL(sql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }

    }

    /**
     * Sets the quantity for every cart row whose id matches the good's id. Both values are passed
     * as bound arguments, and a null good does nothing.
     */
    public void updateShopCartGoodNum(GoodBean goodBean, String goodNum) {
        if (goodBean != null) {
            try {
                db = getReadableDatabase();
                String sql = "update shopcart SET goodNum=? WHERE id=?";
                db.execSQL(sql, new Object[]{goodNum, String.valueOf(goodBean.getId())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * 根据id删除购物车中的商品
     */
    public void delectGoodsById(int id) {
        // Deletes every cart row with this id. Exceptions are ignored without any output.
        try {
            db = getWritableDatabase();
            db.delete("shopcart",
                    "id=?",
                    new String[]{id + ""});
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /***
     * 判断购物车中是否有该商品
     */
    public boolean isHasGoods(int goodsId) {
        // The id is quoted in the SQL, so it is compared as text against the id column. Any
        // exception leaves the result false.
        boolean isHas = false;
        try {
            db = getReadableDatabase();
            String sql = "select * from shopcart where id = " + "'" + goodsId + "'";
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                isHas = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return isHas;
    }

    /**
     * 城市
     */
    public boolean insertProvince(ArrayList<City> list) {
        // A local db shadows the field here, so this method opens and closes its own reference.
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values;
            db.beginTransaction();
            // All rows are inserted in one transaction, so a long list commits together at the end
            // rather than once per row.
            for (int i = 0; i < list.size(); i++) {
                values = getProvinceValues(list.get(i));
                db.insert("province", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // True means the loop finished and the transaction was committed. False means an
            // exception was thrown, for example when the list is null.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Maps one City onto the province table's four columns; the _id key is assigned by SQLite.
     */
    private ContentValues getProvinceValues(City province) {
        ContentValues values = new ContentValues();
        values.put("cityName", province.getCity());
        values.put("cityCode", province.getCityCode());
        values.put("cityLat", province.getLat());
        values.put("cityLon", province.getLon());
        return values;
    }

    //查找市或县
    public ArrayList<City> selectAreaList(String name) {
        // Prefix search on the city name: the name followed by % matches every name that starts
        // with it. An empty name matches all rows.
        ArrayList<City> cityNameList = new ArrayList<City>();

        try {
            db = getReadableDatabase();
            String sql = "select * from province where cityName like ?";
            cursor = db.rawQuery(sql, new String[]{name + "%"});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
                    city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
                    city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
                    city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));
                    cityNameList.add(city);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return cityNameList;

    }

    /**
     * Returns the rows whose cityCode ends in four zeros, for example 440000 but not 440100.
     */
    public ArrayList<City> selectProvince() {
        ArrayList<City> cityNameList = new ArrayList<City>();

        try {
            db = getReadableDatabase();
            String sql = "select * from province where cityCode like '%0000'";
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
                    city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
                    city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
                    city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));
                    cityNameList.add(city);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return cityNameList;

    }

    /**
     * Returns the entries under one code prefix whose code ends in 00, leaving out the entry that
     * ends in 0000.
     */
    public ArrayList<City> selectCity(String cityCode) {
        ArrayList<City> cityNameList = new ArrayList<City>();

        try {
            db = getReadableDatabase();
            String sql = "select * from province where cityCode like ?";
            // For example, cityCode "44" gives the pattern "44%00", which matches 440000 and
            // 440100.
            cursor = db.rawQuery(sql, new String[]{cityCode + "%00"});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
                    city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
                    city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
                    city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));

                    // Characters 2 to 6 of "440000" are "0000", so that row is skipped and 440100
                    // is kept. A code shorter than six digits makes substring throw, and the catch
                    // then returns the rows added before it.
                    if (!("" + city.getCityCode()).substring(2, 6).equals("0000")) {
                        cityNameList.add(city);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return cityNameList;

    }

    /**
     * Works like selectCity, but the four codes listed below are also kept even though they end in
     * 0000.
     */
    public ArrayList<City> selectCityWithMunicipality(String cityCode) {
        ArrayList<City> cityNameList = new ArrayList<City>();

        try {
            db = getReadableDatabase();
            String sql = "select * from province where cityCode like ?";
            cursor = db.rawQuery(sql, new String[]{cityCode + "%00"});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
                    city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
                    city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
                    city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));
                    String citycode = "" + city.getCityCode();
                    // The four listed codes bypass the substring test; every other code is kept
                    // only when it does not end in 0000.
                    if (citycode.equals("110000") || citycode.equals("310000") || citycode.equals("500000") || citycode.equals("120000")) {
                        cityNameList.add(city);
                    } else {

                        if (!citycode.substring(2, 6).equals("0000")) {
                            cityNameList.add(city);
                        }
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return cityNameList;

    }

    /**
     * Returns the entries under a given code prefix, leaving out the entry for the prefix itself
     * and the four listed codes.
     */
    public ArrayList<City> selectArea(String cityCode) {
        ArrayList<City> cityNameList = new ArrayList<City>();

        try {
            db = getReadableDatabase();
            // The four listed inputs are cut to their first three characters before matching, for
            // example "1100" becomes "110", so the pattern "110%" matches every code starting with
            // 110.
            if (cityCode.equals("1100") || cityCode.equals("3100") || cityCode.equals("5000") || cityCode.equals("1200")) {
                cityCode = cityCode.substring(0, 3);
            }
            String sql = "select * from province where cityCode like ?";
            cursor = db.rawQuery(sql, new String[]{cityCode + "%"});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
                    city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
                    city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
                    city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));
                    String areaCode = "" + city.getCityCode();
                    // For the input "4401", the pattern "4401%" matches 440100 and 440103. Here
                    // 440100 equals cityCode plus "00" and is dropped, while 440103 is kept. For a
                    // cut input such as "110", cityCode plus "00" is only five characters, so
                    // among the six-digit codes it is the explicit list that drops 110000.
                    if (!areaCode.equals(cityCode + "00") && !areaCode.equals("110000") && !areaCode.equals("310000") && !areaCode.equals("500000") && !areaCode.equals("120000")) {
                        cityNameList.add(city);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return cityNameList;

    }

}
