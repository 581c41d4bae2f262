/*
 * Lists the goods the user viewed recently, read from the local DataSource through cursor loader
 * 1, and opens ProductDetailActivity for a tapped row. The adapter starts with no cursor and is
 * fed each cursor the loader delivers.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.MypageFragmentRecentGoodsAdapter;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;

public class MyPageRecentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private DataSource datasource;
    private MypageFragmentRecentGoodsAdapter adapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_mypage_recent_fragment, container, false);
        // datasource and the adapter are set before initLoader, which can call onCreateLoader and
        // onLoadFinished straight away, and both of those use them.
        datasource = new DataSource(getActivity());
        adapter = new MypageFragmentRecentGoodsAdapter(getActivity(),null,0,datasource);
        // The loader lives in the activity's loader manager, where MyPageWishFragment registers id
        // 2.
        getActivity().getSupportLoaderManager().initLoader(1,null,this);
        ListView list = (ListView) v.findViewById(R.id.mypage_recent_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<GoodsData> data = new ArrayList<GoodsData>();
                // Moves the cursor to the tapped row so getGoods reads that row's goods.
                adapter.getCursor().moveToPosition(position);
                data.add(datasource.getGoods(adapter.getCursor()));
                Intent i = new Intent(getActivity(), ProductDetailActivity.class);
                // The detail screen gets a list holding just the tapped goods item.
                i.putExtra("goods_list",data);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return datasource.getRecentGoodsLists();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter holds none once the loader is reset.
        adapter.swapCursor(null);
    }
}
