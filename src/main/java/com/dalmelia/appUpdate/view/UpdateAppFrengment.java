/*
 * Shows an app-update prompt built from a JSON string. newInstance stores the string in the
 * fragment's arguments, onCreate reads it back and parses it into an UpdateInfo, and onCreateView
 * inflates a layout found by resource name and wires it from that object. The force_update value
 * chooses between two button sets: update plus cancel, or the ll_update_show panel with exit and
 * force-update buttons. Both update buttons start an AppUpdateThreadUtils thread with the host
 * activity and the parsed info.
 */
package com.dalmelia.appUpdate.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.appUpdate.domain.UpdateInfo;
import com.dalmelia.appUpdate.util.AppUpdateThreadUtils;
import com.example.mylibrary.utils.JsonUtil;

/** 应用升级 */
public class UpdateAppFrengment extends Fragment
{

    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so initView can read
     * it.
     */
    UpdateInfo updateInfo;
    String args;

    /***
     * 为Fragment填充数据
     */
    private void initDate(String args)
    {
        // The raw JSON is also kept in the fragment's arguments, which a fragment recreated by the
        // system gets back; onCreate parses it again from there.
        this.args = args;
        updateInfo = (UpdateInfo) JsonUtil.toObject(args, UpdateInfo.class);
    }

    /**
     * 创建Fragment对象的方法
     */
    public static UpdateAppFrengment newInstance(String args)
    {
        // Always create through this factory; a fragment built with the default constructor has no
        // arguments and no updateInfo.
        UpdateAppFrengment fragment = new UpdateAppFrengment();
        Bundle bundle = new Bundle();
        // The key "args" must match the key onCreate reads back.
        bundle.putString("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    /***
     * access the context of the Activity during Fragment
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /***
     * initialize the work of the Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation by the system, so updateInfo is always
        // rebuilt from the stored string.
        initDate(getArguments().getString("args"));
    }

    /***
     * create Layout
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The layout and all view ids are resolved by name through Utils at run time, not through
        // generated R constants. attachToRoot is false because the fragment manager adds the
        // returned view to container itself.
        View view = inflater.inflate(
                Utils.getResourceIdByName("R.layout.app_update_fragment"), container,
                false);
        initView(view);
        return view;
    }

    /** 设置数据 */
    @SuppressWarnings("deprecation")
    private void initView(View view)
    {

        TextView tv_content = (TextView) view
                .findViewById(Utils.getResourceIdByName("R.id.tv_content"));
        TextView tv_update = (TextView) view
                .findViewById(Utils.getResourceIdByName("R.id.tv_update_show"));
        ImageView tv_cancel = (ImageView) view
                .findViewById(Utils.getResourceIdByName("R.id.tv_cancel_show"));
        final FrameLayout rl_update_version = (FrameLayout) view.findViewById(Utils
                .getResourceIdByName("R.id.rl_update_version"));
        final RelativeLayout ll_update_show = (RelativeLayout) view.findViewById(Utils
                .getResourceIdByName("R.id.ll_update_show"));
        TextView tv_exit = (TextView) view.findViewById(Utils.getResourceIdByName("R.id.tv_exit"));
        TextView tv_force_update = (TextView) view.findViewById(Utils.getResourceIdByName("R.id.tv_force_update"));

        // 应用是否为强制升级
        if (updateInfo.getForce_update() == 1)
        {
            tv_update.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            ll_update_show.setVisibility(View.VISIBLE);
        } else
        {
            tv_update.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
            ll_update_show.setVisibility(View.GONE);
        }

        final String contents = updateInfo.getUpdate_detail();
        // Lets long release notes scroll inside the TextView; a null detail leaves the layout's
        // own text in place.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (contents != null)
        {
            tv_content.setText(contents);
        }

        tv_update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 点击升级，开启线程下载应用,并传入下载的地址
                AppUpdateThreadUtils downLoadThreadUtils = new AppUpdateThreadUtils(
                        getActivity(), updateInfo);
                // Each tap creates and starts a new thread, so two taps start two downloads.
                downLoadThreadUtils.start();

            }
        });

        // 点击取消按钮 回到上一个界面
        tv_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        // 点击退出按钮 退出应用程序 将不再使用任何功能
        tv_exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ends the whole process with status 0 instead of finishing the activity.
                System.exit(0);
            }
        });
        // 点击升级，开启线程下载应用,并传入下载的地址
        tv_force_update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In the forced case the rl_update_version container is hidden before the download
                // thread starts.
                rl_update_version.setVisibility(View.GONE);
                AppUpdateThreadUtils downLoadThreadUtils = new AppUpdateThreadUtils(
                        getActivity(), updateInfo);
                downLoadThreadUtils.start();

            }
        });
    }
}
