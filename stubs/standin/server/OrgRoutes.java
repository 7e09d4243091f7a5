/* Stand-in server (see StandInServer): the app server's organization routes (companies, departments, staff, star contacts, aliases, robots), answered from the seed's tree as changed by requests. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OrgRoutes {
    private OrgRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("me.json");
        s.route("GET", "/api/organization", req -> {
            req.user();
            synchronized (s.data) {
                JsonObject result = new JsonObject();
                int version = Math.max(1, RceApi.num(s.data, "org_version"));
                result.addProperty("version", version);
                if (!String.valueOf(version).equals(req.param("version"))) {
                    result.add("companies", companies(s));
                    JsonArray departments = new JsonArray();
                    JsonArray members = new JsonArray();
                    for (JsonElement e : RceApi.list(s, "departments")) {
                        departments.add(departmentJson(s, e.getAsJsonObject()));
                        members.add(memberRow(s, RceApi.str(e.getAsJsonObject(), "id")));
                    }
                    for (JsonElement e : RceApi.list(s, "companies")) {
                        if (!RceApi.str(e.getAsJsonObject(), "parent_id").isEmpty()) {
                            members.add(memberRow(s, RceApi.str(e.getAsJsonObject(), "id")));
                        }
                    }
                    JsonArray staff = new JsonArray();
                    for (JsonElement e : RceApi.list(s, "staff")) {
                        staff.add(staffJson(s, e.getAsJsonObject(), req.user()));
                        members.add(memberRow(s, RceApi.str(e.getAsJsonObject(), "id")));
                    }
                    for (JsonElement e : RceApi.list(s, "part_time")) {
                        members.add(partTimeRow(s, e.getAsJsonObject()));
                    }
                    result.add("departments", departments);
                    result.add("members", members);
                    result.add("staff", staff);
                }
                return RceApi.ok(result);
            }
        });
        s.route("GET", "/api/companies", req -> {
            req.user();
            synchronized (s.data) {
                return RceApi.ok(companies(s));
            }
        });
        s.route("GET", "/api/companies/([^/]+)", req -> {
            req.user();
            synchronized (s.data) {
                return RceApi.ok(companyJson(s, node(s, req.group(1), "companies")));
            }
        });
        s.route("GET", "/api/departments/([^/]+)", req -> {
            req.user();
            synchronized (s.data) {
                String id = req.group(1);
                JsonObject department = RceApi.byId(s, "departments", id);
                JsonObject result = department != null ? departmentJson(s, department)
                        : companyJson(s, node(s, id, "companies"));
                if (department != null) {
                    result.add("member", memberRow(s, id));
                }
                return RceApi.ok(result);
            }
        });
        s.route("GET", "/api/departments/([^/]+)/members", req -> {
            String viewer = req.user();
            synchronized (s.data) {
                String id = req.group(1);
                boolean isCompany = RceApi.byId(s, "companies", id) != null;
                if (!isCompany) {
                    node(s, id, "departments");
                }
                JsonArray result = new JsonArray();
                for (JsonElement e : sorted(RceApi.list(s, "departments"))) {
                    JsonObject d = e.getAsJsonObject();
                    String parent = RceApi.str(d, "parent_id");
                    if (isCompany ? parent.isEmpty() && RceApi.str(d, "company_id").equals(id) : parent.equals(id)) {
                        JsonObject row = memberRow(s, RceApi.str(d, "id"));
                        row.add("department", departmentJson(s, d));
                        result.add(row);
                    }
                }
                for (JsonElement e : RceApi.list(s, "companies")) {
                    if (RceApi.str(e.getAsJsonObject(), "parent_id").equals(id)) {
                        result.add(memberRow(s, RceApi.str(e.getAsJsonObject(), "id")));
                    }
                }
                for (JsonElement e : sorted(RceApi.list(s, "staff"))) {
                    JsonObject staff = e.getAsJsonObject();
                    if (RceApi.str(staff, "depart_id").equals(id)) {
                        JsonObject row = memberRow(s, RceApi.str(staff, "id"));
                        row.add("staff", staffJson(s, staff, viewer));
                        result.add(row);
                    }
                }
                return RceApi.ok(result);
            }
        });
        s.route("GET", "/api/staffs/search", req -> {
            String viewer = req.user();
            String keyword = req.param("keyword") == null ? "" : req.param("keyword").toLowerCase();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "staff")) {
                    JsonObject staff = e.getAsJsonObject();
                    for (String key : new String[]{"name", "account", "mobile", "duty", "email"}) {
                        if (!keyword.isEmpty() && RceApi.str(staff, key).toLowerCase().contains(keyword)) {
                            result.add(staffJson(s, staff, viewer));
                            break;
                        }
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("POST", "/api/staffs/batch", req -> {
            String viewer = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                JsonArray ids = req.body().getAsJsonArray("ids");
                for (JsonElement id : ids == null ? new JsonArray() : ids) {
                    JsonObject staff = RceApi.byId(s, "staff", id.getAsString());
                    if (staff != null) {
                        result.add(staffJson(s, staff, viewer));
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("GET", "/api/staffs/([^/]+)", req -> {
            String viewer = req.user();
            synchronized (s.data) {
                // A robot (the file helper) is a user too: the chat with it reads its type from here.
                JsonObject staff = RceApi.byId(s, "staff", req.group(1));
                staff = RceApi.found(staff != null ? staff : RceApi.byId(s, "robots", req.group(1)), RceApi.STAFF_NOT_FOUND, "no such staff");
                return RceApi.ok(staffJson(s, staff, viewer));
            }
        });
        s.route("POST", "/api/staffs/([^/]+)", req -> {
            String viewer = req.user();
            synchronized (s.data) {
                JsonObject staff = RceApi.found(RceApi.byId(s, "staff", req.group(1)), RceApi.STAFF_NOT_FOUND, "no such staff");
                if (!viewer.equals(req.group(1))) {
                    throw RceApi.fail(403, RceApi.NOT_PERMITTED, "only the user may change this");
                }
                JsonObject body = req.body();
                for (String key : new String[]{"portrait_url", "portrait_big_url", "company_id"}) {
                    if (body.has(key)) {
                        if (key.equals("company_id") && RceApi.byId(s, "companies", RceApi.str(body, key)) == null) {
                            throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "no such company");
                        }
                        staff.addProperty(key, RceApi.str(body, key));
                    }
                }
                staff.addProperty("version", Math.max(1, RceApi.num(staff, "version")) + 1);
                s.data.addProperty("org_version", Math.max(1, RceApi.num(s.data, "org_version")) + 1);
                return RceApi.ok(staffJson(s, staff, viewer));
            }
        });
        s.route("POST", "/api/staffs/([^/]+)/alias", req -> {
            String viewer = req.user();
            synchronized (s.data) {
                JsonObject staff = RceApi.found(RceApi.byId(s, "staff", req.group(1)), RceApi.STAFF_NOT_FOUND, "no such staff");
                RceApi.map(s, "aliases", viewer).addProperty(req.group(1), RceApi.str(req.body(), "alias"));
                return RceApi.ok(staffJson(s, staff, viewer));
            }
        });
        s.route("GET", "/api/favorites/staffs", req -> {
            String viewer = req.user();
            synchronized (s.data) {
                return RceApi.ok(favorites(s, viewer));
            }
        });
        s.route("POST", "/api/favorites/staffs/(add|remove)", req -> {
            String viewer = req.user();
            String id = RceApi.str(req.body(), "id");
            synchronized (s.data) {
                RceApi.found(RceApi.byId(s, "staff", id), RceApi.STAFF_NOT_FOUND, "no such staff");
                JsonArray favorites = favorites(s, viewer);
                JsonArray changed = new JsonArray();
                if (req.group(1).equals("add")) {
                    changed.add(id);
                }
                for (JsonElement e : favorites) {
                    if (!e.getAsString().equals(id)) {
                        changed.add(e);
                    }
                }
                RceApi.map(s, "favorites", viewer).add("staff", changed);
                return RceApi.ok(true);
            }
        });
        s.route("GET", "/api/robots/([^/]+)", req -> {
            req.user();
            synchronized (s.data) {
                JsonObject robot = RceApi.found(RceApi.byId(s, "robots", req.group(1)), RceApi.USER_NOT_FOUND, "no such robot");
                return RceApi.ok(robot.deepCopy());
            }
        });
    }

    private static JsonArray favorites(StandInServer s, String viewer) {
        JsonArray array = RceApi.map(s, "favorites", viewer).getAsJsonArray("staff");
        return array == null ? new JsonArray() : array;
    }

    private static JsonObject node(StandInServer s, String id, String kind) {
        return RceApi.found(RceApi.byId(s, kind, id), RceApi.INVALID_PARAMETER, "no such organization " + id);
    }

    private static List<JsonElement> sorted(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        Collections.sort(list, (a, b) -> RceApi.num(a.getAsJsonObject(), "order") - RceApi.num(b.getAsJsonObject(), "order"));
        return list;
    }

    /** The depart path of a node: "type;;id" segments from the company down, ending with the node. */
    static String chain(StandInServer s, String nodeId) {
        JsonObject department = RceApi.byId(s, "departments", nodeId);
        if (department == null) {
            JsonObject company = RceApi.byId(s, "companies", nodeId);
            String parent = company == null ? "" : RceApi.str(company, "parent_id");
            return (parent.isEmpty() ? "" : chain(s, parent) + ";;;") + RceApi.TYPE_COMPANY + ";;" + nodeId;
        }
        String parent = RceApi.str(department, "parent_id");
        String above = chain(s, parent.isEmpty() ? RceApi.str(department, "company_id") : parent);
        return above + ";;;" + RceApi.TYPE_DEPARTMENT + ";;" + nodeId;
    }

    /** Where a department or staff member sits: its parent and the parent's depart path. */
    static JsonObject memberRow(StandInServer s, String id) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        JsonObject staff = RceApi.byId(s, "staff", id);
        String parent;
        if (staff != null) {
            row.addProperty("type", RceApi.TYPE_STAFF);
            parent = RceApi.str(staff, "depart_id");
            row.addProperty("order", RceApi.num(staff, "order"));
        } else if (RceApi.byId(s, "companies", id) != null) {
            row.addProperty("type", RceApi.TYPE_COMPANY);
            parent = RceApi.str(RceApi.byId(s, "companies", id), "parent_id");
            row.addProperty("order", RceApi.num(RceApi.byId(s, "companies", id), "order"));
        } else {
            JsonObject department = RceApi.byId(s, "departments", id);
            row.addProperty("type", RceApi.TYPE_DEPARTMENT);
            parent = RceApi.str(department, "parent_id");
            if (parent.isEmpty()) {
                parent = RceApi.str(department, "company_id");
            }
            row.addProperty("order", RceApi.num(department, "order"));
        }
        row.addProperty("parent_id", parent);
        row.addProperty("parent_type", RceApi.byId(s, "departments", parent) != null ? RceApi.TYPE_DEPARTMENT : RceApi.TYPE_COMPANY);
        row.addProperty("path", chain(s, parent));
        return row;
    }

    /** A staff member's second post (me.json's part_time: staff_id, depart_id): a member row under that node too. */
    private static JsonObject partTimeRow(StandInServer s, JsonObject post) {
        JsonObject row = memberRow(s, RceApi.str(post, "staff_id"));
        String parent = RceApi.str(post, "depart_id");
        row.addProperty("parent_id", parent);
        row.addProperty("parent_type", RceApi.byId(s, "departments", parent) != null ? RceApi.TYPE_DEPARTMENT : RceApi.TYPE_COMPANY);
        row.addProperty("path", chain(s, parent));
        return row;
    }

    /** Staff in the department and the departments below it. */
    private static List<JsonObject> staffBelow(StandInServer s, String departmentId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : RceApi.list(s, "staff")) {
            JsonObject staff = e.getAsJsonObject();
            String path = chain(s, RceApi.str(staff, "depart_id")) + ";;;";
            if (path.contains(";;" + departmentId + ";;;")) {
                result.add(staff);
            }
        }
        return result;
    }

    static JsonObject departmentJson(StandInServer s, JsonObject department) {
        JsonObject d = department.deepCopy();
        String id = RceApi.str(department, "id");
        List<JsonObject> below = staffBelow(s, id);
        int executives = 0;
        for (JsonObject staff : below) {
            executives += RceApi.num(staff, "executive_level") > 0 ? 1 : 0;
        }
        d.addProperty("type", RceApi.TYPE_DEPARTMENT);
        d.addProperty("member_count", below.size());
        d.addProperty("executive_count", executives);
        d.addProperty("depart_path", chain(s, id));
        return d;
    }

    static JsonObject companyJson(StandInServer s, JsonObject company) {
        JsonObject c = company.deepCopy();
        c.addProperty("type", RceApi.TYPE_COMPANY);
        c.addProperty("member_count", staffBelow(s, RceApi.str(company, "id")).size());
        return c;
    }

    private static JsonArray companies(StandInServer s) {
        JsonArray result = new JsonArray();
        for (JsonElement e : RceApi.list(s, "companies")) {
            result.add(companyJson(s, e.getAsJsonObject()));
        }
        return result;
    }

    /** A staff member as the viewer sees it: no password, with the department and the viewer's alias. */
    static JsonObject staffJson(StandInServer s, JsonObject staff, String viewer) {
        JsonObject o = staff.deepCopy();
        o.remove("password");
        o.remove("pwd_security");
        JsonObject department = RceApi.byId(s, "departments", RceApi.str(staff, "depart_id"));
        o.addProperty("depart_name", department == null ? "" : RceApi.str(department, "name"));
        o.addProperty("depart_path", chain(s, RceApi.str(staff, "depart_id")));
        JsonObject supervisor = RceApi.byId(s, "staff", RceApi.str(staff, "supervisor_id"));
        o.addProperty("supervisor_name", supervisor == null ? "" : RceApi.str(supervisor, "name"));
        o.addProperty("version", Math.max(1, RceApi.num(staff, "version")));
        String alias = viewer == null ? "" : RceApi.str(RceApi.map(s, "aliases", viewer), RceApi.str(staff, "id"));
        o.addProperty("alias", alias);
        return o;
    }
}
