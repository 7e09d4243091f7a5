/*
 * Opens a search screen for a single module class chosen by the caller. The start methods put the
 * class name and an optional keyword into the intent, onCreate reads the name back, and
 * onResolveSearchableModule builds the module from it by reflection.
 */
package cn.rongcloud.rce.ui.searchx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class SimpleSearchActivity extends BaseSearchActivity {

    private String searchableClazz;

    public static void startSearchActivity(Context context, Class<? extends SearchableModule> searchableClazz) {
        startSearchActivity(context, searchableClazz, null);
    }

    /**
     * Stores getName() so Class.forName can load the class later; the shorter overload passes a
     * null keyword.
     */
    public static void startSearchActivity(Context context, Class<? extends SearchableModule> searchableClazz, String keyword) {
        Intent intent = new Intent(context, SimpleSearchActivity.class);
        intent.putExtra("searchableClazz", searchableClazz.getName());
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the name is already set if the base class resolves the
        // module during its own onCreate.
        searchableClazz = getIntent().getStringExtra("searchableClazz");
        super.onCreate(savedInstanceState);
    }


    @Override
    public SearchableModule onResolveSearchableModule() {
        if (TextUtils.isEmpty(searchableClazz)) {
            throw new IllegalStateException("searchableClazz must not be null");
        }
        SearchableModule searchableModule = null;
        try {
            // The class needs an accessible no-argument constructor; any reflection failure is
            // printed and ends in the IllegalStateException below.
            Class<?> searchModuleClazz = Class.forName(searchableClazz);
            searchableModule = (SearchableModule) searchModuleClazz.newInstance();
            return searchableModule;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("onResolveSearchModule failed");
    }


}
