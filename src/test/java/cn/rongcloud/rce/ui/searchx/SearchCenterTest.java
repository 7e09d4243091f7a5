package cn.rongcloud.rce.ui.searchx;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.WithTasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search centre: one query over all modules, at most three rows a module and "show more" past that. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchCenterTest extends WithTasks {

    @Test
    public void oneQuerySearchesEveryModule() throws Exception {
        login("zhangsan", "zs123456");
        SearchCenterActivity activity = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.et_search);

        search.setText("技术");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitUntil(() -> texts(activity).contains("组织机构（1）"));
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("职位（1）") && shown.contains("技术部（8人）"));
        assertFalse(shown.contains("查看更多联系人"));

        // z, a pinyin initial of 张三, 赵六, 周八 and 郑十: more staff than a module shows, so three rows and "show more".
        search.setText("z");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitUntil(() -> texts(activity).contains("查看更多联系人"));
        shown = texts(activity);
        int staffRows = 0;
        for (String name : new String[]{"张三", "赵六", "周八", "郑十"}) {
            staffRows += shown.contains(name) ? 1 : 0;
        }
        assertTrue(shown.toString(), staffRows == 3 && shown.contains("联系人（4）"));
    }

    private static List<String> texts(SearchCenterActivity activity) {
        View list = activity.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 720, 4000);
            collect(list, out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
