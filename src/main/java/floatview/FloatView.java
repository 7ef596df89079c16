/*
 * Builds a tappable image when constructed and adds it over an Activity's content at the start
 * edge, vertically centred. pause and resume only toggle its visibility, while destroy detaches it
 * from its parent. A tap asks SdkManager to open the account centre.
 */
package floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.support.DisplayUtil;

import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.SdkManager;

/**
 * The SDK ball over the game's screen; a tap opens the account centre.
 */
public class FloatView {
    private ImageView ball;

    public FloatView(Activity activity) {
        ball = new ImageView(activity);
        ball.setImageResource(R.drawable.hf_icon_float);
        ball.setContentDescription(activity.getString(R.string.hf_btn_switch));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().openAccountCenter();
            }
        });
        // The ball is square, 48 dp wide, converted to pixels by DisplayUtil.
        int size = DisplayUtil.dpToPx(activity, 48);
        // addContentView layers the ball over the Activity's existing content using these layout
        // params.
        activity.addContentView(ball, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void pause() {
        ball.setVisibility(View.GONE);
    }

    public void resume() {
        ball.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        ViewGroup parent = (ViewGroup) ball.getParent();
        // A null parent means the ball is already detached, so a second destroy call does nothing.
        if (parent != null) {
            parent.removeView(ball);
        }
    }
}
