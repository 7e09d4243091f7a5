package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;

/** Each message type's encode() and (byte[]) constructor keep its fields; a Message keeps its content through a Parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageTypesTest {

    @Test
    public void encodeThenDecodeKeepsTheFields() throws Exception {
        TextMessage text = TextMessage.obtain("hi @all");
        text.setUserInfo(new UserInfo("u1", "Ann", Uri.parse("http://host/a.png")));
        text.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, Arrays.asList("u2", "u3"), null));
        TextMessage text2 = new TextMessage(text.encode());
        assertEquals("hi @all", text2.getContent());
        assertEquals("Ann", text2.getUserInfo().getName());
        assertEquals(Uri.parse("http://host/a.png"), text2.getUserInfo().getPortraitUri());
        assertEquals(MentionedInfo.MentionedType.PART, text2.getMentionedInfo().getType());
        assertEquals(Arrays.asList("u2", "u3"), text2.getMentionedInfo().getMentionedUserIdList());

        ImageMessage image = ImageMessage.obtain(Uri.parse("file:///t.jpg"), Uri.parse("file:///p.jpg"));
        image.setRemoteUri(Uri.parse("http://host/p.jpg"));
        ImageMessage image2 = new ImageMessage(image.encode());
        assertEquals(Uri.parse("http://host/p.jpg"), image2.getRemoteUri());
        assertEquals(Uri.parse("file:///t.jpg"), image2.getThumUri());
        assertEquals(Uri.parse("file:///p.jpg"), image2.getLocalUri());

        File f = File.createTempFile("minutes", ".docx");
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        FileMessage file2 = new FileMessage(FileMessage.obtain(Uri.fromFile(f)).encode());
        assertEquals(f.getName(), file2.getName());
        assertEquals(3, file2.getSize());
        assertEquals("docx", file2.getType());

        VoiceMessage voice2 = new VoiceMessage(VoiceMessage.obtain(Uri.parse("file:///v.amr"), 7).encode());
        assertEquals(Uri.parse("file:///v.amr"), voice2.getUri());
        assertEquals(7, voice2.getDuration());

        LocationMessage location2 = new LocationMessage(LocationMessage.obtain(31.2, 121.5, "Bund", Uri.parse("file:///m.png")).encode());
        assertEquals(31.2, location2.getLat(), 0);
        assertEquals(121.5, location2.getLng(), 0);
        assertEquals("Bund", location2.getPoi());
        assertEquals(Uri.parse("file:///m.png"), location2.getImgUri());

        RichContentMessage rich2 = new RichContentMessage(RichContentMessage.obtain("T", "C", "http://i", "http://u").encode());
        assertEquals(Arrays.asList("T", "C", "http://i", "http://u"),
                Arrays.asList(rich2.getTitle(), rich2.getContent(), rich2.getImgUrl(), rich2.getUrl()));

        RecallNotificationMessage recall2 = new RecallNotificationMessage(new RecallNotificationMessage("u1", 42L, "RC:TxtMsg").encode());
        assertEquals(Arrays.asList("u1", 42L, "RC:TxtMsg"),
                Arrays.<Object>asList(recall2.getOperatorId(), recall2.getRecallTime(), recall2.getOriginalObjectName()));

        byte[] articles = ("{\"articles\": [{\"title\": \"A\", \"digest\": \"a\", \"picurl\": \"http://p\", \"url\": \"http://a\"},"
                + " {\"title\": \"B\", \"url\": \"http://b\"}]}").getBytes(StandardCharsets.UTF_8);
        PublicServiceMultiRichContentMessage multi = new PublicServiceMultiRichContentMessage(
                new PublicServiceMultiRichContentMessage(articles).encode());
        assertEquals(2, multi.getMessages().size());
        RichContentItem first = multi.getMessages().get(0);
        assertEquals(Arrays.asList("A", "a", "http://p", "http://a"),
                Arrays.asList(first.getTitle(), first.getDigest(), first.getImageUrl(), first.getUrl()));
        assertEquals("http://a", new PublicServiceRichContentMessage(multi.encode()).getMessage().getUrl());
    }

    @Test
    public void messageKeepsItsContentThroughAParcel() {
        Message message = Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("hello"));
        message.setMessageId(5);
        message.setSentStatus(Message.SentStatus.SENT);
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Message copy = Message.CREATOR.createFromParcel(parcel);
        assertEquals(Conversation.ConversationType.GROUP, copy.getConversationType());
        assertEquals("g1", copy.getTargetId());
        assertEquals(5, copy.getMessageId());
        assertEquals("RC:TxtMsg", copy.getObjectName());
        assertEquals(Message.SentStatus.SENT, copy.getSentStatus());
        assertEquals("hello", ((TextMessage) copy.getContent()).getContent());
    }
}
