/*
 * Receives PickManager's selection changes and its over-limit notice, which carries the limit.
 */
package cn.rongcloud.rce.ui.picker;

import java.util.List;

public interface PickStaffListener {

	void onPickStaff(List<String> staffIds, boolean isPick);

	void onPickStaffOverMaxLimit(int limit);
	
 
}
