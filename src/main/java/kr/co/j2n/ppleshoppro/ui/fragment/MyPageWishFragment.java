/*
 * Shows the user's wish list from the local DataSource through cursor loader 2, or a login prompt
 * when nobody is signed in. The hosting activity toggles an edit mode through setEdit. The adapter
 * reports check states back through onSelected, which keeps select_goods in step with them, and
 * delete_wish_call hands that selection to DataSource for deletion. Tapping a row opens
 * ProductDetailActivity with that goods item.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.adapter.CartHorizonAdapter;
import kr.co.j2n.ppleshoppro.adapter.MypageFragmentWishGoodsAdapter;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;

public class MyPageWishFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,MyPageActivity.WishFragmentEditMode,MypageFragmentWishGoodsAdapter.wishItemSelected{

    private DataSource datasource;
    private ListView list;
    private MypageFragmentWishGoodsAdapter mMypageFragmentWishGoodsAdapter;
    private boolean isEditMode = false;
    private LinearLayout login_wrap;
    /**
     * Goods currently checked, rebuilt from the adapter's check flags in onSelected.
     */
    private ArrayList<GoodsData> select_goods;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_mypage_wish_fragment, container, false);

        list = (ListView) v.findViewById(R.id.mypage_wish_list);
        datasource = new DataSource(getActivity());
        // The fragment passes itself as the adapter's wishItemSelected listener, which is how
        // onSelected receives check states.
        mMypageFragmentWishGoodsAdapter = new MypageFragmentWishGoodsAdapter(getActivity(),null,0,datasource,false,this);
        list.setAdapter(mMypageFragmentWishGoodsAdapter);
        // Called after datasource and the adapter exist, since onCreateLoader and onLoadFinished
        // use them.
        getActivity().getSupportLoaderManager().initLoader(2,null,this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<GoodsData> data = new ArrayList<GoodsData>();
                // Positions the cursor on the tapped row so getGoods reads that row.
                mMypageFragmentWishGoodsAdapter.getCursor().moveToPosition(position);
                data.add(datasource.getGoods(mMypageFragmentWishGoodsAdapter.getCursor()));
                Intent i = new Intent(getActivity(), ProductDetailActivity.class);
                i.putExtra("goods_list",data);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

        TextView login_txt = (TextView) v.findViewById(R.id.login_mini_member_login_txt);
        login_txt.setTextColor(Color.parseColor("#000000"));
        v.findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);

        login_wrap =  (LinearLayout) v.findViewById(R.id.mypage_wish_login_wrap);

        select_goods =  new ArrayList<GoodsData>();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from LoginActivity switches between the list and
        // the prompt; the loader is not restarted here.
        if(!ShopProApplication.isLogged()){
            list.setVisibility(View.GONE);
            login_wrap.setVisibility(View.VISIBLE);
        }else{
            list.setVisibility(View.VISIBLE);
            login_wrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_mini_member_login_btn:{
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 2 gives a loader; any other id gets null.
        switch (id){
            case 2:
                return datasource.getWishGoodsLists();
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // One false flag per cursor row is set before swapCursor, so every row starts unchecked
        // when the new cursor is shown; e.g. 4 rows give [false, false, false, false].
        ArrayList<Boolean>checked = new ArrayList<Boolean>();
        for(int i=0;i<cursor.getCount();i++){
            checked.add(false);
        }
        mMypageFragmentWishGoodsAdapter.setChecked(checked);
        mMypageFragmentWishGoodsAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mMypageFragmentWishGoodsAdapter.swapCursor(null);
    }

    /**
     * Index i of data is row i of the adapter. A true flag adds that row's goods if absent, and a
     * false flag removes them if present, so a repeat call with the same flags changes nothing.
     * contains and remove compare through GoodsData.equals.
     */
    @Override
    public void onSelected(ArrayList<Boolean> data) {
        for(int i=0;i<data.size();i++){
            if(data.get(i)){
                if(!select_goods.contains(datasource.getGoods(mMypageFragmentWishGoodsAdapter.getGoods(i))))
                    select_goods.add(datasource.getGoods(mMypageFragmentWishGoodsAdapter.getGoods(i)));
            }else{
                if(select_goods.contains(datasource.getGoods(mMypageFragmentWishGoodsAdapter.getGoods(i))))
                    select_goods.remove(datasource.getGoods(mMypageFragmentWishGoodsAdapter.getGoods(i)));
            }
        }
    }

    @Override
    public void setEdit(){
        // Each call flips the mode and passes it to the adapter, so two calls return to the
        // starting state.
        isEditMode = !isEditMode;
        mMypageFragmentWishGoodsAdapter.setEditMode(isEditMode);
    }

    public boolean getEdit(){
        return isEditMode;
    }
    public void delete_wish_call(){
        // Deletes the goods selected so far from the local store.
        datasource.delWishGoods(select_goods);
    }
}
