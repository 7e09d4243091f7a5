/*
 * Holds the state of one staff-picking session as a process-wide singleton: which staff ids are
 * checked or locked, their organization paths, and, in phone-contact mode, which phone contacts
 * are checked. A session runs from startPick, which validates the inputs, reserves room for the
 * current user and starts background loads, to shutdownPick, which nulls the state again. Check
 * and uncheck requests go through asynchronous OrganizationTask and UserTask lookups whose
 * callbacks update the sets, tell the PickStaffListener what changed and notify weakly held
 * OnCheckStatusUpdateListeners. Status queries then read those sets to label a staff member, an
 * ad-hoc id list or an organization node as checked, partly checked, locked or disabled.
 */
package cn.rongcloud.rce.ui.picker;

import android.text.TextUtils;

import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationStaffMemberPath;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PickManager {

    /**
     * The three self flags: the current user is locked and left out of results; locked but added
     * to getCheckedStaffIdsIncludeSelf and given one slot of the limit; or checkable like anyone
     * else.
     */
    public static final int FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE = 0;
    public static final int FLAG_SELF_UNCHECKABLE_BUT_INCLUDE = 1;
    public static final int FLAG_SELF_CHECKABLE = 2;

    private static final String TAG = PickManager.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one session.
     */
    private static PickManager pickManager;
    private Set<String> checkedStaffIds; // 已选中的id
    /**
     * Organization paths of checked staff; getOrganizationMemberCheckStatus prefix-matches them to
     * count checked staff under a node.
     */
    private Set<OrganizationStaffMemberPath> checkedStaffPaths;

    private Set<String> uncheckableStaffIds;
    /**
     * Paths of locked staff, filled only by loadStaffPath and counted the same way as
     * checkedStaffPaths.
     */
    private Set<OrganizationStaffMemberPath> uncheckableStaffPaths;
    /**
     * Kept from the last startPick that received a non-null list; shutdownPick does not clear it.
     */
    private Set<String> initialCheckedStaffIds;
    /**
     * Starts as an empty set and is swapped for the server result on the UI thread, so early
     * queries treat nobody as an executive.
     */
    private Set<String> executiveIds;
    /**
     * Volatile because a background thread swaps in the loaded set while UI-thread code reads it.
     */
    private volatile Set<String> zeroMemberInOrg;

    private String selfId;
    /**
     * Room for checked staff after any slot reserved for self; in phone mode it bounds staff and
     * contacts combined.
     */
    private int limit = Integer.MAX_VALUE;
    private int selfCheckFlag;

    /**
     * Held weakly so a registered screen is not kept alive by the singleton; cleared references
     * stay in the list and are skipped when notifying.
     */
    private List<WeakReference<OnCheckStatusUpdateListener>> onCheckStatusUpdateListeners;

    private PickStaffListener pickStaffListener;

    //通讯录手机选人的用法
    private boolean withPhoneContactMode;
    /**
     * Contacts checked in phone mode; staff checked in that mode are converted and added here too.
     */
    private Set<PhoneContact> checkedPhoneContacts;
    private Set<PhoneContact> initialCheckedPhoneContacts;
    /**
     * Phone contacts that addCheckedPhoneContact refuses to add, including converted forms of the
     * locked staff.
     */
    private Set<PhoneContact> uncheckablePhoneContacts;

    /**
     * The null check runs under the class lock, so two threads cannot create two instances.
     */
    public static synchronized PickManager getInstance() {
        if (pickManager == null) {
            pickManager = new PickManager();
        }
        return pickManager;
    }

    private PickManager() {
    }

    /**
     * Phone-mode entry point. The mode and contact sets must be set before the staff overload
     * runs, because addCheckedStaffList and initUncheckablePhoneContacts only fetch staff info
     * when withPhoneContactMode is true.
     */
    public void startPick(List<String> initialCheckedStaffIds,
        List<PhoneContact> initialCheckedContacts, List<String> uncheckableStaffIds,
        List<PhoneContact> uncheckableContacts, int limit, int selfCheckFlag,
        boolean withPhoneContactMode) {
        this.withPhoneContactMode = withPhoneContactMode;
        checkedPhoneContacts = new HashSet<>();
        this.initialCheckedPhoneContacts = new HashSet<>(initialCheckedContacts);
        this.uncheckablePhoneContacts = new HashSet<>(uncheckableContacts);
        // Set early so the toCheckPhoneContactList limit check below uses the new value; the staff
        // overload then sets it again and may reserve the self slot.
        this.limit = limit;
        if (this.initialCheckedPhoneContacts != null) {
            // Runs before checkedStaffIds is rebuilt; getCheckedStaffIds returns an empty set when
            // the field is null, so the count is still defined.
            toCheckPhoneContactList(initialCheckedContacts);
        }
        startPick(initialCheckedStaffIds, uncheckableStaffIds, limit, selfCheckFlag);
    }

    /**
     * Starts a session and must come before any check or status call, since those read sets
     * created here. Each call replaces the checked and locked sets and the listener list.
     */
    public void startPick(List<String> initialCheckedStaffIds, List<String> uncheckableStaffIds,
        int limit, int selfCheckFlag) {
        RceLog.i(TAG, "startPick()");
        // A limit of 0 or less is rejected. A limit of 1 is accepted.
        if (limit < 1) {
            throw new IllegalArgumentException("limit must greater than 1");
        }
        if (initialCheckedStaffIds != null && initialCheckedStaffIds.size() > limit) {
            throw new IllegalArgumentException(
                "initialCheckedStaffIds.size() > limit");
        }
        // Executive ids are fetched only when none are held, that is, on the first session or
        // after shutdownPick.
        if (executiveIds == null) {
            executiveIds = new TreeSet<>();
            UserTask.getInstance().getAllExecutiveIds(new SimpleResultCallback<TreeSet<String>>() {
                @Override
                public void onSuccessOnUiThread(TreeSet<String> result) {
                    RceLog.d(TAG, "getAllExecutiveIds:" + result.size());
                    executiveIds = result;
                }
            });
        }
        if (zeroMemberInOrg == null) {
            // This is loaded on a separate thread and replaced when done. Right after startPick,
            // getZeroMemberInOrg can return a set that is still empty.
            zeroMemberInOrg = new TreeSet<>();
            // The thread keeps the set it was started for. If shutdownPick and a new startPick
            // replace the field first, the comparison fails and the stale result is dropped rather
            // than overwriting the newer session's set.
            final Set<String> placeholder = zeroMemberInOrg;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Set<String> loaded = new TreeSet<>();
                    loaded.addAll(CompanyTask.getInstance().getZeroMemberCompanySet());
                    loaded.addAll(OrganizationTask.getInstance().getZeroMemberDeptSet());
                    if (zeroMemberInOrg == placeholder) {
                        zeroMemberInOrg = loaded;
                    }
                }
            }).start();
        }

        // Cleared before the initial ids are added, so ids from an earlier session never carry
        // over.
        checkedStaffIds = new HashSet<>();
        if (initialCheckedStaffIds != null) {
            // In phone mode this also starts an asynchronous fetch that converts these staff into
            // checked phone contacts.
            addCheckedStaffList(new HashSet<>(initialCheckedStaffIds));
            this.initialCheckedStaffIds = new HashSet<>();
            this.initialCheckedStaffIds.addAll(initialCheckedStaffIds);
        }
        //初始化规则
        selfId = IMTask.IMLibApi.getCurrentUserId();
        this.selfCheckFlag = selfCheckFlag;
        if (selfCheckFlag != FLAG_SELF_CHECKABLE && checkedStaffIds.contains(selfId)) {
            throw new IllegalArgumentException(
                "self is not checkable, but in initialCheckedStaffIds");
        }

        checkedStaffPaths = new HashSet<>();
        this.uncheckableStaffIds = new HashSet<>();
        boolean isSelfInUncheckable = false;
        if (uncheckableStaffIds != null) {
            this.uncheckableStaffIds.addAll(uncheckableStaffIds);
            // Copies the ids before the self id is added a few lines below, so the converted
            // contacts never include the current user.
            initUncheckablePhoneContacts(this.uncheckableStaffIds);
            isSelfInUncheckable = uncheckableStaffIds.contains(selfId);
        }

        // A checkable self must not also be passed as locked; the two inputs would conflict.
        if (selfCheckFlag == FLAG_SELF_CHECKABLE && this.uncheckableStaffIds.contains(selfId)) {
            throw new IllegalArgumentException(
                "slef is checkable, but in uncheckableStaffIds");
        }

        uncheckableStaffPaths = new HashSet<>();
        this.limit = limit;

        if (selfCheckFlag != FLAG_SELF_CHECKABLE) {
            // Whenever self is not checkable it is locked, so toCheckStaff ignores it and
            // getStaffCheckStatus reports UN_CHECKABLE.
            this.uncheckableStaffIds.add(selfId);
        }
        if (selfCheckFlag == FLAG_SELF_UNCHECKABLE_BUT_INCLUDE) {
            // The slot is reserved only when the caller did not already list self as locked.
            if (!isSelfInUncheckable) {
                this.limit--;
            }
        }
        // From here on limit is the total room for checked staff other than self. Example: limit
        // 10, 3 initial staff, flag FLAG_SELF_UNCHECKABLE_BUT_INCLUDE and self not passed as
        // uncheckable gives 10 - 1 = 9, of which the 3 initial staff already use 3.

        onCheckStatusUpdateListeners = new ArrayList<>();
    }

    /**
     * Nulls every session set, so status and check calls made after it fail until the next
     * startPick. initialCheckedStaffIds, limit, selfId and selfCheckFlag keep their values.
     */
    public void shutdownPick() {
        RceLog.i(TAG, "shutdownPick()");
        checkedStaffIds = null;
        checkedStaffPaths = null;

        uncheckableStaffIds = null;
        uncheckableStaffPaths = null;
        executiveIds = null;
        zeroMemberInOrg = null;

        pickStaffListener = null;
        onCheckStatusUpdateListeners = null;

        checkedPhoneContacts = null;
        initialCheckedPhoneContacts = null;
        uncheckablePhoneContacts = null;
        withPhoneContactMode = false;
    }

    public void registerOnCheckStatusUpdateListener(
        OnCheckStatusUpdateListener onCheckStatusUpdateListener) {
        // Ignored while no session is active, because the list only exists between startPick and
        // shutdownPick.
        if (onCheckStatusUpdateListener == null || onCheckStatusUpdateListeners == null) {
            return;
        }
        onCheckStatusUpdateListeners
            .add(new WeakReference<OnCheckStatusUpdateListener>(onCheckStatusUpdateListener));
    }

    public void unRegisterOnCheckStatusUpdateListener(
        OnCheckStatusUpdateListener onCheckStatusUpdateListener) {
        if (onCheckStatusUpdateListener == null || onCheckStatusUpdateListeners == null) {
            return;
        }
        Iterator<WeakReference<OnCheckStatusUpdateListener>> iterator = onCheckStatusUpdateListeners
            .iterator();
        while (iterator.hasNext()) {
            WeakReference<OnCheckStatusUpdateListener> next = iterator.next();
            // Compares by identity, so only the same listener instance is removed. Cleared
            // references are left in place.
            if (next.get() != null && next.get() == onCheckStatusUpdateListener) {
                iterator.remove();
            }
        }
    }

    public interface OnCheckStatusUpdateListener {

        void onCheckStatusUpdate();
    }

    /**
     * Must be set before any check request, because toCheckStaff and toCheckDepart throw while it
     * is null.
     */
    public void setPickStaffListener(PickStaffListener pickStaffListener) {
        this.pickStaffListener = pickStaffListener;
    }

    public void checkStaff(String staffId, boolean isCheck) {
        toCheckStaff(staffId, isCheck);
    }

    public void checkOrganization(String organizationId, boolean isCheck) {
        toCheckDepart(organizationId, isCheck);
    }

    /**
     * With FLAG_SELF_UNCHECKABLE_BUT_INCLUDE the current user is added to a copy of the checked
     * ids, matching the slot reserved in startPick. The stored set is not changed.
     */
    public Set<String> getCheckedStaffIdsIncludeSelf() {
        Set<String> checkedStaffIdsIncludeSelf = new HashSet<>(this.checkedStaffIds);
        if (selfCheckFlag == FLAG_SELF_UNCHECKABLE_BUT_INCLUDE) {
            checkedStaffIdsIncludeSelf.add(selfId);
        }
        return checkedStaffIdsIncludeSelf;
    }

    /**
     * Returns a copy, or an empty set when no session is active, so callers cannot change the
     * session through it.
     */
    public Set<String> getCheckedStaffIds() {
        Set<String> checkedStaffIds = new HashSet<>();
        if (this.checkedStaffIds != null) {
            checkedStaffIds = new HashSet<>(this.checkedStaffIds);
        }
        return checkedStaffIds;
    }

    public Set<String> getUncheckableStaffIds() {
        // Returns the live set, not a copy; changes made to it affect later check calls.
        return uncheckableStaffIds;
    }

    public Set<String> getInitialCheckedStaffIds() {
        return initialCheckedStaffIds;
    }

    /**
     * Replaces the checked ids and then reloads paths for both checked and locked ids within the
     * company, so organization-node status is rebuilt for that company.
     */
    public void setCompanyCheckedStaffIds(String companyId, Set<String> checkedStaffIds) {
        setCheckedStaffIds(checkedStaffIds);
        loadStaffPath(companyId, this.checkedStaffIds, this.uncheckableStaffIds);
    }

    /**
     * Does nothing before startPick. Both path sets are cleared because they no longer match the
     * new ids; only setCompanyCheckedStaffIds reloads them.
     */
    public void setCheckedStaffIds(Set<String> checkedStaffIds) {
        if (this.checkedStaffIds == null) {
            return;
        }
        this.checkedStaffIds.clear();
        if (checkedStaffIds != null) {
            addCheckedStaffList(checkedStaffIds);
        }

        this.checkedStaffPaths.clear();
        this.uncheckableStaffPaths.clear();
    }

    public CheckStatus getStaffCheckStatus(String staffId) {
        // Needs an active session, since executiveIds is null after shutdownPick.
        boolean isExecutive = executiveIds.contains(staffId);
        // Permission is checked first, so a staff member without access reads as DISABLED even if
        // checked.
        if (!IAM.granted(staffId, isExecutive)) {
            return CheckStatus.DISABLED;
        }
        if (checkedStaffIds != null && checkedStaffIds.contains(staffId)) {
            return CheckStatus.CHECKED;
        } else if (uncheckableStaffIds != null && uncheckableStaffIds.contains(staffId)) {
            return CheckStatus.UN_CHECKABLE;
        } else {
            return CheckStatus.UN_CHECKED;
        }
    }

    public boolean isAllCheckedIgnoreUncheckable(Set<String> staffIds) {
        if (staffIds == null || staffIds.isEmpty()) {
            return true;
        } else {
            // Removes the locked ids from the caller's own set, so the argument is changed. The
            // result is true when every remaining id is checked.
            staffIds.removeAll(uncheckableStaffIds);
            return checkedStaffIds.containsAll(staffIds);
        }
    }

    /**
     * Counts checked and locked ids separately, so an id in both sets or a duplicate in the list
     * is counted twice. Example: 5 ids, 2 checked, 3 locked gives 5 == 5 and checked > 0, so
     * PART_CHECKED. With 0 checked and 2 locked, 2 < 5 gives PART_UNCHECKABLE. If the sum exceeds
     * the size, neither branch runs and UN_CHECKED is returned.
     */
    public CheckStatus getTempMemberCheckStatus(ArrayList<String> staffIds) {
        int checkedStaffCount = 0;
        int uncheckableStaffCount = 0;
        for (String staffId : staffIds) {
            if (checkedStaffIds.contains(staffId)) {
                checkedStaffCount++;
            }
        }
        for (String staffId : staffIds) {
            if (uncheckableStaffIds.contains(staffId)) {
                uncheckableStaffCount++;
            }
        }
        CheckStatus status = CheckStatus.UN_CHECKED;
        if (checkedStaffCount + uncheckableStaffCount == staffIds.size()) {
            if (checkedStaffCount == staffIds.size()) {
                status = CheckStatus.CHECKED;
            } else if (checkedStaffCount > 0) {
                status = CheckStatus.PART_CHECKED;
            } else if (uncheckableStaffCount == staffIds.size()) {
                status = CheckStatus.UN_CHECKABLE;
            } else if (uncheckableStaffCount > 0) {
                status = CheckStatus.UN_CHECKABLE;
            } else {
                status = CheckStatus.UN_CHECKED;
            }
        } else if (checkedStaffCount + uncheckableStaffCount < staffIds.size()) {
            if (checkedStaffCount > 0) {
                status = CheckStatus.PART_CHECKED;
            } else if (uncheckableStaffCount > 0) {
                status = CheckStatus.PART_UNCHECKABLE;
            } else {
                status = CheckStatus.UN_CHECKED;
            }
        }
        return status;
    }

    public CheckStatus getOrganizationMemberCheckStatus(OrganizationMemberInfo memberInfo) {
        CheckStatus status = CheckStatus.UN_CHECKED;
        if (memberInfo.getType() == OrganizationType.STAFF) {
            // Checked and locked states are tested after this, so they override DISABLED.
            if (!IAM.granted(memberInfo.getId(), memberInfo.isExecutive())) {
                status = CheckStatus.DISABLED;
            }
            if (checkedStaffIds.contains(memberInfo.getId())) {
                status = CheckStatus.CHECKED;
            } else if (uncheckableStaffIds.contains(memberInfo.getId())) {
                status = CheckStatus.UN_CHECKABLE;
            }
        } else {
            int checkedStaffCount = 0;
            int uncheckableStaffCount = 0;
            // The first path entry is used as the owning id; when the path is empty, no owner
            // prefix is written.
            List<String> depIdList = OrganizationTask.getInstance()
                .getOrganizationPath(memberInfo.getId());
            String ownerId = null;
            if (depIdList.size() > 0) {
                ownerId = depIdList.get(0);
            }
            StringBuilder departPath = new StringBuilder();
            if (!TextUtils.isEmpty(ownerId)) {
                departPath.append(ownerId).append(";;;");
            }
            String type = String.valueOf(memberInfo.getType().getValue());
            // An independent company is written with the normal company type value, so its prefix
            // matches staff paths stored under that type.
            if (memberInfo.getType() == OrganizationType.INDEPENDENT_COMPANY) {
                type = OrganizationType.NORMAL_COMPANY.getValue() + "";
            }
            departPath.append(type)
                .append(";;")
                .append(memberInfo.getId());
            // The node key is "owner;;;type;;id", or "type;;id" without an owner. Any staff path
            // that starts with it belongs to this node or to a node below it.
            String path = departPath.toString();
            Set<String> checkedStaffIdSet = new HashSet<>();
            // Collected into a set, so a staff member with several paths under the node is counted
            // once.
            for (OrganizationStaffMemberPath staffMemberPath : checkedStaffPaths) {
                if (staffMemberPath.getDepartPath().startsWith(path)) {
                    if (!checkedStaffIdSet.contains(staffMemberPath.getId())) {
                        checkedStaffIdSet.add(staffMemberPath.getId());
                    }
                }
            }
            checkedStaffCount = checkedStaffIdSet.size();

            Set<String> uncheckableStaffIdSet = new HashSet<>();
            for (OrganizationStaffMemberPath staffMemberPath : uncheckableStaffPaths) {
                if (staffMemberPath.getDepartPath().startsWith(path)) {
                    if (!uncheckableStaffIdSet.contains(staffMemberPath.getId())) {
                        uncheckableStaffIdSet.add(staffMemberPath.getId());
                    }
                }
            }
            uncheckableStaffCount = uncheckableStaffIdSet.size();

            // Executives are counted as covered because toCheckDepart excludes them and they
            // cannot be picked by department. Example: 10 members, 2 executives, 8 checked gives
            // 10 == 10, but 8 != 10, so PART_CHECKED rather than CHECKED.
            if ((checkedStaffCount + uncheckableStaffCount) + memberInfo.getExecutiveCount()
                < memberInfo.getMemberCount()) {
                if (checkedStaffCount > 0) {
                    status = CheckStatus.PART_CHECKED;
                } else if (uncheckableStaffCount > 0) {
                    status = CheckStatus.PART_UNCHECKABLE;
                } else {
                    status = CheckStatus.UN_CHECKED;
                }

            } else if ((checkedStaffCount + uncheckableStaffCount)
                + memberInfo.getExecutiveCount()
                == memberInfo.getMemberCount()) {
                if (checkedStaffCount == memberInfo.getMemberCount()) {
                    status = CheckStatus.CHECKED;
                } else if (checkedStaffCount > 0) {
                    status = CheckStatus.PART_CHECKED;
                } else if (uncheckableStaffCount == memberInfo.getMemberCount()) {
                    status = CheckStatus.UN_CHECKABLE;
                } else if (uncheckableStaffCount > 0) {
                    status = CheckStatus.UN_CHECKABLE;
                } else {
                    status = CheckStatus.UN_CHECKED;
                }
            }

        }

        return status;
    }

    /**
     * Locked ids are ignored without any callback. The limit is tested inside the callback, so it
     * uses the count at the time the lookup returns.
     */
    private void toCheckStaff(final String id, final boolean isCheck) {
        if (uncheckableStaffIds.contains(id)) {
            return;
        }
        if (pickStaffListener == null) {
            throw new IllegalStateException("pickStaffListener must not be null");
        }

        OrganizationTask.getInstance()
            .getStaffPaths(id, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> pathList) {
                    // In phone mode the limit covers staff plus contacts, with +1 for this pick.
                    // Otherwise it covers staff ids only, against the room left after self.
                    if (isCheck) {
                        if (withPhoneContactMode) {
                            if (getCheckedContactsAndPhones().size() + 1 > limit) {
                                pickStaffListener
                                    .onPickStaffOverMaxLimit(getCheckedContactsAndPhones().size() + 1);
                                return;
                            }
                        } else {
                            // Example: limit 9 with 9 already checked gives 9 >= 9, so the pick is
                            // refused and the listener receives 9.
                            if (PickManager.this.checkedStaffIds.size() >= limit) {
                                pickStaffListener.onPickStaffOverMaxLimit(limit);
                                return;
                            }
                        }
                        if (pathList != null && !pathList.isEmpty()) {
                            // The id is checked only if at least one of its paths passes the
                            // permission check. Otherwise nothing is added, but the listener below
                            // is still told the id was checked.
                            for (OrganizationStaffMemberPath path : pathList) {
                                if (IAM.granted(path.getId(), path.isExecutive())) {
                                    addCheckedStaffId(id);
                                    checkedStaffPaths.add(path);
                                }
                            }
                        } else {
                            // Staff with no organization path are checked without a path, so no
                            // department status counts them.
                            addCheckedStaffId(id);
                        }

                    } else {
                        removeCheckedStaffId(id);
                        // All of the staff member's paths are dropped together with the id.
                        checkedStaffPaths.removeAll(pathList);
                    }
                    PickManager.this.notifyCheckStatusUpdated();
                    List<String> ids = new ArrayList<>();
                    ids.add(id);
                    pickStaffListener.onPickStaff(ids, isCheck);
                }
            });
    }

    /**
     * Used when a picked phone contact matches a staff member. No limit is applied because the
     * contact was already counted. checkedStaffIds is written directly instead of through
     * addCheckedStaffId, so no second converted contact is added on top of the one the caller
     * added.
     */
    private void toCheckStaffSyncByPhoneContact(final String id, final boolean isCheck) {
        if (uncheckableStaffIds.contains(id)) {
            return;
        }
        if (pickStaffListener == null) {
            throw new IllegalStateException("pickStaffListener must not be null");
        }

        OrganizationTask.getInstance()
            .getStaffPaths(id, new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> pathList) {
                    if (isCheck) {
                        if (pathList != null && !pathList.isEmpty()) {
                            for (OrganizationStaffMemberPath path : pathList) {
                                if (IAM.granted(path.getId(), path.isExecutive())) {
                                    checkedStaffIds.add(id);
                                    checkedStaffPaths.add(path);
                                }
                            }
                        } else {
                            checkedStaffIds.add(id);
                        }

                    } else {
                        checkedStaffIds.remove(id);
                        checkedStaffPaths.removeAll(pathList);
                    }
                    PickManager.this.notifyCheckStatusUpdated();
                    List<String> ids = new ArrayList<>();
                    ids.add(id);
                    pickStaffListener.onPickStaff(ids, isCheck);
                }
            });
    }

    /**
     * Locked staff and executives are always excluded from the department load. When checking,
     * already checked staff are excluded too and the load is capped at the remaining room.
     * Example: limit 9 with 4 checked loads at most 5 new staff; with 9 checked the cap is 0 and
     * the pick is refused at once.
     */
    private void toCheckDepart(final String id, final boolean isCheck) {
        if (pickStaffListener == null) {
            throw new IllegalStateException("pickStaffListener must not be null");
        }
        final List<String> excludedIds = new ArrayList<>();
        excludedIds.addAll(uncheckableStaffIds);
        excludedIds.addAll(executiveIds);
        int loadLimit = limit;
        if (isCheck) {
            excludedIds.addAll(checkedStaffIds);
            loadLimit = limit - checkedStaffIds.size();
        }
        if (loadLimit <= 0) {
            pickStaffListener.onPickStaffOverMaxLimit(limit);
            return;
        }
        OrganizationTask.getInstance().getStaffPathsInOrganization(id, null,
            excludedIds, loadLimit,
            new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> pathList) {
                    List<String> updatedIds = new ArrayList<>();
                    if (isCheck) {
                        if (withPhoneContactMode) {
                            if (getCheckedContactsAndPhones().size() + updatedIds.size() > limit) {
                                pickStaffListener.onPickStaffOverMaxLimit(
                                    getCheckedContactsAndPhones().size() + 1);
                                return;
                            }
                        }
                        // pathList为null时按超出上限处理
                        if (pathList == null) {
                            pickStaffListener.onPickStaffOverMaxLimit(limit + 1);
                            return;
                        }
                        for (OrganizationStaffMemberPath path : pathList) {
                            // The locked and permission checks are repeated on each returned path
                            // before anything is added.
                            if (uncheckableStaffIds.contains(path.getId())) {
                                continue;
                            }
                            boolean isExe = executiveIds.contains(path.getId());
                            if (!checkedStaffIds.contains(path.getId())
                                && IAM.granted(path.getId(), isExe)) {
                                // Only ids that are newly checked go into updatedIds, so the
                                // listener hears only about real changes.
                                addCheckedStaffId(path.getId());
                                updatedIds.add(path.getId());
                            }
                            if (!checkedStaffPaths.contains(path)
                                && IAM.granted(path.getId(), isExe)) {
                                path.setExecutive(true);
                                checkedStaffPaths.add(path);
                            }
                        }
                    } else {
                        if (pathList == null) {
                            return;
                        }
                        // Every returned staff member is unchecked and reported, whether or not it
                        // was checked before.
                        for (OrganizationStaffMemberPath path : pathList) {
                            checkedStaffPaths.remove(path);
                            removeCheckedStaffId(path.getId());
                            updatedIds.add(path.getId());
                        }
                    }
                    PickManager.this.notifyCheckStatusUpdated();
                    // Re-checked because the listener can be cleared by shutdownPick while the
                    // lookup is running.
                    if (pickStaffListener != null) {
                        pickStaffListener
                            .onPickStaff(updatedIds, isCheck);
                    }
                }
            });
    }

    /**
     * Loads paths only for the given ids (limit 0, no exclusions). A path whose id is not in
     * checkedIds is filed as locked, so callers should pass only checked or locked ids.
     */
    private void loadStaffPath(String companyId, final Collection<String> checkedIds,
        final Collection<String> uncheckableIds) {

        // With no ids there is nothing to load, so neither the request nor the notification
        // happens.
        List<String> allIds = new ArrayList<>();
        if (checkedIds != null) {
            allIds.addAll(checkedIds);
        }
        if (uncheckableIds != null) {
            allIds.addAll(uncheckableIds);
        }
        if (allIds.isEmpty()) {
            return;
        }

        OrganizationTask.getInstance().getStaffPathsInOrganization(companyId, allIds, null, 0,
            new SimpleResultCallback<List<OrganizationStaffMemberPath>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationStaffMemberPath> pathList) {
                    for (OrganizationStaffMemberPath path : pathList) {
                        path.setExecutive(executiveIds.contains(path.getId()));
                        if (checkedIds.contains(path.getId())) {
                            checkedStaffPaths.add(path);
                        } else {
                            uncheckableStaffPaths.add(path);
                        }
                    }
                    PickManager.this.notifyCheckStatusUpdated();
                }
            });
    }

    /**
     * Calls each live listener in registration order. A listener that has been garbage-collected
     * is skipped.
     */
    private void notifyCheckStatusUpdated() {
        if (onCheckStatusUpdateListeners == null) {
            return;
        }
        for (WeakReference<OnCheckStatusUpdateListener> listenerWeakReference : onCheckStatusUpdateListeners) {
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().onCheckStatusUpdate();
            }
        }
    }

    /**
     * The id is added at once. In phone mode the staff info is then fetched and added as a contact
     * later, without a notification of its own.
     */
    private void addCheckedStaffId(final String staffId) {
        checkedStaffIds.add(staffId);
        if (withPhoneContactMode) {
            UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    if (result == null) {
                        return;
                    }
                    addCheckedPhoneContact(converByStaffInfo(result));
                }
            });
        }
    }

    private void removeCheckedStaffId(final String staffId) {
        checkedStaffIds.remove(staffId);
        if (withPhoneContactMode) {
            UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    if (result == null) {
                        return;
                    }
                    checkedPhoneContacts.remove(converByStaffInfo(result));
                    PickManager.this.notifyCheckStatusUpdated();
                }
            });
        }
    }

    /**
     * Adds all ids at once. In phone mode the batch is converted into contacts and listeners are
     * notified once, after the whole batch.
     */
    private void addCheckedStaffList(Set<String> checkedStaffIds) {
        this.checkedStaffIds.addAll(checkedStaffIds);
        if (withPhoneContactMode) {
            UserTask.getInstance()
                .getStaffInfoList(new ArrayList<>(checkedStaffIds), new SimpleResultCallback<List<StaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<StaffInfo> result) {
                        if (result == null || result.size() == 0) {
                            return;
                        }
                        for (StaffInfo staffInfo : result) {
                            addCheckedPhoneContact(converByStaffInfo(staffInfo));
                        }
                        PickManager.this.notifyCheckStatusUpdated();
                    }
                });
        }
    }

    private void addCheckedPhoneContact(PhoneContact contact) {
        // Locked contacts never enter the checked set, which is how locked staff stay out of
        // phone-mode results.
        if (uncheckablePhoneContacts.contains(contact)) {
            return;
        }
        if (!checkedPhoneContacts.contains(contact)) {
            checkedPhoneContacts.add(contact);
        }
    }

    private void addUnCheckablePhoneContact(PhoneContact contact) {
        if (uncheckablePhoneContacts.contains(contact)) {
            return;
        }
        uncheckablePhoneContacts.add(contact);
    }

    /**
     * Copies only name, portrait, mobile and user id; other contact fields are left at their
     * defaults.
     */
    private PhoneContact converByStaffInfo(StaffInfo staffInfo) {
        PhoneContact phoneContact = new PhoneContact();
        phoneContact.setDisplayName(staffInfo.getName());
        phoneContact.setPhotoUri(staffInfo.getPortraitUrl());
        phoneContact.setPhoneNum(staffInfo.getMobile());
        phoneContact.setUserId(staffInfo.getUserId());
        return phoneContact;
    }

    /**
     * The contact set changes and listeners are notified at once. A matching staff member is then
     * checked or unchecked asynchronously through the phone-contact variant, so the staff side
     * follows later.
     */
    public void toCheckPhoneContact(final PhoneContact phoneContact, final boolean isCheck) {
        if (!withPhoneContactMode) {
            return;
        }
        // Only checks are limited; unchecking is always allowed.
        if (isOverMaxWithPhone(1) && isCheck) {
            pickStaffListener.onPickStaffOverMaxLimit(limit);
            return;
        }
        if (isCheck) {
            checkedPhoneContacts.add(phoneContact);
        } else {
            checkedPhoneContacts.remove(phoneContact);
        }
        PickManager.this.notifyCheckStatusUpdated();
        UserTask.getInstance()
            .getStaffInfoByPhoneNumber(phoneContact.getPhoneNum(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    if (result == null) {
                        return;
                    }
                    toCheckStaffSyncByPhoneContact(result.getUserId(), isCheck);
                }
            });
    }

    /**
     * Example: 4 staff and contacts combined, limit 5, count 1 gives 5 > 5, false, so one more
     * pick is allowed.
     */
    private boolean isOverMaxWithPhone(int count) {
        return getCheckedContactsAndPhones().size() + count > limit;
    }

    /**
     * All or nothing: if the whole list does not fit, nothing is added. Example: limit 5, 3
     * already picked, 3 contacts gives 6 > 5, so the list is refused and 4 is reported. Matching
     * staff are then checked one by one.
     */
    public void toCheckPhoneContactList(List<PhoneContact> contacts) {
        if (!withPhoneContactMode) {
            return;
        }
        if (getCheckedContactsAndPhones().size() + contacts.size() > limit) {
            pickStaffListener.onPickStaffOverMaxLimit(getCheckedContactsAndPhones().size() + 1);
            return;
        }
        checkedPhoneContacts.addAll(contacts);
        PickManager.this.notifyCheckStatusUpdated();
        ArrayList<String> phoneNumberList = new ArrayList<>();
        for (PhoneContact phoneContact : contacts) {
            phoneNumberList.add(phoneContact.getPhoneNum());
        }
        UserTask.getInstance()
            .getStaffInfoListByPhoneNumber(phoneNumberList, new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> result) {
                    if (result == null || result.size() == 0) {
                        return;
                    }
                    for (StaffInfo staffInfo : result) {
                        toCheckStaffSyncByPhoneContact(staffInfo.getUserId(), true);
                    }
                }
            });
    }

    /**
     * Converts locked staff into contacts so addCheckedPhoneContact refuses them. Outside phone
     * mode nothing is fetched.
     */
    private void initUncheckablePhoneContacts(Set<String> uncheckableStaffIds) {
        if (!withPhoneContactMode) {
            return;
        }
        UserTask.getInstance()
            .getStaffInfoList(new ArrayList<>(uncheckableStaffIds), new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> result) {
                    if (result == null || result.size() == 0) {
                        return;
                    }
                    for (StaffInfo staffInfo : result) {
                        addUnCheckablePhoneContact(converByStaffInfo(staffInfo));
                    }
                    PickManager.this.notifyCheckStatusUpdated();
                }
            });
    }

    /**
     * Returns null outside phone mode. The staff info is read synchronously: checked staff come
     * first, then checked contacts. A contact is dropped when its number ends with a staff mobile,
     * so a number with extra leading digits still counts as that staff member.
     */
    public List<Object> getCheckedContactsAndPhones() {
        if (!withPhoneContactMode) {
            return null;
        }
        List<StaffInfo> checkedStaffInfos = UserTask.getInstance()
            .getStaffInfoList(new ArrayList<>(getCheckedStaffIds()));
        List<Object> checkedContactsAndPhones = new ArrayList<>();
        List<PhoneContact> checkedContactList = new ArrayList<>(checkedPhoneContacts);
        for (StaffInfo staffInfo : checkedStaffInfos) {
            checkedContactsAndPhones.add(staffInfo);
            // 去掉手机号与已选员工相同的通讯录联系人
            Iterator<PhoneContact> iterator = checkedContactList.iterator();
            while (iterator.hasNext()) {
                PhoneContact checkedPhoneContact = iterator.next();
                if (!TextUtils.isEmpty(staffInfo.getMobile())
                    && checkedPhoneContact.getPhoneNum().endsWith(staffInfo.getMobile())) {
                    iterator.remove();
                }
            }
        }
        checkedContactsAndPhones.addAll(checkedContactList);
        return checkedContactsAndPhones;
    }

    /**
     * Keeps only the PhoneContact entries of the combined list, so contacts that match a checked
     * staff member's mobile are left out.
     */
    public ArrayList<PhoneContact> getCheckedContaceExcludeStaff() {
        if (!withPhoneContactMode) {
            return null;
        }
        ArrayList<PhoneContact> checkedContacts = new ArrayList<>();
        List<Object> checkedContactsAndPhones = getCheckedContactsAndPhones();
        for (Object obj : checkedContactsAndPhones) {
            if (obj instanceof PhoneContact) {
                checkedContacts.add((PhoneContact) obj);
            }
        }
        return checkedContacts;
    }

    /**
     * Returns a copy, or null when no session holds contact state.
     */
    public List<PhoneContact> getCheckedPhoneContacts() {
        if (checkedPhoneContacts == null) {
            return null;
        }
        return new ArrayList<>(checkedPhoneContacts);
    }

    public List<PhoneContact> getInitialCheckedPhoneContacts() {
        if (initialCheckedPhoneContacts == null) {
            return null;
        }
        return new ArrayList<>(initialCheckedPhoneContacts);
    }

    public List<PhoneContact> getUncheckablePhoneContacts() {
        if (uncheckablePhoneContacts == null) {
            return null;
        }
        return new ArrayList<>(uncheckablePhoneContacts);
    }

    /**
     * Null after shutdownPick, since the field is cleared there.
     */
    public Set<String> getZeroMemberInOrg() {
        return zeroMemberInOrg;
    }
}
