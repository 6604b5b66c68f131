/*
 * Base activity that wraps every page in a shared layout with a title bar and puts the subclass's
 * layout in a container below it. onCreate installs the base layout, finds the container and then
 * hands the bar to onCreateActionBar. The overridden setContentView fills that container instead
 * of replacing the window content.
 */
package cn.rongcloud.rce.kit.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.rce.kit.R;

/**
 * 页面基类：自带标题栏（返回、标题、选项按钮），setContentView 的内容显示在标题栏下方
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Uses the runtime class, so a subclass gets its own name, e.g. "ForwardActivity".
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 标题栏
     */
    public class ActionBar {
        private final TextView titleView;
        private final View optionView;

        /**
         * Inner rather than static, so the back button can call the enclosing activity's
         * onBackClick.
         */
        ActionBar(View bar) {
            titleView = bar.findViewById(R.id.rce_action_bar_title);
            optionView = bar.findViewById(R.id.rce_action_bar_option);
            bar.findViewById(R.id.rce_action_bar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }

        public void setTitle(int resId) {
            titleView.setText(resId);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setOptionVisible(int visibility) {
            optionView.setVisibility(visibility);
        }
    }

    private ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView bypasses the override below, which needs contentContainer to exist.
        super.setContentView(R.layout.rce_activity_base);
        contentContainer = findViewById(R.id.rce_base_content);
        // Runs inside super.onCreate, before the rest of a subclass's onCreate, so an override
        // must not rely on fields the subclass sets later.
        onCreateActionBar(new ActionBar(findViewById(R.id.rce_action_bar)));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first lets a second call replace the page content. It works only after
        // super.onCreate has set the container, and only this layout-id overload is redirected.
        contentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentContainer, true);
    }

    /**
     * 标题栏创建后调用，子类设置标题等
     */
    public void onCreateActionBar(ActionBar actionBar) {
    }

    /**
     * 点击返回按钮，关闭页面
     */
    public void onBackClick() {
        finish();
    }
}
