/*
 * Lists purchasable items from AppInfo, one table row per item id, and finishes at once when there
 * are none. Each row's image is loaded by Universal Image Loader from a remote PNG named after the
 * id. Tapping a row sends that id, stored as the view's id, to BillingManager.pay, then closes the
 * activity.
 */
package com.norvovex.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.BillingManager;
import com.norvovex.sdk.manager.SdkManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.support.DisplayUtil;

public class OpView extends Activity {

    /**
     * ImageLoader is a process-wide singleton, so it is configured only on first use, with a
     * loading placeholder and memory caching as defaults.
     */
    private void initImageLoader() {
        // ImageLoader : 初始化图片加载工具ImageLoader（Universal Image Loader）
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.hf_icon_loading).cacheInMemory(true).build()).build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    private void addItemRows(int[] itemids)
    {
        // The close listener is attached before the empty check, so close works even when no rows
        // are added.
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TableLayout tl = this.findViewById(R.id.head_layout);

        // onCreate already finishes on null or empty ids, so this guard only matters for other
        // callers.
        if (itemids == null || itemids.length <= 0)
        {
            return;
        }

        for (int id : itemids)
        {
            TableRow tableRow = new TableRow(this);
            TableLayout.LayoutParams p1 = new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sizes are converted from dp using SdkManager's stored activity rather than this one.
            // Each row gets an 8 dp bottom margin.
            p1.bottomMargin = DisplayUtil.dpToPx(SdkManager.getInstance().activity, 8);
            tableRow.setLayoutParams(p1);
            tl.addView(tableRow);

            ImageView imageView = new ImageView(this);
            // The item id becomes the view id, which is how the click handler later recovers it
            // through view.getId().
            imageView.setId(id);
            TableRow.LayoutParams imageViewPrama = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            imageViewPrama.leftMargin = DisplayUtil.dpToPx(SdkManager.getInstance().activity, 25);
            imageView.setLayoutParams(imageViewPrama);
            // The image is 235x60 dp with a 25 dp left margin. The second setLayoutParams applies
            // the size set after the first call.
            imageViewPrama.width = DisplayUtil.dpToPx(SdkManager.getInstance().activity, 235);
            imageViewPrama.height = DisplayUtil.dpToPx(SdkManager.getInstance().activity, 60);
            imageView.setLayoutParams(imageViewPrama);

            // The image file name is the item id plus ".png" under a fixed remote folder.
            ImageLoader.getInstance().displayImage("https://sdk-api.example/static/gp/" + id + ".png", imageView);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    BillingManager.getInstance().pay(view.getId());
                    finish();
                }
            });

            tableRow.addView(imageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Ids are read before any layout is set. If they are missing, the activity finishes
        // without ever showing content.
        int[] itemids = SdkManager.getInstance().getAppInfo().getItemids();
        if (itemids == null || itemids.length <= 0)
        {
            this.finish();
        } else {
            setContentView(R.layout.hf_layout_op);
            // The loader must be initialized before addItemRows calls displayImage.
            initImageLoader();
            addItemRows(itemids);
        }
    }
}
