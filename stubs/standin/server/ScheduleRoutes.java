/* Stand-in server (see StandInServer): the schedule server's routes (schedule-web/...): events, repeating events,
 * the calendars others granted (schedule_authorize: bsqr may see shqPerson's, type 0 read-only, 1 read-write) and
 * team calendars (schedule_teams with their members), from schedule.json, where a time "+N HH:mm:ss" is N days
 * from the day the server starts. Answers are bare JSON arrays; a request for a calendar the asking user
 * (usercode) may not see is refused (403). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ScheduleRoutes {
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+) (\\d\\d:\\d\\d:\\d\\d)");

    private ScheduleRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("schedule.json");
        synchronized (s.data) {
            for (String name : new String[]{"schedule_events", "schedule_repeats"}) {
                for (JsonElement e : RceApi.list(s, name)) {
                    datesFromToday(e.getAsJsonObject());
                }
            }
        }
        s.route("GET", "/schedule-web/schedule/findSchedule.do", req -> {
            String start = need(req, "startDate") + " 00:00:00";
            String end = need(req, "endDate") + " 23:59:59";
            return events(s, req, "schedule_events", start, end);
        });
        s.route("GET", "/schedule-web/schedule/searchRepeatRemind.do", req -> events(s, req, "schedule_repeats", "", "9999"));
        s.route("GET", "/schedule-web/schedule/findAuthorizeNew.do", req -> {
            String user = need(req, "usercode");
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "schedule_authorize")) {
                    JsonObject grant = e.getAsJsonObject();
                    if (RceApi.str(grant, "bsqr").equals(user)) {
                        JsonObject one = grant.deepCopy();
                        JsonObject owner = RceApi.staffBy(s, RceApi.str(grant, "shqPerson"), "account");
                        one.addProperty("shqPersonTureName", owner == null ? RceApi.str(grant, "shqPerson") : RceApi.str(owner, "name"));
                        result.add(one);
                    }
                }
            }
            return result;
        });
        s.route("GET", "/schedule-web/schedulePc/findTeamCalendarNew.do", req -> {
            String user = need(req, "usercode");
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "schedule_teams")) {
                    if (e.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(user))) {
                        JsonObject team = e.getAsJsonObject().deepCopy();
                        team.remove("members");
                        result.add(team);
                    }
                }
            }
            return result;
        });
    }

    /** The owner's (or the team calendar's) entries of the list that overlap [start, end], once the asker may see them. */
    private static JsonArray events(StandInServer s, StandInServer.Req req, String list, String start, String end) {
        String owner = need(req, "username");
        String asker = need(req, "usercode");
        String team = req.param("calendarDataKey") == null ? "" : req.param("calendarDataKey");
        JsonArray result = new JsonArray();
        synchronized (s.data) {
            if (!team.isEmpty() ? !member(s, team, asker) : !owner.equals(asker) && !granted(s, owner, asker)) {
                throw RceApi.fail(403, 403, asker + " may not see this calendar");
            }
            for (JsonElement e : RceApi.list(s, list)) {
                JsonObject event = e.getAsJsonObject();
                boolean mine = team.isEmpty() ? RceApi.str(event, "userName").equals(owner) && RceApi.str(event, "calendarDataKey").isEmpty()
                        : RceApi.str(event, "calendarDataKey").equals(team);
                if (mine && RceApi.str(event, "datetime").compareTo(end) <= 0 && RceApi.str(event, "endtime").compareTo(start) >= 0) {
                    result.add(event.deepCopy());
                }
            }
        }
        return result;
    }

    private static boolean granted(StandInServer s, String owner, String asker) {
        for (JsonElement e : RceApi.list(s, "schedule_authorize")) {
            if (RceApi.str(e.getAsJsonObject(), "shqPerson").equals(owner) && RceApi.str(e.getAsJsonObject(), "bsqr").equals(asker)) {
                return true;
            }
        }
        return false;
    }

    private static boolean member(StandInServer s, String dataKey, String user) {
        for (JsonElement e : RceApi.list(s, "schedule_teams")) {
            JsonObject team = e.getAsJsonObject();
            if (RceApi.str(team, "dataKey").equals(dataKey)) {
                return team.getAsJsonArray("members").contains(new JsonPrimitive(user));
            }
        }
        return false;
    }

    private static String need(StandInServer.Req req, String name) {
        String value = req.param(name);
        if (value == null || value.isEmpty()) {
            throw RceApi.fail(400, 400, name + " is missing");
        }
        return value;
    }

    /** Rewrites "+N HH:mm:ss" times (also inside JSON text fields) as dates N days from today. */
    private static void datesFromToday(JsonObject event) {
        for (Map.Entry<String, JsonElement> field : event.entrySet()) {
            if (!field.getValue().isJsonPrimitive()) {
                continue;
            }
            Matcher m = RELATIVE.matcher(field.getValue().getAsString());
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                m.appendReplacement(out, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " " + m.group(2));
            }
            m.appendTail(out);
            field.setValue(new JsonPrimitive(out.toString()));
        }
    }
}
