/* Stand-in server (see StandInServer): the workflow server and its robot (approval.json; the app's approval robot,
 * features.approval_robot_id, is the group join requests' entry). A text to the workflow robot files a request
 * ("请假 2026-12-18 2026-12-19 事由") for the writer's supervisor, or decides one ("同意 1" / "驳回 1", the approver
 * only); the workflow sends an RCE:ApprovalMsg (extra: the request's page, /work/approvals/<id>) in the private chat of
 * applicant and approver, from the applicant when filed, from the approver when decided; the robot answers a wrong
 * text with a text saying why. Requests: data.approvals. */
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

final class ApprovalRoutes {
    private static final int APPROVING = 1, APPROVED = 2, DENIED = 3;
    private static final String[] STATUS = {"", "审批中", "已通过", "已驳回"};

    private ApprovalRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("approval.json");
        RceApi.list(s, "robots").add(s.data.get("workflow_robot"));
        final String robot = RceApi.str(s.data.getAsJsonObject("workflow_robot"), "id");
        ImRoutes.addReader(s, (from, type, target, objectName, content) -> {
            if ("PRIVATE".equals(type) && target.equals(robot) && !from.equals(robot) && "RC:TxtMsg".equals(objectName)) {
                String answer;
                synchronized (s.data) {
                    answer = read(s, from, RceApi.str(content, "content").trim().split("\\s+", 4));
                }
                if (answer != null) {
                    JsonObject text = new JsonObject();
                    text.addProperty("content", answer);
                    ImRoutes.deliver(s, robot, "PRIVATE", from, "RC:TxtMsg", text.toString(), Arrays.asList(from));
                }
            }
        });
        s.route("GET", "/work/approvals/([0-9]+)", req -> {
            JsonObject a;
            synchronized (s.data) {
                a = RceApi.found(RceApi.byId(s, "approvals", req.group(1)), RceApi.INVALID_PARAMETER, "no such approval");
            }
            return ("<html><body><h1>" + RceApi.str(a, "title") + "</h1><p>" + RceApi.str(a, "content") + "</p><p>"
                    + RceApi.str(a, "from") + " ~ " + RceApi.str(a, "to") + "</p><p>审批人：" + name(s, RceApi.str(a, "approver_id"))
                    + "</p><p>" + STATUS[RceApi.num(a, "status")] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }

    /** Files or decides what the words ask for; the answer for a wrong text, else null. */
    private static String read(StandInServer s, String userId, String[] w) {
        if (w.length == 2 && (w[0].equals("同意") || w[0].equals("驳回"))) {
            JsonObject a = RceApi.byId(s, "approvals", w[1]);
            if (a == null || !RceApi.str(a, "approver_id").equals(userId)) {
                return "没有待你审批的申请 " + w[1];
            }
            if (RceApi.num(a, "status") != APPROVING) {
                return "申请 " + w[1] + " 已审批过";
            }
            a.addProperty("status", w[0].equals("同意") ? APPROVED : DENIED);
            tell(s, a);
            return null;
        }
        JsonObject me = RceApi.byId(s, "staff", userId);
        long from, to;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setLenient(false);
            from = day.parse(w[1]).getTime();
            to = day.parse(w[2]).getTime() + 24 * 3600 * 1000L - 60000;
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            return "申请请写：类型 开始日期 结束日期 事由，如：请假 2026-12-18 2026-12-19 家里有事；审批请写：同意 编号 或 驳回 编号";
        }
        if (to < from || w.length < 4) {
            return to < from ? "结束日期早于开始日期" : "请写上事由";
        }
        if (me == null || RceApi.byId(s, "staff", RceApi.str(me, "supervisor_id")) == null) {
            return "找不到你的审批人";
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(RceApi.list(s, "approvals").size() + 1));
        a.addProperty("applicant_id", userId);
        a.addProperty("approver_id", RceApi.str(me, "supervisor_id"));
        a.addProperty("title", RceApi.str(me, "name") + "的" + w[0] + "申请");
        a.addProperty("content", w[3] + "（编号 " + RceApi.str(a, "id") + "）");
        a.addProperty("from", w[1]);
        a.addProperty("to", w[2]);
        a.addProperty("startTime", from);
        a.addProperty("endTime", to);
        a.addProperty("status", APPROVING);
        RceApi.list(s, "approvals").add(a);
        tell(s, a);
        return null;
    }

    /** The approval message about the request: a new one from its applicant to its approver, a decided one from the
     * approver to the applicant (both see it in their chat). */
    private static void tell(StandInServer s, JsonObject a) {
        JsonObject m = new JsonObject();
        for (String key : new String[]{"title", "content", "startTime", "endTime", "status"}) {
            m.add(key, a.get(key));
        }
        m.addProperty("extra", s.baseUrl() + "/work/approvals/" + RceApi.str(a, "id"));
        String applicant = RceApi.str(a, "applicant_id"), approver = RceApi.str(a, "approver_id");
        if (RceApi.num(a, "status") == APPROVING) {
            ImRoutes.deliver(s, applicant, "PRIVATE", approver, "RCE:ApprovalMsg", m.toString(), Arrays.asList(approver, applicant));
        } else {
            ImRoutes.deliver(s, approver, "PRIVATE", applicant, "RCE:ApprovalMsg", m.toString(), Arrays.asList(applicant, approver));
        }
    }

    private static String name(StandInServer s, String staffId) {
        JsonObject staff = RceApi.byId(s, "staff", staffId);
        return staff == null ? staffId : RceApi.str(staff, "name");
    }
}
