/*
 * Fans out login, logout, connection and feature-configuration events to a shared task list. Each
 * dispatch method copies the list first, then calls the matching ITask hook on each copied task in
 * turn.
 */
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.RongIMClient;

/**
 * Hands what one task learns to every registered task, in registration order, on the caller's
 * thread.
 */
public class TaskDispatcher {
    private final List<ITask> tasks;

    TaskDispatcher(List<ITask> tasks) {
        this.tasks = tasks;
    }

    /**
     * The copy is made under a lock on the list itself, the same lock TaskManager takes when it
     * rebuilds or reads that list. This lets a dispatch run while tasks are being re-lined without
     * a concurrent modification error. Tasks added meanwhile wait for the next dispatch.
     */
    private List<ITask> snapshot() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    public void dispatchLoginSuccess(String userId, StaffInfo myStaffInfo) {
        for (ITask task : snapshot()) {
            task.onLoginSuccess(userId, myStaffInfo);
        }
    }

    public void dispatchLoginFail(RceErrorCode code, LoginInfo loginInfo) {
        for (ITask task : snapshot()) {
            task.onLoginFail(code, loginInfo);
        }
    }

    public void dispatchLogout() {
        for (ITask task : snapshot()) {
            task.onLogout();
        }
    }

    public void dispatchConnectSuccess(String userId) {
        for (ITask task : snapshot()) {
            task.onConnectSuccess(userId);
        }
    }

    public void dispatchConnectFail(RongIMClient.ErrorCode errorCode) {
        for (ITask task : snapshot()) {
            task.onConnectFail(errorCode);
        }
    }

    public void dispatchRefreshFeatureConfig(ConfigInfo configInfo) {
        for (ITask task : snapshot()) {
            task.onRefreshFeatureConfig(configInfo);
        }
    }
}
