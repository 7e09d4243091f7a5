/*
 * Wraps either an AppEntity or a header title with a right-side label as one row of a sectioned
 * list. Item rows take the app id as their identity, which drives equals and hashCode, while
 * compareTo orders rows by the wrapped app's weight.
 */
package com.calsalia.appcenter.entity;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.calsalia.databaselib.table.AppEntity;

import java.util.Objects;

/**
 * Description: The entity class used to classify the AppEntity.
 * 应用中心section数据类
 *
 */
public class AppSectionEntity extends SectionEntity<AppEntity> implements Comparable<AppSectionEntity> {

    // 用于标识数据唯一性
    private String sectionId;

    // header的右边标签展示的内容
    public String headRightLabel;

    // 用于标记是否为常用应用
    public boolean isUsual;

    public AppSectionEntity(boolean isHeader, String header, String headRightLabel) {
        super(isHeader, header);
        this.headRightLabel = headRightLabel;
    }

    public AppSectionEntity(AppEntity appEntity) {
        super(appEntity);

        if(null != appEntity){
            this.sectionId = appEntity.getAppId();
        }
    }

    @Override
    public int compareTo(@NonNull AppSectionEntity appSectionEntity) {
        // Header rows carry no AppEntity, so they compare as equal instead of reaching getWeight.
        if(null == this.t){
            return 0;
        }

        // The operands are swapped so that larger weights sort first: this weight 5 against
        // another row's 3 gives 3.compareTo(5), a negative result, which places this row ahead.
        return appSectionEntity.t.getWeight().compareTo(this.t.getWeight());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object obj) {
        // 自身判断
        if (this == obj) {
            return true;
        }

        // 判断是否为null或者类型是否相同
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AppSectionEntity appSectionEntity = (AppSectionEntity) obj;
        // Only sectionId counts, and header rows never set it, so any two headers are equal.
        return Objects.equals(sectionId, appSectionEntity.sectionId);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(sectionId);
    }
}
