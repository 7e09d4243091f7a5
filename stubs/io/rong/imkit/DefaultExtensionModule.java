/* Stand-in for the IM SDK's UI kit (not served by any registry): the input bar's default module: picture, location
 * and file plugins and the emoji tab. */
package io.rong.imkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {
    private RongExtension extension;

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onDetachedFromExtension() {
        extension = null;
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> list = new ArrayList<>();
        list.add(new ImagePlugin());
        list.add(new CombineLocationPlugin());
        list.add(new FilePlugin());
        return list;
    }

    /** One tab: the emoji grid; a tap puts the emoji into the input field at the cursor. */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return Collections.<IEmoticonTab>singletonList(new IEmoticonTab() {
            @Override
            public Drawable obtainTabDrawable(Context context) {
                return ContextCompat.getDrawable(context, R.drawable.rc_emoticon_toggle);
            }

            @Override
            public View obtainTabPager(Context context) {
                List<String> emoji = new ArrayList<>();
                for (int i = 0; i < AndroidEmoji.getEmojiCount(); i++) {
                    emoji.add(AndroidEmoji.getEmoji(i));
                }
                GridView grid = new GridView(context);
                grid.setNumColumns(8);
                grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
                grid.setOnItemClickListener((parent, view, position, id) -> {
                    if (extension != null) {
                        EditText input = extension.getInputEditText();
                        input.getText().replace(Math.max(input.getSelectionStart(), 0), Math.max(input.getSelectionEnd(), 0), emoji.get(position));
                    }
                });
                return grid;
            }

            @Override
            public void onTableSelected(int position) {
            }
        });
    }
}
