/*
 * Holds the attached view; after detachView it is null, so subclasses must check it before calling
 * it.
 */
package com.syvinor.shake.internal;

public abstract class BasePresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
