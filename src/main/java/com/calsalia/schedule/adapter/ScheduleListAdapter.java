/*
 * Renders schedule events in a multi-type RecyclerView list and also acts as a sticky-header
 * adapter. The constructor maps each item type to a layout. convert fills that layout: flight and
 * train items parse a JSON map from spare1, team items parse a JSON participant list, and original
 * items may hold an interview JSON in their content. For every type except NONE and -1,
 * switchDateShow fills the start, end and all-day views. getHeaderId returns one constant, so all
 * rows share a single header. Its date text is set from outside through updateCurrentHeaderData,
 * which reaches the holder kept by onCreateHeaderViewHolder.
 */
package com.calsalia.schedule.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.schedule.R;
import com.calsalia.schedule.entity.MultipleItemType;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.entity.TeamParticipantEntity;
import com.calsalia.schedule.util.StringUtils;
import com.calsalia.schedule.util.regex.RegexUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;
import java.util.Map;

public class ScheduleListAdapter extends BaseMultiItemQuickAdapter<ScheduleEventEntity, BaseViewHolder>
        implements StickyRecyclerHeadersAdapter<ScheduleListAdapter.HeaderViewHolder> {

    /**
     * Holds the header holder most recently created, so that updateCurrentHeaderData can write the
     * date into it. It stays null until the list builds a header.
     */
    private HeaderViewHolder mHeaderViewHolder;


    public ScheduleListAdapter(List<ScheduleEventEntity> data) {
        super(data);
        // Each item's getItemType must be one of these keys for a layout to be found. MEETING and
        // ORIGINAL share one layout, and type -1 has its own layout.
        addItemType(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_NONE, R.layout.item_schedule_type_none);
        addItemType(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_FLIGHT, R.layout.item_schedule_type_flight);
        addItemType(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TICKET, R.layout.item_schedule_type_ticket);
        addItemType(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_MEETING, R.layout.item_schedule_type_original);
        addItemType(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_ORIGINAL, R.layout.item_schedule_type_original);
        addItemType(MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TEAM, R.layout.item_schedule_type_team);
        addItemType(-1, R.layout.item_schedule_type_qj);

    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleEventEntity item) {
        int itemViewType = helper.getItemViewType();
        // NONE and -1 items skip the time columns. Every other type gets them filled before its
        // own content.
        if (item.getItemType() != MultipleItemType.MULTIPLE_ITEM_SCHEDULE_NONE && item.getItemType() != -1) {
            switchDateShow(helper, item);
        }
        String content = "";
        switch (itemViewType) {
            case MultipleItemType.MULTIPLE_ITEM_SCHEDULE_NONE:
                // The empty-list row greets by time of day, choosing the morning or afternoon
                // string from TimeUtils.isAM.
                if (TimeUtils.isAM()) {
                    helper.setText(R.id.item_tv_schedule_none_reminder, mContext.getString(R.string.good_morning));
                } else {
                    helper.setText(R.id.item_tv_schedule_none_reminder, mContext.getString(R.string.good_afternoon));
                }
                break;
            case MultipleItemType.MULTIPLE_ITEM_SCHEDULE_FLIGHT:
                String flightJson = item.getSpare1();

                // spare1 is parsed as a flat JSON object of string values. Each field is then read
                // by key, and a key that is absent gives null.
                Map<String, String> flightFields = new Gson().fromJson(flightJson, new TypeToken<Map<String, String>>() {
                }.getType());
                String airLineName = flightFields.get("AirLineName");
                String flight = flightFields.get("Flight");
                String className = flightFields.get("ClassName");
                String takeoffTime = flightFields.get("TakeoffTime");
                String arrivalTime = flightFields.get("ArrivalTime");
                String dCityName = flightFields.get("DCityName");
                String dAirport = flightFields.get("DAirport");
                String aCityName = flightFields.get("ACityName");
                String aAirport = flightFields.get("AAirport");
                // Times arrive either as epoch milliseconds or as ready time strings. Numeric
                // values are first formatted by millis2String, so calculateScheduleTime always
                // gets two strings. takeoffTime is then reused to hold the duration in hours.
                if (RegexUtils.isNum(takeoffTime) && RegexUtils.isNum(arrivalTime)) {
                    takeoffTime = TimeUtils.millis2String(Long.valueOf(takeoffTime));
                    arrivalTime = TimeUtils.millis2String(Long.valueOf(arrivalTime));
                    takeoffTime = calculateScheduleTime(takeoffTime, arrivalTime);
                } else {
                    takeoffTime = calculateScheduleTime(takeoffTime, arrivalTime);
                }
                SpannableStringBuilder flightInformation = new SpannableStringBuilder();
                // The colored span covers only the flight number. With airline "XY" and flight
                // "100", it spans characters 2 to 5.
                flightInformation.append(airLineName)
                        .append(flight)
                        .append(" | ")
                        .append(className)
                        .append(" | ")
                        .append(mContext.getString(R.string.take_time))
                        .append(takeoffTime)
                        .append(mContext.getString(R.string.h))
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_32a0f0)),
                                airLineName.length(),
                                airLineName.length() + flight.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                SpannableStringBuilder flightDestination = new SpannableStringBuilder();
                flightDestination.append(dCityName)
                        .append(dAirport)
                        .append(" 至 ")
                        .append(aCityName)
                        .append(aAirport)
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_32a0f0)),
                                0,
                                dCityName.length() + dAirport.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The arrival part starts after the 3-character separator " 至 ". With departure
                // city and airport totalling 4 characters, the first span covers 0 to 4 and this
                // one starts at 7.
                flightDestination
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_32a0f0)),
                                dCityName.length() + dAirport.length() + 3,
                                dCityName.length() + dAirport.length() + 3 + aCityName.length() + aAirport.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                helper.setText(R.id.item_tv_schedule_flight_information, flightInformation);
                helper.setText(R.id.item_tv_schedule_flight_destination, flightDestination);

                break;
            case MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TICKET:
                String ticketJson = item.getSpare1();
                Map<String, String> ticketFields = new Gson().fromJson(ticketJson, new TypeToken<Map<String, String>>() {
                }.getType());

                String trainName = ticketFields.get("TrainName");
                String seatTypeName = ticketFields.get("FirstSeatTypeName");
                String departureTime = ticketFields.get("DepartureDateTime");
                String arriveTime = ticketFields.get("ArrivalDateTime");
                String departureCityName = ticketFields.get("DepartureCityName");
                String arrivalCityName = ticketFields.get("ArrivalCityName");
                // Train times go through the same path as flight times: millis are converted to
                // strings if numeric, and then the span in hours replaces departureTime.
                if (RegexUtils.isNum(departureTime) && RegexUtils.isNum(arriveTime)) {
                    departureTime = TimeUtils.millis2String(Long.valueOf(departureTime));
                    arriveTime = TimeUtils.millis2String(Long.valueOf(arriveTime));
                    departureTime = calculateScheduleTime(departureTime, arriveTime);
                } else {
                    departureTime = calculateScheduleTime(departureTime, arriveTime);
                }

                SpannableStringBuilder ticketInformation = new SpannableStringBuilder();
                // Only the train name, at the start of the text, is colored.
                ticketInformation.append(trainName)
                        .append(" | ")
                        .append(seatTypeName)
                        .append(" | ")
                        .append(mContext.getString(R.string.take_time))
                        .append(departureTime)
                        .append(mContext.getString(R.string.h))
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_32a0f0)),
                                0,
                                trainName.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                SpannableStringBuilder ticketDestination = new SpannableStringBuilder();
                ticketDestination.append(departureCityName)
                        .append(" 至 ")
                        .append(arrivalCityName)
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_32a0f0)),
                                0,
                                departureCityName.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // As with flights, the 3-character separator is skipped to start the arrival
                // city's span.
                ticketDestination
                        .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_32a0f0)),
                                departureCityName.length() + 3,
                                departureCityName.length() + 3 + arrivalCityName.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                helper.setText(R.id.item_tv_schedule_ticket_information, ticketInformation);
                helper.setText(R.id.item_tv_schedule_ticket_destination, ticketDestination);
                break;
            case MultipleItemType.MULTIPLE_ITEM_SCHEDULE_MEETING:
                // The title is trimmed and prefixed with the meeting string and a space.
                helper.setText(R.id.item_tv_schedule_profile, mContext.getString(R.string.meeting) + " " + item.getMeetingTitle().trim());
                break;
            case MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TEAM:
                content = item.getContent();
                String participantResult = item.getTeamParticipant();
                // teamParticipant holds a JSON array of participant objects, parsed into entities
                // before their names are joined.
                List<TeamParticipantEntity> participantEntities =
                        new Gson().fromJson(participantResult, new TypeToken<List<TeamParticipantEntity>>() {
                        }.getType());
                StringBuilder members = new StringBuilder();
                // Names that are blank after trim are skipped. A comma goes only between shown
                // names.
                for (int i = 0; i < participantEntities.size(); i++) {
                    TeamParticipantEntity participantEntity = participantEntities.get(i);
                    if (!StringUtils.isEmpty(participantEntity.getTruename().trim())) {
                        if (members.length() > 0) {
                            members.append(",");
                        }
                        // The blank test uses the trimmed name, but the name appended is
                        // untrimmed. For example, names "A", " " and "B" give "A,B".
                        members.append(participantEntity.getTruename());
                    }
                }
                helper.setText(R.id.item_tv_schedule_meeting_profile, content);
                helper.setText(R.id.item_tv_schedule_meeting_member, members.toString());
                break;
            case MultipleItemType.MULTIPLE_ITEM_SCHEDULE_ORIGINAL:
                // Content is trimmed first and then loses every "<br />" and newline, so the text
                // shows on one line.
                String smsContent = item.getContent().trim().replaceAll("<br />", "").replaceAll("\n", "");
                SpannableStringBuilder smsWithFrom;
                if (!StringUtils.isEmpty(smsContent)) {
                    // Content that starts with '{' is tried as a JSON map. A parse error is
                    // swallowed and leaves the map null, so the raw text is shown.
                    if (smsContent.charAt(0) == '{') {
                        Map<String, String> interviewFields = null;
                        try {
                            interviewFields = new Gson().fromJson(smsContent, new TypeToken<Map<String, String>>() {
                            }.getType());
                        } catch (JsonParseException ignored) {
                        }
                        String type = interviewFields == null ? null : interviewFields.get("type");
                        // Only maps whose "type" is "MS" are rewritten, to the MS string, hxUser,
                        // and zwName in parentheses. Any other JSON is shown as is.
                        if ("MS".equals(type)) {
                            String hxUser = interviewFields.get("hxUser");
                            String zwName = interviewFields.get("zwName");

                            smsContent = new StringBuilder(mContext.getString(R.string.MS) + " ")
                                    .append(hxUser)
                                    .append(" ( ")
                                    .append(zwName)
                                    .append(" ) ")
                                    .toString();
                        }
                    }
                }
                // System events get the from-phone suffix appended and drawn in gray. The span
                // covers the last from.length() characters; for example, content of 10 characters
                // and a suffix of 4 gives a span from 10 to 14.
                if ("system".equals(item.getType())) {
                    smsWithFrom = new SpannableStringBuilder();
                    String from = mContext.getString(R.string.from_phone);
                    smsContent = smsContent.concat(from);

                    smsWithFrom.append(smsContent)
                            .setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_999999)),
                                    smsContent.length() - from.length(),
                                    smsContent.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    helper.setText(R.id.item_tv_schedule_profile, smsWithFrom);
                } else {
                    helper.setText(R.id.item_tv_schedule_profile, smsContent);
                }
                break;
        }
    }

    /**
     * Keeps the hour-and-minute part of a "date time" string. For example, "d 09:30:00" splits at
     * the space, and the second part is cut before its last colon, giving "09:30". The input needs
     * a space-separated part that contains a colon.
     */
    private String subStringDate(String date) {
        String rs = "";
        if (StringUtils.isEmpty(date)) {
            return "";
        }
        String[] arrSplits = date.split(" ");
        if (!arrSplits[1].isEmpty()) {
            rs = arrSplits[1].substring(0, arrSplits[1].lastIndexOf(":"));
        }
        return rs;
    }

    /**
     * Converts the span between two time strings into hours, using a unit of 3,600,000 ms, and
     * passes it to formatOneDecimal. A span of 5,400,000 ms is 1.5 hours. Any exception leaves the
     * result "0".
     */
    private String calculateScheduleTime(String start, String end) {
        String rs = "0";
        try {
            rs = TimeUtils.formatOneDecimal(TimeUtils.getTimeSpan(start, end, 3600000));
        } catch (Exception ignored) {
        }

        return rs;
    }

    private void switchDateShow(BaseViewHolder helper, ScheduleEventEntity item) {
        // An allday value of 1 shows the all-day label and hides start and end. Any other value
        // does the reverse.
        if (item.getAllday() == 1) {
            helper.setVisible(R.id.item_tv_schedule_time_all_day, true);
            helper.setVisible(R.id.item_tv_schedule_start_time, false);
            helper.setVisible(R.id.item_tv_schedule_end_time, false);
        } else {
            // The all-day label is set to GONE directly, so it takes no layout space when hidden.
            helper.getView(R.id.item_tv_schedule_time_all_day).setVisibility(View.GONE);
            helper.setVisible(R.id.item_tv_schedule_start_time, true);
            helper.setVisible(R.id.item_tv_schedule_end_time, true);
        }
        String start = item.getDatetime();
        String end = item.getEndtime();
        // An empty start or end time is shown as "-" rather than passed to subStringDate.
        if (!StringUtils.isEmpty(start)) {
            start = subStringDate(start);
        } else {
            start = "-";
        }
        if (!StringUtils.isEmpty(end)) {
            end = subStringDate(end);
        } else {
            end = "-";
        }
        helper.setText(R.id.item_tv_schedule_start_time, start);
        helper.setText(R.id.item_tv_schedule_end_time, end);

        // The label text is set on every bind whether or not the label is visible.
        helper.setText(R.id.item_tv_schedule_time_all_day, "全天");
    }


    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The new holder is stored so that later date updates can reach it.
        mHeaderViewHolder = new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_schedule_event_head, parent, false));
        return mHeaderViewHolder;
    }

    /**
     * This does nothing until a header exists or if the header layout lacks the date view. Callers
     * set the date text here rather than in onBindHeaderViewHolder.
     */
    public void updateCurrentHeaderData(String currentDate) {
        if (mHeaderViewHolder != null && mHeaderViewHolder.mDateView != null) {
            mHeaderViewHolder.mDateView.setText(currentDate);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns the same id, so the sticky-header list treats all rows as one
        // section under a single header.
        return 1;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // nothing to bind
    }

    /**
     * Inner holder for the sticky header. It looks up the date view once, when it is created.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView mDateView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mDateView = (TextView) itemView.findViewById(R.id.item_tv_schedule_head_date);
        }
    }
}
