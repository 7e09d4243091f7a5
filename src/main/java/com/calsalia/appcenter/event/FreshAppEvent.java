package com.calsalia.appcenter.event;

/**
 * Description: The event class used to refresh AppList.
 *
 */
public class FreshAppEvent {
}
