package com.dalrevex.sdk.pst.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.ItemData;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.BiConsumer;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.widget.adapter.PstChannelsAdapter;

/**
 * Lets the player pick the purchase channel. The purchase goes on from the game's activity held by
 * Pst, and Pst's dispatcher gets its answer.
 */
public class PstActivity extends AppCompatActivity {
    private UnionPay unionPResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(this, "union_activity_pst"));
        unionPResult = (UnionPay) getIntent().getSerializableExtra("unionPResult");
        PstResult pstResult = (PstResult) getIntent().getSerializableExtra("pstResult");

        PstChannelsAdapter adapter = new PstChannelsAdapter(this, new BiConsumer<View, ItemData<PstResult.PstChannel>>() {
            @Override
            public void accept(View view, ItemData<PstResult.PstChannel> item) {
                finish();
                // cft 2 is the web channel (the one with a rebate), as psts "2" is the web page;
                // any other channel is Google Play.
                if (item.getData().cft == 2) {
                    UnionSDK.getInstance().b(Pst.getActivity(), unionPResult, Pst.getDispatcher());
                } else {
                    UnionSDK.getInstance().a(Pst.getActivity(), unionPResult, Pst.getDispatcher());
                }
            }
        });
        adapter.setList(pstResult.pstChannelList);
        ((ListView) findViewById(Resource.getId(this, "union_pst_channels"))).setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DispatcherManager.getInstance().onFailure(Pst.getDispatcher(), -1, "cancel");
    }
}
