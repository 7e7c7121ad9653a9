/*
 * Lists the sub-questions of one reading passage as numbered lines. A tap opens AnswerNextActivity
 * with the tapped question, its 1-based number, the passage question and the parent name. The
 * subject texts are copied once into subjects in the constructor, while getCount and the tap read
 * the questions list, so the two must keep the same length.
 */
package com.evvizo.newtiku.tiku.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.activity.AnswerNextActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读题部分中问题题目列表的适配器，继承BaseAdapter（基础适配器）
 */
public class ReadQuestionAdapter extends BaseAdapter {
    // 存储题目内容文本的字符串列表
    private List<String> subjects = new ArrayList<>();

    // 上下文
    private Context context;

    // 存储题目对象的列表
    private List<Question> questions;

    // 阅读题目对象，包含阅读内容
    private Question readContent;

    // 父级名称，作为 parentname 传给下一个页面
    private String parentName;

    /**
     * read is the passage that every row passes on as read_content. The questions list is kept by
     * reference, not copied, while subjects is filled from it only here.
     */
    public ReadQuestionAdapter(Context context, List<Question> data, Question read, String parentName) {
        // 将传入的上下文对象赋值给成员变量，以便在其他方法中使用
        this.context = context;
        this.questions = data;
        this.readContent = read;
        this.parentName = parentName;

        // 遍历 questions 列表，提取每个 Question 对象的 subject 属性（题目内容），并将其添加到 subjects 列表中
        for (int i = 0; i < questions.size(); i++) {
            subjects.add(questions.get(i).getSubject());
        }
    }

    @Override
    public int getCount() {
        // 获取适配器中数据条目数量的方法 返回 questions 列表的大小
        return questions.size();
    }

    @Override
    public Object getItem(int i) {
        // 获取指定位置项的数据
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // 获取指定位置项的Id 返回传入的索引
        return i;
    }

    @Override
    // 获取并配置每个列表项的视图(ItemView)
    public View getView(int position, View view, ViewGroup viewgroup) {

        // Each row's text is two tabs, the 1-based number, a dot and a space, then the subject;
        // for example, row 0 starts with two tabs and "1. ".
        ReadViewHolder holder;

        // 检查 view 是否为默认值(没有可以重复利用的View)
        if (view == null) {

            // 使用 from().inflate 方法来加载一个布局文件，得到一个View对象
            view = LayoutInflater.from(context).inflate(R.layout.read_item, viewgroup, false);
            // 对新创建的ViewHolder对象进行初始化/实例化。
            holder = new ReadViewHolder();

            // 通过 findViewById 方法来查找对应的 TextView 元素
            holder.textView = (TextView) view.findViewById(R.id.text);

            // 将 holder 对象设置为 view 的 Tag，以便后续使用
            view.setTag(holder);
        } else {
            // 重复利用之前已经创建好的View对象对列表项进行布局的显示；通过View对象的 getTag() 方法来获取holder对象
            holder = (ReadViewHolder) view.getTag();
        }

        // 设置 问题 内容
        holder.textView.setText("\t\t" + (position + 1) + ". " + subjects.get(position));

        // 为item绑定点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建了一个新的Intent对象，其中包含了要启动的Activity的信息（AnswerNextActivity）
                Intent intent = new Intent(context, AnswerNextActivity.class);
                // intent.putExtra继续传递数据
                intent.putExtra("questions", questions.get(position));
                // que_num counts from 1, and parentname and read_content are the same for every
                // row because they come from the constructor.
                intent.putExtra("que_num", position + 1);
                intent.putExtra("parentname", parentName);
                intent.putExtra("read_content", readContent);
                // startActivity 方法来启动AnswerNextActivity这个新的 Activity
                context.startActivity(intent);
            }
        });

        return view;
    }

    // final修饰的类，用于保存 ListView 中每个项的视图引用
    public final class ReadViewHolder {
        // TextView类型的变量，用于显示文本内容
        public TextView textView;
    }
}
