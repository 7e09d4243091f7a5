/* Stand-in for the IM SDK (not served by any registry): callbacks of sending a message. They are called on the
 * main thread. */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message is stored on the device (it has its message id) and is about to go out. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface ISendMediaMessageCallback extends ISendMessageCallback {
        /** Upload progress of the media file, 0 to 100. */
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }
}
