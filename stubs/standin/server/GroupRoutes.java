/* Stand-in server (see StandInServer): the app server's group routes (api/groups/...): making groups, members, nicknames, notices, mute settings, join requests and favourite groups, kept in the data's groups. Each change is told to the members over IM as the app's group messages (RCE:GrpNtfy, RCE:GrpMemChanged, RCE:GrpNoticeMsg, RCE:GrpCmd; join requests to the manager as RCE:GrpJoinVerifyNtfy). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class GroupRoutes {
    static final int GROUP_NOT_FOUND = 10401;
    static final int MANAGER_ONLY = 10402;
    static final int PERMISSION_MANAGER = 1;
    static final int PERMISSION_ALL = 7;
    /** GroupNotifyMessage actions. */
    private static final int CREATE = 1, DISMISS = 2, RENAME = 3, NOTICE = 4, NOTICE_DELETE = 5, MANAGER = 6,
            MUTE_OPEN = 7, MUTE_CLOSE = 8, MUTE_ADD = 9, MUTE_REMOVE = 10;
    /** A member's mute status: on the list of those who may speak while all are muted, or of those who may not. */
    private static final int MUTE_ALLOWED = 1, MUTE_BLOCKED = 2;
    /** GroupMemberChangedNotifyMessage actions. */
    private static final int INVITE = 1, JOIN = 2, KICK = 3, QUIT = 4;

    private GroupRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("more-groups.json");
        RceApi.list(s, "groups").addAll(s.data.remove("more_groups").getAsJsonArray());
        s.route("POST", "/api/groups", req -> {
            String userId = req.user();
            JsonObject body = req.body();
            synchronized (s.data) {
                JsonArray members = new JsonArray();
                members.add(userId);
                JsonArray ids = body.getAsJsonArray("member_ids");
                for (JsonElement id : ids == null ? new JsonArray() : ids) {
                    if (RceApi.byId(s, "staff", id.getAsString()) != null && !members.contains(id)) {
                        members.add(id);
                    }
                }
                if (RceApi.str(body, "name").isEmpty() || members.size() < 2) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "a group needs a name and another member");
                }
                JsonObject group = new JsonObject();
                group.addProperty("id", "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                group.addProperty("name", RceApi.str(body, "name"));
                group.addProperty("portrait_url", RceApi.str(body, "portrait_url"));
                group.addProperty("creator_id", userId);
                group.addProperty("manager_id", userId);
                group.add("member_ids", members);
                group.addProperty("notice", "");
                group.addProperty("type", 0);
                group.addProperty("depart_id", "");
                RceApi.list(s, "groups").add(group);
                List<String> invited = ids(group);
                invited.remove(userId);
                notice(s, group, userId, CREATE, invited);
                return RceApi.ok(groupJson(s, group, true));
            }
        });
        s.route("GET", "/api/groups/mine", req -> {
            String userId = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "groups")) {
                    JsonObject group = e.getAsJsonObject();
                    if (isMember(group, userId) && !group.has("dismissed")) {
                        result.add(groupJson(s, group, true));
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("GET", "/api/groups/join_approvals", req -> {
            String userId = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "group_join_requests")) {
                    JsonObject request = e.getAsJsonObject();
                    JsonObject group = RceApi.byId(s, "groups", RceApi.str(request, "group_id"));
                    if (group != null && RceApi.str(group, "manager_id").equals(userId)) {
                        result.add(request.deepCopy());
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("POST", "/api/groups/([^/]+)/join_approvals/(approve|reject)", req -> {
            String userId = req.user();
            String requesterId = RceApi.str(req.body(), "requester_id");
            synchronized (s.data) {
                JsonObject group = memberGroup(s, req.group(1), userId);
                if (!RceApi.str(group, "manager_id").equals(userId)) {
                    throw RceApi.fail(403, MANAGER_ONLY, "only the manager may decide");
                }
                boolean approve = req.group(2).equals("approve");
                for (JsonElement e : RceApi.list(s, "group_join_requests")) {
                    JsonObject request = e.getAsJsonObject();
                    if (RceApi.str(request, "group_id").equals(req.group(1)) && RceApi.str(request, "requester_id").equals(requesterId)
                            && RceApi.num(request, "status") == 0) {
                        request.addProperty("status", approve ? 1 : 2);
                    }
                }
                if (approve && !isMember(group, requesterId) && RceApi.byId(s, "staff", requesterId) != null) {
                    group.getAsJsonArray("member_ids").add(requesterId);
                    memberChange(s, group, userId, INVITE, Collections.singletonList(requesterId), ids(group));
                }
                return RceApi.ok(groupJson(s, group, true));
            }
        });
        s.route("GET", "/api/groups/([^/]+)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject group = group(s, req.group(1));
                return RceApi.ok(groupJson(s, group, isMember(group, userId)));
            }
        });
        s.route("GET", "/api/groups/([^/]+)/members", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject group = memberGroup(s, req.group(1), userId);
                return RceApi.ok(groupJson(s, group, true).get("members"));
            }
        });
        s.route("GET", "/api/groups/([^/]+)/members/([^/]+)", req -> {
            req.user();
            synchronized (s.data) {
                JsonObject group = group(s, req.group(1));
                if (!isMember(group, req.group(2))) {
                    throw RceApi.fail(404, RceApi.STAFF_NOT_FOUND, "not a member");
                }
                return RceApi.ok(memberJson(s, group, req.group(2)));
            }
        });
        s.route("GET", "/api/groups/([^/]+)/join_status", req -> {
            String userId = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                group(s, req.group(1));
                for (JsonElement e : RceApi.list(s, "group_join_requests")) {
                    JsonObject request = e.getAsJsonObject();
                    if (RceApi.str(request, "group_id").equals(req.group(1)) && RceApi.str(request, "requester_id").equals(userId)) {
                        result.add(request.deepCopy());
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("POST", "/api/groups/([^/]+)/members/add", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject group = memberGroup(s, req.group(1), userId);
                boolean manager = RceApi.str(group, "manager_id").equals(userId);
                if (!manager && RceApi.num(group, "permission_invite_member") == PERMISSION_MANAGER) {
                    throw RceApi.fail(403, MANAGER_ONLY, "only the manager may invite");
                }
                boolean needPermit = !manager && group.has("join_verify") && group.get("join_verify").getAsBoolean();
                List<String> added = new ArrayList<>();
                for (JsonElement id : req.body().getAsJsonArray("ids")) {
                    if (RceApi.byId(s, "staff", id.getAsString()) == null || isMember(group, id.getAsString())) {
                        continue;
                    }
                    if (needPermit) {
                        request(s, group, userId, id.getAsString(), "");
                    } else {
                        group.getAsJsonArray("member_ids").add(id);
                        added.add(id.getAsString());
                    }
                }
                if (!added.isEmpty()) {
                    memberChange(s, group, userId, INVITE, added, ids(group));
                }
                JsonObject result = new JsonObject();
                result.add("group", groupJson(s, group, true));
                result.addProperty("need_join_permit", needPermit);
                return RceApi.ok(result);
            }
        });
        s.route("POST", "/api/groups/([^/]+)/join", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject group = group(s, req.group(1));
                if (group.has("dismissed")) {
                    throw RceApi.fail(404, GROUP_NOT_FOUND, "group dismissed");
                }
                if (!isMember(group, userId)) {
                    if (group.has("join_verify") && group.get("join_verify").getAsBoolean()) {
                        request(s, group, userId, userId, RceApi.str(req.body(), "join_info"));
                    } else {
                        group.getAsJsonArray("member_ids").add(userId);
                        memberChange(s, group, userId, JOIN, Collections.singletonList(userId), ids(group));
                    }
                }
                return RceApi.ok(groupJson(s, group, isMember(group, userId)));
            }
        });
        s.route("POST", "/api/groups/([^/]+)/(name|portrait|alias|settings|manager|notice|notice/clear|members/remove|members/mute)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject group = memberGroup(s, req.group(1), userId);
                change(s, group, userId, req.group(2), req.body());
                return RceApi.ok(groupJson(s, group, true));
            }
        });
        s.route("POST", "/api/groups/([^/]+)/(quit|dismiss)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject group = memberGroup(s, req.group(1), userId);
                boolean manager = RceApi.str(group, "manager_id").equals(userId);
                if (req.group(2).equals("dismiss")) {
                    if (!manager) {
                        throw RceApi.fail(403, MANAGER_ONLY, "only the manager may dismiss");
                    }
                    group.addProperty("dismissed", true);
                    notice(s, group, userId, DISMISS, Collections.<String>emptyList());
                } else {
                    memberChange(s, group, userId, QUIT, Collections.singletonList(userId), ids(group));
                    remove(group, userId);
                    if (manager && group.getAsJsonArray("member_ids").size() > 0) {
                        group.addProperty("manager_id", group.getAsJsonArray("member_ids").get(0).getAsString());
                    }
                }
                return RceApi.ok(true);
            }
        });
        s.route("GET", "/api/favorites/groups", req -> {
            String userId = req.user();
            synchronized (s.data) {
                return RceApi.ok(favorites(s, userId));
            }
        });
        s.route("POST", "/api/favorites/groups/(add|remove)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonArray favorites = favorites(s, userId);
                for (JsonElement id : req.body().getAsJsonArray("ids")) {
                    favorites.remove(id);
                    if (req.group(1).equals("add")) {
                        memberGroup(s, id.getAsString(), userId);
                        favorites.add(id);
                    }
                }
                return RceApi.ok(favorites.deepCopy());
            }
        });
    }

    private static void change(StandInServer s, JsonObject group, String userId, String action, JsonObject body) {
        boolean manager = RceApi.str(group, "manager_id").equals(userId);
        switch (action) {
            case "name":
                if (RceApi.str(body, "name").isEmpty()) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "empty name");
                }
                group.addProperty("name", RceApi.str(body, "name"));
                notice(s, group, userId, RENAME, Collections.<String>emptyList());
                return;
            case "portrait":
                group.addProperty("portrait_url", RceApi.str(body, "portrait_url"));
                command(s, group, userId, action);
                return;
            case "alias":
                nickNames(group).addProperty(userId, RceApi.str(body, "alias"));
                command(s, group, userId, action);
                return;
            case "notice":
                if (!manager && RceApi.num(group, "permission_publish_notice") == PERMISSION_MANAGER) {
                    throw RceApi.fail(403, MANAGER_ONLY, "only the manager may publish notices");
                }
                group.addProperty("notice", RceApi.str(body, "content"));
                group.addProperty("notice_by", userId);
                group.addProperty("notice_dt", System.currentTimeMillis());
                notice(s, group, userId, NOTICE, Collections.<String>emptyList());
                JsonObject text = new JsonObject();
                text.addProperty("content", RceApi.str(body, "content"));
                JsonObject mentioned = new JsonObject();
                mentioned.addProperty("type", 1);
                mentioned.add("userIdList", new JsonArray());
                text.add("mentionedInfo", mentioned);
                tell(s, group, userId, "RCE:GrpNoticeMsg", text, ids(group));
                return;
            default:
                break;
        }
        if (!manager) {
            throw RceApi.fail(403, MANAGER_ONLY, "only the manager may do this");
        }
        switch (action) {
            case "notice/clear":
                group.addProperty("notice", "");
                notice(s, group, userId, NOTICE_DELETE, Collections.<String>emptyList());
                break;
            case "settings":
                for (String key : new String[]{"permission_invite_member", "permission_publish_notice"}) {
                    if (body.has(key)) {
                        group.addProperty(key, body.get(key).getAsInt());
                    }
                }
                for (String key : new String[]{"join_verify", "is_mute"}) {
                    if (body.has(key)) {
                        group.addProperty(key, body.get(key).getAsBoolean());
                    }
                }
                if (body.has("is_mute")) {
                    notice(s, group, userId, body.get("is_mute").getAsBoolean() ? MUTE_OPEN : MUTE_CLOSE, Collections.<String>emptyList());
                }
                if (body.has("join_verify") || body.has("permission_invite_member") || body.has("permission_publish_notice")) {
                    command(s, group, userId, action);
                }
                break;
            case "manager":
                String managerId = RceApi.str(body, "manager_id");
                if (!isMember(group, managerId)) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "the new manager is not a member");
                }
                group.addProperty("manager_id", managerId);
                notice(s, group, userId, MANAGER, Collections.singletonList(managerId));
                break;
            case "members/remove":
                List<String> before = ids(group);
                List<String> removed = new ArrayList<>();
                for (JsonElement id : body.getAsJsonArray("ids")) {
                    if (!id.getAsString().equals(userId) && isMember(group, id.getAsString())) {
                        remove(group, id.getAsString());
                        removed.add(id.getAsString());
                    }
                }
                if (!removed.isEmpty()) {
                    memberChange(s, group, userId, KICK, removed, before);
                }
                break;
            case "members/mute":
                JsonObject statuses = object(group, "mute_statuses");
                List<String> muted = new ArrayList<>();
                List<String> freed = new ArrayList<>();
                for (JsonElement e : body.getAsJsonArray("members")) {
                    JsonObject member = e.getAsJsonObject();
                    statuses.addProperty(RceApi.str(member, "id"), RceApi.num(member, "mute_status"));
                    // Told as muted or free to speak as it leaves them: the allowed speak while all are muted, the blocked never.
                    boolean allMuted = group.has("is_mute") && group.get("is_mute").getAsBoolean();
                    int status = RceApi.num(member, "mute_status");
                    (status == MUTE_BLOCKED || allMuted && status != MUTE_ALLOWED ? muted : freed).add(RceApi.str(member, "id"));
                }
                if (!muted.isEmpty()) {
                    notice(s, group, userId, MUTE_ADD, muted);
                }
                if (!freed.isEmpty()) {
                    notice(s, group, userId, MUTE_REMOVE, freed);
                }
                break;
            default:
                throw RceApi.fail(404, RceApi.INVALID_PARAMETER, "no such change");
        }
    }

    private static JsonObject group(StandInServer s, String id) {
        return RceApi.found(RceApi.byId(s, "groups", id), GROUP_NOT_FOUND, "no such group");
    }

    /** The group, when the user is a member of it and it is not dismissed. */
    private static JsonObject memberGroup(StandInServer s, String id, String userId) {
        JsonObject group = group(s, id);
        if (group.has("dismissed")) {
            throw RceApi.fail(404, GROUP_NOT_FOUND, "group dismissed");
        }
        if (!isMember(group, userId)) {
            throw RceApi.fail(403, RceApi.NOT_PERMITTED, "not a member");
        }
        return group;
    }

    static boolean isMember(JsonObject group, String userId) {
        for (JsonElement id : group.getAsJsonArray("member_ids")) {
            if (id.getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonObject group, String userId) {
        JsonArray kept = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("member_ids")) {
            if (!id.getAsString().equals(userId)) {
                kept.add(id);
            }
        }
        group.add("member_ids", kept);
    }

    /** Files a request of requester for receiver to join, and tells the manager. */
    private static void request(StandInServer s, JsonObject group, String requesterId, String receiverId, String joinInfo) {
        JsonObject request = new JsonObject();
        request.addProperty("group_id", RceApi.str(group, "id"));
        request.addProperty("requester_id", receiverId);
        request.addProperty("status", 0);
        RceApi.list(s, "group_join_requests").add(request);
        JsonObject last = new JsonObject();
        last.addProperty("groupId", RceApi.str(group, "id"));
        last.addProperty("groupName", RceApi.str(group, "name"));
        last.addProperty("receiverId", receiverId);
        last.addProperty("receiverName", name(s, receiverId));
        last.addProperty("requesterId", requesterId);
        last.addProperty("requesterName", name(s, requesterId));
        last.addProperty("joinInfo", joinInfo);
        JsonObject content = new JsonObject();
        content.addProperty("action", 1);
        content.add("lastReceiverInfo", last);
        // It reaches the manager in the approval robot's chat, whose tap opens the join requests.
        String managerId = RceApi.str(group, "manager_id");
        String robotId = s.data.getAsJsonObject("config").getAsJsonObject("features").get("approval_robot_id").getAsString();
        ImRoutes.deliver(s, robotId, "PRIVATE", managerId, "RCE:GrpJoinVerifyNtfy", stamp(s, group, requesterId, content).toString(),
                Collections.singletonList(managerId));
    }

    static List<String> ids(JsonObject group) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : group.getAsJsonArray("member_ids")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private static String name(StandInServer s, String userId) {
        JsonObject staff = RceApi.byId(s, "staff", userId);
        return staff == null ? "" : RceApi.str(staff, "name");
    }

    /** The content of a group notice: the action and the users it concerns. */
    private static JsonObject action(StandInServer s, int action, List<String> targetIds) {
        JsonObject content = new JsonObject();
        content.addProperty("action", action);
        JsonArray users = new JsonArray();
        for (String id : targetIds) {
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("name", name(s, id));
            users.add(user);
        }
        content.add("targetUsers", users);
        return content;
    }

    /** A group notice (RCE:GrpNtfy), to the members. */
    private static void notice(StandInServer s, JsonObject group, String operatorId, int action, List<String> targetIds) {
        tell(s, group, operatorId, "RCE:GrpNtfy", action(s, action, targetIds), ids(group));
    }

    /** A notice of members come or gone (RCE:GrpMemChanged), to those given. */
    private static void memberChange(StandInServer s, JsonObject group, String operatorId, int action, List<String> targetIds,
                                     Collection<String> to) {
        tell(s, group, operatorId, "RCE:GrpMemChanged", action(s, action, targetIds), to);
    }

    private static void command(StandInServer s, JsonObject group, String operatorId, String command) {
        JsonObject content = new JsonObject();
        content.addProperty("command", command);
        tell(s, group, operatorId, "RCE:GrpCmd", content, ids(group));
    }

    /** Sends the content, with who did it in which group, as a message of the group's conversation. */
    private static void tell(StandInServer s, JsonObject group, String operatorId, String objectName, JsonObject content,
                             Collection<String> to) {
        ImRoutes.deliver(s, operatorId, "GROUP", RceApi.str(group, "id"), objectName, stamp(s, group, operatorId, content).toString(), to);
    }

    /** The content with who did it in which group. */
    private static JsonObject stamp(StandInServer s, JsonObject group, String operatorId, JsonObject content) {
        content.addProperty("operatorId", operatorId);
        content.addProperty("operatorName", name(s, operatorId));
        content.addProperty("targetGroupId", RceApi.str(group, "id"));
        content.addProperty("targetGroupName", RceApi.str(group, "name"));
        content.addProperty("type", RceApi.num(group, "type"));
        return content;
    }

    private static JsonObject object(JsonObject group, String key) {
        if (!group.has(key)) {
            group.add(key, new JsonObject());
        }
        return group.getAsJsonObject(key);
    }

    private static JsonObject nickNames(JsonObject group) {
        return object(group, "nick_names");
    }

    private static JsonArray favorites(StandInServer s, String userId) {
        JsonObject favorites = RceApi.map(s, "favorites", userId);
        if (!favorites.has("groups")) {
            favorites.add("groups", new JsonArray());
        }
        return favorites.getAsJsonArray("groups");
    }

    private static JsonObject memberJson(StandInServer s, JsonObject group, String memberId) {
        JsonObject member = new JsonObject();
        member.addProperty("id", memberId);
        member.addProperty("nick_name", RceApi.str(nickNames(group), memberId));
        member.addProperty("mute_status", RceApi.num(object(group, "mute_statuses"), memberId));
        JsonObject staff = RceApi.byId(s, "staff", memberId);
        if (staff != null) {
            member.add("staff", OrgRoutes.staffJson(s, staff, null));
        }
        return member;
    }

    /** A group as the app reads it; with the members for the group's members only. */
    static JsonObject groupJson(StandInServer s, JsonObject group, boolean withMembers) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "portrait_url", "creator_id", "manager_id", "depart_id"}) {
            o.addProperty(key, RceApi.str(group, key));
        }
        o.addProperty("type", RceApi.num(group, "type"));
        JsonObject department = RceApi.byId(s, "departments", RceApi.str(group, "depart_id"));
        o.addProperty("company_id", department == null ? "" : RceApi.str(department, "company_id"));
        o.addProperty("member_count", group.getAsJsonArray("member_ids").size());
        o.addProperty("is_mute", group.has("is_mute") && group.get("is_mute").getAsBoolean());
        o.addProperty("join_verify", group.has("join_verify") && group.get("join_verify").getAsBoolean());
        o.addProperty("dismissed", group.has("dismissed"));
        o.addProperty("permission_invite_member", group.has("permission_invite_member")
                ? RceApi.num(group, "permission_invite_member") : PERMISSION_ALL);
        o.addProperty("permission_publish_notice", group.has("permission_publish_notice")
                ? RceApi.num(group, "permission_publish_notice") : PERMISSION_ALL);
        if (!RceApi.str(group, "notice").isEmpty()) {
            JsonObject notice = new JsonObject();
            notice.addProperty("content", RceApi.str(group, "notice"));
            notice.addProperty("creator_id", group.has("notice_by") ? RceApi.str(group, "notice_by") : RceApi.str(group, "manager_id"));
            notice.addProperty("create_dt", group.has("notice_dt") ? group.get("notice_dt").getAsLong() : 0);
            o.add("notice", notice);
        }
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("member_ids")) {
                members.add(memberJson(s, group, id.getAsString()));
            }
            o.add("members", members);
        }
        return o;
    }
}
