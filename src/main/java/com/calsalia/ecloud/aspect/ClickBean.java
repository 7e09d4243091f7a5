package com.calsalia.ecloud.aspect;

/**
 * Argument of a @DynamicClickTrack method: AppAspect sends its label as the click event.
 */
public class ClickBean {

    private final String clickLabel;

    public ClickBean(String clickLabel) {
        this.clickLabel = clickLabel;
    }

    public String getClickLabel() {
        return clickLabel;
    }
}
