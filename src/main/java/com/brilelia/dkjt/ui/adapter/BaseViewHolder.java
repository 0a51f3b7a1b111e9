/*
 * Base row holder: subclasses show one item; data keeps the item.
 */
package com.brilelia.dkjt.ui.adapter;

import android.view.View;

public abstract class BaseViewHolder<T> {

    public BaseViewHolder(View view) {

    }

    public abstract void bindViewHolder(T data);

    public T data;
}
