/*
 * A staff search module that adds nothing to StaffSearchModule.
 */
package cn.rongcloud.rce.ui.searchx.modules;

public class SinglePickStaffSearchModule extends StaffSearchModule {
}
