/*
 * Stores cached article pages in one SQLite table, articles, where each row holds one article plus
 * copies of its page's pagenum, total, totalpage, the write time lasttime and the page's
 * articlekey. A caller first hands in the database through setDatabase, and each method that runs
 * SQL checks that handle and skips the database work while it is unset. Reads select rows by
 * articlekey and rebuild an ArticleList, taking the page counters from the first row. The bulk
 * writers walk an ArticleList inside one transaction and call single-row insert, update or delete
 * builders, which add a column only when its value is non-empty and pass all values as bound
 * arguments.
 */
package com.android.util.provider.ceramics.article.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.util.data.db.BaseDatabaseHelper;
import com.android.util.provider.ceramics.article.data.Article;
import com.android.util.provider.ceramics.article.data.ArticleList;

import java.util.ArrayList;
import java.util.List;

/**********************************************
 * 类功能描述：文章专题缓存帮助类
 **********************************************/
public class DatabaseHelperArticleList extends BaseDatabaseHelper {

    /**
     * 数据库连接
     */
    SQLiteDatabase mdb = null;

    /**
     * 设置数据库实例
     * 
     * @param db
     *            数据库实例
     */
    @Override
    public void setDatabase(SQLiteDatabase db) {
        // Every other method reads this handle; until it is set, queries return their empty
        // defaults and writes do nothing.
        mdb = db;
    }

    /* @see com.android.util.data.db.BaseDatabaseHelper#executeSql(java.lang.String) */
    @Override
    public void executeSql(String sql) {
        // A null handle makes this a silent no-op rather than an error.
        if (mdb != null) {
            mdb.execSQL(sql);
        }
    }

    /* @see com.android.util.data.db.BaseDatabaseHelper#getTableCreateCommand() */
    @Override
    public String getTableCreateCommand() {
        // IF NOT EXISTS lets the command run on every open without failing. The table has no
        // primary key or unique constraint, so nothing in the schema stops two rows with the same
        // id and articlekey; updateAndInsertItems deletes before inserting for that reason. Values
        // are bound as strings, and SQLite's column affinity stores numeric text in the INTEGER
        // columns as integers.
        final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS articles(id INTEGER , image VARCHAR(1024),  "
                + "small_image VARCHAR(1024),  _time VARCHAR(30),  title TEXT,  url VARCHAR(1024), content TEXT,  "
                + "pagenum INTEGER,  total INTEGER,  totalpage INTEGER,  articlekey TEXT,  lasttime long ) ;";

        return TABLE_CREATE;
    }

    /**
     * 获得专题文章列表的缓存内容
     * 
     * @param articlekey
     *            专题的id
     * 
     * @return 专题文章的缓存结果
     */
    public ArticleList getArticleList(String articlekey) {

        ArticleList articleList = null;
        // An empty key returns null; any other key returns a new ArticleList even when no rows
        // match, with a null list and all three counters at 0.
        if (!TextUtils.isEmpty(articlekey)) {
            articleList = new ArticleList();
            // 获取子栏目
            articleList.setList(getParentlist(articlekey));
            // 从DB获取params
            articleList.setTotal(getParams(articlekey, "total"));
            // 从DB获取params
            articleList.setTotalpage(getParams(articlekey, "totalpage"));
            // 从DB获取params
            articleList.setPageNum(getParams(articlekey, "pagenum"));
        }

        return articleList;
    }

    /**
     * 获取缓存的一些数量
     * 
     * @param me5
     *            ArticleKey的key
     * @param TOTALPAGE
     *            查找的类型
     * 
     */
    public int getParams(String me5, String TOTALPAGE) {

        int count = 0;
        // An empty key or field name returns 0 without querying.
        if (mdb != null && !TextUtils.isEmpty(me5) && !TextUtils.isEmpty(TOTALPAGE)) {
            String sql = "select * from articles where articlekey = ? ; ";

            // The query fetches whole rows of the page, and the requested field decides whether
            // the row count or a column of the first row is returned.
            Cursor c = mdb.rawQuery(sql, new String[] { me5 });
            if (c != null) {
                int cou = c.getCount();
                if (cou > 0) {
                    // Totalnum means the number of cached rows for the key, which isDbValid in
                    // DBCacheArticleList uses as a has-data check. The cursor is closed here
                    // because this branch returns before the close below.
                    if (TOTALPAGE.equals("Totalnum")) {
                        c.close();
                        return cou;
                    } else {
                        int totalIndex = c.getColumnIndex("total");
                        int totalpageIndex = c.getColumnIndex("totalpage");
                        int pagenumIndex = c.getColumnIndex("pagenum");

                        // All rows of a page carry the same page counters, so the first row is
                        // enough: with 20 rows whose total column is 135, total gives 135 and
                        // Totalnum gives 20.
                        if (c.moveToNext()) {
                            if (TOTALPAGE.equals("total")) {
                                count = c.getInt(totalIndex);
                            } else if (TOTALPAGE.equals("totalpage")) {
                                count = c.getInt(totalpageIndex);
                            } else if (TOTALPAGE.equals("pagenum")) {
                                // Any other field name leaves count at 0.
                                count = c.getInt(pagenumIndex);
                            }
                        }
                    }
                }
                c.close();
            }
        }
        return count;

    }

    /**
     * 获取文章缓存信息
     * 
     * @param me5
     *            ArticleKey的key
     * @return 文章列表类
     */
    public List<Article> getParentlist(String me5) {
        List<Article> listArticle = null;
        if (mdb != null) {

            String sql = "select * from articles where articlekey = ? ; ";

            // String.valueOf turns a null key into the text null, so a null key queries for that
            // text instead of failing.
            Cursor c = mdb.rawQuery(sql, new String[] { String.valueOf(me5) });
            if (c != null) {
                int count = c.getCount();
                // With no rows the method returns null rather than an empty list.
                if (count > 0) {
                    int idIndex = c.getColumnIndex("id");
                    int imageIndex = c.getColumnIndex("image");
                    int timeIndex = c.getColumnIndex("_time");
                    int titleIndex = c.getColumnIndex("title");
                    int small_imageIndex = c.getColumnIndex("small_image");
                    int urlIndex = c.getColumnIndex("url");
                    int contentIndex = c.getColumnIndex("content");

                    // Presized to the row count; articles are added in the order the cursor
                    // returns them.
                    listArticle = new ArrayList<Article>(count);

                    while (c.moveToNext()) {
                        Article item = new Article();

                        // id is read as a string even though the column is INTEGER; a stored
                        // integer comes back as its decimal text.
                        item.setId(c.getString(idIndex));

                        item.setContent(c.getString(contentIndex));

                        item.setSmallImage(c.getString(small_imageIndex));

                        item.setTime(c.getString(timeIndex));

                        item.setUrl(c.getString(urlIndex));

                        item.setTitle(c.getString(titleIndex));

                        item.setImage(c.getString(imageIndex));

                        listArticle.add(item);

                    }
                }
                c.close();
            }

        }
        return listArticle;

    }

    /**
     * 插入数据到文章列表缓存
     * 
     * @param id
     *            文章的id
     * @param image
     *            文章的图片url
     * @param small_image
     *            文章的缩略图
     * @param time
     *            文章的时间
     * @param title
     *            文章的标题
     * @param url
     *            文章的访问网站
     * @param content
     *            文章的内容
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章的总条数
     * @param totalpage
     *            文章的总页数
     * @param articlekey
     *            文章的key
     * @param lasttime
     *            文章的插入时间
     */
    public void insertItem(String id, String image, String small_image, String time, String title, String url,
            String content, String pagenum, String total, String totalpage, String articlekey, String lasttime)
            throws SQLException {
        // Locking on this instance keeps two threads from interleaving single-row inserts or
        // updates through this helper.
        synchronized (this) {

            // id, articlekey and lasttime are required; if any is missing, the insert is skipped
            // with no error and no return value.
            if (mdb != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(lasttime) && !TextUtils.isEmpty(articlekey)) {
                String sql = "insert into articles (";

                // 值通过绑定参数传入
                List<String> args = new ArrayList<String>();
                // Column names go into t1, placeholders into t2 and values into args, all appended
                // in step, so the nth column always lines up with the nth ? and the nth argument.
                String t1 = "id  ";
                String t2 = " ? ";
                args.add(id);
                // An empty optional value is left out of all three lists, so that column stays
                // NULL in the new row.
                if (!TextUtils.isEmpty(image)) {
                    t1 += ", image";
                    t2 += ", ?";
                    args.add(image);
                }
                if (!TextUtils.isEmpty(small_image)) {
                    t1 += ", small_image ";
                    t2 += ", ?";
                    args.add(small_image);
                }

                if (!TextUtils.isEmpty(time)) {
                    t1 += ", _time";
                    t2 += ", ?";
                    args.add(time);
                }
                if (!TextUtils.isEmpty(title)) {
                    t1 += ", title";
                    t2 += ", ?";
                    args.add(title);
                }
                if (!TextUtils.isEmpty(url)) {
                    t1 += ", url";
                    t2 += ", ?";
                    args.add(url);
                }
                if (!TextUtils.isEmpty(content)) {
                    t1 += ", content";
                    t2 += ", ?";
                    args.add(content);
                }
                if (!TextUtils.isEmpty(pagenum)) {
                    t1 += ", pagenum";
                    t2 += ", ?";
                    args.add(pagenum);
                }
                if (!TextUtils.isEmpty(total)) {
                    t1 += ", total";
                    t2 += ", ?";
                    args.add(total);
                }
                if (!TextUtils.isEmpty(totalpage)) {
                    t1 += ", totalpage";
                    t2 += ", ?";
                    args.add(totalpage);
                }
                if (!TextUtils.isEmpty(articlekey)) {
                    t1 += ", articlekey";
                    t2 += ", ?";
                    args.add(articlekey);
                }

                if (!TextUtils.isEmpty(lasttime)) {
                    t1 += ", lasttime";
                    t2 += ", ?";
                    args.add(lasttime);
                }

                // Example: id 7, title T, articlekey k and lasttime 1000, with the rest empty,
                // give insert into articles (id  , title, articlekey, lasttime)  values( ? , ?, ?,
                // ?); with arguments 7, T, k, 1000.
                sql += t1 + ")  " + "values(" + t2 + ");";
                // A failure raises SQLException, which reaches the caller; inside a bulk write, it
                // skips setTransactionSuccessful.
                mdb.execSQL(sql, args.toArray());
            }

        }

    }

    /**
     * 插入数据到文章列表缓存
     * 
     * @param insert
     *            要插入的article
     * @param articlekey
     *            articlekey
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章总条数
     * @param totalpage
     *            文章总页数
     * @param lasttime
     *            更新时间
     */
    public void insertItem(Article insert, String articlekey, String pagenum, String total, String totalpage,
            String lasttime) {

        if (insert != null) {
            // An empty key skips the insert here, before the single-row builder is reached.
            if (mdb != null && !TextUtils.isEmpty(articlekey)) {

                insertItem(insert.getId(), insert.getImage(), insert.getSmallImage(), insert.getTime(),
                        insert.getTitle(), insert.getUrl(), insert.getContent(), pagenum, total, totalpage, articlekey,
                        lasttime);
            }
        }

    }

    /**
     * 插入数据到文章列表缓存
     * 
     * @param artilelist
     *            文章列表
     * @param articlekey
     *            articlekey
     * @param lasttime
     *            更新时间
     * 
     */
    public boolean insertAllItems(ArticleList artilelist, String articlekey, long lasttime) {
        boolean ret = false;

        // A null handle, a null or empty list, or an empty key returns false without opening a
        // transaction.
        if (mdb != null && artilelist != null && artilelist.getList() != null && artilelist.getList().size() > 0
                && !TextUtils.isEmpty(articlekey)) {

            // The page counters are read once and written as text into every row of the page.
            int total = artilelist.getTotal();
            int pagenum = artilelist.getPageNum();
            int totalpage = artilelist.getTotalpage();

            // 对数据库做事务操作
            mdb.beginTransaction();
            // The try starts right after beginTransaction, so endTransaction always runs; if an
            // insert throws, setTransactionSuccessful is skipped, the whole page is rolled back,
            // and the exception propagates instead of returning false.
            try {

            List<Article> des = artilelist.getList();

            for (Article t : des) {

                insertItem(t, articlekey, String.valueOf(pagenum), String.valueOf(total), String.valueOf(totalpage),
                        String.valueOf(lasttime));

            }

            // 对数据库做事务操作
            mdb.setTransactionSuccessful();
            } finally {
                mdb.endTransaction();
            }

            // true only means the loop finished; an article skipped for a missing id still counts
            // as success.
            ret = true;
        }
        return ret;
    }

    /**
     * 修改缓存列表的内容
     * 
     * @param id
     *            文章的id
     * @param image
     *            文章的图片url
     * @param small_image
     *            文章的缩略图
     * @param time
     *            文章的时间
     * @param title
     *            文章的标题
     * @param url
     *            文章的访问网站
     * @param content
     *            文章的内容
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章的总条数
     * @param totalpage
     *            文章的总页数
     * @param articlekey
     *            文章的key
     * @param lasttime
     *            文章的插入时间
     */
    public void updateItem(String id, String image, String small_image, String time, String title, String url,
            String content, String pagenum, String total, String totalpage, String articlekey, String lasttime)
            throws SQLException {
        synchronized (this) {
            // id, articlekey and lasttime are required because they make up the WHERE clause and
            // the one column that is always set.
            if (mdb != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(articlekey) && !TextUtils.isEmpty(lasttime)) {

                // 值通过绑定参数传入
                List<String> args = new ArrayList<String>();
                // Each non-empty value adds col=? with a trailing comma; lasttime is appended last
                // without one, so the SET list never ends in a comma.
                String setting = "";
                if (!TextUtils.isEmpty(image)) {
                    setting += "image=?,";
                    args.add(image);
                }
                if (!TextUtils.isEmpty(small_image)) {
                    setting += "small_image=?,";
                    args.add(small_image);
                }

                if (!TextUtils.isEmpty(time)) {
                    setting += " _time= ?,";
                    args.add(time);
                }
                if (!TextUtils.isEmpty(title)) {
                    setting += " title= ?,";
                    args.add(title);
                }
                if (!TextUtils.isEmpty(url)) {
                    setting += " url= ?,";
                    args.add(url);
                }
                if (!TextUtils.isEmpty(content)) {
                    setting += " content= ?,";
                    args.add(content);
                }
                if (!TextUtils.isEmpty(pagenum)) {
                    setting += " pagenum= ?,";
                    args.add(pagenum);
                }
                if (!TextUtils.isEmpty(total)) {
                    setting += " total= ?,";
                    args.add(total);
                }
                if (!TextUtils.isEmpty(totalpage)) {
                    setting += " totalpage= ?,";
                    args.add(totalpage);
                }

                setting += "lasttime=?";
                args.add(lasttime);

                String sql = "update articles set ";

                // The WHERE values id and articlekey are added after all SET values, matching the
                // order of the ? marks. Example: title T and lasttime 1000 give update articles
                // set  title= ?,lasttime=? where id=? and articlekey = ? ; with T, 1000, the id
                // and the key.
                sql += setting + " where id=? and articlekey = ? ;";
                args.add(id);
                args.add(articlekey);
                // No row is created here; if no row matches the id and key, nothing changes.
                mdb.execSQL(sql, args.toArray());
            }

        }

    }

    /**
     * 修改缓存列表的内容
     * 
     * @param updateItem
     *            传入要保存的Article
     * @param articlekey
     *            传入要保存的Article里面的键值
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章的总条数
     * @param totalpage
     *            文章的总页数
     * @param lasttime
     *            文章的插入时间
     */
    public void updateItem(Article updateItem, String articlekey, String pagenum, String total, String totalpage,
            String lasttime) {
        // Unlike the insert and delete wrappers, this one does not check the key; updateItem skips
        // an empty one.
        if (updateItem != null) {

            updateItem(updateItem.getId(), updateItem.getImage(), updateItem.getSmallImage(), updateItem.getTime(),
                    updateItem.getTitle(), updateItem.getUrl(), updateItem.getContent(), pagenum, total, totalpage,
                    articlekey, lasttime);
        }

    }

    /**
     * 修改文章缓存的内容
     * 
     * @param articlelist
     *            文章列表
     * @param articlekey
     *            articlekey
     * @param lastdate
     *            更新时间
     */
    public boolean updateAllItems(ArticleList articlelist, String articlekey, long lastdate) {
        boolean ret = false;

        // Same guard as insertAllItems: with an empty list nothing runs and false is returned.
        if (mdb != null && articlelist != null && articlelist.getList() != null && articlelist.getList().size() > 0
                && !TextUtils.isEmpty(articlekey)) {

            int total = articlelist.getTotal();
            int pagenum = articlelist.getPageNum();
            int totalpage = articlelist.getTotalpage();

            // 对数据库做事务操作
            mdb.beginTransaction();
            // All row updates commit together or, if one throws, roll back together.
            try {

            List<Article> des = articlelist.getList();

            // 修改文章内容
            for (Article t : des) {

                updateItem(t, articlekey, String.valueOf(pagenum), String.valueOf(total), String.valueOf(totalpage),
                        String.valueOf(lastdate));
            }

            // 对数据库做事务操作
            mdb.setTransactionSuccessful();
            } finally {
                mdb.endTransaction();
            }

            ret = true;
        }
        return ret;
    }

    /**
     * 修改缓存列表的内容
     * 
     * @param articleList
     *            ArticleList整个对象
     * @param articlekey
     *            对应存入articlekey
     * @param lasttime
     *            最后修改时间
     * @return 修改的结果
     */
    public boolean updateAndInsertItems(ArticleList articleList, String articlekey, long lasttime) {

        boolean ret = false;

        // DBCacheArticleList.updateDbCache writes through this method.
        if (articleList != null && mdb != null && articleList.getList() != null && articleList.getList().size() > 0
                && !TextUtils.isEmpty(articlekey)) {
            int total = articleList.getTotal();
            int pagenum = articleList.getPageNum();
            int totalpage = articleList.getTotalpage();

            // 对数据库做事务操作
            mdb.beginTransaction();
            // The deletes and inserts for the whole page share one transaction, so a failure
            // partway through leaves the previous rows in place.
            try {

            List<Article> des = articleList.getList();

            for (Article t : des) {

                // Resolves to the private per-article overload, which replaces any existing row
                // for the same id and key.
                updateAndInsertItems(t, articlekey, String.valueOf(pagenum), String.valueOf(total),
                        String.valueOf(totalpage), String.valueOf(lasttime));

            }

            // 对数据库做事务操作

            mdb.setTransactionSuccessful();
            } finally {
                mdb.endTransaction();
            }
            ret = true;

        }

        return ret;

    }

    /**
     * 将单篇文章写入缓存，已存在的先删除再插入
     * 
     * @param insert
     *            要修改的Article
     * @param articlekey
     *            传入要保存的Article里面的键值
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章的总条数
     * @param totalpage
     *            文章的总页数
     * @param lasttime
     *            最近插入修改时间
     */
    private void updateAndInsertItems(Article insert, String articlekey, String pagenum, String total, String totalpage,
            String lasttime) {

        if (mdb != null && insert != null) {

            // The delete matches on the article id under this key only, so rows from any earlier
            // write match.
            if (isExist(insert.getId(), articlekey)) {
                deleteItem(insert.getId(), null, null, null, null, null, null, null, null, null, articlekey, null);
            }
            // Because the schema has no unique key, inserting without the delete above would add a
            // second row for the same id and key; a new id skips the delete and is simply
            // inserted.
            insertItem(insert, articlekey, pagenum, total, totalpage, lasttime);
        }

    }

    /**
     * 查询单个ID是否存在于缓存中
     * 
     * @param id
     *            要查询的ID
     * @param articlekey
     *            文章的key
     * 
     * @return boolean
     */
    private boolean isExist(String id, String articlekey) {

        if (mdb != null) {
            List<String> args = new ArrayList<String>();
            // String.valueOf turns a null id into the text null, so a null id looks for that text.
            String sql = " select * from articles where id = ? ";
            args.add(String.valueOf(id));
            // With an empty key, the check spans the rows of every page for this id.
            if (!TextUtils.isEmpty(articlekey)) {

                sql = sql + " and articlekey = ? ";
                args.add(articlekey);
            }
            sql += " ;";
            Cursor c = mdb.rawQuery(sql, args.toArray(new String[args.size()]));
            if (c != null) {
                int count = c.getCount();
                // The cursor is closed before the count is tested, so both return paths release
                // it.
                c.close();

                if (count > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除缓存列表中符合条件的内容，空的条件不参与匹配
     * 
     * @param id
     *            文章的id
     * @param image
     *            文章的图片url
     * @param small_image
     *            文章的缩略图
     * @param time
     *            文章的时间
     * @param title
     *            文章的标题
     * @param url
     *            文章的访问网站
     * @param content
     *            文章的内容
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章的总条数
     * @param totalpage
     *            文章的总页数
     * @param articlekey
     *            articlekey
     * @param lasttime
     *            更新时间
     */
    public void deleteItem(String id, String image, String small_image, String time, String title, String url,
            String content, String pagenum, String total, String totalpage, String articlekey, String lasttime)
            throws SQLException {
        if (mdb != null) {
            // 1=1 lets every optional condition begin with and; with all arguments empty, the
            // statement deletes every row in the table.
            String sql = "delete from articles where 1=1";

            // 值通过绑定参数传入
            List<String> args = new ArrayList<String>();
            // Each non-empty argument adds one equality test, and rows must match all of them.
            // Example: clearDbCache passes only the key, giving delete from articles where 1=1 and
            // articlekey = ? ; which removes the whole page.
            if (!TextUtils.isEmpty(id)) {
                sql = sql + " and id=?";
                args.add(id);
            }
            if (!TextUtils.isEmpty(image)) {
                sql = sql + " and image=?";
                args.add(image);
            }
            if (!TextUtils.isEmpty(small_image)) {
                sql = sql + " and small_image=?";
                args.add(small_image);
            }

            if (!TextUtils.isEmpty(time)) {
                sql = sql + " and _time = ? ";
                args.add(time);
            }
            if (!TextUtils.isEmpty(title)) {
                sql = sql + " and title =? ";
                args.add(title);
            }
            if (!TextUtils.isEmpty(url)) {
                sql = sql + " and url = ? ";
                args.add(url);
            }
            if (!TextUtils.isEmpty(content)) {
                sql = sql + " and content = ? ";
                args.add(content);
            }
            if (!TextUtils.isEmpty(pagenum)) {
                sql = sql + " and pagenum = ? ";
                args.add(pagenum);
            }
            if (!TextUtils.isEmpty(total)) {
                sql = sql + " and total = ? ";
                args.add(total);
            }
            if (!TextUtils.isEmpty(totalpage)) {
                sql = sql + " and totalpage = ? ";
                args.add(totalpage);
            }
            if (!TextUtils.isEmpty(articlekey)) {
                sql = sql + " and articlekey = ? ";
                args.add(articlekey);
            }
            if (!TextUtils.isEmpty(lasttime)) {
                sql = sql + " and lasttime=?";
                args.add(lasttime);
            }
            sql += ";";
            // args holds exactly the values for the ? marks added above, in the same order.
            mdb.execSQL(sql, args.toArray());

        }
    }

    /**
     * 从文章列表缓存删除数据
     * 
     * @param deleteItem
     *            要删除的Article
     * @param articlekey
     *            articlekey
     * @param pagenum
     *            文章的页码
     * @param total
     *            文章总条数
     * @param totalpage
     *            文章总页数
     * @param lasttime
     *            更新时间
     */
    public void deleteItem(Article deleteItem, String articlekey, String pagenum, String total, String totalpage,
            String lasttime) {

        // An empty key returns without deleting, which keeps this wrapper from widening the match
        // to all pages.
        if (deleteItem != null && !TextUtils.isEmpty(articlekey)) {

            // Every non-empty article field joins the match, so a row whose stored text differs in
            // any of them, for example an edited title, is not deleted.
            deleteItem(deleteItem.getId(), deleteItem.getImage(), deleteItem.getSmallImage(), deleteItem.getTime(),
                    deleteItem.getTitle(), deleteItem.getUrl(), deleteItem.getContent(), pagenum, total, totalpage,
                    articlekey, lasttime);

        }

    }

    /**
     * 删除缓存列表的内容
     * 
     * @param artilelist
     *            文章列表
     * @param articlekey
     *            articlekey
     * @param lasttime
     *            更新时间
     * 
     */
    public boolean deleteAllItem(ArticleList artilelist, String articlekey, long lasttime) {
        // 删除全部的内容
        boolean ret = false;

        // Same guard and transaction pattern as insertAllItems.
        if (artilelist != null && mdb != null && artilelist.getList() != null && artilelist.getList().size() > 0
                && !TextUtils.isEmpty(articlekey)) {
            int total = artilelist.getTotal();
            int pagenum = artilelist.getPageNum();
            int totalpage = artilelist.getTotalpage();

            // 对数据库做事务操作

            mdb.beginTransaction();
            try {

            List<Article> des = artilelist.getList();

            for (Article t : des) {

                // The page counters and lasttime are added to the match too, so only rows written
                // with those exact values are removed.
                deleteItem(t, articlekey, String.valueOf(pagenum), String.valueOf(total), String.valueOf(totalpage),
                        String.valueOf(lasttime));

            }

            // 对数据库做事务操作

            mdb.setTransactionSuccessful();
            } finally {
                mdb.endTransaction();
            }
            ret = true;

        }

        return ret;

    }

    /* @see com.android.util.data.db.BaseDatabaseHelper#onUpgrade(android. */
    /* database.sqlite.SQLiteDatabase, int, int) */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取缓存更新时间
     * 
     * @param me5
     *            ArticleKey的key
     * 
     * @return 缓存更新的时间
     */
    public long getlasttime(String me5) {
        long mlasttime = 0;
        // A missing handle, an empty key or no rows gives 0, which makes the cache's age equal to
        // the current time and fails isDbValid for any shorter effective time.
        if (mdb != null && !TextUtils.isEmpty(me5)) {
            String sql = "select * from articles where  articlekey = ? ;";

            Cursor c = mdb.rawQuery(sql, new String[] { me5 });
            if (c != null) {
                int count = c.getCount();

                if (count > 0) {

                    // A missing column gives -1 and leaves the result at 0.
                    int lasttimeIndex = c.getColumnIndex("lasttime");
                    if (lasttimeIndex != -1) {
                        // 取第一条记录
                        if (c.moveToNext()) {
                            // Each bulk write stamps all its rows with one lasttime, so the first
                            // row is taken as the page's time.
                            mlasttime = c.getLong(lasttimeIndex);
                        }
                    }
                }
                c.close();
            }

        }
        return mlasttime;

    }
}
