/*
 * Holds the display name of one team schedule participant, read-only.
 */
package com.calsalia.schedule.entity;

/**
 * 团队日程参与人（teamParticipant 字段里的 JSON 数组项）
 */
public class TeamParticipantEntity {
    private String truename;

    public String getTruename() {
        return truename;
    }
}
