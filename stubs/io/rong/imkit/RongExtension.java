/* Stand-in for the IM SDK's UI kit (not served by any registry): the input bar of a conversation: voice/keyboard
 * toggle, press-to-talk (the phone's microphone, through AudioRecord, kept as a WAV clip and sent as a voice message),
 * text field, emoji board, plugin board (the plugins of the registered extension modules) and send button.
 * Its conversation screen sets the conversation, the fragment that starts plugin activities and the listener it
 * tells about sends. */
package io.rong.imkit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.common.RLog;
import io.rong.imkit.utilities.ExtensionHistoryUtil;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.message.VoiceMessage;

public class RongExtension extends LinearLayout {
    private final ViewGroup containerLayout;
    private final ImageView voiceToggle;
    private final View editTextLayout;
    private final EditText editText;
    private final View audioInputToggle;
    private final View pluginToggle;
    private final View sendToggle;
    private final GridView pluginBoard;
    private final FrameLayout emoticonBoard;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final List<IExtensionModule> attached = new ArrayList<>();
    private final BaseAdapter pluginAdapter = new PluginAdapter();
    private Fragment fragment;
    private IExtensionClickListener listener;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Recorder recorder;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_ext_extension_bar, this, true);
        containerLayout = (ViewGroup) findViewById(R.id.rc_container_layout);
        voiceToggle = (ImageView) findViewById(R.id.rc_voice_toggle);
        editTextLayout = findViewById(R.id.rc_edit_text_layout);
        editText = (EditText) findViewById(R.id.rc_edit_text);
        audioInputToggle = findViewById(R.id.rc_audio_input_toggle);
        pluginToggle = findViewById(R.id.rc_plugin_toggle);
        sendToggle = findViewById(R.id.rc_send_toggle);
        pluginBoard = (GridView) findViewById(R.id.rc_plugin_layout);
        emoticonBoard = (FrameLayout) findViewById(R.id.rc_emoticon_layout);
        pluginBoard.setAdapter(pluginAdapter);
        pluginBoard.setOnItemClickListener((parent, view, position, id) -> plugins.get(position).onClick(fragment, this));
        voiceToggle.setOnClickListener(v -> {
            setVoiceMode(audioInputToggle.getVisibility() != VISIBLE);
            if (listener != null) {
                listener.onSwitchToggleClick(v, containerLayout);
            }
        });
        audioInputToggle.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording(e.getAction() == MotionEvent.ACTION_UP);
            }
            return true;
        });
        findViewById(R.id.rc_emoticon_toggle).setOnClickListener(v -> toggleBoard(emoticonBoard));
        pluginToggle.setOnClickListener(v -> toggleBoard(pluginBoard));
        editText.setOnClickListener(v -> collapseBoards());
        sendToggle.setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (listener != null) {
                listener.onSendToggleClick(v, text);
            }
            editText.setText("");
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RongMentionManager.getInstance().onTextChanged(s, start, before, count);
                if (count > 0 && conversationType != null && RongIMClient.getInstance().getCurrentConnectionStatus()
                        == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, "RC:TxtMsg");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                sendToggle.setVisibility(empty ? GONE : VISIBLE);
                pluginToggle.setVisibility(empty ? VISIBLE : GONE);
            }
        });
    }

    /** Shows the plugins and emoticon tabs the registered modules give for the conversation, in the last input mode. */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        plugins.clear();
        emoticonBoard.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            attached.add(module);
            List<IPluginModule> list = module.getPluginModules(conversationType);
            if (list != null) {
                plugins.addAll(list);
            }
            List<IEmoticonTab> tabs = module.getEmoticonTabs();
            if (tabs != null && !tabs.isEmpty() && emoticonBoard.getChildCount() == 0) {
                emoticonBoard.addView(tabs.get(0).obtainTabPager(getContext()));
            }
        }
        pluginAdapter.notifyDataSetChanged();
        RongMentionManager.getInstance().createInstance(conversationType, targetId, editText);
        setVoiceMode(ExtensionHistoryUtil.getExtensionBarState(getContext(), barKey(), conversationType)
                == ExtensionHistoryUtil.ExtensionBarState.VOICE);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        this.listener = listener;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return editText;
    }

    /** The plugins on the board (the list itself: changes show once the board is opened again). */
    public List<IPluginModule> getPluginModules() {
        return plugins;
    }

    public void addPlugin(IPluginModule plugin) {
        plugins.add(plugin);
        pluginAdapter.notifyDataSetChanged();
    }

    public void removePlugin(IPluginModule plugin) {
        plugins.remove(plugin);
        pluginAdapter.notifyDataSetChanged();
    }

    /** Starts the activity for the plugin; its result reaches the plugin's onActivityResult (requestCode < 256). */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        fragment.startActivityForResult(intent, ((plugins.indexOf(plugin) + 1) << 8) + requestCode);
    }

    /** Hands a result started by startActivityForPluginResult to its plugin; false when it isn't one. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int position = (requestCode >> 8) - 1;
        if (position < 0 || position >= plugins.size()) {
            return false;
        }
        plugins.get(position).onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }

    /** Closes the boards and the keyboard. */
    public void collapseExtension() {
        collapseBoards();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public boolean isExtensionExpanded() {
        return pluginBoard.getVisibility() == VISIBLE || emoticonBoard.getVisibility() == VISIBLE;
    }

    public void showSoftInput() {
        setVoiceMode(false);
        collapseBoards();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /** The screen is going away: the modules let go of this bar. */
    public void onDestroy() {
        for (IExtensionModule module : attached) {
            module.onDetachedFromExtension();
        }
        attached.clear();
        RongMentionManager.getInstance().destroyInstance(conversationType, targetId);
    }

    private void setVoiceMode(boolean voice) {
        audioInputToggle.setVisibility(voice ? VISIBLE : GONE);
        editTextLayout.setVisibility(voice ? GONE : VISIBLE);
        voiceToggle.setImageResource(voice ? R.drawable.rc_keyboard_selector : R.drawable.rc_voice_toggle_selector);
        if (conversationType != null) {
            ExtensionHistoryUtil.setExtensionBarState(getContext(), barKey(), conversationType,
                    voice ? ExtensionHistoryUtil.ExtensionBarState.VOICE : ExtensionHistoryUtil.ExtensionBarState.NORMAL);
        }
        if (voice) {
            collapseExtension();
        }
    }

    /** Records from the microphone while the button is held (asking for the permission first). */
    private void startRecording() {
        if (recorder != null || fragment == null || !PermissionCheckUtil.requestPermissions(fragment.getActivity(),
                new String[]{Manifest.permission.RECORD_AUDIO})) {
            return;
        }
        // Clips are kept as 8 kHz 16-bit WAV files here, whereas the IM SDK's own voice messages
        // carry AMR-encoded audio.
        recorder = new Recorder(new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav"));
        recorder.start();
        audioInputToggle.setPressed(true);
    }

    /** Released: a clip of a second or more is sent; a shorter one is dropped as too short. */
    private void stopRecording(boolean send) {
        Recorder r = recorder;
        recorder = null;
        audioInputToggle.setPressed(false);
        if (r == null) {
            return;
        }
        int seconds = r.finish();
        if (seconds < 1) {
            r.file.delete();
            if (send) {
                Toast.makeText(getContext(), R.string.rc_voice_short, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (send) {
            RongIM.getInstance().sendMediaMessage(io.rong.imlib.model.Message.obtain(targetId, conversationType,
                    VoiceMessage.obtain(Uri.fromFile(r.file), seconds)), null, null, null);
        }
    }

    /** Reads 16-bit mono samples at 8 kHz from the microphone into a WAV file until finished. */
    private static final class Recorder extends Thread {
        private static final int RATE = 8000;
        final File file;
        private volatile boolean running = true;
        private int length;

        Recorder(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                byte[] buffer = new byte[size];
                out.write(new byte[44]);
                mic.startRecording();
                while (running) {
                    int n = mic.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        length += n;
                    }
                }
                mic.stop();
                out.seek(0);
                out.write(header(length));
            } catch (IOException | RuntimeException e) {
                RLog.e("RongExtension", "recording failed", e);
            } finally {
                mic.release();
            }
        }

        /** Stops the recording; the clip's length in whole seconds. */
        int finish() {
            running = false;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return length / (RATE * 2);
        }

        private static byte[] header(int length) {
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
                    .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(length);
            return h.array();
        }
    }

    private String barKey() {
        return DeviceUtils.ShortMD5(RongIMClient.getInstance().getCurrentUserId(), targetId, conversationType.getName());
    }

    private void toggleBoard(View board) {
        boolean show = board.getVisibility() != VISIBLE;
        collapseExtension();
        if (show) {
            setVoiceMode(false);
            board.setVisibility(VISIBLE);
        }
    }

    private void collapseBoards() {
        pluginBoard.setVisibility(GONE);
        emoticonBoard.setVisibility(GONE);
    }

    private final class PluginAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.rc_ext_plugin_item, parent, false);
            IPluginModule plugin = plugins.get(position);
            ((ImageView) v.findViewById(R.id.rc_ext_plugin_icon)).setImageDrawable(plugin.obtainDrawable(getContext()));
            ((TextView) v.findViewById(R.id.rc_ext_plugin_title)).setText(plugin.obtainTitle(getContext()));
            return v;
        }
    }
}
