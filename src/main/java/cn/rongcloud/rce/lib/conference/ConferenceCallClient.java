package cn.rongcloud.rce.lib.conference;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallInfo;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.net.RceHttpClient;

/**
 * The user's conference call: a phone conference the app server holds, dialling the staff members'
 * mobiles and outside numbers. The server tells the staff members in it through the IM server
 * (ConferenceCallNotifyMessage, handed here by IMTask); after each IM connection the client asks
 * the server for a conference the user is still in. The listener hears once of each conference.
 */
public class ConferenceCallClient extends ITask {
    private static final ConferenceCallClient INSTANCE = new ConferenceCallClient();

    private volatile IConferenceCallReceivedListener listener;
    /** The id of the conference going on, or null. */
    private String conferenceId;

    private ConferenceCallClient() {
    }

    public static ConferenceCallClient getInstance() {
        return INSTANCE;
    }

    public void setConferenceCallReceivedListener(IConferenceCallReceivedListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isConferenceCallActive() {
        return conferenceId != null;
    }

    /** Starts a conference of the user with the staff members and the outside numbers. */
    public void startConferenceCall(final List<String> userIds, final List<String> phoneNumbers,
                                    final SimpleResultCallback<ConferenceCallInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.add("participant_ids", RceHttpClient.GSON.toJsonTree(userIds));
                body.add("phone_numbers", RceHttpClient.GSON.toJsonTree(phoneNumbers));
                try {
                    JsonObject conference = RceHttpClient.post("conferences", body).getAsJsonObject();
                    synchronized (ConferenceCallClient.this) {
                        conferenceId = conference.get("id").getAsString();
                    }
                    callback.onSuccess(RceHttpClient.GSON.fromJson(conference, ConferenceCallInfo.class));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** The conference the user is in now, with its participants' statuses; null once it ended. */
    public void getCurrentConferenceCall(final SimpleResultCallback<ConferenceCallInfo> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonElement current = RceHttpClient.get("conferences/current");
                    if (!current.isJsonObject()) {
                        synchronized (ConferenceCallClient.this) {
                            conferenceId = null;
                        }
                        callback.onSuccess(null);
                        return;
                    }
                    callback.onSuccess(RceHttpClient.GSON.fromJson(current, ConferenceCallInfo.class));
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Leaves the conference going on (the initiator leaving ends it). */
    public void quitConferenceCall(final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String id;
                synchronized (ConferenceCallClient.this) {
                    id = conferenceId;
                }
                try {
                    if (id != null) {
                        RceHttpClient.post("conferences/" + id + "/quit", new JsonObject());
                    }
                    synchronized (ConferenceCallClient.this) {
                        conferenceId = null;
                    }
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onConnectSuccess(String currentUserId) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonElement current = RceHttpClient.get("conferences/current");
                    if (current.isJsonObject()) {
                        take(current.getAsJsonObject(), ConferenceCallReceivedType.RESUME);
                    } else {
                        synchronized (ConferenceCallClient.this) {
                            conferenceId = null;
                        }
                    }
                } catch (RceHttpClient.RceException e) {
                    RceLog.w(TAG, "conference lookup failed: " + e.getErrorCode());
                }
            }
        });
    }

    @Override
    protected synchronized void onLogout() {
        conferenceId = null;
    }

    /** A notice of the server: a conference the user is in started or ended. */
    public void onNotify(ConferenceCallNotifyMessage notice) {
        JsonObject conference = notice.getConference();
        if (conference == null || !conference.has("id")) {
            return;
        }
        if (notice.isEnded()) {
            synchronized (this) {
                if (conference.get("id").getAsString().equals(conferenceId)) {
                    conferenceId = null;
                }
            }
        } else {
            take(conference, ConferenceCallReceivedType.RECEIVED);
        }
    }

    /** Makes the conference the current one; the listener hears of it unless it ended meanwhile. */
    private void take(JsonObject conference, final ConferenceCallReceivedType type) {
        final String id = conference.get("id").getAsString();
        synchronized (this) {
            if (id.equals(conferenceId)) {
                return;
            }
            conferenceId = id;
        }
        final ConferenceCallInfo info = RceHttpClient.GSON.fromJson(conference, ConferenceCallInfo.class);
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                IConferenceCallReceivedListener l = listener;
                boolean going;
                synchronized (ConferenceCallClient.this) {
                    going = id.equals(conferenceId);
                }
                if (l != null && going) {
                    l.onConferenceCallReceived(type, info);
                }
            }
        });
    }
}
