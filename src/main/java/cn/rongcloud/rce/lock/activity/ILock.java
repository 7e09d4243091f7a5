/*
 * Empty marker interface; it declares no methods or constants.
 */
package cn.rongcloud.rce.lock.activity;

public interface ILock {
}
