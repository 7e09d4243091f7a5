/*
 * Shared key strings for parameters passed when opening schedule screens and for request values.
 * Keys are matched as exact, case-sensitive strings.
 */
package com.calsalia.schedule;

public interface ScheduleParamsConstants {

    /**
     * Travel keys keep the mixed case shown here, so any reader of these values must use the
     * constants rather than retyping the literals.
     */
    String TYPE = "type";
    String ACITYNAME = "ACityName";
    String DCITYNAME = "DCityName";
    String AAIRPORT = "AAirport";
    String TRAINNAME = "TrainName";
    String FLIGHT = "Flight";
    String DAIRPORT = "DAirport";
    String DEPARTUREDATETIME = "DepartureDateTime";
    String ARRIVALDATETIME = "ArrivalDateTime";
    String FIRSTSEATTYPENAME = "FirstSeatTypeName";
    String TAKEOFFTIME = "TakeoffTime";
    String ARRIVALTIME = "ArrivalTime";
    String DEPARTURECITYNAME = "DepartureCityName";
    String ARRIVALCITYNAME = "ArrivalCityName";
    String AIRLINENAME = "AirLineName";
    String CLASSNAME = "ClassName";


    String TOKEN = "token";
    String USERCODE = "usercode";
    String BSQR = "bsqr";

    // 日程信息
    String CALENDARNAME = "calendarName";
    String CALENDARDATAKEY = "calendarDataKey";
    String ADDNOWDATE = "addNowDate";

    //    参会人
    String TITLENAME = "titlename";
    String ZWNAME = "zwName";

    //    添加授权人 权限
    String EDITORPERMISSIONS = "editorPermissions";
    String AUTHORIZATIONUSERNAME = "authorizationUsername";
    String AUTHORIZATIONTRUENAME = "authorizationTrueName";
    String HXUSER = "hxUser";
    /**
     * 跳转参数的KEY
     */
    String URL = "url";
    String ID = "id";

}
