/*
 * Holds a callback weakly, so this listener does not keep it alive, and passes event code 0 to it
 * while it has not been collected.
 */
package com.ralrafen;

import com.lorradex.callback.Callback;
import com.lorradex.listener.ListenerBase;
import com.lorradex.meta.ClassInfo;

import java.lang.ref.WeakReference;

@ClassInfo({0, 1, 107, 52})
public class WeakListener extends ListenerBase{
    public final WeakReference<Callback> target;

    public WeakListener(Callback originalM) {
        target = new WeakReference<>(originalM);
    }

    @Override
    public void notifyTarget() {
        WeakReference<Callback> weakReference = target;
        // A null referent means the callback was collected, so notification is skipped.
        if(weakReference.get()!=null)
            weakReference.get().onEvent(0);
    }

    @Override
    public void handleEvent(int event, String data) {
        if (target==null|| target.get()==null)
            return;
        target.get();
    }
}
