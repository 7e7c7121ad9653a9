/*
 * Lists saved questions in one of four styles chosen by listType: 1 and 2 show the analysis, 3 the
 * accuracy as a percentage and 4 the collect count. getView recycles row views through
 * QuestionViewHolder and hands the text to bindItem. It also sets a tap that opens
 * TopAnswerActivity with the question and its 1-based number. For listType 1 or 2 only, a long
 * press asks whether to delete the question. Confirming removes its record from a
 * KeyedQuestionStore named after NewVideo.categoryCode and the list type, removes it from the same
 * list object the caller passed in, and rebinds the list.
 */
package com.evvizo.newtiku.tiku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.activity.TopAnswerActivity;
import com.evvizo.newtiku.tiku.store.KeyedQuestionStore;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 题目列表适配器（BaseAdapter）
 */
public class QuestionListAdapter extends BaseAdapter {
    // 上下文
    private Context context;

    // 问题列表，存储Question对象的集合，用于存储所有题目的信息
    private List<Question> questions;

    // 整型变量，用于标识当前列表类型 1-收藏题 2-错题 3-正确率 4-收藏人数
    private int listType;

    // 窗口（未使用）
    private Window window;

    private AlertDialog dialog;

    /**
     * Set on each long press from listType: "collect" for 1 and "errorsubj" for 2. The delete
     * button reads it to name the store, and it stays "" only until the first long press.
     */
    private String mode = "";

    /**
     * Created anew for each confirmed delete, so it points at the store for the mode of the latest
     * long press.
     */
    private KeyedQuestionStore recorder;

    /**
     * With a listType outside 1 to 4, bindItem sets only the type line and no long-press listener
     * is attached.
     */
    public QuestionListAdapter(Context context, List<Question> questions, int listType) {
        // 构造函数 完成对象的初始化和必要资源的设置
        this.context = context;
        this.questions = questions;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        // 获取列表中项目的总数 返回questions列表的大小
        return questions.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem()方法用于获取列表中指定位置的项目
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // 获取指定位置项的ID 返回位置索引
        return i;
    }

    /**
     * A recycled view still carries the listeners of the row it last showed. The click listener is
     * replaced on every call, and for listType 1 or 2 the long-press listener is replaced as well.
     * For 3 or 4 none is ever attached, because listType is fixed for the adapter.
     */
    @Override
    // 获取并配置每个列表项的视图(ItemView)
    public View getView(int position, View view, ViewGroup viewgroup) {
        // 声明了一个名为 QuestionViewHolder 类型的变量，用于缓存视图组件引用
        QuestionViewHolder holder;

        // 检查 view 是否为默认值(没有可以重复利用的View)
        if (view == null) {
            // 使用 from().inflate 方法来加载一个布局文件，得到一个View对象
            view = LayoutInflater.from(context).inflate(R.layout.cuoti_list_item, viewgroup, false);
            // 对新创建的ViewHolder对象进行初始化/实例化。
            holder = new QuestionViewHolder();

            // 通过 findViewById 方法来查找对应的 TextView 元素
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.rightView = (TextView) view.findViewById(R.id.right);
            holder.typeView = (TextView) view.findViewById(R.id.type);
            holder.numView = (TextView) view.findViewById(R.id.num);

            // 将 holder 对象设置为 view 的 Tag，以便后续使用
            view.setTag(holder);
        } else {
            // 重复利用之前已经创建好的View对象对列表项进行布局的显示；通过View对象的 getTag() 方法来获取holder对象
            holder = (QuestionViewHolder) view.getTag();
        }

        // 调用 bindItem 方法，将数据和视图组件（即 holder 对象）绑定在一起
        bindItem(holder, position);

        // 为item绑定点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建了一个新的Intent对象，其中包含了要启动的Activity的信息（TopAnswerActivity）
                Intent intent = new Intent(context, TopAnswerActivity.class);
                // intent.putExtra继续传递数据
                intent.putExtra("questions", questions.get(position));
                // que_num is the 1-based row number, so the first row sends 1. The question is put
                // in as an extra, which requires Question to be Serializable or Parcelable.
                intent.putExtra("que_num", position + 1);
                // startActivity 方法来启动TopAnswerActivity这个新的 Activity
                context.startActivity(intent);
            }
        });

        // 为item绑定长按事件（仅在特定listType下将监听器绑定到视图）
        if (listType == 1 || listType == 2) {

            // 设置长按事件时执行的逻辑
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // 判断 listType 的值，决定操作模式
                    switch (listType) {
                        // Only cases 1 and 2 are needed because this listener is attached only for
                        // those list types.
                        case 1:
                            mode = "collect";
                            break;
                        case 2:
                            mode = "errorsubj";
                            break;
                    }

                    // 在Activity中获取一个AlertDialog的Builder对象，用于构建对话框
                    Activity activity = (Activity) context;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // 弹窗标题
                    builder.setTitle("是否删除该题目");

                    // 设置普通按钮（取消）的显示文本及点击事件
                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // The positive button carries the cancel text and only closes the dialog.
                        // The delete runs from the negative button, which carries the ok text.
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    });

                    // 设置消极按钮（确定删除）的显示文本及点击事件
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                        // The store name joins NewVideo.categoryCode and mode, for example
                        // categoryCode + "_collect". The record is deleted by its identifier,
                        // then the row is removed at position. notifyDataSetChanged rebinds all
                        // rows, so the items that follow get their new positions and listeners.
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // 数据表操作
                            recorder = new KeyedQuestionStore(context, NewVideo.categoryCode + "_" + mode);
                            // 删除记录
                            recorder.delete(String.valueOf(questions.get(position).getIdentifier()));
                            // 更新界面
                            questions.remove(position);
                            QuestionListAdapter.this.notifyDataSetChanged();
                        }
                    });

                    // 创建AlertDialog对象以准备显示
                    AlertDialog alertDialog = builder.create();
                    // 显示删除对话框
                    alertDialog.show();
                    // 表示长按事件已经被处理
                    return true;
                }
            });
        }
        return view;
    }

    // 方法用于将数据和视图组件绑定在一起
    private void bindItem(QuestionViewHolder holder, int position) {
        // 根据传入的 listType 来决定题目列表的展示内容和样式
        switch (listType) {
            // 收藏题
            case 1:
                // Types 1 and 2 fill the row the same way: the subject as content and the stored
                // analysis under the label.
                holder.rightView.setText("解析:");
                // 提取每个问题的题目内容，并将其显示在holder.contentView中
                holder.contentView.setText(questions.get(position).getSubject());
                holder.numView.setText(questions.get(position).getAnalysis());
                break;
            // 错题
            case 2:
                // 如果 listType 为2，设置解析的文本
                holder.rightView.setText("解析:");
                holder.contentView.setText(questions.get(position).getSubject());
                holder.numView.setText(questions.get(position).getAnalysis());
                break;
            // 正确率
            case 3:
                // 如果 listType 为3，会设置正确率和题目内容
                holder.rightView.setText("正确率:");
                holder.contentView.setText(questions.get(position).getSubject());
                // 使用 DecimalFormat 格式化正确率，并将结果设置到holder.numView中
                DecimalFormat df = new DecimalFormat("0.00%");
                // Example: an accuracy of 0.8567 prints as 85.67%, because the percent pattern
                // multiplies by 100 and keeps two decimals.
                String accuracyFormat = df.format(questions.get(position).getAccuracy());
                holder.numView.setText(accuracyFormat);
                break;
            // 收藏人数
            case 4:
                // 如果listType为4，则会在holder.rightView中设置收藏人数，并显示题目内容
                holder.rightView.setText("收藏人数:");
                holder.contentView.setText(questions.get(position).getSubject());
                holder.numView.setText(questions.get(position).getCollect());
                break;
        }

        // 设置题型
        String type;

        // Type codes are the strings "1" to "5"; any other code gives an empty type name, so only
        // the number shows.
        switch (questions.get(position).getType()) {
            case "1":
                type = "单选题";
                break;
            case "2":
                type = "多选题";
                break;
            case "3":
                type = "填空题";
                break;
            case "4":
                type = "简答题";
                break;
            case "5":
                type = "阅读题";
                break;
            default:
                type = "";
                break;
        }
        // position + 1 is added as numbers before the string join, so row 0 holding a type "2"
        // question reads 1.多选题.
        holder.typeView.setText(position + 1 + "." + type);
    }

    // 定义一个内部 final 类，用于缓存 ListView 中每个项的视图组件引用
    public final class QuestionViewHolder {
        // 预留，未使用
        public TextView tagView;
        // TextView用于显示问题的主体内容
        public TextView contentView;
        // 预留，未使用
        public TextView optionView;
        // TextView用于显示题号和题型，如单选、多选、填空等
        public TextView typeView;
        // TextView用于显示“解析”、“正确率”或“收藏人数”的标签文本
        public TextView rightView;
        // TextView用于显示解析、正确率或收藏人数
        public TextView numView;
    }
}
