/*
 * Shows the options of a multiple-choice question as lettered rows and keeps two maps keyed by row
 * index: checkedStates, which a row click toggles, and answerStates, which marks the right
 * options. While answerStates is empty, each row toggles its own check and calls
 * notifyDataSetChanged so every row redraws. Once a caller fills answerStates through
 * getAnswerStates, the next rebind gives each row a do-nothing click listener and shows right and
 * wrong icons instead. Both getters return the adapter's own map objects, so whatever a caller
 * writes into them is what getView reads on the next rebind.
 */
package com.evvizo.newtiku.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvizo.newtiku.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选题选项的适配器，继承BaseAdapter
 */
public class MultiSelectAdapter extends BaseAdapter {
    // 用于存储每个选项的选中状态，Key为位置索引（整型），值为布尔值代表是否选中
    private Map<Integer, Boolean> checkedStates = new LinkedHashMap<>();
    // 用于存储答案状态 Key为位置索引（整型），值为布尔值代表是否正确
    private Map<Integer, Boolean> answerStates = new LinkedHashMap<>();

    // 上下文
    private Context context;

    // 存储选项内容的字符串集合
    private List<String> options;

    /**
     * checkedStates gets one false entry per option here, with keys 0 to options.size() - 1.
     * getView unboxes checkedStates.get(position), so every position the list shows must already
     * have an entry.
     */
    public MultiSelectAdapter(Context context, List<String> options) {
        // 构造方法 初始化关键数据和状态
        this.context = context;
        this.options = options;
        // 清空答案状态
        answerStates.clear();
        // 调用初始化选择方法，准备选择状态数据
        initSelections();
    }

    // 私有方法，初始化选择状态，将所有选项的选中状态设为false（未选中）
    private void initSelections() {
        // for循环遍历选项列表，根据选择项索引存储进选中状态中
        for (int i = 0; i < options.size(); i++) {
            // 将选项的索引作为Key，赋值为 false
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getCount() {
        // 获取适配器中数据条目数量的方法，返回选项列表的大小
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // 根据位置 i 获取指定的选项内容
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // 获取指定位置项的ID，返回位置索引
        return i;
    }


    /**
     * Fills the letter, text and icons of one row and picks its click behaviour from the current
     * state of both maps. A recycled view keeps its old listener and icons, so each call sets a
     * new listener and hides imageView before deciding again.
     */
    @Override
    // 获取并配置每个选项的视图(itemview)
    public View getView(int postion, View view, ViewGroup viewgroup) {
        // 声明了一个名为 MultiSelectViewHolder 类型的变量，用于缓存视图组件引用
        MultiSelectViewHolder holder;

        // 检查 view 是否为默认值(没有可以重复利用的View)
        if (view == null) {
            // 创建新项目布局
            // 使用 from().inflate 方法来加载一个布局文件，得到一个View对象
            view = LayoutInflater.from(context).inflate(R.layout.muilt_select_item, viewgroup, false);
            // 对新创建的ViewHolder对象进行初始化/实例化。
            holder = new MultiSelectViewHolder();

            // 使用 view.findViewById 方法来查找布局中的各个视图元素，并将它们存储在相应的变量中
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.checkImageView = (ImageView) view.findViewById(R.id.select_image);
            holder.letterView = (TextView) view.findViewById(R.id.select);
            holder.contentView = (TextView) view.findViewById(R.id.select_content);

            // 将 holder 对象设置为 view 的 Tag，以便后续使用
            view.setTag(holder);
        } else {
            // 从现有的 view 的 Tag 中取出 holder 引用
            holder = (MultiSelectViewHolder) view.getTag();
        }

        // 根据当前的 postion 设置不同的文本内容和视图
        // 根据位置 0 设置 holder.letterView 文本为 "A" 读取 选项的内容并显示在布局上
        switch (postion) {
            // Positions 0 to 7 map to letters A to H, and each case reads the option at the same
            // index. Positions from 8 on fall to default and set neither text.
            case 0:
                holder.letterView.setText("A");
                holder.contentView.setText(options.get(0));
                break;
            case 1:
                holder.letterView.setText("B");
                holder.contentView.setText(options.get(1));
                break;
            case 2:
                holder.letterView.setText("C");
                holder.contentView.setText(options.get(2));
                break;
            case 3:
                holder.letterView.setText("D");
                holder.contentView.setText(options.get(3));
                break;
            case 4:
                holder.letterView.setText("E");
                holder.contentView.setText(options.get(4));
                break;
            case 5:
                holder.letterView.setText("F");
                holder.contentView.setText(options.get(5));
                break;
            case 6:
                holder.letterView.setText("G");
                holder.contentView.setText(options.get(6));
                break;
            case 7:
                holder.letterView.setText("H");
                holder.contentView.setText(options.get(7));
                break;
            default:
                break;
        }

        // 根据当前 postion 的选中状态设置不同的图标
        // 检查选项位置是否被选中
        if (checkedStates.get(postion)) {
            // 如果被选中，设置已选择的图标
            holder.checkImageView.setImageResource(R.drawable.choose);
        } else if (!checkedStates.get(postion)) {
            // 如果未被选中，设置未选择的图标
            holder.checkImageView.setImageResource(R.drawable.unchoose);
        }

        // 先隐藏对错图标，重用的行不带上一个位置的图标
        holder.imageView.setVisibility(View.GONE);
        //  检查是否有答案状态
        // 如果存在答案状态，则根据答案状态更新图标
        if (answerStates.size() > 0) {
            // 检查当前选项是否是正确答案
            if (answerStates.get(postion) != null && answerStates.get(postion)) {
                // 如果是正确答案，显示正确答案的图标
                holder.imageView.setVisibility(View.VISIBLE);
                // An option whose key in answerStates holds true is a right answer and gets the
                // right icon whether or not the user checked it, so a right option the user missed
                // is marked too.
                holder.imageView.setImageResource(R.drawable.true_answer);
            }

            // 检查当前选项是否是用户选中但答案错误的
            if (checkedStates.get(postion) && answerStates.get(postion) == null) {
                // 如果是，显示错误答案的图标
                holder.imageView.setVisibility(View.VISIBLE);
                // A checked option with no key in answerStates gets the wrong icon. Example:
                // answerStates {0: true, 2: true} with options 0 and 1 checked gives row 0 the
                // right icon, row 1 the wrong icon, row 2 the right icon and row 3 no icon. A key
                // that holds false is neither null nor true, so that row shows neither icon.
                holder.imageView.setImageResource(R.drawable.false_answer);
            }
            // 为视图设置点击监听器，但不做任何操作
            view.setOnClickListener(new View.OnClickListener() {
                // Once answers are shown the choice is locked: this listener replaces the toggling
                // one on the row and does nothing.
                @Override
                public void onClick(View v) {
                }
            });
        }
        // 如果没有答案状态，则设置默认的点击行为
        else {
            // 为视图设置点击监听器
            view.setOnClickListener(new View.OnClickListener() {
                // Toggles only this row, so any number of options can be checked.
                // notifyDataSetChanged rebinds every row so the check icons redraw.
                @Override
                public void onClick(View view) {
                    // 切换当前选项的选中状态
                    checkedStates.put(postion, !checkedStates.get(postion));
                    // 通知适配器数据发生变化，需要重新加载视图
                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    // 定义一个公共方法 getCheckedStates 以获取当前的选中状态
    public Map<Integer, Boolean> getCheckedStates() {
        // 返回包含每个选项选中状态的 Map 对象
        return checkedStates;
    }

    // 定义一个公共方法 getAnswerStates 以获取当前的答案状态
    public Map<Integer, Boolean> getAnswerStates() {
        // 返回包含每个选项答案状态的 Map 对象
        return answerStates;
    }

    // 定义一个内部 final 类，用于缓存 ListView 中每个项的视图组件引用
    public final class MultiSelectViewHolder {
        // 图片视图，用于显示答案对错的图标
        public ImageView imageView;
        // 选择图片视图，用于显示是否选择的状态图标
        public ImageView checkImageView;
        // 字母视图，用于显示选项的字母标识（如 A、B、C ）
        public TextView letterView;
        // 内容视图，用于显示选项的具体内容
        public TextView contentView;
    }
}
