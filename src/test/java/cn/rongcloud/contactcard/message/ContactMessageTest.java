package cn.rongcloud.contactcard.message;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactMessageTest {
    @Test
    public void encodedCardDecodesToTheSameFields() {
        ContactMessage card = ContactMessage.obtain("u7", "王五", "http://host/p/u7.png", "u1", "张三", null);
        card.setUserInfo(new UserInfo("u1", "张三", Uri.parse("http://host/p/u1.png")));
        ContactMessage back = new ContactMessage(card.encode());
        assertEquals("u7", back.getId());
        assertEquals("王五", back.getName());
        assertEquals("http://host/p/u7.png", back.getImgUrl());
        assertEquals("u1", back.getSendUserId());
        assertEquals("张三", back.getSendUserName());
        assertNull(back.getExtra());
        assertEquals("张三", back.getUserInfo().getName());
        assertEquals("http://host/p/u1.png", back.getUserInfo().getPortraitUri().toString());
    }
}
