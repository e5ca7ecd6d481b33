/*
 * Named feedback categories whose value is sent as the report's "type" field; with no equals
 * override, lookups such as ShakeActivity's indexOf match only the same instance.
 */
package com.syvinor.shake.internal.data;

public class FeedbackType {

    public static final FeedbackType BUG = new FeedbackType("bug");
    public static final FeedbackType SUGGESTION = new FeedbackType("suggestion");
    public static final FeedbackType QUESTION = new FeedbackType("question");

    private final String value;

    public FeedbackType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
