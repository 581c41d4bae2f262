/*
 * Wraps the app's content provider for three local lists: search history, recently viewed goods
 * and wish-listed goods. Read methods return CursorLoaders or query directly, write methods build
 * ContentValues and go through the ContentResolver, and getGoods and makeMessage turn a cursor row
 * back into model objects. All calls share the Context given at construction. Goods rows are
 * written with the column set that goodsAllColumns projects and getGoods reads, with images kept
 * as a JSON array string, so those three must change together.
 */
package kr.co.j2n.ppleshoppro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.Date;

import kr.co.j2n.ppleshoppro.db.col.GoodsCol;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.SearchHistoryData;

import org.json.JSONArray;
import org.json.JSONException;

public class DataSource {

    //region :: field
    private Context context;
    //endregion

    //region :: init
    private String[] allColumns = {
            BaseColumns._ID,
            "txt"
    };

    /**
     * Projection shared by the recent and wish loaders; it lists every column addRecentGoods and
     * addWishGoods write, including the JSON images column and the insert time, so getGoods can
     * find each one by name.
     */
    private String[] goodsAllColumns = {
            BaseColumns._ID,
            GoodsCol.GOODS_IDX,
            GoodsCol.GOODS_NAME,
            GoodsCol.GOODS_PTN_IDX,
            GoodsCol.GOODS_PRICE_SELL,
            GoodsCol.GOODS_PRICE_RETAIL,
            GoodsCol.GOODS_PTN_MNG_CODE,
            GoodsCol.GOODS_KEYWORD,
            GoodsCol.GOODS_DELI_DEFAULT_RULE_YN,
            GoodsCol.GOODS_DELI_FEE,
            GoodsCol.GOODS_DELI_FEE_EACH_YN,
            GoodsCol.GOODS_DISPLAY_YN,
            GoodsCol.GOODS_DT_DISPLAY,
            GoodsCol.GOODS_DISPLAY_ALWAYS_YN,
            GoodsCol.GOODS_DT_EXPIRE_DISPLAY,
            GoodsCol.GOODS_RGDT,
            GoodsCol.GOODS_PROMOTION_NO,
            GoodsCol.GOODS_STOCK_TYPE,
            GoodsCol.GOODS_TEMP_YN,
            GoodsCol.GOODS_IMAGES,
            GoodsCol.DATE
    };

    /**
     * The Context is kept for every ContentResolver call and CursorLoader below, so it must stay
     * usable for as long as this object is.
     */
    public DataSource(Context context) {
        this.context = context;
    }
    //endregion

    //region :: db - search history
    public CursorLoader getAllHistories() {

        // Grouping by txt collapses repeated searches, since addHistory inserts a new row each
        // time; newest _id first and capped at 30 rows.
        String query = "select * from "+TableNames.SEARCH+" group by txt order by _id desc limit 30";
        // The whole SELECT is passed in the argument ContentResolver reserves for sort order, with
        // no selection, so which rows come back depends on how the provider behind
        // SEARCH_HISTORY_URI reads that argument.
        CursorLoader cursorLoader =  new CursorLoader(context, CommerceDAO.SEARCH_HISTORY_URI,
                allColumns, null, null, query);

        return cursorLoader;
    }

    public void addHistory(String txt) {
        ContentValues values = new ContentValues();
        // Only the text is stored; the _id is left to the provider, and the same text may be
        // inserted many times.
        values.put("txt", txt);

        context.getContentResolver().insert(CommerceDAO.SEARCH_HISTORY_URI, values);
    }

    public void removeHistory(int idx){
        // idx is an int, so the quoted literal holds only digits and maybe a minus sign; an id
        // with no matching row deletes nothing.
        context.getContentResolver().delete(CommerceDAO.SEARCH_HISTORY_URI,
                BaseColumns._ID + " = '" + idx +"'",null);
    }

    public void removeAllHistory(){
        // A null selection with no arguments targets every row at this URI.
        context.getContentResolver().delete(CommerceDAO.SEARCH_HISTORY_URI,
                null,null);
    }

    /**
     * Reads by position, not name: column 0 as the int id and column 1 as the text, matching the
     * order of allColumns. The cursor must already sit on a row.
     */
    public SearchHistoryData makeMessage(Cursor cursor){
        SearchHistoryData message = new SearchHistoryData(cursor.getInt(0),cursor.getString(1));
        return message;
    }
    //endregion

    //region :: db - recent
    public CursorLoader getRecentGoodsLists(){
        // Each view adds a row, so grouping by GOODS_IDX shows one entry per goods; newest _id
        // first, at most 30.
        String query = "select * from "+TableNames.RECENT+" group by GOODS_IDX order by _id desc limit 30";
        CursorLoader cursorLoader = new CursorLoader(context, CommerceDAO.RECENT_URI,
                goodsAllColumns, null, null, query);


        return cursorLoader;
    }

    /**
     * Copies each goods field one to one into its column, then adds the images and an insert time.
     */
    public void addRecentGoods(GoodsData goodsData){
        ContentValues values = new ContentValues();
        values.put(GoodsCol.GOODS_IDX,goodsData.getGOODS_IDX());
        values.put(GoodsCol.GOODS_NAME,goodsData.getGOODS_NAME());
        values.put(GoodsCol.GOODS_PTN_IDX,goodsData.getGOODS_PTN_IDX());
        values.put(GoodsCol.GOODS_PRICE_SELL,goodsData.getGOODS_PRICE_SELL());
        values.put(GoodsCol.GOODS_PRICE_RETAIL,goodsData.getGOODS_PRICE_RETAIL());
        values.put(GoodsCol.GOODS_PTN_MNG_CODE, goodsData.getGOODS_PTN_MNG_CODE());
        values.put(GoodsCol.GOODS_KEYWORD, goodsData.getGOODS_KEYWORD());
        values.put(GoodsCol.GOODS_DELI_DEFAULT_RULE_YN, goodsData.getGOODS_DELI_DEFAULT_RULE_YN());
        values.put(GoodsCol.GOODS_DELI_FEE, goodsData.getGOODS_DELI_FEE());
        values.put(GoodsCol.GOODS_DELI_FEE_EACH_YN, goodsData.getGOODS_DELI_FEE_EACH_YN());
        values.put(GoodsCol.GOODS_DISPLAY_YN, goodsData.getGOODS_DISPLAY_YN());
        values.put(GoodsCol.GOODS_DT_DISPLAY, goodsData.getGOODS_DT_DISPLAY());
        values.put(GoodsCol.GOODS_DISPLAY_ALWAYS_YN, goodsData.getGOODS_DISPLAY_ALWAYS_YN());
        values.put(GoodsCol.GOODS_DT_EXPIRE_DISPLAY, goodsData.getGOODS_DT_EXPIRE_DISPLAY());
        values.put(GoodsCol.GOODS_RGDT, goodsData.getGOODS_RGDT());
        values.put(GoodsCol.GOODS_PROMOTION_NO, goodsData.getGOODS_PROMOTION_NO());
        values.put(GoodsCol.GOODS_STOCK_TYPE, goodsData.getGOODS_STOCK_TYPE());
        values.put(GoodsCol.GOODS_TEMP_YN, goodsData.getGOODS_TEMP_YN());

        // The image list is stored as a JSON array string, the form getGoods parses back into a
        // list.
        JSONArray imgs = new JSONArray(goodsData.getGOODS_IMAGES());
        values.put(GoodsCol.GOODS_IMAGES, imgs.toString());

        // The insert time is stored as the decimal text of the current milliseconds value rather
        // than as a number.
        values.put(GoodsCol.DATE,""+new Date().getTime());

        context.getContentResolver().insert(CommerceDAO.RECENT_URI, values);
    }
    //endregion

    //region :: db - wish
    public CursorLoader getWishGoodsLists(){
        // Unlike the recent list there is no grouping or limit, so every wish row comes back,
        // newest _id first.
        String query ="select * from "+ TableNames.WISH +" order by _id desc";
        CursorLoader cursorLoader = new CursorLoader(context, CommerceDAO.WISH_URI,
                goodsAllColumns, null, null, query);

        return cursorLoader;
    }

    /**
     * Deletes wish rows whose GOODS_IDX matches any of the given goods; a null or empty list does
     * nothing.
     */
    public void delWishGoods(ArrayList<GoodsData> select_goods){

        if(select_goods != null && select_goods.size() > 0) {
            String[] selectIdx;
            String where;

            // For several goods a parameterised IN clause is built, one placeholder per item:
            // three goods give "GOODS_IDX IN (?, ?, ?)" with the three ids as arguments in list
            // order.
            if (select_goods.size() > 1) {
                selectIdx = new String[select_goods.size()];
                StringBuilder sb = new StringBuilder();
                sb.append(GoodsCol.GOODS_IDX);
                sb.append(" IN (");
                for (int i = 0; i < select_goods.size(); i++) {
                    selectIdx[i] = select_goods.get(i).getGOODS_IDX();
                    if (i < select_goods.size() - 1) {
                        sb.append("?, ");
                    } else {
                        sb.append("?)");
                    }
                }
                where = sb.toString();
            } else {
                where = GoodsCol.GOODS_IDX + " = ?";
                // A single goods uses a plain equality with one argument.
                selectIdx = new String[]{select_goods.get(0).getGOODS_IDX()};
            }


            context.getContentResolver().delete(
                    CommerceDAO.WISH_URI,
                    where,
                    selectIdx);
        }
    }

    /**
     * Returns true when at least one wish row has this GOODS_IDX.
     */
    public boolean isWishGoods(String GOODS_IDX){
        boolean result = false;

        // escape single quotes so the value stays inside the SQL string literal
        String escapedIdx = String.valueOf(GOODS_IDX).replace("'", "''");
        // String.valueOf turns a null id into the text "null", which is then matched as a value;
        // the full query again goes in the sort-order argument, here with a null projection.
        String query = "SELECT * FROM "+TableNames.WISH+" WHERE "+GoodsCol.GOODS_IDX+" = '"+escapedIdx+"'";
        Cursor cursor = this.context.getContentResolver().query(
                CommerceDAO.WISH_URI, null, null, null, query);

        // A null cursor is treated as not found.
        if(cursor == null){
            result = false;
        } else {
            if (cursor.moveToFirst()) {
                result = true;
            }

            // The cursor is closed on every non-null path, since it is created in this method
            // rather than handed to a loader.
            cursor.close();
        }

        return result;
    }

    /**
     * Writes the same columns in the same form as addRecentGoods, so rows from both tables can be
     * read back with getGoods.
     */
    public void addWishGoods(GoodsData goodsData){

        ContentValues values = new ContentValues();
        values.put(GoodsCol.GOODS_IDX,goodsData.getGOODS_IDX());
        values.put(GoodsCol.GOODS_NAME,goodsData.getGOODS_NAME());
        values.put(GoodsCol.GOODS_PTN_IDX,goodsData.getGOODS_PTN_IDX());
        values.put(GoodsCol.GOODS_PRICE_SELL,goodsData.getGOODS_PRICE_SELL());
        values.put(GoodsCol.GOODS_PRICE_RETAIL,goodsData.getGOODS_PRICE_RETAIL());
        values.put(GoodsCol.GOODS_PTN_MNG_CODE, goodsData.getGOODS_PTN_MNG_CODE());
        values.put(GoodsCol.GOODS_KEYWORD, goodsData.getGOODS_KEYWORD());
        values.put(GoodsCol.GOODS_DELI_DEFAULT_RULE_YN, goodsData.getGOODS_DELI_DEFAULT_RULE_YN());
        values.put(GoodsCol.GOODS_DELI_FEE, goodsData.getGOODS_DELI_FEE());
        values.put(GoodsCol.GOODS_DELI_FEE_EACH_YN, goodsData.getGOODS_DELI_FEE_EACH_YN());
        values.put(GoodsCol.GOODS_DISPLAY_YN, goodsData.getGOODS_DISPLAY_YN());
        values.put(GoodsCol.GOODS_DT_DISPLAY, goodsData.getGOODS_DT_DISPLAY());
        values.put(GoodsCol.GOODS_DISPLAY_ALWAYS_YN, goodsData.getGOODS_DISPLAY_ALWAYS_YN());
        values.put(GoodsCol.GOODS_DT_EXPIRE_DISPLAY, goodsData.getGOODS_DT_EXPIRE_DISPLAY());
        values.put(GoodsCol.GOODS_RGDT, goodsData.getGOODS_RGDT());
        values.put(GoodsCol.GOODS_PROMOTION_NO, goodsData.getGOODS_PROMOTION_NO());
        values.put(GoodsCol.GOODS_STOCK_TYPE, goodsData.getGOODS_STOCK_TYPE());
        values.put(GoodsCol.GOODS_TEMP_YN, goodsData.getGOODS_TEMP_YN());

        JSONArray imgs = new JSONArray(goodsData.getGOODS_IMAGES());
        values.put(GoodsCol.GOODS_IMAGES, imgs.toString());

        values.put(GoodsCol.DATE,""+new Date().getTime());

        context.getContentResolver().insert(CommerceDAO.WISH_URI, values);
    }
    //endregion

    //region :: goods custom
    public GoodsData getGoods(Cursor cursor){
        // Images are parsed first; if the stored text is not a valid JSON array the list stays
        // empty and the other fields are still filled. For example ["a.jpg","b.jpg"] yields two
        // entries.
        ArrayList<String> images = new ArrayList<>();

        try {
            JSONArray objs = new JSONArray(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_IMAGES)));
            for (int c = 0; c < objs.length(); c++){
                images.add(objs.getString(c));
            }
        } catch (JSONException e) {

        }

        GoodsData data = new GoodsData();
        // Every other field is read by column name, so the cursor must include all these GoodsCol
        // columns, as goodsAllColumns does, and be positioned on a row.
        data.setGOODS_IDX(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_IDX)));
        data.setGOODS_NAME(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_NAME)));
        data.setGOODS_PTN_IDX(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_PTN_IDX)));
        data.setGOODS_PRICE_SELL(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_PRICE_SELL)));
        data.setGOODS_PRICE_RETAIL(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_PRICE_RETAIL)));
        data.setGOODS_PTN_MNG_CODE(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_PTN_MNG_CODE)));
        data.setGOODS_KEYWORD(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_KEYWORD)));
        data.setGOODS_DELI_DEFAULT_RULE_YN(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DELI_DEFAULT_RULE_YN)));
        data.setGOODS_DELI_FEE(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DELI_FEE)));
        data.setGOODS_DELI_FEE_EACH_YN(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DELI_FEE_EACH_YN)));
        data.setGOODS_DISPLAY_YN(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DISPLAY_YN)));
        data.setGOODS_DT_DISPLAY(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DT_DISPLAY)));
        data.setGOODS_DISPLAY_ALWAYS_YN(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DISPLAY_ALWAYS_YN)));
        data.setGOODS_DT_EXPIRE_DISPLAY(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_DT_EXPIRE_DISPLAY)));
        data.setGOODS_RGDT(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_RGDT)));
        data.setGOODS_PROMOTION_NO(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_PROMOTION_NO)));
        data.setGOODS_STOCK_TYPE(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_STOCK_TYPE)));
        data.setGOODS_TEMP_YN(cursor.getString(cursor.getColumnIndex(GoodsCol.GOODS_TEMP_YN)));
        data.setGOODS_IMAGES(images);

        return data;
    }
    //endregion
}
