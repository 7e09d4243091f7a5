/*
 * Runs a friends-only search: it gives the base search fragment a single
 * CheckableFriendSearchModule, turns off search history and returns null instead of hint text.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import cn.rongcloud.rce.ui.picker.search.CheckableFriendSearchModule;
import cn.rongcloud.rce.ui.searchx.BaseSearchFragment;
import cn.rongcloud.rce.ui.searchx.SearchableModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索Fragment
 */
public class FriendSearchFragment extends BaseSearchFragment {

    @Override
    public List<SearchableModule> onResolveSearchableModules() {
        List<SearchableModule> modules = new ArrayList<>();
        modules.add(new CheckableFriendSearchModule());
        return modules;
    }

    @Override
    protected boolean isShowHistory() {
        return false;
    }

    @Override
    public String searchHint() {
        return  null;
    }
}
