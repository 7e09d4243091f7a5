package com.calsalia.ecloud.rongcloud.data.api;

/**
 * 消息域请求 body
 */
public class HttpPostReqBody {
    /**
     * Each request fills only its own fields; gson leaves the null ones out. Opening a red packet
     * sends issueId, sending one sends the rest.
     */
    private Integer issueId;
    private String money;
    private String type;
    private String number;
    private String hongbaoType;
    private String content;
    private String chatId;
    private String peoples;
    private String theme;

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHongbaoType(String hongbaoType) {
        this.hongbaoType = hongbaoType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setPeoples(String peoples) {
        this.peoples = peoples;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
