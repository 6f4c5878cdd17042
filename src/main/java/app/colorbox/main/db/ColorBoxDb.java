/*
 * Stores favorite colors and named color schemes (collocations) in a SQLite file, colorbox.db,
 * kept in a db folder under the app's external files directory. The constructor creates the folder
 * and the three tables on first use. Every other method opens its own connection by path, does one
 * job and closes it, so no connection is held between calls. A scheme is a row in
 * colorbox_collocation, and its colors are rows in colorbox_collocation_colors linked by
 * collocation_id. Favorites sit alone in colorbox_favor. Only insertCollocation, updateCollocation
 * and insertFavor lock on this instance; the readers and the two delete methods do not.
 */
package app.colorbox.main.db;

import app.colorbox.main.db.bean.ColorEntry;
import app.colorbox.main.db.bean.Collocation;
import app.colorbox.main.db.bean.FavorItem;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public final class ColorBoxDb {
    /**
     * Folder holding colorbox.db, made of getExternalFilesDir plus "/db"; every method rebuilds
     * the full file path from this value.
     */
    public final String dbDir;

    /**
     * Timestamp text in yyyy-MM-dd HH:mm:ss form, captured once at construction; insertCollocation
     * stores this same value for every scheme this instance saves, not the moment of each insert.
     */
    public final String createdAt;

    @SuppressLint("SimpleDateFormat")
    public ColorBoxDb(Context context){
        //配色方案保存时间
        this.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        //获取存储路径
        this.dbDir = (context != null ? context.getExternalFilesDir(null) : null) +"/"+ "db";
        // With no context the tables are not created, and dbDir holds a path beginning with the
        // text "null", since Java turns the null reference into that word when concatenating.
        if(context == null) return;
        File dbDirFile = new File(this.dbDir);
        File dbFile = new File(this.dbDir + "/" + "colorbox.db");
        // Setup runs when either the folder or the file is missing; an existing colorbox.db is
        // left as it is, so editing a CREATE TABLE statement below does not change tables already
        // on a device.
        if(!dbDirFile.exists() || !dbFile.exists()){
            dbDirFile.mkdirs();
            SQLiteDatabase dbInstance = SQLiteDatabase.openOrCreateDatabase(dbDir + "/" + "colorbox.db",null);
            dbInstance.execSQL("CREATE TABLE colorbox_favor ( \n" +
                    "    cf_id          INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "    color_int      INTEGER    NOT NULL,\n" +
                    "    color_rgb      TEXT    NOT NULL,\n" +
                    "    color_hex      TEXT    NOT NULL,\n" +
                    "    favor_time     DATETIME\n" +
                    ");");
            dbInstance.execSQL("CREATE TABLE colorbox_collocation ( \n" +
                    "    collocation_id     INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "    collocation_name   TEXT    NOT NULL,\n" +
                    "    collocation_time   DATETIME \n" +
                    ");");
            // Each color of a scheme is one row here, tied to its scheme by collocation_id; both
            // insert paths in this class write colors_flag as 0.
            dbInstance.execSQL("CREATE TABLE colorbox_collocation_colors ( \n" +
                    "    colors_id           INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "    collocation_id      INTEGER    NOT NULL,\n" +
                    "    colors_int          INTEGER    NOT NULL,\n" +
                    "    colors_rgb          TEXT    NOT NULL,\n" +
                    "    colors_hex          TEXT    NOT NULL,\n" +
                    "    colors_flag         INTEGER \n" +
                    ");");
            dbInstance.close();
        }
    }
    /**
     * 插入新的配色方案
     * @param collocationBean 配色方案
     */
    public final void insertCollocation(Collocation collocationBean){
        // The lock on this instance keeps the scheme row and its color rows from interleaving with
        // another locked write on the same ColorBoxDb.
        synchronized (this) {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/" + "colorbox.db",null);
            // insert returns the new row id, or -1 when it fails, so the positive check below
            // tells success from failure; on success the id is copied back into the bean as an int
            // and each color is written with that id, rgb and hex bound as arguments.
            ContentValues params = new ContentValues();
            //配色方案名称
            params.put("collocation_name",collocationBean.name);
            //配色方案产生时间
            params.put("collocation_time",createdAt);
            //返回值大于零说明当前配色方案存入数据库
            long queryNum = database.insert("colorbox_collocation", null, params);
            //保存配色方案成功
            if(queryNum>0) {
                //配置方案ID
                collocationBean.id = (int) queryNum;
                //配色方案映射的色彩序列
                for(ColorEntry currentColor:collocationBean.colors)
                    database.execSQL("INSERT INTO colorbox_collocation_colors (collocation_id,colors_int,colors_rgb,colors_hex,colors_flag) VALUES ("
                            + collocationBean.id + "," + currentColor.colorInt + ",?,?,0" + ")",
                            new Object[]{currentColor.rgb, currentColor.hex}
                    );
            }else{
                // On failure no color rows are written and the bean's id keeps whatever value it
                // had.
                Log.e("ColorBox.db.addCollocation", "配色方案保存出错");
            }
            database.close();
        }
    }
    /**
     * 根据配色方案ID查找配色方案Bean
     *@param collocationId 配色方案ID
     *@return 配色方案Bean
     */
    public final Collocation getCollocation(final int collocationId){
        // If no row matches, the returned bean keeps Collocation's default id and name, yet its
        // colors are still looked up by the requested id, which gives an empty list when none
        // exist.
        Collocation collocationBean = new Collocation();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+"colorbox.db",null);
        Cursor result = database.query("colorbox_collocation",null,"collocation_id="+collocationId,null,null,null,null);
        if(result != null && result.moveToNext()){
            collocationBean.id = result.getInt(result.getColumnIndex("collocation_id"));
            String colCollName = result.getString(result.getColumnIndex("collocation_name"));
            // A null name in the database becomes an empty string.
            collocationBean.setName(colCollName != null ? colCollName : "");
            result.getString(result.getColumnIndex("collocation_time"));
        }
        result.close();
        database.close();
        // getColors opens and closes its own connection, after this one is already closed.
        collocationBean.colors = this.getColors(collocationId);
        return collocationBean;
    }
    /**
     * 更新数据库中配色方案信息
     * @param collocationBean 需要更新的配色表
     */
    public final void updateCollocation(Collocation collocationBean){
        // Only the name column changes in colorbox_collocation; the scheme's color list is then
        // replaced as a whole.
        synchronized (this) {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/" + "colorbox.db",null);
            // update returns the number of rows changed, so 0 means no scheme has this id. On a
            // match all old color rows go through deleteColors and the bean's colors are
            // re-inserted in list order with new colors_id values, so getColors returns them in
            // that order; a scheme with colors A, B edited to B, C ends with two fresh rows, B
            // then C.
            ContentValues params = new ContentValues();
            //配色方案名称
            params.put("collocation_name",collocationBean.name);
            //更新字段
            int queryNum = database.update("colorbox_collocation",params,"collocation_id=?",new String[]{String.valueOf(collocationBean.id)});
            //更新成功
            if(queryNum > 0){
                //更新配色方案颜色
                this.deleteColors(collocationBean.id);
                //重新保存颜色
                for(ColorEntry currentColor : collocationBean.colors)
                    database.execSQL("INSERT INTO colorbox_collocation_colors (collocation_id,colors_int,colors_rgb,colors_hex,colors_flag) VALUES ("
                            + collocationBean.id + "," + currentColor.colorInt + ",?,?,0" + ")",
                            new Object[]{currentColor.rgb, currentColor.hex});
            }else{
                // A missing id lands here and leaves the stored colors untouched.
                Log.e("ColorBox.db.addCollocation", "配色方案修改出错");
            }
            database.close();
        }
    }
    /**
     * 返回所有配色方案
     *@return 所有配色方案
     */
    public final ArrayList<Collocation> getAllCollocations(){
        ArrayList<Collocation> resultList = new ArrayList<>(0);
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+"colorbox.db",null);
        // Newest schemes come first because collocation_id grows with each insert; each scheme's
        // colors come from a separate getColors call, so three schemes mean four connections
        // opened in total.
        Cursor result = database.query("colorbox_collocation",null,null,null,null,null,"collocation_id DESC");
        Collocation currentCollocation = new Collocation();
        while(result != null && result.moveToNext()){
            currentCollocation.id = result.getInt(result.getColumnIndex("collocation_id"));
            String colCollName = result.getString(result.getColumnIndex("collocation_name"));
            // Unlike getCollocation, the stored name is passed on without replacing null.
            currentCollocation.setName(colCollName);
            currentCollocation.colors = this.getColors(currentCollocation.id);
            resultList.add(currentCollocation);
            // A new bean is made after each add so the list holds distinct objects rather than one
            // bean overwritten per row.
            currentCollocation = new Collocation();
        }
        result.close();
        database.close();
        return resultList;
    }

    /**
     * 保存输入的颜色信息到数据库
     * @param favorBean 需要收藏的颜色实体
     */
    public final void insertFavor(FavorItem favorBean){
        synchronized (this) {
            // favor_time is computed by SQLite as the UTC now shifted by eight hours; the row id
            // comes from AUTOINCREMENT and is not copied back to favorBean, and nothing checks for
            // an existing row with the same color, so saving one color twice gives two rows.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(this.dbDir+"/"+"colorbox.db",null);
            //自动增长集合ID保存颜色整型值RGB红绿蓝颜色信息
            database.execSQL("INSERT INTO colorbox_favor (color_int,color_rgb,color_hex,favor_time) VALUES ("
                    + favorBean.colorInt + ",?,?,datetime('now','+8 hour'))",
                    new Object[]{favorBean.rgb, favorBean.hex});
            database.close();
        }
    }
    /**
     * 根据配色方案ID获取配色方案的颜色
     * @param collocationId 配色方案ID
     * @return 配色方案的颜色
     */
    public final ArrayList<ColorEntry> getColors(final int collocationId){
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/"+"colorbox.db",null);
        // Ordered oldest first, so colors return in the order they were saved.
        Cursor result = database.query("colorbox_collocation_colors",null,"collocation_id="+collocationId,null,null,null,"colors_id");
        // Only rows of the given scheme match the filter; an id with no color rows yields an empty
        // list.
        ArrayList<ColorEntry> colors = new ArrayList<>(0);
        ColorEntry currentColor = new ColorEntry();
        while(result != null && result.moveToNext()){
            result.getInt(result.getColumnIndex("collocation_id"));
            currentColor.colorInt = result.getInt(result.getColumnIndex("colors_int"));
            result.getInt(result.getColumnIndex("colors_id"));
            //RGB
            String colColorsRgb = result.getString(result.getColumnIndex("colors_rgb"));
            // Null text columns become empty strings, so entries from this method never carry a
            // null rgb or hex.
            currentColor.rgb = colColorsRgb != null ? colColorsRgb : "";
            //HTML标准Hex
            String colColorsHex = result.getString(result.getColumnIndex("colors_hex"));
            currentColor.hex = colColorsHex != null ? colColorsHex : "";
            result.getInt(result.getColumnIndex("colors_flag"));
            colors.add(currentColor);
            // A new entry per row keeps list elements from sharing one object.
            currentColor = new ColorEntry();
        }
        result.close();
        database.close();
        return colors;
    }
    /**
     * 获取所有收藏的颜色
     * @return 收藏的颜色信息
     */
    public final ArrayList<FavorItem> getAllFavors(){
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/"+"colorbox.db",null);
        // Favorites come back newest first by cf_id, with id, colorInt, rgb and hex filled and
        // null text turned into empty strings.
        Cursor result = database.query("colorbox_favor",null,null,null,null,null,"cf_id DESC");
        ArrayList<FavorItem> colors = new ArrayList<>(0);
        // The same object-per-row rule as in getColors applies: currentColor is replaced after
        // each add.
        FavorItem currentColor = new FavorItem();
        while(result != null && result.moveToNext()){
            currentColor.id = result.getInt(result.getColumnIndex("cf_id"));
            currentColor.colorInt = result.getInt(result.getColumnIndex("color_int"));
            String favorColorRgb = result.getString(result.getColumnIndex("color_rgb"));
            currentColor.rgb = favorColorRgb != null ? favorColorRgb : "";
            String favorColorHex = result.getString(result.getColumnIndex("color_hex"));
            //HTML标准Hex
            currentColor.hex = favorColorHex != null ? favorColorHex : "";
            result.getString(result.getColumnIndex("favor_time"));
            colors.add(currentColor);
            currentColor = new FavorItem();
        }
        result.close();
        database.close();
        return colors;
    }

    /**
     * 删除指定颜色的收藏记录
     * @param colorInt ARGB
     */
    public final void deleteFavor(final int colorInt){
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/"+"colorbox.db",null);
        // Deletes by color value, not by cf_id, so every row with this ARGB int goes at once,
        // duplicates included.
        database.execSQL("DELETE FROM colorbox_favor WHERE color_int="+colorInt);
        database.close();
    }

    /**
     * 查找收藏颜色的整数值
     * @return 收藏的颜色信息
     */
    public final HashSet<Integer> getFavorColorInts(){
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/"+"colorbox.db",null);
        Cursor result = database.query("colorbox_favor",null,null,null,null,null,"cf_id DESC");
        // A set drops duplicates and order, so the DESC sort does not affect the result; a caller
        // can test whether a color is saved with a single contains call.
        HashSet<Integer> colors = new HashSet<>();
        while(result != null && result.moveToNext()){
            //用户收藏的颜色集合
            colors.add(result.getInt(result.getColumnIndex("color_int")));
        }
        result.close();
        database.close();
        return colors;
    }

    /**
     * 删除配色方案的颜色
     * @param collocationId 配色方案ID
     */
    public final void deleteColors(int collocationId){
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbDir + "/"+"colorbox.db",null);
        // Removes only color rows; the scheme row stays, which lets updateCollocation re-insert
        // colors under the same id while its own connection is still open.
        database.execSQL("DELETE FROM colorbox_collocation_colors WHERE collocation_id="+collocationId);
        database.close();
    }

}
