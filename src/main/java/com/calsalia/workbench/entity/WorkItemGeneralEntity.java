/*
 * Generic work item with title, creation time, link schema and key-value rows.
 */
package com.calsalia.workbench.entity;

import java.util.List;

public class WorkItemGeneralEntity {
    public String createTime;
    public String title;
    public List<GeneralKeyValue> keyValues;
    public String schema;

    /**
     * Non-static inner class, so creating one requires an enclosing WorkItemGeneralEntity
     * instance.
     */
    public class GeneralKeyValue {
        public String keyName;
        public String value;
        public String isHighlight;         //0-non highlight（default） 1-highlight
    }

}
