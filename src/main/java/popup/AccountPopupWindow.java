/*
 * Builds a drop-down of the saved accounts. setHost fills the given PopupHost with one clickable
 * TextView per user from UserManager and makes that host the popup's content. A click saves that
 * user through UserManager, dismisses the popup and reports the row's index to the listener. Each
 * setHost call appends rows, so calling it twice with the same host lists every user twice.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.support.DisplayUtil;
import app.support.StringUtils;

import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.UserManager;

import java.util.List;

/**
 * The saved accounts drop-down: choosing one makes it the current user and tells the listener.
 */
public class AccountPopupWindow extends PopupWindow {
    private final Activity activity;
    private PopupHost.PopupListener listener;

    public AccountPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        // Focusable, so the popup takes key input such as back while it is shown.
        setFocusable(true);
    }

    public void setHost(PopupHost host) {
        List<UserInfo> users = UserManager.getInstance().getUserList();
        // 12 dp in pixels for this screen's density, used on all four sides of each row.
        int padding = DisplayUtil.dpToPx(activity, 12);
        for (int i = 0; i < users.size(); i++) {
            // The index is copied into a final local so each click listener captures its own row's
            // position.
            final int position = i;
            final UserInfo user = users.get(i);
            TextView row = new TextView(activity);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(activity.getColor(R.color.hf_color_text));
            // A user whose show name is empty is listed by user id instead.
            row.setText(StringUtils.isEmpty(user.getShowName()) ? user.getUserId() : user.getShowName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The save happens before the listener runs, so a listener that reads the
                    // current user sees the choice.
                    UserManager.getInstance().saveUser(user);
                    dismiss();
                    // The listener is read at click time, so setListener may come after setHost;
                    // with none set, a click only saves and dismisses.
                    if (listener != null) {
                        listener.onMenuItemSelected(position);
                    }
                }
            });
            host.addView(row);
        }
        setContentView(host);
    }

    public void setListener(PopupHost.PopupListener listener) {
        this.listener = listener;
    }
}
