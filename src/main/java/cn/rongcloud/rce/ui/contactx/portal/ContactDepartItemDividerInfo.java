/*
 * Empty class with no fields or methods, so any use of it rests on its type alone.
 */
package cn.rongcloud.rce.ui.contactx.portal;

public class ContactDepartItemDividerInfo {
}
