/*
 * Check states the picker shows for staff rows, organization rows and the select-all box.
 */
package cn.rongcloud.rce.ui.picker.organization;

public enum CheckStatus {
    CHECKED, PART_CHECKED, UN_CHECKABLE, PART_UNCHECKABLE, UN_CHECKED, DISABLED
}
