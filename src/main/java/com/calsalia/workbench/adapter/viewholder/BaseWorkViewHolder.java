/*
 * Root of the workbench card holders: it inflates the given layout without a parent, runs the
 * subclass's initViews from the constructor, and offers getView for typed view lookup.
 */
package com.calsalia.workbench.adapter.viewholder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalia.workbench.entity.WorkBenchListAbstractBean;

public abstract class BaseWorkViewHolder extends RecyclerView.ViewHolder {
    protected Context context;

    protected BaseWorkViewHolder(Context context, @LayoutRes int id) {
        // context is assigned only after this chained constructor returns, so initViews runs while
        // context is still null and must not use it.
        this(LayoutInflater.from(context).inflate(id, null));
        this.context = context;
    }

    private BaseWorkViewHolder(View itemView) {
        super(itemView);
        initViews();
    }


    protected abstract void initViews();

    public abstract void onBind(WorkBenchListAbstractBean cardItem);


    <T extends View> T getView(@IdRes int id) {

        return itemView.findViewById(id);
    }
}
