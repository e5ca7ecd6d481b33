/*
 * Holds the current draft for the process: it starts blank, save replaces it, and reset builds a
 * fresh blank state with its own new attachment list.
 */
package com.syvinor.shake.presentation;

import java.util.ArrayList;

public class FeedbackFormStore {

    private FeedbackFormState state;

    public FeedbackFormStore() {
        reset();
    }

    public FeedbackFormState getState() {
        return state;
    }

    public void save(FeedbackFormState state) {
        this.state = state;
    }

    public void reset() {
        state = new FeedbackFormState(false, "", "", new ArrayList<>(), null, false);
    }
}
