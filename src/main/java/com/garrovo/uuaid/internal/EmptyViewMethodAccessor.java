/*
 * Declares two methods that each take an Android View as empty view.
 */
package com.garrovo.uuaid.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public abstract void setEmptyView(View emptyView);
    public abstract void setEmptyViewInternal(View emptyView);

}
