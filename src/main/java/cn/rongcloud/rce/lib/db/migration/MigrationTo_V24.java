/*
 * Marks the file-transfer robot and the approval robot, whose ids come from FeatureConfigManager,
 * with user_type 3 in both t_robot and t_staff. An id that is null or empty is skipped, so an
 * unconfigured robot leaves both tables unchanged. An id with no matching row updates nothing.
 */
package cn.rongcloud.rce.lib.db.migration;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;

public class MigrationTo_V24 implements MigrationHelper {
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        if (!TextUtils.isEmpty(fileTransferRobotId)) {
            updateRobotInfo(db, fileTransferRobotId);
        }
        String approvalRobotId = FeatureConfigManager.getInstance().getApprovalRobotId();
        if (!TextUtils.isEmpty(approvalRobotId)) {
            updateRobotInfo(db, approvalRobotId);
        }
    }

    /**
     * Runs two separate updates keyed on uid, one on t_robot and one on t_staff, and closes each
     * statement after it runs once.
     */
    private void updateRobotInfo(SQLiteDatabase db, String robotId) {
        SQLiteStatement statement = db.compileStatement("update t_robot set user_type = 3 where uid = ? ");
        statement.bindString(1, robotId);
        statement.executeUpdateDelete();
        statement.close();
        SQLiteStatement statementStaff = db.compileStatement("update t_staff set user_type = 3 where uid = ? ");
        statementStaff.bindString(1, robotId);
        statementStaff.executeUpdateDelete();
        statementStaff.close();
    }
}
