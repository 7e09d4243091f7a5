package cn.rongcloud.rce.ui.searchx;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 搜索模块，即搜索结果某一分类【如：最近聊天、群聊、好友、商务号...】的单独数据处理模块。
 * 模块间彼此独立，生命周期同所属SearchManager
 *
 * @param <ResultItemType> 搜索结果Item的数据类型
 */
public interface SearchableModule<ResultItemType> {

    /**
     * 初始化模块，绑定SearchManager、Context
     *
     * @param searchManager
     * @param context
     */
    void onInit(SearchManager searchManager, Context context);

    /**
     * 反初始化，释放资源
     */
    void onDeInit();

    /**
     * 创建Item View
     *
     * @param parent
     * @param viewType
     * @return
     */
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定ViewHolder数据
     *
     * @param holder
     * @param resultItem
     */
    void onBindViewHolder(RecyclerView.ViewHolder holder, ResultItemType resultItem);

    /**
     * Item点击
     *
     * @param context
     * @param resultItem
     */
    void onItemClick(Context context, BackStackManager backStackManager, ResultItemType resultItem);

    /**
     * Item是否可以被点击
     *
     * @param resultItem
     * @return
     */
    boolean enableItemClick(ResultItemType resultItem);

    /**
     * Whether the item reacts to a long press; pairs with onItemLongClick.
     */
    boolean enableItemLongClick(ResultItemType resultItem);

    /**
     * Item长按
     *
     * @param context
     * @param resultItem
     */
    void onItemLongClick(Context context, ResultItemType resultItem);

    /**
     * 搜索
     *
     * @param keyword
     */
    void search(String keyword);

    /**
     * 返回Item的视图类型
     *
     * @return
     */
    int getItemViewType(ResultItemType resultItem);

    /**
     * 结束搜索
     */
    void cancelSearch();

    /**
     * 分类名，如：最近、群、人...
     *
     * @return
     */
    String getCategoryName(Context context);

    /**
     * Hint text this module supplies, resolved through the given Context.
     */
    String getHint(Context context);

    /**
     * SearchableModule 优先级
     *
     * @return
     */
    int getPriority();
}
