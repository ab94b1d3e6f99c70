/*
 * Contract for list entries that supply their own view, fill it, react to taps and accept a
 * background type.
 */
package gn.voice.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseItem {
    public abstract View getView(LayoutInflater inflater, ViewGroup parent);
    public abstract void bindView();
    public abstract void onClick();
    public abstract void setItemBgType(int bgtype);
}
