package popup;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The list a popup lays its rows in.
 */
public class PopupHost extends LinearLayout {

    public interface PopupListener {
        void onMenuItemSelected(int position);
    }

    public PopupHost(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
    }
}
