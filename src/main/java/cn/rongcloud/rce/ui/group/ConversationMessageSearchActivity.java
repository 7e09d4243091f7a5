/*
 * Opens a message search limited to one conversation. onCreate reads the conversation id, type and
 * title from the intent extras before calling super.onCreate, so they are already set if the base
 * search activity asks for its module during that call. onResolveSearchableModule then builds a
 * ConversationMessageSearchModule from those three fields.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.rongcloud.rce.ui.search.newSearch.ConversationMessageSearchModule;
import cn.rongcloud.rce.ui.searchx.BaseSearchActivity;
import cn.rongcloud.rce.ui.searchx.SearchableModule;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imlib.model.Conversation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 聊天中搜索
 */
public class ConversationMessageSearchActivity extends BaseSearchActivity {
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;
    private String conversationId;
    private Conversation.ConversationType conversationType;
    private String conversationTitle;

    static {
        initJoinPoints();
    }

    // Join point for the onCreate aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ConversationMessageSearchActivity.java", ConversationMessageSearchActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.ConversationMessageSearchActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 18);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        conversationId = getIntent().getStringExtra("conversationId");
        // A missing extra defaults to 0, which is passed to ConversationType.setValue like any
        // other value.
        conversationType = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversationType", 0));
        conversationTitle = getIntent().getStringExtra("conversationTitle");
        super.onCreate(savedInstanceState);
    }

    @Override
    public SearchableModule onResolveSearchableModule() {
        // A new module is built on each call from the fields read in onCreate.
        return new ConversationMessageSearchModule(this, conversationType, conversationId, conversationTitle);
    }
}
