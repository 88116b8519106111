/*
 * Carries the repeatitems flag, which starts false rather than null, so it is written unless set
 * to null.
 */
package com.talnoro.jqGrid;

public class JsonReader {
    private Boolean repeatitems = false;

    public JsonReader() {
    }

    public Boolean getRepeatitems() {
        return this.repeatitems;
    }

    public void setRepeatitems(Boolean repeatitems) {
        this.repeatitems = repeatitems;
    }
}
