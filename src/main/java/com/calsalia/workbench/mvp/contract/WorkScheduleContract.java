/*
 * Joins the weekly schedule screen to its data source. The View exposes its context, arguments
 * bundle, title widgets and two RecyclerViews, one for the week strip and one for the events. The
 * Model fetches the events matching a WorkScheduleParam as a single Flowable.
 */
package com.calsalia.workbench.mvp.contract;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.workbench.entity.WorkScheduleEntity;
import com.calsalia.workbench.entity.WorkScheduleParam;

import io.reactivex.Flowable;

public interface WorkScheduleContract {

    interface View extends IView {
        Context getContext();
        Bundle getArguments();
        TextView getTitleView();

        ImageView getTitleIconView();

        RecyclerView getCalendarView();

        RecyclerView getScheduleView();

    }

    interface Model extends IModel {
        Flowable<HttpResponseBody<WorkScheduleEntity>> getScheduleEvent(WorkScheduleParam param);

    }
}
