/* Stand-in server (see StandInServer): the web kit's pages and files (webkit.json: web_pages, web_files) and the
 * service desk's feedback: the feedback page of a user, and the sending of feedback (text and pictures, as a
 * multipart form), kept in "feedback"; an unknown system or user, or an empty text, is refused. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class WebkitRoutes {
    private static final String FEEDBACK = "/readydesk-restServer/appInterfaceServlet";

    private WebkitRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("webkit.json");
        s.route("GET", "/web/pages/([^/]+)\\.html", req -> {
            StringBuilder html = new StringBuilder();
            synchronized (s.data) {
                JsonObject page = RceApi.found(pages(s).getAsJsonObject(req.group(1)), 404, "no page " + req.group(1));
                html.append("<html><head><title>").append(RceApi.str(page, "title")).append("</title></head><body>");
                for (JsonElement link : page.getAsJsonArray("links")) {
                    JsonArray l = link.getAsJsonArray();
                    html.append("<p><a href=\"").append(l.get(1).getAsString()).append("\">")
                            .append(l.get(0).getAsString()).append("</a></p>");
                }
            }
            return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });
        s.route("GET", "/web/files/([^/]+)", req -> {
            synchronized (s.data) {
                JsonElement file = s.data.getAsJsonObject("web_files").get(req.group(1));
                if (file == null) {
                    throw RceApi.fail(404, 404, "no file " + req.group(1));
                }
                return file.getAsString().getBytes(StandardCharsets.UTF_8);
            }
        });
        s.route("GET", FEEDBACK, req -> {
            JsonObject staff = user(s, req);
            return ("<html><head><title>意见反馈</title></head><body><form method=\"post\" enctype=\"multipart/form-data\">"
                    + "<p>" + RceApi.str(staff, "name") + "</p><textarea name=\"content\"></textarea>"
                    + "<input type=\"file\" name=\"pictures\" multiple><button>提交</button></form></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        });
        s.route("POST", FEEDBACK, req -> {
            JsonObject staff = user(s, req);
            JsonObject entry = new JsonObject();
            JsonArray pictures = new JsonArray();
            String content = "";
            for (Part part : parts(req)) {
                if (part.fileName != null) {
                    JsonObject picture = new JsonObject();
                    picture.addProperty("name", part.fileName);
                    picture.addProperty("size", part.body.length);
                    pictures.add(picture);
                } else if ("content".equals(part.name)) {
                    content = new String(part.body, StandardCharsets.UTF_8).trim();
                }
            }
            if (content.isEmpty()) {
                throw RceApi.fail(400, 400, "请填写反馈内容");
            }
            synchronized (s.data) {
                JsonArray all = RceApi.list(s, "feedback");
                entry.addProperty("id", "fb" + (all.size() + 1));
                entry.addProperty("user_id", RceApi.str(staff, "id"));
                entry.addProperty("content", content);
                entry.add("pictures", pictures);
                entry.addProperty("time", System.currentTimeMillis());
                all.add(entry);
            }
            return RceApi.ok(entry);
        });
    }

    private static JsonObject pages(StandInServer s) {
        return s.data.getAsJsonObject("web_pages");
    }

    /** The staff the feedback page is for (?usercode= account), in the system the app is configured for (?sysId=). */
    private static JsonObject user(StandInServer s, StandInServer.Req req) {
        synchronized (s.data) {
            if (!RceApi.str(s.data, "feedback_sysid").equals(req.param("sysId"))) {
                throw RceApi.fail(403, 403, "unknown system " + req.param("sysId"));
            }
        }
        return RceApi.found(RceApi.staffBy(s, req.param("usercode"), "account"), 404, "unknown user " + req.param("usercode"));
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] body;
    }

    /** The parts of a multipart/form-data body. */
    private static Part[] parts(StandInServer.Req req) {
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return new Part[0];
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        java.util.List<Part> parts = new java.util.ArrayList<>();
        int at = indexOf(req.raw, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(req.raw, boundary, start);
            if (next < 0 || start > req.raw.length) {
                break;
            }
            int headEnd = indexOf(req.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(req.raw, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(head, "name");
            part.fileName = attribute(head, "filename");
            part.body = Arrays.copyOfRange(req.raw, headEnd + 4, next - 2);
            parts.add(part);
            at = next;
        }
        return parts.toArray(new Part[0]);
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf("; " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
