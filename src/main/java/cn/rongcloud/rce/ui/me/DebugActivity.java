/*
 * Builds a debug screen that lists tools as rows of a RecyclerView. Each row is an ItemUI in
 * mData: either a plain title whose Action runs on tap, or a switch whose change listener calls
 * the IM client. A tap goes from DebugAdapter.onClick through mListener to the row's Action. That
 * Action may pick the preferred call engine by reordering a JSON list in shared preferences, dump
 * logcat, copy databases into the cache, or zip and send the collected files. The export actions
 * share the debugFilesPath set, so files gathered by earlier taps go into the zip sent later.
 */
package cn.rongcloud.rce.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.debug.InformationDialog;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.ZipUtils;
import cn.rongcloud.rce.ui.widget.SwitchButton;

import io.rong.calllib.RongCallCommon;
import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugActivity extends BaseActivity {
    private static final String TAG = "DebugActivity";
    /**
     * View types for the adapter. The same layout is inflated for both, and only the switch's
     * visibility differs.
     */
    private static final int TYPE_SINGLE_TITLE = 0;
    private static final int TYPE_SWITCH = 1;
    /**
     * Database names copied by backUpDB. The app one lives in the app databases folder, prefixed
     * by the user id; the other two sit in the files folder under the app key and user id.
     */
    private static final String DB_NAME_APP = "rce_db";
    private static final String DB_NAME_Kit = "IMKitUserInfoCache";
    private static final String DB_NAME_Lib = "storage";
    /**
     * Finds the row from the position tag set in onBindViewHolder. Switch rows carry no Action, so
     * tapping their row text runs nothing.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick position = " + position);
            Action action = mData.get(position).getAction();
            if (action != null) {
                action.action();
            }
        }
    };
    /**
     * Rows in display order. The adapter indexes this list directly by position, so initData fills
     * it before the adapter is attached.
     */
    private ArrayList<ItemUI> mData;
    private RecyclerView mRecycleView;
    private ActionBar mActionBar;
    /**
     * Absolute paths of the files collected for the zip. It is a set, so exporting the same fixed
     * file path twice adds it only once. closeDebugModule sets it to null.
     */
    private Set<String> debugFilesPath;
    /**
     * Kept as fields so the asynchronous IM callbacks can update the switch state after creation.
     */
    private ItemUI mPushLanguageUI;
    private ItemUI mPushContentUI;
    /**
     * App key read lazily from preferences in getOriginSdkDBFile and reused afterwards.
     */
    private String appKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_debug);
        mData = new ArrayList<>();
        debugFilesPath = new HashSet<>();
        // initData starts the push queries whose callbacks reach the adapter through mRecycleView,
        // which is assigned just below.
        initData();
        mRecycleView = (RecyclerView) findViewById(R.id.list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setAdapter(new DebugAdapter(mListener));
        // Relies on onCreateActionBar having stored mActionBar by this point.
        mActionBar.setTitle(getResources().getString(R.string.rce_about_debug_info));
        mActionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        mActionBar = actionBar;
    }

    /**
     * 切换 RtcEngine.
     * 原理为在给定可选 RtcEngine 中, 修改首选的 RtcEngine 以体验不同的 RtcEngine.
     * 修改后, 需Kill APP 并重新启动.
     */
    private void changePreferCallEngine() {
        // Keeps the stored order, so index i in the dialog matches index i of
        // supportEngineTypeList, which the click handler relies on.
        final List<RongCallCommon.CallEngineType> supportEngineTypeList = getSupportCallEngineType();
        String[] callEngineItems = new String[supportEngineTypeList.size()];
        for (int i = 0; i < supportEngineTypeList.size(); i++) {
            callEngineItems[i] = supportEngineTypeList.get(i).toString();
            RceLog.i(TAG, "Rtc Engine[" + i + "]  " + callEngineItems[i]);
        }
        // Stays -1 when no preferred engine is found, for example when no call info is stored, so
        // the dialog shows no item preselected.
        int checkedItem = -1;
        RongCallCommon.CallEngineType preferEngineType = this.getPreferCallEngineType();
        for (int i = 0; i < supportEngineTypeList.size(); i++) {
            if (supportEngineTypeList.get(i) == preferEngineType) {
                checkedItem = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.rce_about_debug_change_call_engine));
        builder.setSingleChoiceItems(callEngineItems, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RongCallCommon.CallEngineType type = supportEngineTypeList.get(which);
                // Only moves the chosen engine to the front of the stored list. The toast tells
                // the user the app must be killed and restarted for it to apply, and the dialog
                // stays open.
                setPreferCallEngineType(type.getValue());
                Toast.makeText(RongContext.getInstance(), type.toString() + ", need kill and restart.", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取支持的 RtcEngine 类型
     */
    private List<RongCallCommon.CallEngineType> getSupportCallEngineType() {
        List<RongCallCommon.CallEngineType> list = new ArrayList<>();
        try {
            // Reads call info JSON stored in the RongNavigation preferences under voipCallInfo.
            // Its callEngine array holds one object per engine, each with an int engineType.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("RongNavigation", MODE_PRIVATE);
            String voipInfo = sp.getString("voipCallInfo", null);
            if (voipInfo == null) {
                RLog.e(TAG, "getVoIPCallInfo returns null while startEngine");
                return list;
            }
            RLog.d(TAG, "Rtc Engine information: " + voipInfo);
            JSONObject voipInfoJson = new JSONObject(voipInfo);
            JSONArray jsonArray = voipInfoJson.getJSONArray("callEngine");
            // A parse error part way through is caught below, and the engines read up to that
            // point are returned. A missing engineType becomes 0 through optInt.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject engineInfo = jsonArray.getJSONObject(i);
                list.add(RongCallCommon.CallEngineType.valueOf(engineInfo.optInt("engineType")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取当前首选 RtcEngine 类型
     */
    private RongCallCommon.CallEngineType getPreferCallEngineType() {
        // Treats the first entry of callEngine as the preferred engine, matching how
        // setPreferCallEngineType reorders the array. Returns null for no stored info, an empty
        // array or a parse failure.
        try {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("RongNavigation", MODE_PRIVATE);
            String voipInfo = sp.getString("voipCallInfo", null);
            if (voipInfo == null) {
                RLog.e(TAG, "getVoIPCallInfo returns null.");
                return null;
            }
            JSONObject voipInfoJson = new JSONObject(voipInfo);
            JSONArray jsonArray = voipInfoJson.getJSONArray("callEngine");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }
            JSONObject engineInfo = jsonArray.getJSONObject(0);
            return RongCallCommon.CallEngineType.valueOf(engineInfo.optInt("engineType"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置首选的 RtcEngine, 将该类型的 RtcEngine 移到列表首位.
     */
    private void setPreferCallEngineType(int engineType) {
        // Swaps the matching entry with the first one rather than shifting the others. Nothing is
        // written if the type is already first, is not present, or parsing throws.
        try {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("RongNavigation", MODE_PRIVATE);
            String voipInfo = sp.getString("voipCallInfo", null);
            RLog.i(TAG, "Origin VoIP CallInfo: " + voipInfo);

            JSONObject voipInfoJson = new JSONObject(voipInfo);
            JSONArray jsonArray = voipInfoJson.getJSONArray("callEngine");

            // Captured at index 0 before any put, so the swap below still has the original first
            // entry.
            JSONObject firstObject = null;
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                if (index == 0) {
                    firstObject = jsonObject;
                }
                if (jsonObject.optInt("engineType") == engineType) {
                    if (index == 0) {
                        return;
                    }

                    // put(index, value) replaces in place on org.json arrays, so these two lines
                    // exchange entries. For [A,B,C] with C chosen at index 2, put(0,C) and then
                    // put(2,A) give [C,B,A].
                    jsonArray.put(0, jsonObject);
                    jsonArray.put(index, firstObject);
                    voipInfoJson.put("callEngine", jsonArray);

                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("RongNavigation", MODE_PRIVATE).edit();
                    editor.putString("voipCallInfo", voipInfoJson.toString());
                    // commit writes synchronously, so the new order is on disk before the user
                    // kills the app as the toast asks.
                    editor.commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得日志信息
     */
    private void getLogInfo() {
        // The file name is fixed, so each export overwrites the previous logcat dump in the
        // ronglog cache folder.
        String logcatPath = createLogFilePath();
        File logcatFile = new File(logcatPath);
        //执行shell命令
        try {
            // -d dumps the current log buffer and exits, -v threadtime adds time and thread ids,
            // and -f writes to the file. exec returns once the process has started, without
            // waiting for it to end.
            Runtime.getRuntime().exec("logcat -d -v threadtime -f " + logcatFile.getAbsolutePath());
            // The path is recorded for the later zip right away, while the dump runs in its own
            // process.
            debugFilesPath.add(logcatFile.getAbsolutePath());
            Toast.makeText(RongContext.getInstance(), R.string.rce_about_debug_export_logcat, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            RceLog.e(TAG, e.toString());
        }
    }

    /**
     * 获得日志文件路径
     */
    private String createLogFilePath() {
        String logcatFileName = "RCELog.log";
        // Uses the same ronglog cache folder that exportRLogFile scans.
        String logcatFilePath = FileUtils.getCachePath(getApplicationContext(), "ronglog") + "/" + logcatFileName;
        RceLog.i(TAG, "logcatFilePath: " + logcatFilePath);
        return logcatFilePath;
    }

    /**
     * 获得待分享的压缩文件路径
     */
    private String createZipDebugFilePath() {
        String zipFileName = "RongDebugInfo.zip";
        // The name is fixed, so each send rebuilds and overwrites the same zip.
        String zipFilePath = FileUtils.getCachePath(getApplicationContext(), "debugZipFile") + File.separator + zipFileName;
        RceLog.i(TAG, "zipFilePath: " + zipFilePath);
        return zipFilePath;
    }

    /**
     * 备份数据库
     */
    private void backUpDB() {
        // Each copy is independent. A missing or unreadable database only loses its own toast and
        // path.
        backupDbFile(DB_NAME_APP);
        backupDbFile(DB_NAME_Kit);
        backupDbFile(DB_NAME_Lib);
    }

    private void backupDbFile(String dbName) {
        try {
            FileChannel src;
            // Chooses the source location by name: the app database comes from getDatabasePath,
            // the other two from the files folder, and any other name copies nothing.
            switch (dbName) {
                case DB_NAME_APP:
                    src = new FileInputStream(getOriginAppDBFile(dbName)).getChannel();
                    break;
                case DB_NAME_Kit:
                case DB_NAME_Lib:
                    src = new FileInputStream(getOriginSdkDBFile(dbName)).getChannel();
                    break;
                default:
                    return;
            }

            // The destination keeps the plain database name in the database cache folder,
            // replacing any earlier copy.
            File dstDBFile = createDstDBFile(dbName);
            FileChannel dst = new FileOutputStream(dstDBFile).getChannel();
            // Copies src.size() bytes starting at position 0, which is the whole file as it is at
            // this moment.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            // Reached only after the copy succeeds, so a failed copy is never zipped.
            debugFilesPath.add(dstDBFile.getAbsolutePath());

            String copyDBSuccess = String.format(getResources().getString(R.string.rce_about_debug_export_database), dbName);
            Toast.makeText(RongContext.getInstance(), copyDBSuccess, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取源文件数据库
     */
    private File getOriginAppDBFile(String dbName) {
        // The file name is the current user id, an underscore and the database name; for user id
        // u1 that gives u1_rce_db.
        File currentAppDBPath = getApplicationContext().getDatabasePath(RongIMClient.getInstance().getCurrentUserId() + "_" + dbName);
        RceLog.i(TAG, "currentAppDBPath: " + currentAppDBPath.getPath());
        return currentAppDBPath;
    }

    private File getOriginSdkDBFile(String dbName) {
        // The path is filesDir/appKey/userId/dbName, so both the app key and the logged-in user
        // are needed to find it.
        String appRoot = getApplicationContext().getFilesDir().getAbsolutePath();
        // Reads the key once and keeps it. If the preferences hold no key, the empty default comes
        // back and is read again on the next call.
        if (TextUtils.isEmpty(appKey)) {
            appKey = getAppEnvironment();
        }
        String currentSdkDBPath = appRoot
                + File.separator
                + appKey
                + File.separator
                + RongIMClient.getInstance().getCurrentUserId()
                + File.separator
                + dbName;
        RceLog.i(TAG, "currentSdkDBPath: " + currentSdkDBPath);
        return new File(currentSdkDBPath);
    }

    /**
     * 获取环境信息
     */
    private String getAppEnvironment() {
        SharedPreferences spUtil = getApplicationContext().getSharedPreferences("RceSp", MODE_PRIVATE);
        // Returns an empty string when the RceSp preferences have no appkey entry.
        return spUtil.getString("appkey", "");
    }

    private File createDstDBFile(String dbName) {
        String exportDBPath = FileUtils.getCachePath(getApplicationContext(), "database")
                + File.separator + dbName;
        RceLog.i(TAG, dbName + " DBPath: " + exportDBPath);
        return new File(exportDBPath);
    }

    /**
     * 导出 Debug 日志
     */
    private void explortDebugFile() {
        // The cache and RLog files are added to debugFilesPath before zipping. That way they join
        // any logcat or database files exported earlier on this screen.
        String zipPath = createZipDebugFilePath();
        exportCacheFile();
        exportRLogFile();
        // Zips exactly the collected paths. With no earlier exports, the zip holds only what the
        // two calls above added.
        ZipUtils.zip(debugFilesPath.toArray(new String[debugFilesPath.size()]), zipPath);
        sendDebugFile(zipPath);
    }

    /**
     * 导出缓存文件
     */
    public void exportCacheFile() {
        // Writes every RceSp preference as one "key: value" line into a text file so it can be
        // zipped.
        SharedPreferences spUtil = getApplicationContext().getSharedPreferences("RceSp", MODE_PRIVATE);
        // Written to the app's private internal cache directory, not to the cache directory used
        // for the other files.
        File root = getApplicationContext().getCacheDir();
        File configFile = new File(root, "RCE_SharedPreferences.xml");
        try {
            FileWriter writer = new FileWriter(configFile);
            PrintWriter out = new PrintWriter(writer);
            Map<String, ?> values = spUtil.getAll();
            Set<String> set = values.keySet();
            for (String key : set) {
                // Uses the value's toString, so sets and numbers appear in their Java string form.
                out.println(key + ": " + values.get(key).toString());
            }
            out.close();
            writer.close();
            // Added only after both writers close, so a failed write leaves the file out of the
            // zip.
            debugFilesPath.add(configFile.getAbsolutePath());
        } catch (Exception e) {
            RceLog.e(getClass().getName(), e.toString());
        }
    }

    /**
     * 导出 RLog 文件
     */
    private void exportRLogFile() {
        String cachePath = FileUtils.getCachePath(getApplicationContext(), "ronglog");
        // Builds the log name from a fixed string with its dots replaced by underscores. Each of
        // the two files is added only if it exists.
        String logcatFilePath = cachePath + "/" + "RongLog_" + "2.9.1".replace(".", "_") + ".log";
        if (new File(logcatFilePath).exists()) {
            debugFilesPath.add(logcatFilePath);
        }

        String debugFilePath = cachePath + "/Debug.rlog";
        if (new File(debugFilePath).exists()) {
            debugFilesPath.add(debugFilePath);
        }
    }

    /**
     * 发送 Debug 文件
     */
    private void sendDebugFile(String path) {
        FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + path));
        if (fileMessage != null) {
            fileMessage.setType("zip");

            // The target id is the current user's own id in a private conversation, so the zip
            // goes to the user's own chat.
            final Message message = Message.obtain(RongIMClient.getInstance().getCurrentUserId(), Conversation.ConversationType.PRIVATE, fileMessage);
            // Only success and error give feedback; progress, cancel and attach are ignored.
            RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onProgress(Message message, int i) {
                }

                @Override
                public void onCanceled(Message message) {
                }

                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                    Toast.makeText(RongContext.getInstance(), R.string.rce_about_debug_send_files_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode e) {
                    Toast.makeText(RongContext.getInstance(), R.string.rce_about_debug_send_files_fail, Toast.LENGTH_SHORT).show();
                    RceLog.e(TAG, "Sending debug zip file is failed for the reason with" + "error code of " + e);
                }
            });
        }
    }

    /**
     * 关闭 Debug 模式, 在缓存中标记
     */
    private void closeDebugModule() {
        // Drops the collected paths and records debug mode as off through CacheTask. The row that
        // calls this then finishes the activity.
        debugFilesPath = null;
        CacheTask.getInstance().cacheDebugMode(false);
        Toast.makeText(this, R.string.rce_about_closed_debug, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示服务器版本信息
     */
    private void showServerVersion() {
        // Each info row opens InformationDialog with a different int argument and no further
        // handling here.
        InformationDialog dialog = new InformationDialog(this, 0);
        dialog.show();
    }

    /**
     * 显示 APPKey 信息
     */
    private void showAppKeyInfo() {
        InformationDialog dialog = new InformationDialog(this, 1);
        dialog.show();
    }

    private void showAppVersionInfo() {
        InformationDialog dialog = new InformationDialog(this, 2);
        dialog.show();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The order of adds here is the display order, and the position passed to mListener
        // indexes this list.
        mData.add(new ItemUI(R.string.rce_about_debug_change_call_engine, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                changePreferCallEngine();
            }
        }));
        mData.add(new ItemUI(R.string.rce_about_debug_logcat, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                getLogInfo();
            }
        }));
        mData.add(new ItemUI(R.string.rce_about_debug_database, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                backUpDB();
            }
        }));
        mData.add(new ItemUI(R.string.rce_about_debug_send_files, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                explortDebugFile();
            }
        }));
        mData.add(new ItemUI(R.string.rce_about_debug_app_version, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                showAppVersionInfo();
            }
        }));
        mData.add(new ItemUI(R.string.rce_about_debug_server_version, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                showServerVersion();
            }
        }));
        mData.add(new ItemUI(R.string.rce_about_debug_app_key, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                showAppKeyInfo();
            }
        }));
        // Switch rows take a change listener instead of an Action. The listener is attached only
        // after getPushLanguage below succeeds and calls setEnableOnCheckedChange.
        mPushLanguageUI = new ItemUI(R.string.rce_about_debug_push_language, TYPE_SWITCH, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Stops taps on the switch until one of the callbacks below makes it clickable
                // again.
                buttonView.setClickable(false);
                // Checked selects Chinese as the push language, unchecked selects English.
                if (isChecked) {
                    RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.ZH_CN, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            // Stores the confirmed value in the row so the next bind shows it. The
                            // error callbacks store the previous value back instead.
                            mPushLanguageUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push language success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push language failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    RongIMClient.getInstance().setPushLanguage(RongIMClient.PushLanguage.EN_US, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push language success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushLanguageUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push language failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mData.add(mPushLanguageUI);
        // Follows the same pattern as the language switch. Checked turns push content display on,
        // and each callback re-enables the switch and stores the resulting state.
        mPushContentUI = new ItemUI(R.string.rce_about_debug_push_content, TYPE_SWITCH, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                buttonView.setClickable(false);
                if (isChecked) {
                    RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push content success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push content failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    RongIMClient.getInstance().setPushContentShowStatus(false, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(false);
                            Toast.makeText(DebugActivity.this, "set Push content success", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            buttonView.setClickable(true);
                            mPushContentUI.setState(true);
                            Toast.makeText(DebugActivity.this, "set Push content failed errorCode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mData.add(mPushContentUI);
        mData.add(new ItemUI(R.string.rce_about_closed_debug, TYPE_SINGLE_TITLE, new Action() {
            @Override
            public void action() {
                closeDebugModule();
                // Leaves the screen once debug mode has been turned off.
                finish();
            }
        }));
        // Initial states are fetched asynchronously. Each success stores the state, enables the
        // listener, then rebinds all rows so the switch shows the state without firing the
        // listener.
        RongIMClient.getInstance().getPushLanguage(new RongIMClient.ResultCallback<RongIMClient.PushLanguage>() {
            @Override
            public void onSuccess(RongIMClient.PushLanguage pushLanguage) {
                switch (pushLanguage) {
                    case ZH_CN:
                        mPushLanguageUI.setState(true);
                        break;
                    case EN_US:
                        mPushLanguageUI.setState(false);
                        break;
                    // Any other language keeps the default unchecked state but still enables the
                    // listener.
                    default:
                        break;
                }
                mPushLanguageUI.setEnableOnCheckedChange(true);
                mRecycleView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the listener stays detached, so toggling the switch changes only its
                // look and sends nothing.
                Toast.makeText(DebugActivity.this, "get push language error: " + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Unboxes the Boolean result into the row state.
                mPushContentUI.setState(aBoolean);
                mPushContentUI.setEnableOnCheckedChange(true);
                mRecycleView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(DebugActivity.this, "get push content error: " + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Model for one row. It is non-static so its constructors can read titles from the activity's
     * resources. Each constructor sets either an Action or a change listener.
     */
    private class ItemUI {
        private Action action;
        private int type;
        private String title;
        private boolean state;
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        /**
         * False until the initial state arrives; onBindViewHolder attaches the listener only when
         * this is true.
         */
        private boolean enableOnCheckedChange;

        ItemUI(int id, int type, Action action) {
            this.title = getResources().getString(id);
            this.type = type;
            this.action = action;
        }

        ItemUI(int id, int type, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            this.title = getResources().getString(id);
            this.type = type;
            this.onCheckedChangeListener = onCheckedChangeListener;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean getState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        boolean isEnableOnCheckedChange() {
            return enableOnCheckedChange;
        }

        void setEnableOnCheckedChange(boolean enableOnCheckedChange) {
            this.enableOnCheckedChange = enableOnCheckedChange;
        }

        public void setAction(Action action) {
            this.action = action;
        }

        @Nullable
        public Action getAction() {
            return action;
        }
    }

    /**
     * Binds mData rows to one shared item layout and forwards row taps to mListener through the
     * position stored in each view's tag.
     */
    class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.ItemHolder> implements View.OnClickListener {
        private OnItemClickListener mOnItemClickListener = null;

        public DebugAdapter(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View v = null;
            // Both types use the same layout; the switch is hidden or shown in onBindViewHolder.
            switch (viewType) {
                case TYPE_SINGLE_TITLE:
                case TYPE_SWITCH:
                    v = getLayoutInflater().inflate(R.layout.rc_item_debug_text, parent, false);
                    holder = new ItemHolder(v);
                    break;
            }
            if (v != null) {
                // The adapter itself is the click listener for every row view.
                v.setOnClickListener(this);
            }
            return (ItemHolder) holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            int type = getItemViewType(position);
            ItemUI item = mData.get(position);
            holder.title.setText(item.getTitle());
            switch (type) {
                case TYPE_SINGLE_TITLE:
                    holder.switchButton.setVisibility(View.GONE);
                    break;
                case TYPE_SWITCH:
                    holder.switchButton.setVisibility(View.VISIBLE);
                    // The listener is cleared before setChecked, so restoring the stored state
                    // never triggers a push settings call. It is reattached afterwards only for
                    // rows whose initial state has been fetched.
                    holder.switchButton.setOnCheckedChangeListener(null);
                    holder.switchButton.setChecked(item.getState());
                    if (item.isEnableOnCheckedChange()) {
                        holder.switchButton.setOnCheckedChangeListener(item.onCheckedChangeListener);
                    } else {
                        holder.switchButton.setOnCheckedChangeListener(null);
                    }
                    break;
            }
            // The tag holds the current position so onClick can find the row. It is rewritten on
            // each bind because views are recycled.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Casts the tag set in onBindViewHolder back to the row position.
                mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the row's stored type as the view type, so TYPE_SINGLE_TITLE and TYPE_SWITCH
            // must stay distinct.
            return mData.get(position).getType();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView imageView;
            SwitchButton switchButton;

            public ItemHolder(View itemView) {
                super(itemView);
                // Only the title and switch are looked up. The switch is in every row and is
                // hidden for title rows.
                title = itemView.findViewById(R.id.title);
                switchButton = itemView.findViewById(R.id.switch_button);
            }
        }
    }

    /**
     * Row tap callback, implemented by mListener and invoked from DebugAdapter.onClick.
     */
    private interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Work run when a title row is tapped; switch rows leave it null.
     */
    private interface Action {
        void action();
    }
}
