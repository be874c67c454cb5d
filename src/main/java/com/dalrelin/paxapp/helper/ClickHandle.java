/*
 * Base class for click listeners that carry a data item of type T and report results of type V
 * through a ClickCallBack. Subclasses supply onClick, and getContext forwards to the callback's
 * context.
 */
package com.dalrelin.paxapp.helper;

import android.content.Context;
import android.view.View;

public abstract class ClickHandle<T, V> implements View.OnClickListener{
    /**
     * Receives the results, tagged with an int key that names the kind of choice made.
     */
    protected ClickCallBack<T, V> mClickCallBack;
    private T mData;

    public ClickHandle(ClickCallBack<T, V> callBack, T data){
        this.mClickCallBack = callBack;
        this.mData = data;
    }

    public void setData(T data){
        this.mData = data;
    }

    public T getData(){
        return this.mData;
    }

    /**
     * Leaves mData null until setData is called.
     */
    public ClickHandle(ClickCallBack<T, V> callBack){
        this.mClickCallBack = callBack;
    }

    public interface ClickCallBack<T, V>{
        void onPreCallBack();

        void onSucessCallBack(int key, T data, V response);

        void onFailCallBack(int key, T data, Object o);

        void onErrorCallBack(int key, T data, Object o);


        Context getContext();
    }


    public Context getContext(){
        // Returns null when no callback was given, so subclasses using the context need a non-null
        // callback.
        return mClickCallBack != null ? mClickCallBack.getContext() : null;
    }
}
