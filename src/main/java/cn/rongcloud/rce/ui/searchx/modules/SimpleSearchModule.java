/*
 * Base for the search modules. It stores the SearchManager passed to onInit, which the subclasses'
 * search callbacks report to. It builds rows by inflating the view type as a layout id and passing
 * the view to the subclass's onCreateViewHolder(View). It also keeps an optional click listener
 * that can be copied into sub-modules, and gives defaults: clicks on, long clicks off, an empty
 * hint, priority 0, and no-op deinit, cancel and long click.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.ui.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.rce.ui.searchx.SearchManager;
import cn.rongcloud.rce.ui.searchx.SearchableModule;

/**
 * 对 SearchableModule 增加开放接口
 */
public abstract class SimpleSearchModule<ResultItemType> implements SearchableModule<ResultItemType> {
    protected OnSearchResultItemClickListener<ResultItemType> onSearchResultItemClickListener;

    public SearchManager searchManager;
    public void setOnSearchResultItemClickListener(OnSearchResultItemClickListener<ResultItemType> listener) {
        onSearchResultItemClickListener = listener;
    }

    public OnSearchResultItemClickListener<ResultItemType> getOnSearchResultItemClickListener() {
        return onSearchResultItemClickListener;
    }

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        this.searchManager=searchManager;
    };
    @Override
    public void onDeInit(){};
    public abstract RecyclerView.ViewHolder onCreateViewHolder(View rootView);
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be a layout resource id, which is why the modules return R.layout values
        // from getItemViewType; attachToRoot false leaves attaching the view to RecyclerView.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return onCreateViewHolder(rootView);
    }
    @Override
    public void onItemLongClick(Context context, ResultItemType resultItem){};
    @Override
    public void cancelSearch(){};
    @Override
    public boolean enableItemClick(ResultItemType resultItem){
        return true;
    }
    @Override
    public boolean enableItemLongClick(ResultItemType resultItem){
        return false;
    }
    @Override
    public String getHint(Context context){
        return "";
    }
    @Override
    public int getPriority(){return 0;};
}
