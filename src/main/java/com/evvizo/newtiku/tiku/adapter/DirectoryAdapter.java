package com.evvizo.newtiku.tiku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.callback.DirectoryCallback;
import com.evvizo.newtiku.callback.DownloadProgressCallback;
import com.evvizo.newtiku.callback.StringCallback;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.activity.AnswerActivity;
import com.evvizo.newtiku.tiku.activity.DirectorySeActivity;
import com.evvizo.newtiku.tiku.model.Directory;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.until.CommonUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 目录列表中的适配器，继承 BaseAdapter（基础适配器）
 */
public class DirectoryAdapter extends BaseAdapter {
    // 定义当前点击的目录名称，用于跨组件传递数据
    private String clickedName;
    // 定义上下文对象，用于访问应用程序环境
    private Context context;
    // 定义目录列表数据源，存储 Directory 对象集合
    private List<Directory> directories;

    /**
     * Constant.clickable is a static flag shared by every item and every adapter instance.
     * Creating an adapter reopens it, even if an earlier load never called back.
     */
    public DirectoryAdapter(Context context, List<Directory> directories) {
        // 初始化时设置全局点击标志为可点击状态
        Constant.clickable = true;
        // 保存当前环境上下文，后续用于启动 Activity 或获取 LayoutInflater
        this.context = context;
        // 将传入的目录数据列表赋值给成员变量，用于后续列表渲染
        this.directories = directories;
    }

    /*
     * 设置适配器数据源的方法，用于外部数据变化时更新UI
     * 参数：directories - 新的目录列表数据集
     */
    public void setDirectories(List<Directory> directories) {
        // 重置全局点击状态，允许新数据加载后的交互
        Constant.clickable = true;
        // 替换内部维护的目录数据源
        this.directories = directories;
        // 通知适配器数据已变更，触发UI更新
        notifyDataSetChanged();
    }

    // 获取适配器中项目总数
    @Override
    public int getCount() {
        // 返回目录列表数据源的大小，决定ListView/GridView显示的items数量
        return directories.size();
    }

    /*
     * 根据指定位置获取对应项目的数据对象
     * 参数：i - 列表中项目的索引位置
     * 返回：该位置对应的Directory对象
     */
    @Override
    public Object getItem(int i) {
        // 从数据集合中返回索引 i 处的目录对象
        return directories.get(i);
    }

    // 获取指定位置项目的唯一标识
    @Override
    public long getItemId(int i) {
        // 直接返回位置索引作为唯一ID（简单实现方式）
        return i;
    }

    /*
     * 核心方法：获取并配置每个列表项的视图（ItemView）
     * 参数：
     *   - position: 当前项目的位置（索引）
     *   - view: 可复用的旧视图
     *   - viewGroup: 父容器视图（用于加载布局时的LayoutParams）
     * 返回：配置好数据的项目视图
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // 声明变量 holder
        DirectoryViewHolder holder;

        // 检查 view 是否为空
        if (view == null) {
            // 加载自定义列表项布局文件 R.layout.first_subject_item
            view = LayoutInflater.from(this.context).inflate(R.layout.first_subject_item, viewGroup, false);
            // 创建新的 ViewHolder 对象实例
            holder = new DirectoryViewHolder();

            // 绑定布局控件
            // 通过布局 view 查找标识为 directory 的 TextView 并赋值给 holder 的 nameView 成员变量
            holder.nameView = (TextView) view.findViewById(R.id.directory);
            // 通过布局 view 查找标识为 tv_progress 的 TextView 并赋值给 holder 的 progressTextView 成员变量
            holder.progressTextView = (TextView) view.findViewById(R.id.tv_progress);
            // 通过布局 view 查找标识为 pb_xiti 的 ProgressBar 并赋值给 holder 的 progressBar 成员变量
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_xiti);

            // 将 holder 对象与视图绑定 方便后续复用和访问
            view.setTag(holder);
        } else {
            // 获取已存储在 view 里的 ViewHolder 对象
            holder = (DirectoryViewHolder) view.getTag();
        }

        // 将 holder 的 nameView 文本设置为当前位置对应 Directory 对象的名称
        holder.nameView.setText(directories.get(position).getName());
        Log.e("getAbbreviate()", "position:" + position + " ----- abb:" + directories.get(position).getAbbreviate());

        // 获取条目进度
        CommonUtil.getDao(Constant.indexs).queryProgress(directories.get(position).getId(), new DownloadProgressCallback() {
            // Each bind asks for this directory's progress. The callback writes curr and total
            // back onto the Directory, so a later click can send getIsed() as the "page" extra.
            @Override
            public void onProgress(long curr, long total) {
                directories.get(position).setNum(total);
                directories.get(position).setIsed(curr);
                // The text reads "curr/total", for example "3/10", and the bar uses the same
                // numbers narrowed to int.
                holder.progressTextView.setText(String.valueOf(curr) + "/" + String.valueOf(total));
                holder.progressBar.setMax((int) total);
                holder.progressBar.setProgress((int) curr);
            }
        });

        // 添加列表项点击监听器
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 记录点击事件
                Log.e("1111", String.valueOf(Constant.clickable));
                // The gate is closed here and reopened only in onDirectoriesLoaded, onComplete or
                // onError. If loadQuestions ends without any of these, no item responds until
                // setDirectories runs or a new adapter is built. clickedName is a field, so it
                // holds the name from the last accepted click.
                if (Constant.clickable) {
                    // 禁用点击 防止加载过程中重复触发
                    Constant.clickable = false;

                    // 获取点击项名称 后续传递给下一个 Activity 显示
                    clickedName = directories.get(position).getName();

                    // 调用 CommonUtil 工具类加载目录或问题数据
                    CommonUtil.loadQuestions(context, directories.get(position).getAbbreviate(), Long.parseLong(directories.get(position).getId()), Constant.indexs, new DirectoryCallback() {

                        // 加载目录列表完成回调 data：获取到的目录数据列表
                        @Override
                        public void onDirectoriesLoaded(List<Directory> data) {
                            // A directory result opens one level deeper, and Constant.indexs,
                            // which is passed to loadQuestions, grows by one for each level opened
                            // this way. The context must be an Activity, because it is cast for
                            // startActivityForResult.
                            Log.e("2222", String.valueOf(Constant.clickable));

                            // 重置点击状态 允许下一次点击
                            Constant.clickable = true;

                            // 递增 Constant.indexs
                            Constant.indexs++;

                            // 创建跳转意图 目标 Activity：DirectorySeActivity
                            Intent intent = new Intent(context, DirectorySeActivity.class);

                            // 携带数据到下一个页面
                            intent.putExtra("directory_data", (Serializable) data);
                            // 携带点击项名称
                            intent.putExtra("directory_title", clickedName);

                            // 使用 ActivityForResult 启动 DirectorySeActivity 便于处理返回结果
                            ((Activity) context).startActivityForResult(intent, 0);
                        }

                        // 问题加载完成的回调方法
                        // mapData: 包含题目数据的Map结构（值为题目列表）
                        @Override
                        public void onQuestionsLoaded(int questionNum, Map<Integer, List<Question>> mapData) {
                            // 调用工具类方法保存题目
                            CommonUtil.saveQuestions(questionNum, context, mapData, CommonUtil.identity(directories.get(position).getAbbreviate()), new StringCallback() {
                                @Override
                                // 问题保存完成的回调方法
                                public void onComplete() {
                                    // When mapData is null, only a toast appears. When it is
                                    // empty, AnswerActivity still starts, with
                                    // NewVideo.questionsByType cleared, so no earlier bank's
                                    // questions are shown. The extras are read from the
                                    // Directory at this moment, so "page" reflects the latest
                                    // progress callback.
                                    Log.e("qtd", CommonUtil.identity(directories.get(position).getAbbreviate()));
                                    // 重置点击状态 允许下一次点击
                                    Constant.clickable = true;

                                    // 创建跳转答题界面的意图 目标Activity：AnswerActivity - 用于显示答题界面
                                    Intent intent = new Intent(context, AnswerActivity.class);
                                    // 携带题目数据
                                    intent.putExtra("question_data", directories.get(position).getAbbreviate());
                                    // 携带目录名称
                                    intent.putExtra("directory", directories.get(position).getName());
                                    // 携带目录标识符
                                    intent.putExtra("identifier", directories.get(position).getIdentifier());
                                    // 携带进度/页码信息
                                    intent.putExtra("page", directories.get(position).getIsed());

                                    // 检查题目Map数据是否有效
                                    if (mapData != null && mapData.size() > 0) {
                                        // 将题目数据缓存到全局变量（NewVideo.questionsByType）以便在答题界面使用
                                        NewVideo.questionsByType = mapData;
                                    } else {
                                        // 无数据
                                        Log.e("question", "没有题库信息");
                                        NewVideo.questionsByType = null;
                                    }

                                    // 跳转条件判断
                                    if (mapData != null) {
                                        // 有数据情况
                                        // 使用 ActivityForResult 启动 AnswerActivity 便于处理返回结果
                                        ((Activity) context).startActivityForResult(intent, 0);
                                    } else {
                                        // 无数据情况：显示提示信息
                                        ToastUtil.showToast(context, "暂无题目");
                                    }
                                }

                                // A save failure only reopens the gate and shows the message, and
                                // no screen is started.
                                @Override
                                // onError方法：处理问题保存错误
                                public void onError(String s) {
                                    // 重置点击状态
                                    Constant.clickable = true;
                                    // 显示错误信息
                                    ToastUtil.showToast(context, s);
                                }
                            });

                        }
                    });
                }
            }
        });

        // 返回配置完成的项目视图
        return view;
    }

    // ViewHolder内部类，用于缓存列表项中的视图组件引用
    // 避免重复调用findViewById()提升性能
    public final class DirectoryViewHolder {
        // 显示目录名称的文本视图组件
        public TextView nameView;
        // 显示进度信息的文本视图组件
        public TextView progressTextView;
        // 显示进度的进度条组件
        public ProgressBar progressBar;
    }
}
