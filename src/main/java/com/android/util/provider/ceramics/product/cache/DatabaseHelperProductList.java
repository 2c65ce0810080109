/*
 * Caches product lists in a single SQLite table, products, where each row is either a top-level
 * product or a child of one. A child row's component, realeffact or virtualeffact column holds its
 * parent's id, and a top-level row holds -1 in all three. Readers rebuild Product objects from
 * top-level rows and then query each product's components, real scenes and virtual scenes. The
 * batch insert, update, upsert and delete methods flatten a ProductList back into rows inside one
 * transaction. Every row is tagged with exactly one of productkey or picturekey, plus an optional
 * pictureid. setDatabase must be called before any other method has an effect.
 */
package com.android.util.provider.ceramics.product.cache;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.util.data.db.BaseDatabaseHelper;
import com.android.util.provider.ceramics.product.data.Component;
import com.android.util.provider.ceramics.product.data.Product;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.provider.ceramics.product.data.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method first checks mdb and quietly does nothing or returns its empty value (null, 0,
 * false) when no database has been set. Callers therefore cannot tell a missing database from an
 * empty cache.
 */
public class DatabaseHelperProductList extends BaseDatabaseHelper{
    /**
     * Holds the database that every query and statement runs on. It stays null until setDatabase
     * is called.
     */
    SQLiteDatabase mdb = null;
    /**
     * Stores the handle without opening, checking or creating the table. Run the statement from
     * getTableCreateCommand on it before reading or writing.
     */
    public void setDatabase(SQLiteDatabase db){
        mdb = db;
    }
    /**
     * Runs any SQL text as given on the current database, with no escaping. It is skipped while no
     * database has been set.
     */
    public void executeSql(String sql){
        if(mdb != null)
            mdb.execSQL(sql);
    }
    /**
     * id is neither a primary key nor unique, so the same id may be stored several times under
     * different keys or link values. A row is identified by id plus productkey or picturekey,
     * pictureid and the three link columns. pictureid and the link columns default to -1 when an
     * insert leaves them out, which is what marks a row as top-level.
     */
    public String getTableCreateCommand(){
        return "CREATE TABLE IF NOT EXISTS products("
                +"id INTEGER , "
                +"_new INTEGER , "
                +"description text , "
                +"name TEXT , "
                +"image VARCHAR(1024),  "
                +"hot INTEGER,  "
                +"collection INTEGER,  "
                +"code VARCHAR(20),  "
                +"cateogy INTEGER,  "
                +"space TEXT,  "
                +"type VARCHAR(20),  "
                +"size TEXT,  "
                +"total INTEGER,  "
                +"productkey TEXT,  "
                +"picturekey TEXT,  "
                +"lasttime long,  "
                +"pictureid INTEGER DEFAULT -1,  "
                +"component INTEGER DEFAULT -1,  "
                +"realeffact INTEGER DEFAULT -1,  "
                +"virtualeffact INTEGER DEFAULT -1 "
                +") ;";
    }
    public  void onUpgrade(SQLiteDatabase db,int _oldVersion,int _newVersion){

    }

    /**
     * Returns null for an empty key, otherwise a ProductList even when nothing is cached. In that
     * case the list inside is null and total is 0. picturekey and pictureid are passed as null, so
     * every top-level row under productkey is returned whatever its pictureid.
     */
    public ProductList getProductList(String  productkey){
        ProductList productList = null;
        if(!TextUtils.isEmpty(productkey)){
            productList =  new ProductList();
            productList.setList(getParentlist(productkey,null,null,-1,-1,-1));
            productList.setTotal(getTotal(productkey,null));
        }
        return productList;
    }


    /**
     * Selects the rows whose three link columns equal the given ints, so (-1,-1,-1) yields
     * top-level products. Each key argument only narrows the query when it is non-empty. Returns
     * null rather than an empty list when no row matches.
     */
    public List<Product> getParentlist(String productkey,String picturekey,String pictureid,int component,int realeffact,int virtualeffact){
        List<Product> productDatas = null;
        if(mdb != null){
            // The link values are compared as quoted text. SQLite applies the INTEGER column
            // affinity to the literal, so for example '-1' matches a stored -1.
            String sql = "select * from products where "
                    + " component= '"+component+"' and realeffact= '"+realeffact+"' and virtualeffact = '"+virtualeffact+"' ";
            if(!TextUtils.isEmpty(productkey))
                sql  += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ";
            if(!TextUtils.isEmpty(picturekey))
                sql  += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ";
            if(!TextUtils.isEmpty(pictureid))
                sql  += " and pictureid = "+DatabaseUtils.sqlEscapeString(pictureid)+" ";
            sql +=" ;";
            Cursor c = mdb.rawQuery(sql, null);
            if(c != null){
                int count = c.getCount();
                if(count>0){
                    // Column positions are looked up once per query and reused for every row.
                    // Every field, numeric or not, is read as a String because the Product setters
                    // take text.
                    int _id=c.getColumnIndex("id");
                    int __new = c.getColumnIndex("_new");
                    int description = c.getColumnIndex("description");
                    int cateogy = c.getColumnIndex("cateogy");
                    int name = c.getColumnIndex("name");
                    int code = c.getColumnIndex("code");
                    int image = c.getColumnIndex("image");
                    int hot = c.getColumnIndex("hot");
                    int collection = c.getColumnIndex("collection");
                    int space=c.getColumnIndex("space");
                    int type=c.getColumnIndex("type");
                    int size = c.getColumnIndex("size");

                    productDatas = new ArrayList<>(count);
                    while (c.moveToNext()) {
                        Product item = new Product();
                        item.setId(c.getString(_id));
                        item.setNewProduct(c.getString(__new));
                        item.setDescription(c.getString(description));
                        item.setCategory(c.getString(cateogy));
                        item.setName(c.getString(name));
                        item.setCode(c.getString(code));
                        item.setImage(c.getString(image));
                        item.setHot(c.getString(hot));
                        item.setCollection(c.getString(collection));
                        item.setSpace(c.getString(space));
                        item.setType(c.getString(type));
                        item.setSize(c.getString(size));
                        // Three further queries run for each product row. They use the same key
                        // filters, so children are only found if they were stored under the same
                        // productkey, picturekey and pictureid as the parent.
                        item.setComponents(getComponent(item,productkey,picturekey,pictureid));
                        item.setRealScenes(geteffact(item,"real",productkey,picturekey,pictureid));
                        item.setVirtualScenes(geteffact(item,"virtual",productkey,picturekey,pictureid));
                        productDatas.add(item);
                    }
                }
                c.close();
            }
        }
        return productDatas;
    }

    /**
     * Loads the scene rows whose realeffact (when effacttype is "real") or virtualeffact (when
     * "virtual") equals the product's id. Only those two strings add a parent-link filter. Only id
     * and image are copied into each Scene, and the result is null when nothing matches.
     */
    private List<Scene> geteffact(Product item,String effacttype,String productkey,String picturekey,String pictureid){
        List<Scene> effects = null;
        if(mdb != null && item != null){
            // 1=1 lets every optional condition below start with "and", whichever of them are
            // present.
            String sql = " select * from products where 1=1 ";
            if(effacttype.equals("virtual"))
                sql += " and virtualeffact = "+DatabaseUtils.sqlEscapeString(String.valueOf(item.getId()))+" ";
            if(effacttype.equals("real"))
                sql+=" and realeffact = "+DatabaseUtils.sqlEscapeString(String.valueOf(item.getId()))+" ";
            if(!TextUtils.isEmpty(productkey))
                sql += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ";
            if(!TextUtils.isEmpty(picturekey))
                sql += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ";
            if(!TextUtils.isEmpty(pictureid))
                sql += " and pictureid = "+DatabaseUtils.sqlEscapeString(pictureid)+" ";
            sql +="; ";
            Cursor c = mdb.rawQuery(sql, null);
            if (c != null){
                int count = c.getCount();
                if (count > 0){
                    int _id = c.getColumnIndex("id");
                    int image = c.getColumnIndex("image");
                    effects = new ArrayList<>(count);
                    while (c.moveToNext()) {

                        Scene effactitem = new Scene();
                        effactitem.setId( c.getString(_id));
                        effactitem.setImage(c.getString(image));
                        effects.add(effactitem);
                    }
                }
                c.close();
            }

        }
        return effects;
    }

    /**
     * Loads the rows whose component column equals the product's id. Their realeffact and
     * virtualeffact are not filtered, but insertItem leaves them at the default -1 for component
     * rows. Returns null when there are none.
     */
    private List<Component> getComponent(Product item,String productkey,String picturekey,String pictureid){
        List<Component> components = null;
        if(item != null && mdb != null){
            String sql = " select * from products where component = "+DatabaseUtils.sqlEscapeString(String.valueOf(item.getId()))+" ";
            if(!TextUtils.isEmpty(productkey))
                sql  += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ";
            if(!TextUtils.isEmpty(picturekey))
                sql  += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ";
            if(!TextUtils.isEmpty(pictureid))
                sql  += " and pictureid = "+DatabaseUtils.sqlEscapeString(pictureid)+" ";
            sql += " ;";
            Cursor c = mdb.rawQuery(sql, null);
            if(c != null){
                int count = c.getCount();
                if(count > 0){
                    int _id=c.getColumnIndex("id");
                    int name = c.getColumnIndex("name");
                    int code = c.getColumnIndex("code");
                    int image = c.getColumnIndex("image");
                    int size = c.getColumnIndex("size");
                    components = new ArrayList<>(count);
                    while (c.moveToNext()) {
                        Component componentItem = new Component();
                        componentItem.setId(c.getString(_id));
                        componentItem.setCode(c.getString(code));
                        componentItem.setImage(c.getString(image));
                        componentItem.setName(c.getString(name));
                        componentItem.setSize(c.getString(size));
                        components.add(componentItem);
                    }
                }
                c.close();
            }
        }
        return components;
    }


    /**
     * Reads the total column from the first matching top-level row and returns 0 when there is
     * none. This works as a list total because insertItem(Product,...) writes the same total on
     * every row of a batch, children included.
     */
    public int getTotal(String productkey,String picturekey){
        int total = 0;
        if(mdb != null){
            String sql = " select * from products where component = '-1' and realeffact = '-1' and virtualeffact = '-1'";
            if(!TextUtils.isEmpty(productkey))
                sql  += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ";
            if(!TextUtils.isEmpty(picturekey))
                sql  += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ";
            sql += "; ";
            Cursor c = mdb.rawQuery(sql, null);
            if(c != null && c.getCount() > 0){
                int totalindex = c.getColumnIndex("total");
                // Only the first row is read. Any other top-level row from the same batch carries
                // the same total value.
                if (c.moveToNext()){
                    total = c.getInt(totalindex);
                }
            }
            if(c != null) c.close();
        }
        return total;
    }
    /**
     * Synchronized on this helper so two threads cannot interleave statements through the shared
     * connection. Returns without writing when there is no database, id or currentTime is empty,
     * or both or neither of productkey and picturekey are given.
     */
    public  void insertItem(String id, String _new, String description, String  name, String image,
                            String hot, String collection, String code, String cateogy, String space, String type, String size,
                            String total,String productkey,String picturekey,String currentTime,String pictureid,
                            String component,String realeffact,String virtualeffact)throws SQLException {
        synchronized (this) {
            // exactly one of productkey / picturekey must be given
            if(mdb == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(currentTime) || (!TextUtils.isEmpty(productkey)^  TextUtils.isEmpty(picturekey)) )return;
            // Column names and values are built in matching order, and id always comes first. Each
            // other column is added only when its argument is non-empty, so a skipped link column
            // or pictureid takes its -1 default and other skipped columns stay NULL.
            String sql = "insert into products (";
            String setting = "id  ";
            String value = " " + DatabaseUtils.sqlEscapeString(id) + " ";
            if (!TextUtils.isEmpty(_new)) {
                setting += ",_new ";
                value += ", " + DatabaseUtils.sqlEscapeString(_new);
            }
            if (!TextUtils.isEmpty(description)) {
                setting += ",description ";
                value += ", " + DatabaseUtils.sqlEscapeString(description);
            }
            if (!TextUtils.isEmpty(name)) {
                setting += ", name ";
                value += ", " + DatabaseUtils.sqlEscapeString(name);
            }
            if (!TextUtils.isEmpty(image)) {
                setting += ", image";
                value += ", " + DatabaseUtils.sqlEscapeString(image);
            }
            if (!TextUtils.isEmpty(hot)) {
                setting += ", hot";
                value += ", " + DatabaseUtils.sqlEscapeString(hot);
            }
            if (!TextUtils.isEmpty(collection)) {
                setting += ", collection";
                value += ", " + DatabaseUtils.sqlEscapeString(collection);
            }
            if (!TextUtils.isEmpty(code)) {
                setting += ", code";
                value += ", " + DatabaseUtils.sqlEscapeString(code);
            }
            if (!TextUtils.isEmpty(cateogy)) {
                setting += ", cateogy";
                value += ", " + DatabaseUtils.sqlEscapeString(cateogy);
            }
            if (!TextUtils.isEmpty(space)) {
                setting += ", space";
                value += ", " + DatabaseUtils.sqlEscapeString(space);
            }
            if (!TextUtils.isEmpty(type)) {
                setting += ", type";
                value += ", " + DatabaseUtils.sqlEscapeString(type);
            }
            if (!TextUtils.isEmpty(size)) {
                setting += ", size";
                value += ", " + DatabaseUtils.sqlEscapeString(size);
            }
            if (!TextUtils.isEmpty(total)) {
                setting += ", total";
                value += ", " + DatabaseUtils.sqlEscapeString(total);
            }
            if(!TextUtils.isEmpty(productkey)){
                setting += ", productkey";
                value += ", " + DatabaseUtils.sqlEscapeString(productkey);
            }
            if(!TextUtils.isEmpty(picturekey)){
                setting += ", picturekey";
                value += ", " + DatabaseUtils.sqlEscapeString(picturekey);
            }
            // Always true here, because an empty currentTime already returned above, so every
            // inserted row gets a lasttime.
            if(!TextUtils.isEmpty(currentTime)){
                setting += ", lasttime";
                value += ", " + DatabaseUtils.sqlEscapeString(currentTime);
            }
            if(!TextUtils.isEmpty(pictureid)){
                setting += ", pictureid";
                value += ", " + DatabaseUtils.sqlEscapeString(pictureid);
            }
            if(!TextUtils.isEmpty(component)){
                setting += ", component";
                value += ", " + DatabaseUtils.sqlEscapeString(component);
            }

            if(!TextUtils.isEmpty(realeffact)){
                setting += ", realeffact";
                value += ", " + DatabaseUtils.sqlEscapeString(realeffact);
            }

            if(!TextUtils.isEmpty(virtualeffact)){
                setting += ", virtualeffact";
                value += ", " + DatabaseUtils.sqlEscapeString(virtualeffact);
            }
            // Worked example: with id "7", name "Tile", productkey "k" and currentTime "100" the
            // statement becomes insert into products (id  , name, productkey, lasttime) values(
            // '7' , 'Tile', 'k', '100'). Every value is quoted by sqlEscapeString.
            sql += (setting + ")  values(" + value + ");");
            mdb.execSQL(sql);
        }
    }

    /**
     * Writes the product row with the link values it is given, then one row per component, real
     * scene and virtual scene. Each child row gets the product's id in its matching link column.
     * Children inherit the same total, keys, pictureid and currentTime so the readers' key filters
     * find them again. A null item or an unset database writes nothing.
     */
    public void insertItem(Product item,String productkey,String picturekey,int total,String pictureid,String component,String realeffact,String virtualeffact,String currentTime){

        if(item != null && mdb != null){

            //product
            insertItem( item.getId(),  item.getNewProduct(),  item.getDescription(),  item.getName(),
                    item.getImage(),  item.getHot(),  item.getCollection(),  item.getCode(),  item.getCategory(),
                    item.getSpace(), item.getType(), item.getSize(),String.valueOf(total),productkey,picturekey,
                    currentTime,pictureid,component,realeffact,virtualeffact);
            //component
            if(item.getComponents() != null && item.getComponents().size() >0){
                // mpid is the parent id written into component for each component row. The other
                // two links are passed as null so they default to -1.
                String mpid = item.getId();
                List<Component> components  = item.getComponents();
                for(Component t: components)
                    insertItem( t.getId(),  null,  null,  t.getName(),t.getImage(),  null,  null,  t.getCode(),  null,
                            null, null, t.getSize(),String.valueOf(total),productkey,picturekey,currentTime,pictureid,mpid,null,null);
            }
            //realeffact
            if(item.getRealScenes() != null && item.getRealScenes().size()>0){
                String mpid = item.getId();
                List<Scene> effects = item.getRealScenes();
                for(Scene t : effects)
                    insertItem( t.getId(),  null,  null,  null,t.getImage(),  null,  null,  null,  null,
                            null, null, null,String.valueOf(total),productkey,picturekey,currentTime,pictureid,null,mpid,null);
            }
            //virtualeffact
            if(item.getVirtualScenes() != null && item.getVirtualScenes().size()>0){
                String mpid = item.getId();
                List<Scene> effects = item.getVirtualScenes();
                for(Scene t : effects)
                    insertItem( t.getId(),  null,  null,  null,t.getImage(),  null,  null,  null,  null,
                            null, null, null,String.valueOf(total),productkey,picturekey,currentTime
                            ,pictureid,null,null,mpid);
            }
        }
    }

    /**
     * Inserts every product and its children as top-level rows, with links "-1", in one
     * transaction. All rows share one currentTime and the list's total. Returns false without
     * writing when the list is missing or empty, or when the exactly-one-key rule fails.
     */
    public boolean insertAllItems(ProductList des,String productkey,String picturekey,String pictureid,long currentTime)
    {
        boolean z = false;
        if(mdb == null || des == null || des.getList() == null || des.getList().size() <=0 || !(TextUtils.isEmpty(picturekey)^TextUtils.isEmpty(productkey))){
            return z;
        }
        final int total = des.getTotal();
        // If any insert throws, setTransactionSuccessful is never reached, so endTransaction rolls
        // back the whole batch and the exception propagates.
        mdb.beginTransaction();
        try {
        List<Product> list = des.getList();
        for(Product t:list)
            insertItem(t,productkey,picturekey,total,pictureid,"-1","-1","-1",String.valueOf(currentTime));
        mdb.setTransactionSuccessful();
        } finally {
            mdb.endTransaction();
        }
        // true means the transaction committed. An item that insertItem skipped, for example one
        // with an empty id, still counts.
        z = true;
        return z;
    }

    /**
     * Synchronized like insertItem, and guarded by the same rules: a non-empty id and currentTime,
     * and exactly one key. Only non-empty arguments are written, so a null leaves that column
     * unchanged. productkey, picturekey and pictureid are used only to choose rows and are never
     * changed.
     */
    public  void updateItem(String id,String _new,String description, String  name, String image,
                            String hot, String collection, String code, String cateogy, String space, String type, String size,
                            String total,String productkey,String picturekey,String currentTime,String pictureid,String component,String realeffact,String virtualeffact)throws SQLException {
        synchronized (this) {
            if(mdb == null || TextUtils.isEmpty(id) || !(TextUtils.isEmpty(productkey)^  TextUtils.isEmpty(picturekey)) || TextUtils.isEmpty(currentTime))return;

            String setting = "";
            if (!TextUtils.isEmpty(_new)) {
                setting +="_new="+DatabaseUtils.sqlEscapeString(_new)+",";
            }
            if (!TextUtils.isEmpty(description)) {
                setting +="description="+DatabaseUtils.sqlEscapeString(description)+",";
            }
            if (!TextUtils.isEmpty(name)) {
                setting +="name="+DatabaseUtils.sqlEscapeString(name)+",";
            }
            if (!TextUtils.isEmpty(image)) {
                setting +="image="+DatabaseUtils.sqlEscapeString(image)+",";
            }
            if (!TextUtils.isEmpty(hot)) {
                setting +="hot="+DatabaseUtils.sqlEscapeString(hot)+",";
            }
            if (!TextUtils.isEmpty(collection)) {
                setting +=" collection= "+DatabaseUtils.sqlEscapeString(collection)+",";
            }
            if (!TextUtils.isEmpty(code)) {
                setting +=" code= "+DatabaseUtils.sqlEscapeString(code)+",";
            }
            if (!TextUtils.isEmpty(cateogy)) {
                setting +=" cateogy= "+DatabaseUtils.sqlEscapeString(cateogy)+",";
            }
            if (!TextUtils.isEmpty(space)) {
                setting +=" space= "+DatabaseUtils.sqlEscapeString(space)+",";
            }
            if (!TextUtils.isEmpty(type)) {
                setting +=" type= "+DatabaseUtils.sqlEscapeString(type)+",";
            }
            if (!TextUtils.isEmpty(size)) {
                setting +=" size= "+DatabaseUtils.sqlEscapeString(size)+",";
            }
            if (!TextUtils.isEmpty(total)) {
                setting +=" total= "+DatabaseUtils.sqlEscapeString(total)+",";
            }
            // Always true after the guard, so the SET list has at least this entry. This
            // guarantees the trailing-comma trim below never runs on an empty string.
            if(!TextUtils.isEmpty(currentTime)){
                setting += "lasttime="+DatabaseUtils.sqlEscapeString(currentTime)+",";
            }
            if(!TextUtils.isEmpty(component)){
                setting += " component= "+DatabaseUtils.sqlEscapeString(component)+",";
            }
            if(!TextUtils.isEmpty(realeffact)){
                setting += " realeffact= "+DatabaseUtils.sqlEscapeString(realeffact)+",";
            }
            if(!TextUtils.isEmpty(virtualeffact)){
                setting += " virtualeffact= "+DatabaseUtils.sqlEscapeString(virtualeffact)+",";
            }
            // Drops the comma left after the last assignment, for example
            // "name='Tile',lasttime='100'," becomes "name='Tile',lasttime='100'".
            setting = setting.substring(0, setting.length()-1);
            String sql = "update products set ";
            // Every row with this id under the given key and pictureid is updated, whatever its
            // link columns hold. Only the productkey clause appends the closing semicolon, and
            // without it the statement simply ends unterminated.
            sql += (setting + " where id="+DatabaseUtils.sqlEscapeString(id));
            if(!TextUtils.isEmpty(picturekey))
                sql += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ";
            if(!TextUtils.isEmpty(pictureid))
                sql += " and pictureid= "+DatabaseUtils.sqlEscapeString(pictureid)+" ";
            if(!TextUtils.isEmpty(productkey))
                sql += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ;";
            mdb.execSQL(sql);
        }
    }

    /**
     * Updates the product row, then each component, virtual scene and real scene row matched by
     * its own id. Children are passed a null total, so their stored total is kept. Each child's
     * link column is rewritten to the parent's id. A child that has no row yet is not created.
     */
    public void updateItem(Product item,int total,String productkey,String picturekey,String pictureid,String component,String realeffact,String virtualeffact,long currentTime){
        if(item != null){
            //product
            updateItem( item.getId(),  item.getNewProduct(),  item.getDescription(),  item.getName(),
                    item.getImage(),  item.getHot(),  item.getCollection(),  item.getCode(),  item.getCategory(),
                    item.getSpace(), item.getType(), item.getSize(),String.valueOf(total),productkey,picturekey,String.valueOf(currentTime),
                    pictureid,component,realeffact,virtualeffact);
            if(item.getComponents() != null && item.getComponents().size() >0){
                String mpid = item.getId();
                List<Component> components  = item.getComponents();

                for(Component t: components)
                    updateItem( t.getId(),  null,  null,  t.getName(),t.getImage(),  null,  null,  t.getCode(),  null,
                            null, null, t.getSize(),null,productkey,picturekey,String.valueOf(currentTime),pictureid,mpid,null,null);
            }
            if(item.getVirtualScenes() != null && item.getVirtualScenes().size() >0){
                String mpid = item.getId();
                List<Scene> scens = item.getVirtualScenes();

                for(Scene t: scens)
                    updateItem( t.getId(),  null,  null,  null,t.getImage(),  null,  null,  null,  null,
                            null, null, null,null,productkey,picturekey,String.valueOf(currentTime),pictureid,null,null,mpid);
            }
            if(item.getRealScenes() != null && item.getRealScenes().size() >0){
                String mpid = item.getId();
                List<Scene> scens = item.getRealScenes();

                for(Scene t: scens)
                    updateItem( t.getId(),  null,  null,  null,t.getImage(),  null,  null,  null,  null,
                            null, null, null,null,productkey,picturekey,String.valueOf(currentTime),pictureid,null,mpid,null);
            }
        }
    }
    /**
     * Runs updateItem for each product inside one transaction and returns false under the same
     * conditions as insertAllItems. Rows missing from the cache are not added, so use
     * updateAndInsertItems when the list may contain new products.
     */
    public boolean updateAllItems(ProductList des,String productkey,String picturekey,String pictureid,long currentTime) {
        boolean z = false;
        if (mdb == null || des == null || des.getList() == null || des.getList().size() <=0 || !(TextUtils.isEmpty(picturekey)^TextUtils.isEmpty(productkey))) {
            return z;
        }
        int total = des.getTotal();
        mdb.beginTransaction();
        try {
        List<Product> products = des.getList();
        for(Product t:products){
            // Passing "-1" for all three links sets them on each top-level product row, which
            // keeps it visible to getParentlist and getTotal.
            updateItem(t,total,productkey,picturekey,pictureid,"-1","-1","-1",currentTime);
        }

        mdb.setTransactionSuccessful();
        } finally {
            mdb.endTransaction();
        }
        z = true;
        return z;
    }

    /**
     * Upserts every product in one transaction: each product and its children end up stored
     * exactly as in the list, whether or not they were cached before. Returns false without
     * writing when the list is missing or empty, or when the exactly-one-key rule fails.
     */
    public boolean updateAndInsertItems(ProductList productList,String productkey,String picturekey,String pictureid,long time) {
        boolean z = false;
        if (productList == null|| mdb == null|| productList.getList() == null || productList.getList().size() <=0 || !(TextUtils.isEmpty(productkey)^TextUtils.isEmpty(picturekey))) {
            return z;
        }
        int total = productList.getTotal();
        mdb.beginTransaction();
        try {
        List<Product> products = productList.getList();
        for (Product t:products) {
            updateAndInsertItems(t,total,productkey,picturekey,pictureid,time);
        }
        mdb.setTransactionSuccessful();
        } finally {
            mdb.endTransaction();
        }
        z = true;
        return z;
    }
    /**
     * The existence check only decides whether old rows must be removed first. The insert always
     * runs, so products not yet cached are added as new top-level rows.
     */
    private void updateAndInsertItems(Product data,int total,String productkey,String picturekey,String pictureid,long timr){
        if(mdb != null && data != null){
            // A top-level row is replaced by deleting it and inserting afresh, which also writes
            // its components and scenes again. The delete matches the row by id and its children
            // by their parent link, under the given keys.
            if(isExist(data.getId(),productkey,picturekey,pictureid)){
                String mpid = String.valueOf(data.getId());
                // The first call removes only the top-level row, because of the -1 links. The next
                // three remove rows linked to this id as a component, real scene or virtual scene.
                // time is null, so rows from any earlier batch match.
                deleteItem(mpid,null,null,null,null,null,null,null,null,null,null,null,null,productkey,picturekey,null,pictureid,"-1","-1","-1");
                deleteItem(null,null,null,null,null,null,null,null,null,null,null,null,null,productkey,picturekey,null,pictureid,mpid,null,null);
                deleteItem(null,null,null,null,null,null,null,null,null,null,null,null,null,productkey,picturekey,null,pictureid,null,mpid,null);
                deleteItem(null,null,null,null,null,null,null,null,null,null,null,null,null,productkey,picturekey,null,pictureid,null,null,mpid);
            }
            // Writes the product and all of its current children again, with the new time and the
            // list's total.
            insertItem(data,productkey,picturekey,total,pictureid,"-1","-1","-1",String.valueOf(timr));
        }
    }
    /**
     * Checks for a top-level row only, so a child row with the same id does not count. An empty
     * _id adds no id condition, and then any top-level row under the keys counts.
     */
    private boolean isExist(String _id,String productkey,String picturekey,String pictureid){
        if(mdb != null){
            String sql = " select * from products where component= '-1' " +
                    "and realeffact = '-1' and virtualeffact ='-1' ";
            if(!TextUtils.isEmpty(_id))
                sql += " and id = "+DatabaseUtils.sqlEscapeString(_id)+" ";
            if(!TextUtils.isEmpty(pictureid))
                sql += " and pictureid = "+DatabaseUtils.sqlEscapeString(pictureid)+" ";
            if(!TextUtils.isEmpty(picturekey))
                sql += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ;";
            if(!TextUtils.isEmpty(productkey))
                sql += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ;";
            Cursor c = mdb.rawQuery(sql, null);
            if(c != null){
                boolean exists = c.getCount() > 0;
                c.close();
                return exists;
            }
        }
        return false;
    }
    /**
     * Deletes rows matching every non-empty argument, combined with and. Null or empty arguments
     * add no condition, so with every argument empty the statement removes all rows. Unlike insert
     * and update it does not lock this helper.
     */
    public void deleteItem(String id,String _new,String description, String  name, String image,
                           String hot, String collection, String code, String cateogy, String space, String type, String size,
                           String total,String productkey,String picturekey,String time,String pictureid,String component,String realeffact,
                           String virtualeffact)throws SQLException {
        if(mdb == null )return;
        // 1=1 gives the where clause a valid start, so each optional filter can begin with "and".
        String sql = "delete from products where 1=1" ;
        if(!TextUtils.isEmpty(id))
            sql += " and id=" + DatabaseUtils.sqlEscapeString(id);
        if(!TextUtils.isEmpty(_new))
            sql += " and _new=" + DatabaseUtils.sqlEscapeString(_new);
        if(!TextUtils.isEmpty(description))
            sql += " and description=" + DatabaseUtils.sqlEscapeString(description);
        if(!TextUtils.isEmpty(name))
            sql += " and name=" + DatabaseUtils.sqlEscapeString(name);
        if(!TextUtils.isEmpty(image))
            sql += " and image=" + DatabaseUtils.sqlEscapeString(image);
        if(!TextUtils.isEmpty(hot))
            sql += " and hot=" + DatabaseUtils.sqlEscapeString(hot);
        if(!TextUtils.isEmpty(collection))
            sql += " and collection = "+DatabaseUtils.sqlEscapeString(collection)+" ";
        if(!TextUtils.isEmpty(code))
            sql += " and code = "+DatabaseUtils.sqlEscapeString(code)+" ";
        if(!TextUtils.isEmpty(cateogy))
            sql += " and cateogy = "+DatabaseUtils.sqlEscapeString(cateogy)+" ";
        if(!TextUtils.isEmpty(space))
            sql += " and space = "+DatabaseUtils.sqlEscapeString(space)+" ";
        if(!TextUtils.isEmpty(type))
            sql += " and type = "+DatabaseUtils.sqlEscapeString(type)+" ";
        if(!TextUtils.isEmpty(size))
            sql += " and size = "+DatabaseUtils.sqlEscapeString(size)+" ";
        if(!TextUtils.isEmpty(total))
            sql += " and total = "+DatabaseUtils.sqlEscapeString(total)+" ";
        if(!TextUtils.isEmpty(productkey))
            sql += " and productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ";
        if(!TextUtils.isEmpty(picturekey))
            sql += " and picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ";
        if(!TextUtils.isEmpty(pictureid))
            sql += " and pictureid = "+DatabaseUtils.sqlEscapeString(pictureid)+" ";
        if(!TextUtils.isEmpty(time))
            sql += " and lasttime="+DatabaseUtils.sqlEscapeString(time);
        if(!TextUtils.isEmpty(component))
            sql += " and component = "+DatabaseUtils.sqlEscapeString(component)+" ";
        if(!TextUtils.isEmpty(realeffact))
            sql += " and realeffact = "+DatabaseUtils.sqlEscapeString(realeffact)+" ";
        if(!TextUtils.isEmpty(virtualeffact))
            sql += " and virtualeffact = "+DatabaseUtils.sqlEscapeString(virtualeffact)+" ";
        sql += ";";
        mdb.execSQL(sql);
    }

    /**
     * Deletes the product row only if every non-empty field still equals the stored value,
     * including total. A row whose stored description or name differs from the item's is left in
     * place. Each child row is deleted by its own id, name, image, code and size plus the parent
     * link, and lasttime is never used to match.
     */
    public void deleteItem(Product item, int total,String productkey,String picturekey,String pictureid,String component,String realeffact,String virtualeffact) {
        if(item != null){
            //product
            deleteItem( item.getId(),  item.getNewProduct(),  item.getDescription(),  item.getName(),
                    item.getImage(),  item.getHot(),  item.getCollection(),  item.getCode(),  item.getCategory(),
                    item.getSpace(), item.getType(), item.getSize(),String.valueOf(total),productkey,
                    picturekey,null,pictureid,component,realeffact,virtualeffact);
            //component
            if(item.getComponents() != null && item.getComponents().size() >0){
                String mpid = item.getId();
                List<Component> components  = item.getComponents();

                for(Component t: components)
                    deleteItem( t.getId(),  null,  null,  t.getName(),t.getImage(),  null,  null,  t.getCode(),  null,
                            null, null, t.getSize(),null,productkey,picturekey,null,pictureid,mpid,null,null);
            }
            //virtualeffact
            if(item.getVirtualScenes() != null && item.getVirtualScenes().size() >0){
                String mpid = item.getId();
                List<Scene> scens = item.getVirtualScenes();

                for(Scene t: scens)
                    deleteItem( t.getId(),  null,  null,  null,t.getImage(),  null,  null,  null,  null,
                            null, null, null,null,productkey,picturekey,null,pictureid,null,null,mpid);
            }
            //realeffact
            if(item.getRealScenes() != null && item.getRealScenes().size() >0){
                String mpid = item.getId();
                List<Scene> scens = item.getRealScenes();

                for(Scene t: scens)
                    deleteItem( t.getId(),  null,  null,  null,t.getImage(),  null,  null,  null,  null,
                            null, null, null,null,productkey,picturekey,null,pictureid,null,mpid,null);
            }

        }

    }

    /**
     * Deletes each product and its children in one transaction. The products are matched as
     * top-level rows and with the list's total. currentTime is not used. Returns false without
     * deleting when the list is missing or empty, or when the exactly-one-key rule fails.
     */
    public boolean deleteAllItem(ProductList des,String productkey,String picturekey,String pictureid,long currentTime) {
        boolean z = false;
        if(des == null || mdb == null || des.getList() == null || des.getList().size() <=0 || !(TextUtils.isEmpty(productkey)^TextUtils.isEmpty(picturekey))){
            return z;
        }
        int total = des.getTotal();
        mdb.beginTransaction();
        try {
        List<Product> products = des.getList();
        for(Product t:products){
            deleteItem( t,  total, productkey, picturekey,pictureid,"-1","-1","-1");
        }
        mdb.setTransactionSuccessful();
        } finally {
            mdb.endTransaction();
        }
        z = true;
        return z;
    }

    /**
     * Returns the lasttime of the first row stored under the one given key, whether it is a
     * product or a child, and 0 when there is none, when no database is set, or when both or
     * neither key is given. Without ORDER BY the row is whichever SQLite returns first. Rows
     * written by one batch call share one lasttime.
     */
    public long getlasttime(String productkey,String picturekey){
        long lasttime=0;
        // The exclusive-or makes sure exactly one key is present, so the where clause built below
        // always has exactly one condition.
        if(mdb != null && TextUtils.isEmpty(productkey) ^ TextUtils.isEmpty(picturekey)){
            String sql = "select * from products where ";
            if(!TextUtils.isEmpty(productkey)){
                sql += " productkey = "+DatabaseUtils.sqlEscapeString(productkey)+" ;";
            }
            if(!TextUtils.isEmpty(picturekey)){
                sql += " picturekey = "+DatabaseUtils.sqlEscapeString(picturekey)+" ;";
            }

            Cursor c = mdb.rawQuery(sql, null);
            if (c != null) {
                int count = c.getCount();
                if (count > 0) {
                    int lasttimeIndex = c.getColumnIndex("lasttime");
                    if (lasttimeIndex != -1) {
                        // The loop stops after the first row, so this reads a single lasttime
                        // instead of scanning all rows.
                        while (c.moveToNext()) {
                            lasttime = c.getLong(lasttimeIndex);
                           break;
                        }
                    }

                }
                c.close();
            }

        }
        return lasttime;
    }
}
