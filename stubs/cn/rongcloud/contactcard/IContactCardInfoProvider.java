/* Stand-in for the contact-card library (not served by any registry): the app's source of the users shown on
 * cards. */
package cn.rongcloud.contactcard;

import java.util.List;

import io.rong.imlib.model.UserInfo;

public interface IContactCardInfoProvider {
    /** The current info of one user (known so far: name channelId, portrait title), through the callback. */
    void getContactAppointedInfoProvider(String targetId, String channelId, String title, IContactCardInfoCallback callback);

    /** Every user a card could be made of, through the callback. */
    void getContactAllInfoProvider(IContactCardInfoCallback callback);

    interface IContactCardInfoCallback {
        /** The users found; null or empty when none. */
        void getContactCardInfoCallback(List<? extends UserInfo> list);
    }
}
