/*
 * An edit text that gives up focus when the back key is released before the keyboard handles it.
 * It then signals the end of editing through an optional SingleLiveEvent.
 */
package cordova.plugin.logiclinkplugin.liveness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import cordova.plugin.logiclinkplugin.liveness.util.SingleLiveEvent;

public class ImeBackEditText extends AppCompatEditText {

    private SingleLiveEvent<Void> editDoneListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Acts only when the event flags equal exactly 72; every other back release passes
            // straight through.
            if (event.getFlags() == 72) {
                clearFocus();

                if (editDoneListener != null) {
                    // clear sets null, and observers of this Void event take that as the done
                    // signal.
                    editDoneListener.clear();
                }
            }
        }
        // The event is never consumed here, so normal back handling continues.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setItemEditDoneEvent(SingleLiveEvent<Void> editDoneListener) {
        this.editDoneListener = editDoneListener;
    }

    public ImeBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
