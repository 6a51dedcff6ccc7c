// Stands in for the runtime's MessageInfo: a message's text and its tags.
package com.contivo.transform;

import java.util.Arrays;
import java.util.List;

public class MessageInfo {
    private final String text;

    private final List<Tag> tags;

    public MessageInfo(String text, Tag... tags) {
        this.text = text;
        this.tags = Arrays.asList(tags);
    }

    public String getText() {
        return text;
    }

    public boolean includesTag(Tag tag) {
        return tags.contains(tag);
    }
}
